package anim;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Stand-in for a skeletal animation's renderer (no animation runtime is served): it draws nothing.
 */
public class EffectLayer {

	public void draw(Batch batch, Transform transform) {
	}

	/** Sets premultiplied alpha. */
	public void c(boolean premultipliedAlpha) {
	}
}
