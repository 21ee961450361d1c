package e1;

import anim.AnimationState;

/**
 * Stand-in for the animation runtime's playback state, under the name the effects use.
 */
public class b_2 extends AnimationState {

	public b_2(Object data) {
		super(data);
	}
}
