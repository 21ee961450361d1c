/*
 * Supplies the position and scale that flying reward stars head toward.
 */
package app.ui.dialog;

import com.badlogic.gdx.math.Vector2;

/**
 * 金币动效目标
 */
public interface CoinTarget {
	
	public float getX();
	
	public float getY();
	
	public Vector2 getTargetPosition();
	
	public float getScale();

}
