/*
 * Holds and draws one board tile: a filled rounded rectangle with text centred on it. Callers set
 * bounds, colors, text and value separately. The text is not derived from the value, so both must
 * be set, as BoardView.createTile does. Row and column are stored for lookups by the board.
 */
package app.board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class Tile {

    private final Paint paint;

    private int value;
    private String text = "2";
    /**
     * Owned by the tile: setBounds copies into it and getBounds returns a copy.
     */
    private final RectF bounds;
    private float cornerX = 10;
    private float cornerY = 10;
    private int backgroundColor = 0xFFEEE4DA;
    private int textColor = 0xFF776E65;
    private int textSize = 100;
    private int row, col;
    private float textX, textY;

    public Tile() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        bounds = new RectF();
    }
     /**
      * Returns a copy, so callers cannot move the tile by editing the result.
      */
     public RectF getBounds() {
        return new RectF(bounds);
    }

    public int getValue()
    {
        return value;
    }

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }

    /**
     * One paint draws both layers: the background first, then the text in textColor at the anchor
     * computed by setBounds.
     */
    public void draw(final Canvas canvas) {

        paint.setColor(backgroundColor);

        canvas.drawRoundRect(bounds, cornerX, cornerY, paint);
        paint.setColor(textColor);
        canvas.drawText(text, textX, textY, paint);

    }

    public void setBackgroundColor(final int color) {
        backgroundColor = color;
    }

    public void setText(final String value) {
        text = value;
    }



    public void setCornerRadius(final float x, final float y) {
        cornerX = x;
        cornerY = y;
    }

    public void setTextColor(final int color) {
        textColor = color;
    }

    /**
     * Applied to the paint immediately because draw uses that paint directly.
     */
    public void setTextSize(final int size) {
        textSize = size;
        paint.setTextSize(size);
    }

    /**
     * Copies the rectangle and, when isBoard is true, recomputes the text anchor: centred
     * horizontally, with the baseline at 1.9/3 of the height. For top 0 and bottom 90, textY is
     * 57. With isBoard false, the previous anchor is kept.
     */
    public void setBounds(final float left, final float top, final float right, final float bottom,boolean isBoard) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
        if (isBoard) {
            textX = left + (right - left) / 2f;
            textY = top + (bottom - top) * 1.9f / 3f;
        }
    }

    /**
     * Defaults to board placement, so the text anchor follows the new bounds.
     */
    public void setBounds(final RectF value)
    {
        setBounds(value.left, value.top, value.right, value.bottom,true);
    }

    public void setBounds(final RectF value, boolean isBoard)
    {
        setBounds(value.left, value.top, value.right, value.bottom,isBoard);
    }

    public void setValue(final int value)
    {
        this.value = value;
    }

    public void setRow(final  int value)
    {
        row = value;
    }

    public void setCol(final  int value)
    {
        col = value;
    }



}
