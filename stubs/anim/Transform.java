package anim;

/**
 * Stand-in for the pose of a skeletal animation (no animation runtime is served): it poses
 * nothing.
 */
public class Transform {

	public void setPosition(float x, float y) {
	}

	public void setScale(float scaleX, float scaleY) {
	}

	/** The root bone; this stand-in has only the one. */
	public Transform getRoot() {
		return this;
	}

	public void setRotation(float rotation) {
	}

	public void update() {
	}
}
