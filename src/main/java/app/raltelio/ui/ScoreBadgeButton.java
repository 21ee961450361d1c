/*
 * A wide, rounded button that shows a rotate icon on its left. On its right it shows the count as
 * white text when the count is positive, or an ad icon otherwise. Callers set x and y, then call
 * layout, which computes every rectangle and the text position and decodes the bitmaps. draw does
 * nothing before layout has run. contains tests against the bounds from the last layout.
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

public class ScoreBadgeButton {
    private final RalteLioActivity activity;

    private final float scale;
    private final float size;
    private final float width;
    private final float radius;

    private final RectF bounds = new RectF();
    private final RectF iconBounds = new RectF();
    private final RectF adBounds = new RectF();
    private float textX;
    private float textY;
    private String countText;
    /**
     * Starts at a value no real count matches, so the first positive count builds countText. The
     * text is then rebuilt only when the count changes.
     */
    private int lastCount = Integer.MAX_VALUE;


    private Bitmap rotateIcon;
    private Bitmap adIcon;
    private int count;

    private float x;
    private float y;

    private final int defaultColor = 0xFFFFFFFF;
    private int textColor = 0xFFFFFF00;
    private final float textSize;

    private boolean ready = false;

    public ScoreBadgeButton(RalteLioActivity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
        // For scale 100, the button is 300 wide and 130 high, with corner radius 26 and text size
        // 78.
        this.width = 3.0f * scale;
        this.size = 1.3f * scale;
        this.radius = 0.2f * size;
        this.textSize = size * 0.6f;
        this.setTextColor(activity.colorFor(14));
    }

    private void drawRotateIcon(Canvas canvas, Paint paint) {
        if (rotateIcon != null) {
            canvas.drawBitmap(rotateIcon, null, iconBounds, paint);
        }
    }

    private void drawCount(Canvas canvas, Paint paint) {
        if (count > 0) {
            if (lastCount != count) {
                lastCount = count;
                countText = String.valueOf(count);
            }
            float fs = paint.getTextSize();
            paint.setTextSize(this.textSize);
            // The count is always drawn in white. textColor fills only the rounded background.
            paint.setColor(defaultColor);
            canvas.drawText(countText, textX, textY, paint);
            paint.setTextSize(fs);
        } else {
            drawAdIcon(canvas, paint);
        }
    }

    private void drawAdIcon(Canvas canvas, Paint paint) {
        if (this.adIcon != null) {
            canvas.drawBitmap(adIcon, null, this.adBounds, paint);
        }
    }

    public float getSize() {
        return size;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void layout() {
        bounds.left = getX();
        bounds.right = getX() + getWidth();
        bounds.top = getY();
        bounds.bottom = getY() + getSize();
        // The rotate icon is a square inset 12% of the height. For height 130, the inset is 15.6
        // and the icon side is 98.8.
        float inset = getSize() * 0.12f;
        float icon = getSize() - inset * 2f;
        iconBounds.left = bounds.left + inset;
        iconBounds.right = iconBounds.left + icon;
        iconBounds.top = bounds.top + inset;
        iconBounds.bottom = iconBounds.top + icon;

        icon = getSize() * 0.6f;
        // This local width is the ad icon's width, not the button's.
        float width = 1.13f * icon;
        // The ad icon is centered in the gap between the rotate icon and the right inset. With x =
        // 0, the gap is 300 − 114.4 − 15.6 = 170 and the icon is 88.14 wide, so left = 114.4 + 85
        // − 44.07 = 155.33.
        adBounds.left = iconBounds.right + (bounds.right - iconBounds.right - inset) * 0.5f - 0.5f * width;
        adBounds.right = adBounds.left + width;
        adBounds.top = getY() + getSize() * 0.5f - 0.5f * icon;
        adBounds.bottom = adBounds.top + icon;
        // textX is the ad area's center, so the count appears centered only if the caller's paint
        // uses center alignment.
        textX = adBounds.left + 0.5f * width;
        // The baseline sits 0.35 × textSize below the vertical center, which lowers the digits so
        // they look centered.
        textY = adBounds.top + 0.5f * icon + textSize * 0.35f;

        Resources res = activity.getResources();
        rotateIcon = BitmapFactory.decodeResource(res, R.drawable.ys_rotate_image_24dp);
        adIcon = BitmapFactory.decodeResource(res, R.drawable.show_ad_icon);

        ready = true;
    }

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!ready) {
            return;
        }
        int color = paint.getColor();
        paint.setColor(textColor);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        drawRotateIcon(canvas, paint);
        drawCount(canvas, paint);
        paint.setColor(color);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
