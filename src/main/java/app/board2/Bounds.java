/*
 * Edges and size of the visible stage area, gutters included.
 */
package app.board2;

public interface Bounds {
	public float getRightEdge();
	public float getLeftEdge();
	public float getTopEdge();
	public float getStageWidth();
	public float getStageHeight();
	public float getBottomEdge();
}
