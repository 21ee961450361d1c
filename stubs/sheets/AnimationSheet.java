package sheets;

import anim.Transform;

/**
 * Stand-in for an exported skeletal animation (no animation runtime or data is served): its data
 * is empty and its model a bare pose.
 */
public class AnimationSheet {

	private final Transform model = new Transform();

	public Object getData() {
		return null;
	}

	public Transform getModel() {
		return model;
	}

	public Transform createModel(boolean premultipliedAlpha) {
		return new Transform();
	}
}
