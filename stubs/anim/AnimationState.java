package anim;

/**
 * Stand-in for a skeletal animation's playback state (no animation runtime is served): it plays
 * nothing.
 */
public class AnimationState {

	public AnimationState(Object data) {
	}

	public void update(float delta) {
	}

	public void apply(Transform transform) {
	}

	/** Sets the animation of a track. */
	public void k(int track, String animation, boolean loop) {
	}

	/** Sets the time scale. */
	public void n(float timeScale) {
	}
}
