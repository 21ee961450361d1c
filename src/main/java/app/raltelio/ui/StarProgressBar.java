/*
 * Draws a horizontal progress bar. It has a dark track, an orange fill whose length follows
 * progress from 0 to 100, and a box bitmap at the right end that shows open at 80 or more. A star
 * rides the end of the fill while progress is between 1 and 99. Callers set x and y, then call
 * layout, which loads the bitmaps, computes the geometry, creates its own Paint and resets
 * progress to 0. draw does nothing before layout has run.
 */
package app.raltelio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

public class StarProgressBar {
    private final RalteLioActivity activity;
    private final float size;
    private float span;

    private float barMax;
    private float barHalf;

    private final RectF starBounds = new RectF();

    private float x;
    private float y;

    private float unit;
    private float barWidth;
    private float barHeight;
    private float barLeft;
    private float barTop;
    private float barRadius;
    private final RectF blueBarRect = new RectF();
    private final RectF orangeBarRect = new RectF();
    private float fillRadius;

    private Bitmap boxIcon;
    private Bitmap openBoxIcon;
    private Bitmap starIcon;

    private float fillWidth;
    private float fillHeight;
    private float fillX;
    private float fillY;
    private float iconX;
    private float iconY;
    private float starX;
    private float starY;

    private Paint paint;
    private final int whiteColor = 0xFFFFFFFF;
    private final int blueColor = 0xFF532600;
    private final int orangeColor = 0xFFFFAF08;
    private int progress;
    private boolean open;
    private boolean initialized = false;

    public StarProgressBar(RalteLioActivity activity, float size) {
        this.activity = activity;
        this.size = size;
        this.unit = size;
        // The whole bar spans 10 × size. The star is a square of 0.95 × size, and barHalf is half
        // its side. For size 60, the span is 600 and the star is 57 across.
        this.span = 10 * size;

        this.barMax = size * 0.95f;
        this.barHalf = barMax * 0.5f;
    }

    private void drawBars(Canvas canvas) {
        paint.setColor(blueColor);
        canvas.drawRoundRect(blueBarRect, barRadius, barRadius, paint);
        paint.setColor(orangeColor);
        canvas.drawRoundRect(orangeBarRect, fillRadius, fillRadius, paint);
    }

    private void drawBox(Canvas canvas) {
        paint.setColor(whiteColor);
        if (isOpen()) {
            canvas.drawBitmap(openBoxIcon, iconX, iconY, paint);
        } else {
            canvas.drawBitmap(boxIcon, iconX, iconY, paint);
        }
    }

    private void drawStar(Canvas canvas) {
        // The star is hidden at 0 and at 100, so it appears only while the fill is partial.
        if (progress > 0 && progress <= 99) {
            paint.setColor(whiteColor);
            starBounds.set(starX - barHalf, starY - barHalf, starX + barHalf, starY + barHalf);
            canvas.drawBitmap(starIcon, null, starBounds, paint);
        }
    }

    private void updateFill(float fraction) {
        if (fraction < 0f) {
            fraction = 0f;
        } else if (fraction > 1f) {
            fraction = 1f;
        }
        // After clamping, progress 50 sets the fill's right edge at fillX + 0.5 × fillWidth. The
        // star's center follows that edge.
        orangeBarRect.set(fillX, fillY, fillX + fillWidth * fraction, fillY + fillHeight);
        starX = orangeBarRect.right;
    }

    public float getUnit() {
        return unit;
    }

    public float getSpan() {
        return span;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void layout() {
        // The box bitmaps are requested at (int) size. The geometry below reads their actual width
        // and height, so the layout follows whatever bitmap is returned.
        boxIcon = RalteLioActivity.loadScaledBitmap(R.drawable.ys_box, (int) size, this.activity);
        openBoxIcon = RalteLioActivity.loadScaledBitmap(R.drawable.ys_box_open, (int) size, this.activity);
        starIcon = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.ys_progress_star_24dp);

        barHeight = getUnit() * 0.3f;
        // The track stops half a box width short of the span, so the box overlaps its end. With
        // span 600 and a 60-wide box, the track ends at 570 and the box covers 540 to 600.
        barWidth = getSpan() - boxIcon.getWidth() * 0.5f;
        barLeft = getX();
        // The track is 0.3 × unit high and vertically centered within unit, with fully rounded
        // ends.
        barTop = getY() + (getUnit() - barHeight) * 0.5f;
        barRadius = 0.5f * barHeight;

        blueBarRect.set(barLeft, barTop, barLeft + barWidth, barTop + barHeight);

        // The fill is 98% of the track's width and half its height, centered inside the track.
        fillWidth = 0.98f * barWidth;
        fillHeight = 0.5f * barHeight;
        fillX = barLeft + 0.5f * (barWidth - fillWidth);
        fillY = barTop + 0.5f * (barHeight - fillHeight);
        fillRadius = 0.5f * fillHeight;
        // The fill is set to full length here, but setProgress(0) below immediately shrinks it.
        orangeBarRect.set(fillX, fillY, fillX + fillWidth, fillY + fillHeight);

        iconX = getX() + getSpan() - boxIcon.getWidth();
        // The box is raised so that 65% of its height lies above the track's center line.
        iconY = barTop + 0.5f * barHeight - 0.65f * boxIcon.getHeight();

        starX = fillX;
        starY = getY() + 0.45f * getUnit();

        // Using a private Paint means the color changes made here never touch the caller's paint.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        setProgress(0);
        initialized = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void draw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        drawBars(canvas);
        drawBox(canvas);
        drawStar(canvas);
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        // The box shows open at 80 or more.
        setOpen(progress >= 80);
        updateFill(this.progress / 100f);
        // Fires on every set to exactly 99, including repeated ones. Values above 100 clamp to 100
        // and never trigger it.
        if (this.progress == 99) {
            this.activity.showClaimCoinDialog();
        }
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
