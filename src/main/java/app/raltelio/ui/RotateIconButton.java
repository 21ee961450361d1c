/*
 * A square, rounded button that draws a rotate icon and switches to a pressed bitmap while pressed
 * is set. Callers set x and y, then call layout, which fixes the bounds and decodes both bitmaps.
 * draw does nothing until layout has run. contains tests against the bounds from the last layout,
 * so moving the button needs another layout call.
 */
package app.raltelio.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

public class RotateIconButton {
    private final RalteLioActivity activity;

    private final float scale;
    private final float outerSize;
    private final float size;
    private final float cornerRadius;

    private final RectF bounds = new RectF();
    private final RectF iconBounds = new RectF();

    private Bitmap normalIcon;
    private Bitmap pressedIcon;

    private float x;
    private float y;

    private int color = 0xFFFFFF00;
    private boolean pressed;
    private boolean ready = false;

    public RotateIconButton(RalteLioActivity ctx, float scale) {
        this.activity = ctx;
        this.scale = scale;
        // The side is 1.3 × scale, and size equals outerSize, so the button is square. For scale
        // 100, each side is 130 and the corner radius is 26.
        this.outerSize = 1.3f * scale;
        this.size = outerSize;
        this.cornerRadius = size * 0.2f;
        // Replaces the initial yellow with the activity's color for index 14.
        this.setColor(ctx.colorFor(14));
    }

    private void drawIcon(Canvas canvas, Paint paint) {
        if (this.isPressed()) {
            if (pressedIcon != null) {
                canvas.drawBitmap(pressedIcon, null, iconBounds, paint);
            }
        } else {
            if (normalIcon != null) {
                canvas.drawBitmap(normalIcon, null, iconBounds, paint);
            }
        }
    }

    public float getSize() {
        return size;
    }

    public float getOuterSize() {
        return outerSize;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void layout() {
        bounds.left = getX();
        bounds.right = getX() + getOuterSize();
        bounds.top = getY();
        bounds.bottom = getY() + getSize();
        // iconBounds is derived from bounds with an inset of 12% of the side, which is 15.6 for a
        // 130 side.
        activity.insetRect(getOuterSize() * 0.12f, iconBounds, bounds);

        Resources res = activity.getResources();
        // Both bitmaps are decoded again on every layout call.
        normalIcon = BitmapFactory.decodeResource(res, R.drawable.ys_rotate_btn_icon_24dp);
        pressedIcon = BitmapFactory.decodeResource(res, R.drawable.ys_rotate_btn_icon_pressed_24dp);

        ready = true;
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public boolean isPressed() {
        return pressed;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!ready) {
            return;
        }
        // The paint is shared with the caller, so its color is saved here and put back after
        // drawing.
        int savedColor = paint.getColor();
        paint.setColor(color);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        drawIcon(canvas, paint);
        paint.setColor(savedColor);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
