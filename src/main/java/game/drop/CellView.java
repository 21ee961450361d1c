/*
 * Keeps a cell's geometry, colours, text and optional icon, and paints the background, then the
 * text, then the icon onto a Canvas. setBounds positions the text anchor from the cell rectangle,
 * and the icon's square is recomputed from the cell width on each draw. Number, row and column are
 * stored for callers, but only the number can be read back.
 */
package game.drop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded cell with centred text and an optional icon. One Paint serves background and text, so
 * draw sets the colour before each part.
 */
public class CellView {

    private float cornerRadiusX = 10;
    private float cornerRadiusY = 10;
    /**
     * Mutated in place by setBounds; getBounds hands out a copy, so callers cannot move the cell
     * by editing the returned rectangle.
     */
    private final RectF bounds;
    private int backgroundColor = 0xffeee4da;

    private String text = "2";
    private int textSize = 100;
    private int textColor = 0xff776e65;
    /**
     * Baseline anchor for the centred text; it changes only when setBounds is called with
     * resetText true, so a move with false leaves the text where it was.
     */
    private float textX;
    private float textY;

    /**
     * Created on the first draw that has an icon and then reused.
     */
    private Rect iconBounds;
    private Drawable icon;

    private final Paint paint = new Paint();

    private int number;
    private int row;
    private int column;

    public CellView() {

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        bounds = new RectF();
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public int getNumber() {
        return number;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    public void draw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadiusX, cornerRadiusY, paint);

        paint.setColor(textColor);
        canvas.drawText(text, textX, textY, paint);

        if (icon != null) {
            if (iconBounds == null) {
                iconBounds = new Rect();
            }

            // Example: width 200 gives an icon side of 90 and a margin of 2, so the icon spans
            // right-92 to right-2 and top+2 to top+92.
            float width = bounds.right - bounds.left;

            int intWidth = (int)width;
            int iconWidth = (int)(0.45f * intWidth);

            int margin = (int)(0.01f * intWidth);

            // Icon sits in the top-right corner of the cell
            iconBounds.left = (int)(bounds.right - iconWidth - margin);
            iconBounds.top = (int)(bounds.top + margin);

            iconBounds.right = iconBounds.left + iconWidth;
            // The bottom is offset by the width too, so the icon is always square.
            iconBounds.bottom = iconBounds.top + iconWidth;

            icon.setBounds(iconBounds);
            icon.draw(canvas);
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCornerRadius(float rx, float ry) {
        this.cornerRadiusX = rx;
        this.cornerRadiusY = ry;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Applied to the paint at once; colour changes take effect at the next draw.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        paint.setTextSize(textSize );
    }

    /**
     * Example: bounds (0, 0, 100, 90) with resetText give textX 50 and textY 57, placing the
     * baseline at 1.9/3 of the height.
     */
    public void setBounds(float left, float top, float right, float bottom, boolean resetText) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
        if (resetText) {
            this.textX = left + (right - left) / 2;
            this.textY = top + 1.9f * (bottom - top) / 3;
        }
    }

    /**
     * Copies the four values rather than keeping rect, and always re-anchors the text.
     */
    public void setBounds(RectF rect){
        setBounds(rect.left, rect.top, rect.right, rect.bottom, true);
    }

    public void setNumber(int value) {
        number = value;
    }

    public void setRow(int value) {
        row = value;
    }

    public void setColumn(int value) {
        column = value;
    }
}
