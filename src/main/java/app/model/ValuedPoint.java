/*
 * Grid point that also carries a long value; removeBlocks reads x as column and y as row.
 */
package app.model;

import com.badlogic.gdx.math.GridPoint2;

public class ValuedPoint extends GridPoint2 {
	private long value;

	public ValuedPoint(GridPoint2 point, long value) {
		super(point);
		setValue(value);
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
