/*
 * Runs a block-placing puzzle on a 10 by 10 grid: three pieces are dealt, the player drags them
 * onto the grid, and any filled column or row is cleared for points. The activity sets up layout,
 * bitmaps, sounds and the colour palette, while the inner BoardView draws each frame and handles
 * touches; both work on the shared grids board, backedBoard and highlightState and on the per-slot
 * arrays for shapes, colours and positions. Touch handling only records placements, pending points
 * and cleared stars, and onDraw later folds these into the score, the star progress bar and the
 * clear flash, and deals a new set once no piece remains. Coins unlock a rotate mode, rewarded and
 * interstitial ads grant coins or a revive, and the game is saved in onStop and restored in
 * onCreate through GameStateStore, which receives this activity.
 */
package dalmelix.karavan.sudoku.raltelio;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import ca.Spinner;

import dalmelix.karavan.sudoku.ActivityExtendedTimer;
import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import analytics.Analytics;

import app.ads.applovin.AdsManager;
import app.board.PlayTimer;
import app.raltelio.ui.GameStateStore;
import app.raltelio.ui.RotateIconButton;
import app.raltelio.ui.RotationTipView;
import app.raltelio.ui.ScoreBadgeButton;
import app.raltelio.ui.StarProgressAnimator;
import app.raltelio.ui.StarProgressBar;

/**
 * Theme dialog callbacks arrive here through ThemeDialog.ThemeListener, so a theme change re-reads
 * colours and background without recreating the activity.
 */
public class RalteLioActivity extends ActivityExtendedTimer implements ThemeDialog.ThemeListener {
    /**
     * Pointer position of the previous touch event; each ACTION_MOVE moves the dragged piece by
     * the difference to it.
     */
    private float lastTouchY;
    private float lastTouchX;
    private float screenW;
    private float screenH;
    private float gridStartX;
    private float gap;
    private int textColor;
    /**
     * Set while the pause dialog is showing so repeated taps on the pause icon open only one; the
     * dialog listener clears it.
     */
    private boolean pauseDialogOpen;
    /**
     * Colours of the current theme, read by colorFor at index id + 1; palettes caches all five so
     * a theme switch only picks another entry.
     */
    private int[] palette;
    private int[][] palettes;
    private BoardView field;
    private SoundPool soundPool;
    private int putSoundId;
    private int newSoundId;
    private int clearSoundId1;
    private int clearSoundId2;
    /**
     * Counts line clears so playClearSound can alternate between its two clips.
     */
    private int clearCount;
    /**
     * Settled score; placements and clears first go to pendingScore and reach this field in
     * onDraw.
     */
    private int score;
    /**
     * Whether the revive dialog is open; written into the instance state so a recreated activity
     * can show it again.
     */
    private boolean reviveDialogOpen;
    /**
     * Stars collected toward the progress bar, kept in the range 0..2 by advanceTurn.
     */
    private int turnIndex;
    private boolean claimDialogOpen;
    /**
     * Stars cleared since the last frame; onDraw hands them to advanceTurn and resets this to
     * zero.
     */
    private int pendingSpecial;
    /**
     * Guards the one-coin rewarded offer against repeated taps; reset by its reward callback or
     * when rotate mode is toggled.
     */
    private boolean coinDialogOpen;
    private int coins;
    /**
     * True while freshly dealt pieces slide in from the right; onDraw clears it once the first
     * piece reaches its slot.
     */
    private boolean needsRedraw;
    private StarProgressAnimator starAnimation;
    /**
     * True from onCreate until the first deal, so the first set of pieces after start appears
     * without the new-pieces sound.
     */
    private boolean firstFrameDrawn;
    private Bitmap pauseBitmap;
    private PlayTimer sessionTracker;
    private Bitmap backBitmap;
    private Bitmap coinBitmap;
    private Spinner adManager;
    private Bitmap starBitmap;
    private StarProgressBar progressBar;
    private RotateIconButton bonusButton;
    private ScoreBadgeButton coinCounter;
    /**
     * Rotation hint drawn over the piece chosen for rotation in the current round; positioned by
     * liftPiece.
     */
    private RotationTipView specialPiece;
    /**
     * One rotation hint per slot, shown when rotate mode is turned on for slots whose piece is
     * still unplaced and rotatable.
     */
    private RotationTipView[] pieces;
    /**
     * Set once a piece has been rotated in this round; endRound charges one coin for it and clears
     * the flag.
     */
    private boolean pieceLifted;
    private float coinWidth;
    private float coinHeight;
    private float coinX;
    private float coinY;
    /**
     * Right-aligned anchor of the score text, a fifth of a cell left of the coin icon; ent_x and
     * ent_y anchor the best score on the icon's right.
     */
    private float tri_x;
    private float tri_y;
    private float ent_x;
    private float ent_y;
    /**
     * Alias the three entries of pieceShapes, so an in-place rotation shows through both; hitTest
     * reads the first two to size touch areas.
     */
    private int[][] firstShape;
    private int[][] secondShape;
    private int[][] thirdShape;
    /**
     * Per-frame slide distance while a dealt piece is more than a cell from home; slideStepSmall,
     * a fifth of it, is used for the last cell.
     */
    private float slideStep;
    private float slideStepSmall;
    private float pauseX;
    private float pauseY;
    private float backX;
    private float backY;
    /**
     * Side of one grid cell in pixels: the width minus both margins, split into 12 so the 10-cell
     * grid keeps one cell of room on each side.
     */
    private float cellSize;
    private float starInset;
    /**
     * Top-left corner of the grid; start_x is one cell right of leftMargin and start_y starts at a
     * sixth of the screen height.
     */
    private float start_x;
    private float start_y;
    /**
     * Horizontal margin added on both sides only when the screen is too wide for the grid and
     * piece row to fit its height.
     */
    private float leftMargin;
    private SharedPreferences prefs;
    private boolean showHighlight = false;
    private boolean needRefill = false;
    private boolean touchPending = true;
    // Cell values are piece colours; bit 32 marks a cell carrying a star, -1 a drag preview.
    private int[][] board = new int[10][10];
    /**
     * Committed grid without the drag preview; every ACTION_MOVE copies it back into board before
     * marking the new preview, and a placement copies board into it.
     */
    private int[][] backedBoard = new int[10][10];
    /**
     * Colours of the cells removed by the last clear, star bit included, kept for the shrinking
     * flash in onDraw and zeroed when it ends.
     */
    private int[][] highlightState = new int[10][10];
    /**
     * Current top-left drawing position of each slot's piece; moved while dragging and parked at
     * (screenW, screenH) once placed.
     */
    private float[] pieceX = new float[]{0, 0, 0};
    private float[] pieceY = new float[]{0, 0, 0};
    /**
     * Resting position of each slot; a failed drop or a cancel snaps the piece back here.
     */
    private float[] homeBaseX = new float[]{0, 0, 0};
    private float[] homeBaseY = new float[]{0, 0, 0};
    /**
     * Drawing position of each dealt piece during the slide-in, starting to the right of its home.
     */
    private float[] slideStartX = new float[]{0, 0, 0};
    private float[] slideStartY = new float[]{0, 0, 0};
    /**
     * Progress of the clear flash, counted down from 0.5 by 0.04 per frame; a cell shrinks once
     * this value plus its distance term falls under 0.5.
     */
    private float flashPhase = 0.5f;
    /**
     * Index of the piece under the finger, or -1 when nothing is dragged; hitTest may briefly
     * leave button codes here.
     */
    private int selectedPiece = -1;
    /**
     * Unplaced pieces of the current deal; zero makes onDraw deal a new set.
     */
    private int piecesLeft = 0;
    /**
     * Grid cell of the top-left of the last placed piece; the clear flash ripples outward from it.
     */
    private int lastRow = 0;
    private int lastCol = 0;
    private int bestScore = 0;
    /**
     * Points earned since the last frame, one per placed or cleared cell, added to score in
     * onDraw.
     */
    private int pendingScore = 0;
    /**
     * Slot of the piece chosen for rotation this round; Integer.MAX_VALUE means none yet.
     */
    private int specialIconShapeNumber = Integer.MAX_VALUE;
    /**
     * Rectangle of the last piece hit by hitTest, reused by liftPiece to centre the rotation hint.
     */
    private final RectF bounds = new RectF();
    /**
     * One flag per slot in element [0], written by buildShape: true when that piece may be
     * rotated.
     */
    private boolean[][] bonusFlags = new boolean[3][1];
    private final List<Point> targets = new ArrayList<>();
    private final Random MyRand = new Random();
    /**
     * 1 while the slot's piece is still unplaced, 0 after it has been put on the grid.
     */
    private int[] pieces_available = new int[]{1, 1, 1};
    /**
     * 3x3 shape of each slot, filled cells holding the type or 32 for a star cell; these
     * all-filled grids are replaced on every deal or restore.
     */
    private int[][][] pieceShapes = new int[][][]{
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}},
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}},
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}
    };
    /**
     * Colour index 1..13 of each slot's piece; placed cells take this value, not the shape's cell
     * value.
     */
    private int[] pieceColors = new int[]{0, 0, 0};
    /**
     * Same name as the literal that loadState and saveState pass to getSharedPreferences.
     */
    private final String prefName = "1010";
    private String mScoreText = "";
    private String mBestText = "";
    /**
     * Text size of the score labels, set in onCreate to half the reference icon width.
     */
    private int textSize = 80;
    /**
     * Last values turned into text; Integer.MAX_VALUE forces the strings to be built on the first
     * frame.
     */
    private int cachedScore = Integer.MAX_VALUE;
    private int cachedBest = Integer.MAX_VALUE;
    private boolean restoredRevivePrompt = false;

    /**
     * Centres the three dealt pieces under the grid by their occupied widths, leaving one empty
     * cell between neighbours. The middle piece is placed first and the others are offset from it
     * by their own widths plus the gap; homes move along while keeping homeBaseY.
     */
    private void layoutPieces(int[][] mShape1, int[][] mShape2, int[][] mShape3) {
        int val1 = getLeftRight(mShape1);
        int val2 = getLeftRight(mShape2);
        int denom = val1 + val2 + getLeftRight(mShape3);
        // Three 3-wide pieces fill 9 of the 10 columns, so the middle one is simply centred on the
        // screen.
        if (denom == 9) {
            pieceX[1] = (screenW - cellSize * 3.0f) / 2.0f;
        } else {
            // Example: widths 2, 3 and 1 give total 8 and shift 1, so the middle piece starts 4
            // cells right of start_x, the left one at 1 cell and the right one at 8, covering grid
            // columns 1 to 8.
            int total = denom + 2;
            int shift = (10 - total) / 2;
            // Widths summing to 7 give total 9 and (10 - 9) / 2 = 0 by integer division, which
            // this case raises to 1.
            if (shift == 0 && total == 9) {
                shift = 1;
            }
            pieceX[1] = start_x + (shift + val1 + 1) * cellSize;
        }
        homeBaseX[1] = pieceX[1];
        pieceY[1] = homeBaseY[1];
        float middleX = pieceX[1];
        homeBaseX[0] = pieceX[0] = middleX - (val1 + 1) * cellSize;
        pieceY[0] = homeBaseY[0];
        homeBaseX[2] = pieceX[2] = middleX + (val2 + 1) * cellSize;
        pieceY[2] = homeBaseY[2];
    }

    /**
     * Re-runs the layout after a shape change, such as a rotation that alters a piece's width, and
     * moves each slot's hint and the rotation hint along. Does nothing before layoutBoard has
     * created the hint views.
     */
    private void updatePieces() {
        if (pieces == null) {
            return;
        }
        layoutPieces(pieceShapes[0], pieceShapes[1], pieceShapes[2]);
        for (int i = 0; i < pieces.length; i++) {
            pieces[i].setPosition(pieceX[i], pieceY[i]);
            if (specialIconShapeNumber == i && specialPiece != null) {
                specialPiece.setPosition(pieceX[i], pieceY[i]);
            }
        }
    }

    /**
     * Renders a drawable resource into a new ARGB bitmap of the given width, with the height
     * scaled to keep the drawable's aspect ratio.
     */
    public static Bitmap loadScaledBitmap(int resId, int targetWidth, Activity context) {
        Drawable drawable = context.getResources().getDrawable(resId);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        android.graphics.drawable.ScaleDrawable sd = new android.graphics.drawable.ScaleDrawable(drawable, 0, w, h);
        // Example: a 48x24 drawable asked for width 96 gives 24 * (96 / 48) = 48, so a 96x48
        // bitmap.
        int targetHeight = (int) (h * (targetWidth / (float) w));
        sd.setBounds(0, 0, targetWidth, targetHeight);
        // The wrapped drawable itself is drawn, stretched to the target bounds.
        android.graphics.drawable.Drawable d = sd.getDrawable();
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        d.setBounds(0, 0, targetWidth, targetHeight);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Id 14 maps to palette entry 15 in colorFor; both controls share that colour and are skipped
     * before layoutBoard creates them.
     */
    private void applyButtonColors() {
        if (bonusButton != null) {
            bonusButton.setColor(colorFor(14));
        }
        if (coinCounter != null) {
            coinCounter.setTextColor(colorFor(14));
        }
    }

    // Builds the 3x3 shape for the given type; the type doubles as the colour index.
    // flags[0] tells whether the shape may be rotated.
    private int[][] buildShape(int type, int[][] shape, boolean withStar, boolean[] flags) {
        // The type picks both the shape and its colour; a type outside 1..13 leaves the passed
        // shape and flags[0] unchanged.
        switch (type) {
            case 1:
                shape = new int[][]{{type, 0, 0}, {type, type, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 2:
                shape = new int[][]{{type, type, 0}, {type, type, 0}, {0, 0, 0}};
                flags[0] = false;
                break;
            case 3:
                shape = new int[][]{{type, type, type}, {type, type, type}, {type, type, type}};
                flags[0] = false;
                break;
            case 4:
                shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {type, 0, 0}};
                flags[0] = true;
                break;
            case 5:
                shape = new int[][]{{type, type, type}, {0, 0, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 6:
                shape = new int[][]{{type, type, 0}, {0, 0, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 7:
                shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 8:
                shape = new int[][]{{type, 0, 0}, {0, 0, 0}, {0, 0, 0}};
                flags[0] = false;
                break;
            case 9:
                shape = new int[][]{{type, type, 0}, {type, 0, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 10:
                shape = new int[][]{{type, type, type}, {type, 0, 0}, {type, 0, 0}};
                flags[0] = true;
                break;
            case 11:
                shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {type, type, type}};
                flags[0] = true;
                break;
            case 12:
                shape = new int[][]{{type, type, 0}, {0, type, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            case 13:
                shape = new int[][]{{0, type, 0}, {type, type, 0}, {0, 0, 0}};
                flags[0] = true;
                break;
            default:
                break;
        }
        // The star cell holds 32 alone, without the colour; the placement in onTouchEvent combines
        // the slot colour with the star bit.
        if (withStar) {
            // replace one random filled cell with a star cell
            targets.clear();
            for (int row = 0; row < shape.length; row++) {
                for (int col = 0; col < shape[row].length; col++) {
                    if (shape[row][col] > 0) {
                        targets.add(new Point(row, col));
                    }
                }
            }
            if (targets.size() > 0) {
                // Each filled cell is equally likely, e.g. one of 4 for the square of type 2.
                Point point = targets.get(MyRand.nextInt(targets.size()));
                shape[point.x][point.y] = 32;
            }
            targets.clear();
        }
        return shape;
    }

    /**
     * Shows or hides the hint of every slot through updatePiece.
     */
    private void updateAllPieces(boolean enabled) {
        if (pieces == null) {
            return;
        }
        for (int i = 0; i < pieces.length; i++) {
            updatePiece(enabled, i);
        }
    }

    /**
     * Returns how many of the three columns hold a filled cell, used as the piece width in cells;
     * rows are scanned only until all three columns are seen.
     */
    int getLeftRight(int[][] shape) {
        boolean border1 = true;
        boolean border2 = true;
        boolean border3 = true;
        int count = 0;
        for (int a = 0; a < 3; a++) {
            for (int b = 0; b < 3; b++) {
                if (border1 && b == 0 && shape[a][b] > 0) {
                    count++;
                    border1 = false;
                }
                if (border2 && b == 1 && shape[a][b] > 0) {
                    count++;
                    border2 = false;
                }
                if (border3 && b == 2 && shape[a][b] > 0) {
                    count++;
                    border3 = false;
                }
            }
            if (!border1 && !border2 && !border3) {
                break;
            }
        }
        // Cells in columns 0 and 2 span 3 cells even with column 1 empty, e.g. a row {1,0,1}
        // counts 2 columns but reports 3.
        if (!border1 && !border3) {
            return 3; //special figs with 3 cells wide
        }
        return count;
    }

    /**
     * A slot's hint is visible only when enabled and its piece is still unplaced and rotatable;
     * showing it also resets its angle.
     */
    private void updatePiece(boolean enabled, int shapeNumber) {
        if (pieces == null) {
            return;
        }
        RotationTipView trigger = pieces[shapeNumber];
        if (trigger == null) {
            return;
        }
        boolean visible = enabled && pieces_available[shapeNumber] == 1 && bonusFlags[shapeNumber][0];
        if (visible) {
            trigger.resetAngle();
        }
        trigger.setVisible(visible);
    }

    /**
     * SRC_IN keeps the source's alpha and replaces its colour with the given one, giving a
     * one-colour silhouette of the same shape.
     */
    public static Bitmap tintBitmap(Bitmap source, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * Adds cleared stars to the turn counter, wrapping at 3, and drives the progress bar. While an
     * animation is running only the counter changes.
     */
    private void advanceTurn(int steps) {
        if (progressBar == null) {
            return;
        }
        int next = getTurnIndex() + steps;
        int previous = getTurnIndex();
        // Example: turnIndex 2 plus 2 stars stores 4 % 3 = 1, while the animation is built from 2
        // to 4.
        setTurnIndex(next % 3);
        if (getAnimation() != null) {
            return;
        }
        // A zero step, as from onCreate, sets the bar straight to the stored count without
        // animating.
        if (previous == next) {
            int target = StarProgressAnimator.starsToPercent(next);
            progressBar.setProgress(target);
        } else if (previous < next) {
            setAnimation(new StarProgressAnimator(this, previous, next));
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode; called again after each
     * dialog closes and on resume.
     */
    private void hideSystemUi() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Starts the slide-in animation of the new pieces from the right.
    private void refreshDragBounds() {
        // Example: cellSize 90 and homeBaseX[0] 90 give offset 180, so every piece starts 180 px
        // right of home and moves 90, then 18 per frame until the first one is home. The slide
        // starts only when field exists, since needsRedraw is what onDraw checks.
        float offset = cellSize + homeBaseX[0];
        slideStep = cellSize;
        slideStepSmall = cellSize / 5.0f;
        slideStartX[0] = homeBaseX[0] + offset;
        slideStartY[0] = homeBaseY[0];
        slideStartX[1] = homeBaseX[1] + offset;
        slideStartY[1] = homeBaseY[1];
        slideStartX[2] = offset + homeBaseX[2];
        slideStartY[2] = homeBaseY[2];
        if (field != null) {
            field.invalidate();
            needsRedraw = true;
        }
    }

    /**
     * Derives every on-screen position from the display size, rebuilds the progress bar, buttons
     * and hint views, and wipes the grids and the score. resetGame and canPlaceAny(true) call it,
     * so it also serves as the restart path.
     */
    private void layoutBoard() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float windowH = metrics.heightPixels;
        leftMargin = 0.0f;
        int widthPixels = metrics.widthPixels;
        // extra is positive when a sixth of the height plus eleven twelfths of the width exceeds
        // three quarters of the height. Example: 1080x1920 gives 320 + 990 - 1440 = -130, so no
        // margin and cellSize 90; 1600x1200 gives 200 + 1466.7 - 900 = 766.7, so leftMargin about
        // 383 and cellSize about 69.
        float extra = windowH / 6.0f + widthPixels / 12.0f * 11.0f - windowH * 3.0f / 4.0f;
        boolean wideScreen;
        if (extra > 0.0f) {
            leftMargin = extra / 2.0f;
            wideScreen = true;
        } else {
            wideScreen = false;
        }
        cellSize = (widthPixels - leftMargin * 2.0f) / 12.0f;
        starInset = 0.1f * cellSize;
        screenW = widthPixels;
        screenH = windowH;
        start_x = cellSize + leftMargin;
        start_y = windowH / 6.0f;
        gridStartX = start_x;
        gap = (screenW - (leftMargin + cellSize) * 2.0f) / 3.0f;
        pauseX = screenW * 5.0f / 6.0f;
        // Pause and back icons sit a third of start_x from the top, back at that same x and pause
        // at five sixths of the width.
        float iconTop = start_x / 3.0f;
        backX = iconTop;
        pauseY = iconTop;
        backY = iconTop;
        progressBar = new StarProgressBar(this, cellSize);
        float barHeight = progressBar.getUnit() * 1.3f;
        bonusButton = new RotateIconButton(this, cellSize);
        coinCounter = new ScoreBadgeButton(this, cellSize);
        specialPiece = new RotationTipView(this, cellSize);
        // The coin icon is centred horizontally, half a cell plus the bar height plus its own
        // height above the grid.
        coinX = screenW / 2.0f - coinWidth / 2.0f;
        coinY = start_y - cellSize / 2.0f - barHeight - coinHeight;
        // On short screens the coin would rise above the icons, so it and the whole grid are
        // pushed down by the difference.
        if (coinY < backY) {
            float delta = backY - coinY;
            coinY += delta;
            start_y += delta;
        }
        float barX = (screenW - progressBar.getSpan()) * 0.5f;
        float barY = start_y - barHeight;
        progressBar.setX(barX);
        progressBar.setY(barY);
        progressBar.layout();
        progressBar.setProgress(StarProgressAnimator.starsToPercent(getTurnIndex()));
        float textGap = cellSize / 5.0f;
        tri_x = coinX - textGap;
        tri_y = start_y - cellSize / 1.55f - barHeight;
        ent_x = coinX + coinWidth + textGap;
        ent_y = tri_y;
        // The rotate button sits half a cell below the grid's bottom edge, with the coin counter
        // half a cell to its right.
        bonusButton.setX(start_x);
        bonusButton.setY(start_y + cellSize * 10.5f);
        bonusButton.layout();
        coinCounter.setX(bonusButton.getX() + bonusButton.getOuterSize() + cellSize * 0.5f);
        coinCounter.setY(bonusButton.getY());
        coinCounter.layout();
        coinCounter.setCount(getCoins());
        float slotY = bonusButton.getY() + bonusButton.getSize();
        pieceX[0] = screenW / 7.0f;
        pieceX[1] = screenW * 2.0f / 5.0f;
        pieceX[2] = screenW * 2.0f / 3.0f;
        float rowY;
        // On narrow screens the piece row sits at three quarters of the height, on wide ones one
        // cell below the grid; either way at least half a cell below the rotate button.
        if (!wideScreen) {
            rowY = screenH * 3.0f / 4.0f;
            if (rowY <= slotY) {
                rowY = cellSize * 0.5f + slotY;
            }
        } else {
            rowY = start_y + 11.0f * cellSize;
            if (rowY <= slotY) {
                rowY = slotY + cellSize * 0.5f;
            }
        }
        pieceY[0] = rowY;
        pieceY[1] = rowY;
        pieceY[2] = rowY;
        specialPiece.setPosition(pieceX[0], pieceY[0]);
        specialPiece.loadIcon();
        pieces = new RotationTipView[3];
        for (int i = 0; i < pieces.length; i++) {
            RotationTipView trigger = new RotationTipView(this, cellSize);
            trigger.setPosition(pieceX[i], pieceY[i]);
            trigger.loadIcon();
            pieces[i] = trigger;
        }
        // Clearing here makes layoutBoard a full restart; onCreate restores saved state only after
        // this runs.
        score = 0;
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                board[x][y] = 0;
                backedBoard[x][y] = 0;
                highlightState[x][y] = 0;
            }
        }
        // These provisional positions serve as homes until the first deal calls layoutPieces.
        for (int i = 0; i < 3; i++) {
            homeBaseX[i] = pieceX[i];
            homeBaseY[i] = pieceY[i];
        }
    }

    /**
     * Must run after layoutBoard, which would otherwise wipe the restored grid and score.
     */
    private void loadState() {
        if (prefs == null) {
            prefs = getSharedPreferences("1010", MODE_PRIVATE);
        }
        new GameStateStore().restore(prefs, this);
        // The store keeps no home slots and restores the shapes as separate arrays: the unplaced
        // pieces stay home where they were saved, and the shape views share arrays again.
        for (int i = 0; i < 3; i++) {
            if (pieces_available[i] == 1) {
                homeBaseX[i] = pieceX[i];
                homeBaseY[i] = pieceY[i];
            }
        }
        firstShape = pieceShapes[0];
        secondShape = pieceShapes[1];
        thirdShape = pieceShapes[2];
    }

    /**
     * Runs on every resume but builds the pool only once until releaseSounds drops it in
     * onDestroy.
     */
    private void loadSounds() {
        if (soundPool != null) {
            return;
        }
        // At most two sounds play at once; load returns an id right away while decoding goes on in
        // the background.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        putSoundId = soundPool.load(this, R.raw.put_figures, 1);
        newSoundId = soundPool.load(this, R.raw.new_figures, 1);
        clearSoundId1 = soundPool.load(this, R.raw.clearrow1, 1);
        clearSoundId2 = soundPool.load(this, R.raw.clearrow2, 1);
    }

    /**
     * Shows a rewarded ad for one coin when the player has none; the flag blocks a second offer
     * until the reward arrives or rotate mode is toggled.
     */
    private void offerCoinX1Reward() {
        if (coinDialogOpen) {
            return;
        }
        coinDialogOpen = true;
        Analytics.logEvent(RalteLioActivity.this, "FIREBASE_BLOCK_COINX1_CLICK");
        Runnable reward = new Runnable() {
            @Override
            public void run() {
                coinDialogOpen = false;
                setCoins(getCoins() + 1);
            }
        };
        AdsManager.getInstance(RalteLioActivity.this).showRewarded(
                null,
                reward,
                GamePrefs.GameType.BLOCK_PUZZLE.name(),
                AdsManager.RewardType.CoinX1.name()
        );
    }

    /**
     * Offered from the claim dialog; the reward adds two coins.
     */
    private void offerCoinX2Reward() {
        Analytics.logEvent(RalteLioActivity.this, "FIREBASE_BLOCK_COINX2_CLICK");
        Runnable reward = new Runnable() {
            @Override
            public void run() {
                setCoins(getCoins() + 2);
            }
        };
        AdsManager.getInstance(RalteLioActivity.this).showRewarded(
                null,
                reward,
                GamePrefs.GameType.BLOCK_PUZZLE.name(),
                AdsManager.RewardType.CoinX2.name()
        );
    }

    /**
     * After a rewarded ad the game continues on the same grid with three single-cell pieces via
     * startNewGame.
     */
    private void offerReviveReward() {
        Analytics.logEvent(RalteLioActivity.this, "FIREBASE_BLOCK_REVIVE_CLICK");
        Runnable reward = new Runnable() {
            @Override
            public void run() {
                if (field != null) {
                    field.startNewGame();
                }
            }
        };
        AdsManager.getInstance(RalteLioActivity.this).showRewarded(
                null,
                reward,
                GamePrefs.GameType.BLOCK_PUZZLE.name(),
                AdsManager.RewardType.Revive.name()
        );
    }

    /**
     * The counter is bumped first, so the first clear plays clip 2, the second clip 1, and so on.
     */
    private void playClearSound() {
        if (++clearCount % 2 == 0) {
            playSound(clearSoundId1);
        } else {
            playSound(clearSoundId2);
        }
    }

    /**
     * Same volume on both channels, priority 10, no loop, normal rate; silent when the pool is not
     * loaded.
     */
    private void playSound(int id) {
        if (soundPool == null) {
            return;
        }
        soundPool.play(id, 1.0f, 1.0f, 10, 0, 1.0f);
    }

    private void playNewSound() {
        playSound(newSoundId);
    }

    private void playPutSound() {
        playSound(putSoundId);
    }

    private void releaseSounds() {
        if (soundPool == null) {
            return;
        }
        soundPool.release();
        soundPool = null;
    }

    /**
     * Tap on the coin counter: with coins it acts as the rotate button, without coins it offers an
     * ad for one.
     */
    private void onBonusTap() {
        if (getCoins() > 0) {
            toggleBonus();
            coinDialogOpen = false;
        } else {
            offerCoinX1Reward();
        }
    }

    /**
     * Flips rotate mode only while coins remain. Turning it off ends the round, charging a coin if
     * a piece was rotated; turning it on shows the hints over rotatable unplaced pieces.
     */
    private void toggleBonus() {
        if (bonusButton != null && getCoins() > 0) {
            boolean pressed = bonusButton.isPressed();
            bonusButton.setPressed(!pressed);
            if (!bonusButton.isPressed()) {
                endRound();
                updateAllPieces(false);
            } else {
                updateAllPieces(true);
            }
            coinDialogOpen = false;
        }
    }

    /**
     * Called from onStop; the store receives this activity to read the state from.
     */
    private void saveState() {
        if (prefs == null) {
            prefs = getSharedPreferences("1010", MODE_PRIVATE);
        }
        new GameStateStore().save(prefs, this);
    }

    /**
     * Builds the five palettes on first use and selects the one for the saved background index,
     * falling back to the first when the index is out of range.
     */
    private void loadPalette() {
        if (palettes == null) {
            palettes = new int[5][];
            palettes[0] = getResources().getIntArray(R.array.blockPalette1);
            palettes[1] = getResources().getIntArray(R.array.blockPalette2);
            palettes[2] = getResources().getIntArray(R.array.blockPalette3);
            palettes[3] = getResources().getIntArray(R.array.blockPalette4);
            palettes[4] = getResources().getIntArray(R.array.blockPalette5);
        }
        int index = GamePrefs.getBackgroundIndexZeroBased(this);
        if (index < 0 || index >= palettes.length) {
            index = 0;
        }
        palette = palettes[index];
    }

    /**
     * Returns whether some unplaced piece fits anywhere. Each grid origin is tried with all filled
     * cells of the 3x3 shape; a cell past the edge or on a filled cell rejects that origin, while
     * preview cells (-1) count as free.
     */
    private boolean canPlaceAny(boolean resetOnFail) {
        // With no pieces left a new set is about to be dealt, so the game is not over.
        if (piecesLeft == 0) {
            return true;
        }
        for (int piece = 0; piece < 3; piece++) {
            if (pieces_available[piece] == 1) {
                for (int row = 0; row < 10; row++) {
                    for (int col = 0; col < 10; col++) {
                        boolean fits = true;
                        for (int a = 0; a < 3; a++) {
                            for (int b = 0; b < 3; b++) {
                                if (pieceShapes[piece][a][b] > 0) {
                                    int x = col + b;
                                    int y = row + a;
                                    if (x >= 10 || y >= 10 || board[x][y] > 0) {
                                        fits = false;
                                    }
                                }
                            }
                        }
                        if (fits) {
                            return true;
                        }
                    }
                }
            }
        }
        // Only when asked, a failed check also restarts the layout and flags a new deal.
        if (resetOnFail) {
            layoutBoard();
            needRefill = true;
        }
        return false;
    }

    // Clears full columns and rows, queues score, stars and the highlight animation.
    private boolean clearFullLines() {
        // Full lines are found on board but erased on backedBoard, so a cell where a full row and
        // column cross is erased and counted once. Cells that then differ are the cleared ones:
        // each earns one point, a star cell one step on the progress bar. Relies on backedBoard
        // matching board on entry, as the placement in onTouchEvent ensures. Example: completing
        // one row clears 10 cells for 10 points.
        boolean cleared = false;
        for (int x = 0; x < 10; x++) {
            boolean full = true;
            for (int y = 0; y < 10; y++) {
                // Only 0 counts as empty here, so a preview cell (-1) counts as filled.
                if (board[x][y] == 0) {
                    full = false;
                }
            }
            if (full) {
                for (int y = 0; y < 10; y++) {
                    backedBoard[x][y] = 0;
                }
            }
        }
        for (int y = 0; y < 10; y++) {
            boolean full = true;
            for (int x = 0; x < 10; x++) {
                if (board[x][y] == 0) {
                    full = false;
                }
            }
            if (full) {
                for (int x = 0; x < 10; x++) {
                    backedBoard[x][y] = 0;
                }
            }
        }
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                int cell = board[x][y];
                if (cell != backedBoard[x][y]) {
                    if ((cell & 32) == 32) {
                        pendingSpecial++;
                    }
                    // The colour, star bit included, is kept for the flash that onDraw plays.
                    highlightState[x][y] = cell;
                    pendingScore++;
                    showHighlight = true;
                    cleared = true;
                }
            }
        }
        // The erased grid becomes the live one, so board and backedBoard agree again.
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                board[x][y] = backedBoard[x][y];
            }
        }
        return cleared;
    }

    // Returns the piece index 0..2, 4 for pause, 5 for back, 6 for the rotate button,
    // 7 for the coin counter or -1.
    private int hitTest(float x, float y, RectF bounds) {
        // Piece slots are checked first, then the pause and back icons, which return at once, then
        // the rotate button and coin counter, which override a piece hit. Needs the bitmaps loaded
        // in onCreate.
        int touchResult = -1;
        for (int i = 0; i < 3; i++) {
            // Slots 0 and 1 use their shape width but at least 2 cells; slot 2 uses 3 cells.
            // Heights are 3 cells for every slot.
            int figWidth = 3;
            if (i == 0 && firstShape != null) {
                figWidth = Math.max(2, getLeftRight(firstShape));
            } else if (i == 1) {
                if (secondShape != null) {
                    figWidth = Math.max(2, getLeftRight(secondShape));
                }
            }
            if (x - pieceX[i] > 0 && x - pieceX[i] < cellSize * figWidth &&
                    y - pieceY[i] > 0 && y - pieceY[i] < cellSize * 3
                    ) {
                touchResult = i;
                // bounds is written only on a piece hit and keeps its old value otherwise.
                bounds.left = pieceX[i];
                bounds.right = pieceX[i] + figWidth * cellSize;
                bounds.top = pieceY[i];
                bounds.bottom = pieceY[i] + cellSize * 3;
                break;
            }
        }
        if (x > pauseX && x < pauseX + pauseBitmap.getWidth()
                && y > pauseY && y < pauseY + pauseBitmap.getHeight()) {
            return 4;
        }
        if (x > backX && x < backX + backBitmap.getWidth()
                && y > backY && y < backY + backBitmap.getHeight()) {
            return 5;
        }
        if (bonusButton != null && bonusButton.contains(x, y)) {
            touchResult = 6;
        } else if (coinCounter != null && coinCounter.contains(x, y)) {
            touchResult = 7;
        }
        return touchResult;
    }

    /**
     * The getters and setters below return or store the live arrays and values as they are, so a
     * change through them shows in the running game.
     */
    public void setThirdShape(int[][] thirdShape) {
        this.thirdShape = thirdShape;
    }

    public void setSecondShape(int[][] secondShape) {
        this.secondShape = secondShape;
    }

    /**
     * Closes a rotate round: hides all hints, releases the rotate button, charges one coin if a
     * piece was rotated, and clears the rotation choice. Coins never go below zero here.
     */
    public void endRound() {
        updateAllPieces(false);
        if (specialPiece != null) {
            specialPiece.setVisible(false);
        }
        if (bonusButton != null) {
            bonusButton.setPressed(false);
        }
        if (isPieceLifted()) {
            int count = getCoins();
            if (count > 0) {
                setCoins(count - 1);
            }
        }
        setPieceLifted(false);
        specialIconShapeNumber = Integer.MAX_VALUE;
    }

    public void setPieceX(float[] mPieceX) {
        this.pieceX = mPieceX;
    }

    /**
     * Hides the slot hints and centres the rotation hint on the hit bounds of the chosen piece;
     * marking the round as lifted makes endRound charge a coin.
     */
    public void liftPiece(int shapeId, RectF bounds) {
        updateAllPieces(false);
        if (specialPiece == null) {
            return;
        }
        specialPiece.resetAngle();
        float x = bounds.left + (bounds.right - bounds.left) * 0.5f - specialPiece.getWidth() * 0.5f;
        float y = bounds.top + (bounds.bottom - bounds.top) * 0.5f - specialPiece.getHeight() * 0.5f;
        specialPiece.setPosition(x, y);
        specialPiece.setVisible(true);
        setPieceLifted(true);
    }

    public void setPieceY(float[] mPieceY) {
        this.pieceY = mPieceY;
    }

    /**
     * Shrinks the source rectangle by inset on every side into out; if the width leaves no room, a
     * tenth of the width is used. Example: cellSize 90 gives inset 9, and the 87 px cell rectangle
     * becomes 69 px wide.
     */
    public void insetRect(float inset, RectF out, RectF source) {
        float width = source.right - source.left;
        if (width <= 2.0f * inset) {
            inset = 0.1f * width;
        }
        out.left = source.left + inset;
        out.right = source.right - inset;
        out.top = source.top + inset;
        out.bottom = source.bottom - inset;
    }

    public void setPieceShapes(int[][][] pieceShapes) {
        this.pieceShapes = pieceShapes;
    }

    public void setPieceColors(int[] pieceColors) {
        this.pieceColors = pieceColors;
    }

    public int[][] getBoardGrid() {
        return board;
    }

    /**
     * A null argument keeps the current flags.
     */
    public void setBonusFlags(boolean[][] value) {
        if (value == null) {
            return;
        }
        bonusFlags = value;
    }

    public int getPiecesLeft() {
        return piecesLeft;
    }

    public int[][] getHighlightGrid() {
        return highlightState;
    }

    public void setPieceLifted(boolean value) {
        pieceLifted = value;
    }

    public int[] getPieceAvailable() {
        return pieces_available;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int[][] getFirstShape() {
        return firstShape;
    }

    public void setBest(int best) {
        this.bestScore = best;
    }

    public int[][] getThirdShape() {
        return thirdShape;
    }

    public void setBackupGrid(int[][] backedBoard) {
        this.backedBoard = backedBoard;
    }

    public int[][] getSecondShape() {
        return secondShape;
    }

    public void setAnimation(StarProgressAnimator progressAnimation) {
        starAnimation = progressAnimation;
    }

    public float[] getPieceX() {
        return pieceX;
    }

    public void setTurnIndex(int value) {
        turnIndex = value;
    }

    public float[] getPieceY() {
        return pieceY;
    }

    /**
     * Keeps the on-screen counter in step with the stored value.
     */
    public void setCoins(int value) {
        coins = value;
        if (coinCounter != null) {
            coinCounter.setCount(value);
        }
    }

    public int[][][] getPieceShapes() {
        return pieceShapes;
    }

    // Shifts the shape left while its first column is empty.
    public void compactShape(int[][] mShape) {
        // Precondition: at least one filled cell, otherwise the first column stays empty and the
        // loop never ends. Example: {{0,0,6},{0,0,6},{0,0,0}} is shifted twice to
        // {{6,0,0},{6,0,0},{0,0,0}}.
        boolean firstisnull;
        do {
            firstisnull = true;
            for (int y = 0; y < mShape.length; y++) {
                if (mShape[y][0] > 0) {
                    firstisnull = false;
                }
            }
            if (firstisnull) {
                for (int y = 0; y < mShape.length; y++) {
                    for (int x = 1; x < mShape[y].length; x++) {
                        mShape[y][x - 1] = mShape[y][x];
                    }
                    mShape[y][mShape[y].length - 1] = 0;
                }
            }
        } while (firstisnull);
    }

    public int[] getPieceColors() {
        return pieceColors;
    }

    /**
     * Opens the coin claim dialog once; its listener grants coins depending on which view was
     * tapped.
     */
    public void showClaimCoinDialog() {
        if (claimDialogOpen) {
            return;
        }
        claimDialogOpen = true;
        ClaimRotateCoinDialog dialog = new ClaimRotateCoinDialog();
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                claimDialogOpen = false;
                hideSystemUi();
                // A null view, like any button other than the two below, grants one coin and tries
                // an interstitial.
                if (view == null) {
                    setCoins(getCoins() + 1);
                    showAd("CLAIM_COIN");
                    return;
                }
                int id = view.getId();
                // The double button goes through a rewarded ad for two coins instead, and the
                // promo image opens Spinner.showOurAds.
                if (id != R.id.buttonX2) {
                    if (id != R.id.ourAdsImage) {
                        setCoins(getCoins() + 1);
                        showAd("CLAIM_COIN");
                    } else {
                        Spinner.showOurAds(RalteLioActivity.this);
                    }
                } else {
                    offerCoinX2Reward();
                }
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    public boolean[][] getBonusFlags() {
        return bonusFlags;
    }

    /**
     * The event is logged only when the ad manager reports that an interstitial was shown.
     */
    public void showAd(String place) {
        if (AdsManager.getInstance(this).showInterstitial(null, GamePrefs.GameType.BLOCK_PUZZLE.name(), place)) {
            Analytics.logEvent(this, "BLOCK_INTERSTITIAL");
        }
    }

    public int getScore() {
        return score;
    }

    /**
     * Clears the lifted flag before endRound, so ending a round this way never charges a coin.
     */
    public void resetTurn() {
        if (isBonusOn()) {
            if (bonusButton != null) {
                bonusButton.setPressed(false);
            }
        }
        specialIconShapeNumber = Integer.MAX_VALUE;
        setPieceLifted(false);
        endRound();
    }

    public int getBest() {
        return bestScore;
    }

    public int[][] getBackupGrid() {
        return backedBoard;
    }

    /**
     * Sets the bar directly without the animator; ignored before layoutBoard has built it.
     */
    public void setStarProgress(int value) {
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    public StarProgressAnimator getAnimation() {
        return starAnimation;
    }

    public int getTurnIndex() {
        return turnIndex;
    }

    public int getCoins() {
        return coins;
    }

    /**
     * Only restores immersive mode after the theme dialog closes.
     */
    @Override
    public void onThemeDismissed() {
        hideSystemUi();
    }

    /**
     * Re-reads text colour, background and palette, then recolours the two bottom controls.
     */
    @Override
    public void onThemeChanged() {
        textColor = GamePrefs.getRalteLioTextColor(this);
        if (field != null) {
            field.setBackground(GamePrefs.getBackgroundDrawable(this));
        }
        loadPalette();
        applyButtonColors();
    }

    /**
     * Rotate mode is on while the rotate button is pressed.
     */
    public boolean isBonusOn() {
        return bonusButton != null && bonusButton.isPressed();
    }

    public boolean isPieceLifted() {
        return pieceLifted;
    }

    /**
     * Setup order matters: the coin bitmap size feeds layoutBoard, layoutBoard wipes the grid
     * before loadState restores it, and BoardView is created only after both, so the first frame
     * sees the restored game.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoredRevivePrompt = false;
        firstFrameDrawn = true;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GamePrefs.applyTheme(this);
        Resources resources = getResources();
        // The exit icon's width is the common size for the pause, back and coin bitmaps and sets
        // the text size at half of it.
        int referenceSize = BitmapFactory.decodeResource(resources,
                R.drawable.ic_exit_to_app_black_mir_24dp).getWidth();
        textSize = (int) (referenceSize * 0.5f);
        pauseBitmap = loadScaledBitmap(R.drawable.ys_pause_button, referenceSize, this);
        coinBitmap = loadScaledBitmap(R.drawable.ic_prize9, (int) (pauseBitmap.getWidth() * 1.0f), this);
        coinWidth = coinBitmap.getWidth();
        coinHeight = coinBitmap.getHeight();
        textColor = GamePrefs.getRalteLioTextColor(this);
        backBitmap = loadScaledBitmap(R.drawable.ys_back_button, referenceSize, this);
        starBitmap = BitmapFactory.decodeResource(resources, R.drawable.ys_progress_star_24dp);
        loadPalette();
        layoutBoard();
        loadState();
        needsRedraw = false;
        field = new BoardView(this);
        setContentView(field);
        // Sets the progress bar to the restored star count without animation.
        advanceTurn(0);
        sessionTracker = new PlayTimer();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        adManager = new Spinner();
    }

    /**
     * Reports the session's play time before the ad manager and sound pool are released.
     */
    @Override
    protected void onDestroy() {
        if (sessionTracker != null) {
            sessionTracker.sendPlayTime(this, "BLOCK_SESSION_TIME");
        }
        sessionTracker = null;
        AdsManager.getInstance(this).onDestroy();
        releaseSounds();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsManager.getInstance(this).onPause();
    }

    /**
     * After recreation the old revive dialog fragment, found by its empty tag, is dismissed and a
     * new one is shown from this instance, whose reviveDialogOpen is still false so the guard lets
     * it through.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoredRevivePrompt = false;
        if (savedInstanceState.getBoolean("reviveDialogShown", false)) {
            if (field != null) {
                Fragment restored = getFragmentManager().findFragmentByTag("");
                if (restored instanceof BlockReviveDialog) {
                    ((BlockReviveDialog) restored).dismiss();
                }
                field.showReviveDialog();
            }
        }
    }

    /**
     * Restores immersive mode, builds the sound pool if needed, and resumes both ad helpers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        loadSounds();
        AdsManager.getInstance(this).onResume();
        if (adManager != null) {
            adManager.resume();
        }
    }

    /**
     * Records whether the revive dialog was open so onRestoreInstanceState can show it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        restoredRevivePrompt = true;
        outState.putBoolean("reviveDialogShown", reviveDialogOpen);
    }

    /**
     * The game is stored whenever the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        saveState();
    }

    /**
     * Turns the 3x3 shape 90 degrees clockwise in place, ring by ring, by cycling four cells at a
     * time, then shifts it left so column 0 is filled again. A null shape is ignored.
     */
    public void rotateShape(int[][] mShape) {
        if (mShape == null) {
            return;
        }
        int N = mShape.length;
        for (int x = 0; x < N / 2; x++) {
            for (int y = x; y < N - x - 1; y++) {
                // Example: {{6,6,0},{0,0,0},{0,0,0}} becomes {{0,0,6},{0,0,6},{0,0,0}} and
                // compacts to {{6,0,0},{6,0,0},{0,0,0}}.
                int temp = mShape[x][y];
                mShape[x][y] = mShape[N - 1 - y][x];
                mShape[N - 1 - y][x] = mShape[N - 1 - x][N - 1 - y];
                mShape[N - 1 - x][N - 1 - y] = mShape[y][N - 1 - x];
                mShape[y][N - 1 - x] = temp;
            }
        }
        compactShape(mShape);
    }

    /**
     * Maps a cell or control id to a colour: -1 is the drag preview, 0 an empty cell, 1..13 piece
     * colours, 14 the bottom controls. With a palette loaded the id is shifted by one.
     */
    public int colorFor(int id) {
        if (palette != null) {
            // Example: id -1 reads palette[0] and id 14 palette[15]; an index past the palette
            // gives blue.
            int index = id + 1;
            if (index >= 0 && index < palette.length) {
                return palette[index];
            }
            return Color.BLUE;
        }
        // Without a palette a fixed table is used; ids with no entry, 14 included, fall back to
        // blue.
        switch (id) {
            case -1:
                return Color.rgb(207, 201, 207);
            case 0:
                return Color.GRAY;
            case 1:
                return Color.rgb(255, 211, 155);
            case 2:
                return Color.rgb(124, 100, 224);
            case 3:
                return Color.rgb(142, 233, 233);
            case 4:
                return Color.rgb(243, 167, 148);
            case 5:
                return Color.rgb(160, 231, 160);
            case 6:
                return Color.rgb(213, 121, 198);
            case 7:
                return Color.rgb(140, 198, 196);
            case 8:
                return Color.rgb(161, 255, 145);
            case 9:
                return Color.rgb(168, 232, 37);
            case 10:
                return Color.rgb(55, 113, 186);
            case 11:
                return Color.rgb(111, 240, 249);
            case 12:
                return Color.rgb(255, 194, 204);
            case 13:
                return Color.rgb(65, 255, 221);
        }
        return Color.BLUE;
    }

    public void setBoard(int[][] board) {
        this.board = board;
    }

    public void setPiecesLeft(int piecesLeft) {
        this.piecesLeft = piecesLeft;
    }

    public void setHighlightGrid(int[][] highlightState) {
        this.highlightState = highlightState;
    }

    public void setPieceAvailable(int[] pieceAvailable) {
        this.pieces_available = pieceAvailable;
    }

    public void setFirstShape(int[][] firstShape) {
        this.firstShape = firstShape;
    }

    /**
     * Full-screen view that draws the grid, pieces and controls each frame and turns touches into
     * drags, drops and button actions on the activity's fields.
     */
    class BoardView extends View {
        private Paint p;
        private final RectF mRecF = new RectF();
        private final RectF mStarSrc = new RectF();
        Context context;

        public BoardView(Context context) {
            super(context);
            this.context = context;
            // Custom drawing needs onDraw to be called.
            setWillNotDraw(false);
            setBackground(GamePrefs.getBackgroundDrawable(context));
        }

        /**
         * Restarts from scratch: score 0, layoutBoard clears the grid, and needRefill makes the
         * next frame deal a new set.
         */
        private void resetGame() {
            showAd("RESET");
            score = 0;
            needRefill = true;
            selectedPiece = -1;
            layoutBoard();
            invalidate();
        }

        /**
         * Pause menu actions: home closes the activity, the palette button opens the theme dialog,
         * reset restarts, and the promo image calls Spinner.showOurAds.
         */
        private void showPauseDialog() {
            if (pauseDialogOpen) {
                return;
            }
            pauseDialogOpen = true;
            BlockPauseDialog dialog = new BlockPauseDialog();
            dialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pauseDialogOpen = false;
                    hideSystemUi();
                    if (view == null) {
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.homeButton:
                            finish();
                            break;
                        case R.id.ourAdsImage:
                            Spinner.showOurAds(RalteLioActivity.this);
                            break;
                        case R.id.paletteButton:
                            new ThemeDialog().show(RalteLioActivity.this.getFragmentManager(), "");
                            break;
                        case R.id.resetButton:
                            resetGame();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show(RalteLioActivity.this.getFragmentManager(), "");
        }

        // Continues after a revive with three single-cell pieces.
        public void startNewGame() {
            // Type 8 is the single cell and cannot rotate; the board and score are kept, only the
            // pieces are replaced.
            pieceColors[0] = 8;
            pieceColors[1] = 8;
            pieceColors[2] = 8;

            // buildShape also sets each slot's rotatable flag to false.
            firstShape = buildShape(pieceColors[0], firstShape, false, bonusFlags[0]);
            secondShape = buildShape(pieceColors[1], secondShape, false, bonusFlags[1]);
            thirdShape = buildShape(pieceColors[2], thirdShape, false, bonusFlags[2]);

            pieceShapes[0] = firstShape;
            pieceShapes[1] = secondShape;
            pieceShapes[2] = thirdShape;

            for (int i = 0; i < 3; i++) {
                pieces_available[i] = 1;
            }
            layoutPieces(firstShape, secondShape, thirdShape);
            updatePieces();
            playNewSound();
            piecesLeft = 3;
            needRefill = false;
            // needRefill is cleared first so onDraw does not replace these pieces.
            resetTurn();
            invalidate();
        }

        /**
         * Shows the revive offer once; the revive button leads to a rewarded ad, and any other
         * outcome, a null view included, resets the game.
         */
        public void showReviveDialog() {
            if (reviveDialogOpen) {
                return;
            }
            reviveDialogOpen = true;
            BlockReviveDialog dialog = new BlockReviveDialog();
            // Points from the last drop may still be pending, since only onDraw adds them to
            // score.
            int preview = score;
            if (pendingScore != 0) {
                preview += pendingScore;
            }
            dialog.setBestScore(Math.max(bestScore, preview));
            dialog.setCurrentScore(preview);
            dialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reviveDialogOpen = false;
                    hideSystemUi();
                    if (view == null) {
                        resetGame();
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.reviveButton:
                            offerReviveReward();
                            break;
                        default:
                            resetGame();
                            break;
                    }
                }
            });
            dialog.show(RalteLioActivity.this.getFragmentManager(), "");
        }

        /**
         * Per frame: settles pending points and stars, draws grid, icons, texts and controls, then
         * either plays the slide-in and returns, deals a new set when none remain, or draws the
         * pieces, hints and clear flash. It requests another frame while any animation runs.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            boolean animating = false;
            // Points from the last drop enter score here, so score and best change once per frame.
            if (pendingScore != 0) {
                score += pendingScore;
                pendingScore = 0;
            }
            // While a new deal is pending after a restart, the score shows as 0.
            if (needRefill) {
                score = 0;
            }
            StarProgressAnimator animator = RalteLioActivity.this.getAnimation();
            if (animator != null) {
                animator.step();
                animating = true;
            }
            // Stars cleared by the last drop advance the progress bar here.
            if (pendingSpecial != 0) {
                int steps = pendingSpecial;
                pendingSpecial = 0;
                advanceTurn(steps);
                animating = true;
            }
            if (p == null) {
                p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);
            }
            p.setColor(Color.GRAY);
            for (int y = 0; y < 10; y++) {
                for (int x = 0; x < 10; x++) {
                    // board is indexed [x][y] with x across, matching start_x + cellSize * x.
                    int fill = board[x][y];
                    boolean bonus = false;
                    // Star cells carry bit 32 on top of their colour; the bit is removed before
                    // the colour lookup and a star drawn on top. -1 is excluded, since it has
                    // every bit set.
                    if (fill != -1 && (fill & 32) == 32) {
                        bonus = true;
                    }
                    if (bonus && fill != -1) {
                        fill = fill ^ 32;
                    }
                    p.setColor(colorFor(fill));
                    // The 3 px trimmed from right and bottom leaves the gap between cells.
                    mRecF.set(start_x + cellSize * x, start_y + cellSize * y,
                            start_x + cellSize * (x + 1) - 3, start_y + cellSize * (y + 1) - 3);
                    canvas.drawRoundRect(mRecF, 10, 10, p);
                    if (bonus) {
                        insetRect(starInset, mStarSrc, mRecF);
                        canvas.drawBitmap(starBitmap, null, mStarSrc, p);
                    }
                    p.setColor(Color.GRAY);
                }
            }
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawBitmap(pauseBitmap, pauseX, pauseY, p);
            canvas.drawBitmap(backBitmap, backX, backY, p);
            // The best score follows the live score as soon as it is passed.
            if (score > bestScore) {
                bestScore = score;
            }
            p.setColor(textColor);
            // Strings are rebuilt only when a value changes.
            if (score != cachedScore || bestScore != cachedBest) {
                cachedScore = score;
                cachedBest = bestScore;
                mScoreText = String.valueOf(score);
                mBestText = String.valueOf(bestScore);
            }
            canvas.drawBitmap(coinBitmap, coinX, coinY, p);
            if (progressBar != null) {
                progressBar.draw(canvas);
            }
            if (bonusButton != null) {
                bonusButton.draw(canvas, p);
            }
            if (coinCounter != null) {
                coinCounter.draw(canvas, p);
            }
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mScoreText, tri_x, tri_y, p);
            p.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mBestText, ent_x, ent_y, p);
            p.setColor(Color.GRAY);
            // Slide-in: all three pieces move left together, and the first frame that finds slot 0
            // at home ends it. Returning early skips the normal piece drawing while sliding.
            if (needsRedraw) {
                if (slideStartX[0] <= homeBaseX[0]) {
                    needsRedraw = false;
                } else {
                    for (int piece = 0; piece < 3; piece++) {
                        p.setColor(colorFor(pieceColors[piece]));
                        for (int y = 0; y < 3; y++) {
                            for (int x = 0; x < 3; x++) {
                                if (pieceShapes[piece][y][x] > 0) {
                                    mRecF.set(slideStartX[piece] + cellSize * x, slideStartY[piece] + cellSize * y,
                                            slideStartX[piece] + cellSize * (x + 1) - 3, slideStartY[piece] + cellSize * (y + 1) - 3);
                                    canvas.drawRoundRect(mRecF, 10, 10, p);
                                    if (pieceShapes[piece][y][x] == 32) {
                                        insetRect(starInset, mStarSrc, mRecF);
                                        canvas.drawBitmap(starBitmap, null, mStarSrc, p);
                                    }
                                }
                            }
                        }
                    }
                    float anim_speed;
                    // Within one cell of home the step drops to a fifth of a cell.
                    if (slideStartX[0] <= homeBaseX[0] + cellSize) {
                        anim_speed = slideStepSmall;
                    } else {
                        anim_speed = slideStep;
                    }
                    slideStartX[0] -= anim_speed;
                    slideStartX[1] -= anim_speed;
                    slideStartX[2] -= anim_speed;
                    invalidate();
                    return;
                }
            }
            // Deal a new set when the last piece has been placed or a restart asked for one.
            if (piecesLeft == 0 || needRefill) {
                resetTurn();
                // Three different colour indexes in 1..13; the loops retry until no two match. The
                // colour also picks the shape in buildShape.
                int temp_clr = (int) (Math.random() * 20) % 13 + 1;
                int temp_clr2;
                do {
                    temp_clr2 = (int) (Math.random() * 21) % 13 + 1;
                } while (temp_clr2 == temp_clr);
                int temp_clr3;
                do {
                    temp_clr3 = (int) (Math.random() * 22) % 13 + 1;
                } while (temp_clr3 == temp_clr || temp_clr3 == temp_clr2);
                pieceColors[0] = temp_clr;
                pieceColors[1] = temp_clr2;
                pieceColors[2] = temp_clr3;
                // nextInt(100) <= 5 holds for 6 of 100 values, so each piece has a 6 percent
                // chance of a star.
                firstShape = buildShape(pieceColors[0], firstShape, (MyRand.nextInt(100) <= 5), bonusFlags[0]);
                secondShape = buildShape(pieceColors[1], secondShape, (MyRand.nextInt(100) <= 5), bonusFlags[1]);
                thirdShape = buildShape(pieceColors[2], thirdShape, (MyRand.nextInt(100) <= 5), bonusFlags[2]);
                pieceShapes[0] = firstShape;
                pieceShapes[1] = secondShape;
                pieceShapes[2] = thirdShape;

                for (int i = 0; i < 3; i++) {
                    pieces_available[i] = 1;
                }
                layoutPieces(firstShape, secondShape, thirdShape);
                updatePieces();
                piecesLeft = 3;
                // If none of the new pieces fits, the game is over at once: a message, the revive
                // dialog, and the freshly dealt set stays in place.
                boolean UGood = canPlaceAny(false);
                if (!UGood) {
                    String text = getString(R.string.block_failed);
                    Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toast.show();
                    needRefill = true;
                    invalidate();
                    showReviveDialog();
                }
                // Cleared either way, so a failed deal does not deal again on the next frame.
                needRefill = false;
                if (UGood) {
                    // Skips the sound for the very first deal after onCreate; refreshDragBounds
                    // then starts the slide-in drawn from the next frame.
                    if (!firstFrameDrawn) {
                        playNewSound();
                    }
                    firstFrameDrawn = false;
                    refreshDragBounds();
                    return;
                }
            }
            // Placed pieces have zeroed shapes, so nothing is drawn for them here.
            for (int piece = 0; piece < 3; piece++) {
                p.setColor(colorFor(pieceColors[piece]));
                for (int y = 0; y < 3; y++) {
                    for (int x = 0; x < 3; x++) {
                        if (pieceShapes[piece][y][x] > 0) {
                            mRecF.set(pieceX[piece] + cellSize * x, pieceY[piece] + cellSize * y, pieceX[piece] + cellSize * (x + 1) - 3, pieceY[piece] + cellSize * (y + 1) - 3);
                            canvas.drawRoundRect(mRecF, 10, 10, p);
                            if (pieceShapes[piece][y][x] == 32) {
                                insetRect(starInset, mStarSrc, mRecF);
                                canvas.drawBitmap(starBitmap, null, mStarSrc, p);
                            }
                        }
                    }
                }
            }
            // A visible hint keeps requesting frames.
            if (specialPiece != null) {
                specialPiece.draw(canvas, p);
                if (specialPiece.isVisible()) {
                    animating = true;
                }
            }
            if (pieces != null) {
                for (int i = 0; i < pieces.length; i++) {
                    RotationTipView tr = pieces[i];
                    if (tr != null) {
                        tr.draw(canvas, p);
                        if (tr.isVisible()) {
                            animating = true;
                        }
                    }
                }
            }
            // Clear flash: each cleared cell is drawn in its old colour and shrinks toward its
            // centre, later the farther it lies from the last drop.
            if (showHighlight) {
                for (int x = 0; x < 10; x++) {
                    for (int y = 0; y < 10; y++) {
                        int state = highlightState[x][y];
                        if (state > 0) {
                            boolean bonus = false;
                            if ((state & 32) == 32) {
                                state = state ^ 32;
                                bonus = true;
                            }
                            p.setColor(colorFor(state));
                            // The term is flashPhase plus 0.04 per cell of Manhattan distance from
                            // (lastRow, lastCol); under 0.5 it is the half-side of the square in
                            // cells. Example: at distance 3 the term is flashPhase + 0.12, so that
                            // cell starts to shrink once flashPhase drops below 0.38.
                            if (flashPhase + (Math.abs(lastRow - x) + Math.abs(lastCol - y)) * 0.04f < 0.5f) {
                                float mult = flashPhase + (Math.abs(lastRow - x) + Math.abs(lastCol - y)) * 0.04f;
                                mRecF.set(start_x + cellSize * (x - mult + 0.5f), start_y + cellSize * (y - mult + 0.5f),
                                        start_x + cellSize * (x + 0.5f + mult) - 3, start_y + cellSize * (y + 0.5f + mult) - 3);
                                canvas.drawRoundRect(mRecF, 10, 10, p);
                                if (bonus) {
                                    insetRect(starInset, mStarSrc, mRecF);
                                    canvas.drawBitmap(starBitmap, null, mStarSrc, p);
                                }
                            } else {
                                mRecF.set(start_x + cellSize * x, start_y + cellSize * y,
                                        start_x + cellSize * (x + 1) - 3, start_y + cellSize * (y + 1) - 3);
                                canvas.drawRoundRect(mRecF, 10, 10, p);
                                if (bonus) {
                                    insetRect(starInset, mStarSrc, mRecF);
                                    canvas.drawBitmap(starBitmap, null, mStarSrc, p);
                                }
                            }
                        }
                    }
                }
                // About 13 frames take flashPhase from 0.5 below 0; then the flash ends and the
                // grid of cleared colours is emptied.
                flashPhase -= 0.04f;
                if (flashPhase < 0) {
                    showHighlight = false;
                    flashPhase = 0.5f;
                    for (int x = 0; x < 10; x++) {
                        for (int y = 0; y < 10; y++) {
                            highlightState[x][y] = 0;
                        }
                    }
                }
                invalidate();
            }
            // Progress-bar and hint animations keep the view redrawing.
            if (animating) {
                invalidate();
            }
        }

        /**
         * DOWN picks a piece or button, MOVE drags the piece and previews where it would land, UP
         * places it or, on a failed drop, returns it home and may rotate it, CANCEL returns it
         * home. Every event ends with a redraw.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Button codes 4..7 are handled at once and never start a drag.
                    selectedPiece = hitTest(x, y, bounds);
                    if (selectedPiece == 6) {
                        needRefill = false;
                        selectedPiece = -1;
                        toggleBonus();
                        return true;
                    }
                    if (selectedPiece == 7) {
                        needRefill = false;
                        selectedPiece = -1;
                        onBonusTap();
                        return true;
                    }
                    if (selectedPiece == 4) {
                        needRefill = false;
                        selectedPiece = -1;
                        showPauseDialog();
                        return true;
                    }
                    if (selectedPiece == 5) {
                        needRefill = false;
                        selectedPiece = -1;
                        finish();
                        return true;
                    }
                    // Only a piece hit starts a drag from this point.
                    if (selectedPiece != -1) {
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (selectedPiece == -1) {
                        break;
                    }
                    // Restoring the committed grid wipes the previous preview before the new one
                    // is marked.
                    for (int aa = 0; aa < 10; aa++) { //copying backup board
                        for (int bb = 0; bb < 10; bb++) {
                            board[aa][bb] = backedBoard[aa][bb];
                        }
                    }
                    // touchPending is set again on every ACTION_UP and ACTION_CANCEL, so each drag
                    // gets the 200 px lift once.
                    if (touchPending) {
                        // lift the piece above the finger on the first move
                        pieceX[selectedPiece] += x - lastTouchX;
                        pieceY[selectedPiece] += (y - lastTouchY) - 200;
                        touchPending = false;
                    } else {
                        pieceX[selectedPiece] += x - lastTouchX;
                        pieceY[selectedPiece] += y - lastTouchY;
                    }
                    // The piece's top-left is rounded to a cell by adding 0.5 and truncating;
                    // startRow is the horizontal index and startCol the vertical one. Example: a
                    // piece 2.6 cells right of start_x gives (int) 3.1 = 3.
                    int startRow = (int) ((pieceX[selectedPiece] - leftMargin) / cellSize - 1 + 0.5f);
                    int startCol = (int) ((pieceY[selectedPiece] - start_y) / cellSize + 0.5f);
                    boolean ispossible = true;
                    for (int aa = 0; aa < 3; aa++) {
                        for (int bb = 0; bb < 3; bb++) {
                            if (pieceShapes[selectedPiece][aa][bb] > 0) {
                                int row = startRow + bb;
                                int col = startCol + aa;
                                // Any filled cell off the grid or over a filled cell rejects the
                                // spot, and then no preview is shown.
                                if (row >= 10 || col >= 10 || startCol < 0 || startRow < 0 || board[row][col] > 0) {
                                    ispossible = false;
                                }
                            }
                        }
                    }
                    // Preview cells hold -1, which onDraw colours with colorFor(-1) and the > 0
                    // checks treat as free.
                    if (ispossible) {
                        // mark the preview cells
                        for (int aa = 0; aa < 3; aa++) {
                            for (int bb = 0; bb < 3; bb++) {
                                if (pieceShapes[selectedPiece][aa][bb] > 0) {
                                    int row = startRow + bb;
                                    int col = startCol + aa;
                                    if (row < 10 && col < 10) {
                                        board[row][col] = -1;
                                    }
                                }
                            }
                        }
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (selectedPiece == -1) {
                        break;
                    }
                    // The drop uses the same rounding as the last move, so it lands on the
                    // previewed cells.
                    int startRow2 = (int) ((pieceX[selectedPiece] - leftMargin) / cellSize - 1 + 0.5f);
                    int startCol2 = (int) ((pieceY[selectedPiece] - start_y) / cellSize + 0.5f);
                    boolean ispossible = true;
                    for (int aa = 0; aa < 3; aa++) {
                        for (int bb = 0; bb < 3; bb++) {
                            if (pieceShapes[selectedPiece][aa][bb] > 0) {
                                int row = startRow2 + bb;
                                int col = startCol2 + aa;
                                if (row < 0 || row >= 10 || col < 0 || col >= 10 || board[row][col] > 0) {
                                    ispossible = false;
                                }
                            }
                        }
                    }
                    // The drop point becomes the centre of the clear flash.
                    if (ispossible) {
                        lastRow = startRow2;
                        lastCol = startCol2;
                        for (int aa = 0; aa < 3; aa++) {
                            for (int bb = 0; bb < 3; bb++) {
                                int value = pieceShapes[selectedPiece][aa][bb];
                                if (value > 0) {
                                    int row = startRow2 + bb;
                                    int col = startCol2 + aa;
                                    if (row < 10 && col < 10) {
                                        if (value == 32) { //score-bonus piece
                                            // Colours are 1..13, so XOR with 32 adds the star bit.
                                            board[row][col] = pieceColors[selectedPiece] ^ 32;
                                        } else {
                                            board[row][col] = pieceColors[selectedPiece];
                                        }
                                        // One point per placed cell, added to score in onDraw.
                                        pendingScore++;
                                    }
                                }
                            }
                        }
                        // The placement is committed before clearFullLines, which needs
                        // backedBoard equal to board.
                        for (int aa = 0; aa < 10; aa++) { //backup board
                            for (int bb = 0; bb < 10; bb++) {
                                backedBoard[aa][bb] = board[aa][bb];
                            }
                        }
                        // Zeroing the shape stops the placed piece from being drawn.
                        for (int aa = 0; aa < 3; aa++) {
                            for (int bb = 0; bb < 3; bb++) {
                                pieceShapes[selectedPiece][aa][bb] = 0;
                            }
                        }
                        piecesLeft--;
                        pieces_available[selectedPiece] = 0;
                        // Parking the piece at the screen's bottom-right corner keeps it out of
                        // hitTest.
                        pieceX[selectedPiece] = screenW;
                        pieceY[selectedPiece] = screenH;
                        // After the last piece all slots return home for the next deal.
                        if (piecesLeft == 0) { //Back pieces to home
                            for (int i = 0; i < 3; i++) {
                                pieceX[i] = homeBaseX[i];
                                pieceY[i] = homeBaseY[i];
                            }
                        }
                        // A clear plays the alternating clear sound, otherwise the put sound.
                        if (clearFullLines()) {
                            playClearSound();
                        } else {
                            playPutSound();
                        }
                        updatePiece(false, selectedPiece);
                        // Placing the piece chosen for rotation closes the round, charging its
                        // coin.
                        if (isPieceLifted() && selectedPiece == specialIconShapeNumber) {
                            endRound();
                        }
                        // After each drop the remaining pieces are checked; if none fits, the game
                        // ends with the revive dialog.
                        if (!canPlaceAny(false)) {
                            String text = getString(R.string.block_no_more);
                            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                            toast.show();
                            Analytics.logEvent(RalteLioActivity.this, "BLOCK_PUZZLE_GAME_END");
                            showReviveDialog();
                        }
                    } else {
                        // A failed drop, as with a tap on a resting piece, which lies below the
                        // grid, restores the grid and sends the piece home.
                        for (int aa = 0; aa < 10; aa++) { //return to backup board
                            for (int bb = 0; bb < 10; bb++) {
                                board[aa][bb] = backedBoard[aa][bb];
                            }
                        }
                        pieceX[selectedPiece] = homeBaseX[selectedPiece];
                        pieceY[selectedPiece] = homeBaseY[selectedPiece];
                        // In rotate mode, the first failed drop of a rotatable piece makes it the
                        // round's chosen piece, shows its hint and turns it once; the layout is
                        // redone since its width may change.
                        if (isBonusOn() && specialIconShapeNumber == Integer.MAX_VALUE &&
                                bonusFlags[selectedPiece][0]
                                ) {
                            specialIconShapeNumber = selectedPiece;
                            liftPiece(selectedPiece, bounds);
                            rotateShape(pieceShapes[selectedPiece]);
                            updatePieces();
                        } else if (isBonusOn() && specialIconShapeNumber == selectedPiece) {
                            if (bonusFlags[selectedPiece][0]) {
                                rotateShape(pieceShapes[selectedPiece]);
                                updatePieces();
                            }
                        }
                    }
                    // Re-arm the lift for the next drag.
                    touchPending = true;
                    selectedPiece = -1;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (selectedPiece == -1) {
                        break;
                    }
                    // A cancelled gesture undoes the preview and sends the piece home without
                    // placing or rotating.
                    for (int aa = 0; aa < 10; aa++) {
                        for (int bb = 0; bb < 10; bb++) {
                            board[aa][bb] = backedBoard[aa][bb];
                        }
                    }
                    pieceX[selectedPiece] = homeBaseX[selectedPiece];
                    pieceY[selectedPiece] = homeBaseY[selectedPiece];
                    touchPending = true;
                    selectedPiece = -1;
                    break;
                }
            }
            invalidate();
            return true;
        }
    }
}
