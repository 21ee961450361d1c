/*
 * Runs a 10×10 block-placing game on one full-screen custom view. The player drags three tray
 * pieces onto the grid, full rows and columns are cleared, and the game ends when no remaining
 * piece fits. The inner view's onDraw both paints and advances the game: it applies deferred
 * points, deals random trays, and steps the slide-in and line-clear animations by invalidating
 * itself each frame. Touch handling writes preview cells into board, rebuilds board from
 * committedBoard on every move, and commits a placement only on finger-up. State is loaded in
 * onCreate and saved in onStop through a preferences-backed store that is handed this activity,
 * whose public getters and setters expose the game arrays.
 */
package dalmelix.karavan.sudoku.oldblockpuzzle;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import analytics.Analytics;

import app.ads.applovin.AdsManager;

import app.board.PlayTimer;

import dalmelix.karavan.sudoku.GamePrefs;

import dalmelix.karavan.sudoku.dialogs.ThemeDialog;

import storage.SavedGameStore;

public class RalteLioActivity extends Activity implements ThemeDialog.ThemeListener {

    /**
     * Current grid as drawn, indexed [column][row]. 0 is empty, 1 to 13 is a placed piece type and
     * -1 is a drop-preview cell. During a drag it is recopied from committedBoard on each move,
     * which removes the previous preview cells.
     */
    private int[][] board = new int[10][10];
    private int score;
    /**
     * Grid of placed pieces without preview cells. Placement copies board into it, and
     * clearCompletedLines zeroes full lines here first, so any cell that now differs from board is
     * a cleared cell.
     */
    private int[][] committedBoard = new int[10][10];
    /**
     * Piece type of each cell being cleared, kept only for the flash animation and zeroed once
     * flashPhase runs out.
     */
    private int[][] clearHighlight = new int[10][10];
    private boolean clearing = false;
    /**
     * Set by resetGame so that the next onDraw shows a score of 0 and deals a fresh tray.
     */
    private boolean needRefill = false;
    /**
     * Current top-left corner of each tray piece. A placed piece is parked at the bottom-right
     * screen corner, where pieceAt's hit test cannot match it.
     */
    private float[] pieceX = {0, 0, 0};
    private float[] pieceY = {0, 0, 0};
    /**
     * Resting position of each piece: where it returns after a failed drop or a cancel, and where
     * the slide-in ends.
     */
    private float[] homeX = {0, 0, 0};
    private float[] homeY = {0, 0, 0};
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Index 0 to 2 of the piece being dragged, or -1 when nothing is held.
     */
    private int selectedPiece = -1;
    /**
     * Tray pieces not yet placed: 3 after a deal. Reaching 0 makes onDraw deal the next tray.
     */
    private int piecesLeft = 0;
    /**
     * Top-left cell of the last placed piece. The clear flash delays each cell by its Manhattan
     * distance from here.
     */
    private int lastCellX = 0, lastCellY = 0;
    private int bestScore = 0;
    private SharedPreferences prefs;
    /**
     * 1 while the piece is still in the tray, 0 once placed. canPlace and hasMovesLeft need this,
     * because a placed piece's cells are all zeroed and would otherwise fit anywhere.
     */
    private int[] pieceActive = {1, 1, 1};

    /**
     * Cell masks of the three tray pieces as [row][column]. A nonzero entry is filled and holds
     * the piece type. Each entry is the same array object as the matching pieceShape field, so
     * zeroing one after placement zeroes the other.
     */
    private int[][][] pieceCells = {
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}},
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}},
            {{1, 1, 1}, {1, 1, 1}, {1, 1, 1}}
    };

    /**
     * Type 1 to 13 of each tray piece, which picks both its shape and its colour.
     */
    private int[] pieceTypes = {0, 0, 0};

    private static final String PREFS_NAME = "1010";
    private float boardX, boardY;

    private float trayStartX, traySpacing;
    private float screenWidth, screenHeight, cellSize;

    /**
     * Timer for the clear flash. It starts at 0.5, drops by 0.04 each frame and doubles as the
     * half-size of a shrinking cell, in cells.
     */
    private float flashPhase = 0.5f;

    /**
     * Per-frame slide step in pixels: one full cell, or a fifth of a cell for the last stretch.
     */
    private float slideFast;
    private float slideSlow;
    private boolean animating;
    /**
     * Draw positions of the tray pieces while they slide in from the right.
     */
    private float[] slideX = {0, 0, 0};
    private float[] slideY = {0, 0, 0};

    private float centerX, titleY;
    private String scoreText = "";
    private String bestText = "";
    private final int textSize = 80;
    private Bitmap prizeBitmap;
    private float prizeX, prizeY;

    private float prizeWidth, prizeHeight;

    /**
     * Horizontal inset applied on both sides when the screen is too short for the default layout.
     * Column math subtracts it before dividing by cellSize.
     */
    private float boardOffsetX;
    /**
     * Points earned since the last frame. onDraw folds them into score, so score lags a placement
     * until the next draw.
     */
    private int pendingScore = 0;
    /**
     * Marks the one spot where the held piece can go when canPlace finds exactly one. Filled by
     * canPlace and read in ACTION_MOVE.
     */
    private int[][] previewGrid = new int[10][10];
    /**
     * True when the held piece has a single legal spot. In that case the preview stays on that
     * spot wherever the piece is dragged.
     */
    private boolean canDrop = false;
    /**
     * Last values turned into text. Starting at Integer.MAX_VALUE makes the first draw build the
     * strings.
     */
    private int lastDrawnScore = Integer.MAX_VALUE, lastDrawnBest = Integer.MAX_VALUE;
    private BoardView boardView;
    /**
     * These guards stop repeated taps from stacking a second pause or revive dialog. Each listener
     * clears its flag when a button is pressed.
     */
    private boolean pauseDialogOpen;
    private boolean reviveShown;
    /**
     * The same array objects as pieceCells[0..2]. pieceAt and layoutPieces read their used
     * columns.
     */
    private int[][] pieceShape0;
    private int[][] pieceShape1;
    private int[][] pieceShape2;

    private PlayTimer sessionTimer;
    private boolean firstDrag = true;
    private boolean savingState = false;
    private Bitmap scoreBadgeBitmap;
    private float scoreBadgeX, scoreBadgeY;
    private int accentColor;
    private Bitmap exitBitmap;

    private SoundPool soundPool;
    private int soundPut;
    private int soundClear1;
    private int soundToggle;

    private float scoreTextX, scoreTextY, bestTextX, bestTextY;
    /**
     * True until the first tray of this activity instance is dealt, so that deal slides in without
     * the deal sound.
     */
    private boolean firstRound;
    private float exitX;
    private float exitY;

    /**
     * Requests full-screen immersive sticky mode. It is re-applied on resume, after every dialog
     * button and when the theme dialog closes, so the system bars stay hidden during play.
     */
    private void hideSystemUi() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private int soundClear2;
    private int soundNew;

    /**
     * Starts the tray slide-in. Every piece starts the same distance right of its home, one cell
     * plus homeX[0], so the pieces keep their spacing. Example with cellSize 90 and homeX[0] 200:
     * piece 0 is drawn at 490, 400, 310 and 220 in full-cell steps, then at 202 in an 18-pixel
     * step, and stops when it reaches 184, which is at or left of 200.
     */
    private void slideBack(){
        float maxDistance = cellSize;
        float startOffset = maxDistance + homeX[0];
        slideFast = maxDistance;
        slideSlow = maxDistance/5;
        slideX[0] = homeX[0] + startOffset;
        slideY[0] = homeY[0];
        slideX[1] = homeX[1] + startOffset;
        slideY[1] = homeY[1];
        slideX[2] = homeX[2] + startOffset;
        slideY[2] = homeY[2];
        // Only the view's onDraw runs the steps, so animating is left unset until the view exists.
        if (boardView != null) {
            boardView.invalidate();
            animating = true;
        }
    }

    /**
     * Single view that paints the whole game and receives all touches. As an inner class it writes
     * the activity's fields directly, and because its onDraw also changes game state, every
     * invalidate can alter score, tray and animations.
     */
    class BoardView extends View {

        Context context;
        public BoardView(Context context){
            super(context);
            this.context = context;
            setWillNotDraw(false);
            setBackground(GamePrefs.getBackgroundDrawable(context));
        }
        /**
         * An interstitial may be shown first, and the event is logged only when showInterstitial
         * returns true. layoutBoard then empties every grid and restores the home positions, and
         * needRefill makes the next onDraw deal new pieces.
         */
        private void resetGame() {
            if (AdsManager.getInstance(RalteLioActivity.this)
                    .showInterstitial(
                            null,
                            GamePrefs.GameType.BLOCK_PUZZLE.name(),
                            AdsManager.RewardType.reset.name()
                    )) {
                Analytics.logEvent(RalteLioActivity.this, "BLOCK_INTERSTITIAL");
            }

            score = 0;
            needRefill = true;
            selectedPiece = -1;
            layoutBoard();
            invalidate();
        }

        /**
         * The button ID picks reset, the theme picker or leaving the activity. A null view only
         * clears the open flag. This activity implements the theme dialog's listener interface,
         * and its onThemeChanged retints the icons and reloads the palette.
         */
        private void showPauseMenu() {
            if (pauseDialogOpen) return;

            pauseDialogOpen = true;

            BlockPauseDialog dialog = new BlockPauseDialog();

            dialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseDialogOpen = false;
                    hideSystemUi();

                    if (v == null) return;

                    final int id = v.getId();

                    if (id == dalmelix.karavan.sudoku.R.id.resetButton) {
                        resetGame();

                    } else if (id == dalmelix.karavan.sudoku.R.id.paletteButton) {
                        new ThemeDialog().show(
                                getFragmentManager(),
                                ""
                        );

                    } else if (id == dalmelix.karavan.sudoku.R.id.homeButton) {
                        RalteLioActivity.this.finish();
                    }
                }
            });

            dialog.show(
                    RalteLioActivity.this.getFragmentManager(),
                    ""
            );
        }

        /**
         * Revive path: the board is kept and the tray gets three type-8 pieces, each a single
         * cell, so a move exists whenever any cell is empty. Setting piecesLeft to 3 and clearing
         * needRefill stops onDraw from replacing these pieces with a random deal. The pieces
         * appear at once, without a slide.
         */
        public void startNewGame() {

            pieceTypes[0] = 8;
            pieceTypes[1] = 8;
            pieceTypes[2] = 8;

            pieceShape0 = pieceShape(pieceTypes[0], pieceShape0);
            pieceShape1 = pieceShape(pieceTypes[1], pieceShape1);
            pieceShape2 = pieceShape(pieceTypes[2], pieceShape2);

            pieceCells[0] = pieceShape0;
            pieceCells[1] = pieceShape1;
            pieceCells[2] = pieceShape2;

            for(int i = 0; i < 3; i++) {
                pieceActive[i] = 1;
            }

            layoutPieces(pieceShape0, pieceShape1, pieceShape2);
            playNewSound();
            piecesLeft = 3;
            needRefill = false;
            invalidate();
        }

        /**
         * When this is called from the touch handler, the final placement's points are still in
         * pendingScore, so they are added here. Example: score 40 plus a five-cell piece just
         * placed shows 45. The best score shown is the larger of the stored best and that sum. A
         * null view, or any button other than revive, resets the game.
         */
        public void showReviveDialog() {
            if (reviveShown) return;

            reviveShown = true;

            BlockReviveDialog dialog = new BlockReviveDialog();
            int currentScore = score;
            if (pendingScore != 0) {
                currentScore += pendingScore;
            }
            dialog.setBestScore(Math.max(bestScore, currentScore));

            dialog.setScore(currentScore);

            dialog.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reviveShown = false;
                    hideSystemUi();

                    if (v == null) {
                        resetGame();
                        return;
                    }

                    final int id = v.getId();

                    if (id == dalmelix.karavan.sudoku.R.id.reviveButton) {
                        showReviveAd();
                    } else {
                        resetGame();
                    }
                }
            });

            dialog.show(RalteLioActivity.this.getFragmentManager(), "");
        }

        /**
         * Each frame first folds in pending points and paints the grid and the header. It then
         * does one of three things: steps the slide-in and returns, deals a new tray when one is
         * due, or draws the tray and steps the clear flash.
         */
        @Override
        protected void onDraw(Canvas canvas){

            if(pendingScore != 0) {
                score += pendingScore;
                pendingScore = 0;
            }

            // A pending reset shows 0 on this frame even if points were just folded in.
            if(needRefill) {
                score = 0;
            }
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);

            // Cells are inset 3 px on the right and bottom to leave gaps. Preview cells (-1) get
            // their own colour from colorOf.
            for(int j=0;j<10;j++)
                for(int i=0;i<10;i++) {
                    paint.setColor(colorOf(board[i][j]));
                    RectF r = new RectF(boardX + i*cellSize, boardY + j*cellSize, boardX + (i+1)*cellSize - 3,
                            boardY + (j+1)*cellSize - 3);
                    canvas.drawRoundRect(r,10,10, paint);
                    paint.setColor(Color.GRAY);

                }

            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawBitmap(scoreBadgeBitmap,scoreBadgeX, scoreBadgeY, paint);
            canvas.drawBitmap(exitBitmap,exitX, exitY, paint);
            // The best score updates live, so a score above the loaded best becomes the new best
            // at once.
            if(score > bestScore){
                bestScore = score;
            }
            paint.setColor(accentColor);
            // Strings are rebuilt only when a value changes.
            if (score != lastDrawnScore || bestScore != lastDrawnBest) {
                lastDrawnScore = score;
                lastDrawnBest = bestScore;
                scoreText = String.valueOf(score);
                bestText = String.valueOf(bestScore);
            }

            canvas.drawBitmap(prizeBitmap, prizeX, prizeY, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(scoreText, scoreTextX, scoreTextY, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(bestText, bestTextX, bestTextY, paint);
            paint.setColor(Color.GRAY);
            // While pieces slide, the frame draws only the board, the header and the sliding
            // pieces, then returns. Dealing and the clear flash wait until the slide ends.
            if(animating) {
                if(slideX[0] <= homeX[0]) {
                    animating = false;
                }
                else {
                    for (int p = 0; p < 3; p++) {
                        paint.setColor(colorOf(pieceTypes[p]));
                        for(int j=0;j<3;j++)
                            for(int i=0;i<3;i++)
                                if(pieceCells[p][j][i]>0) {
                                    RectF r = new RectF(slideX[p]+i*cellSize, slideY[p]+j*cellSize,slideX[p]+(i+1)*cellSize - 3,slideY[p]+(j+1)*cellSize - 3);
                                    canvas.drawRoundRect(r,10,10, paint);
                                }
                    }
                    float slide = slideFast;
                    // Once piece 0 is within one cell of home, the step drops to a fifth of a cell
                    // so it settles near home instead of jumping a full cell past it.
                    if(slideX[0] <= homeX[0] +cellSize) {
                        slide = slideSlow;
                    }
                    slideX[0] -= slide;
                    slideX[1] -= slide;
                    slideX[2] -= slide;
                    invalidate();
                    return;
                }
            }
            // Set when the freshly dealt tray has no legal move, so this frame draws the stuck
            // tray instead of sliding it in.
            boolean blok = false;
            if (piecesLeft == 0 || needRefill) {
                // The three products truncate to 0–19, 0–20 and 0–21, and % 13 + 1 maps them to
                // types 1 to 13. Example: 15 gives 15 % 13 + 1 = 3.
                pieceTypes[0] = (((int) (Math.random() * 20)) % 13) + 1;
                pieceTypes[1] = (((int) (Math.random() * 21)) % 13) + 1;
                pieceTypes[2] = (((int) (Math.random() * 22)) % 13) + 1;
                pieceShape0 = pieceShape(pieceTypes[0], pieceShape0);
                pieceShape1 = pieceShape(pieceTypes[1], pieceShape1);
                pieceShape2 = pieceShape(pieceTypes[2], pieceShape2);

                pieceCells[0] = pieceShape0;
                pieceCells[1] = pieceShape1;
                pieceCells[2] = pieceShape2;
                for(int i = 0; i < 3; i++) {
                    pieceActive[i] = 1;
                }

                layoutPieces(pieceShape0, pieceShape1, pieceShape2);
                piecesLeft = 3;
                // Game over at deal time: a toast plus the revive dialog, and the dealt pieces
                // stay drawn behind it.
                if (!hasMovesLeft(false)) {
                    String msg = getString(dalmelix.karavan.sudoku.R.string.block_failed);
                    Toast.makeText(RalteLioActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    needRefill = true;
                    blok = true;
                    invalidate();
                    showReviveDialog();
                }
                // Cleared on both paths. On the next frame piecesLeft is 3 and needRefill is
                // false, so the stuck tray is not dealt again while the dialog is open.
                needRefill = false;
                if (!blok)
                {
                    // The first tray after launch slides in silently. Later trays play the deal
                    // sound.
                    if (!firstRound) {
                        playNewSound();
                    }
                    firstRound = false;
                    // Returns without drawing the pieces. The invalidate in slideBack makes the
                    // next frame start the animation.
                    slideBack();
                    return;
                }

            }
            for(int p=0;p<3;p++) {
                paint.setColor(colorOf(pieceTypes[p]));
                for(int j=0;j<3;j++)
                    for(int i=0;i<3;i++)
                        if(pieceCells[p][j][i]>0) {
                            RectF r = new RectF(pieceX[p]+i*cellSize, pieceY[p]+j*cellSize,pieceX[p]+(i+1)*cellSize - 3,pieceY[p]+(j+1)*cellSize - 3);
                            canvas.drawRoundRect(r,10,10, paint);
                        }
            }

            // Cleared cells are already 0 in board, so these highlight rectangles are drawn over
            // gray cells.
            if(clearing) {
                for(int i=0;i<10;i++)
                    for(int j=0;j<10;j++) {
                        if(clearHighlight[i][j]>0) {
                            paint.setColor(colorOf(clearHighlight[i][j]));
                            // For a cell at distance d, this becomes true once more than d frames
                            // have passed. Example: distance 0 starts shrinking on the second
                            // frame, distance 3 on the fifth. Until then the cell is drawn full
                            // size.
                            if(flashPhase + (Math.abs(lastCellX-i)+Math.abs(lastCellY-j))*0.04f < 0.5f) {
                                // cells shrink later the further they are from the placed piece
                                float grow = flashPhase + (Math.abs(lastCellX-i)+Math.abs(lastCellY-j))*0.04f;
                                RectF r = new RectF(boardX + cellSize*(i - grow + 0.5f),
                                        boardY + cellSize*(j - grow + 0.5f),
                                        boardX + cellSize*(i + 0.5f + grow)-3,
                                        boardY + cellSize*(j + 0.5f + grow)-3);

                                canvas.drawRoundRect(r,10,10, paint);
                            }
                            else {
                                RectF r = new RectF( boardX + i*cellSize,
                                        boardY + j*cellSize,
                                        boardX + (i+1)*cellSize-3, boardY + (j+1)*cellSize-3);
                                canvas.drawRoundRect(r,10,10, paint);
                            }
                        }
                    }
                // 0.5 / 0.04 = 12.5, so the flash lasts about 13 frames before flashPhase goes
                // negative and the highlight is wiped.
                flashPhase -= 0.04f;
                if(flashPhase<0.0f) {
                    clearing = false;
                    flashPhase = 0.5f;
                    for(int i=0;i<10;i++)
                        for(int j=0;j<10;j++)
                            clearHighlight[i][j] = 0;
                }
                // Keeps redrawing every frame until the flash ends.
                invalidate();
            }
        }

        /**
         * Returning true for every event keeps this view receiving the MOVE and UP events of each
         * gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event){

            float x = event.getX();
            float y = event.getY();

            switch(event.getAction()){

                case MotionEvent.ACTION_DOWN:
                    // pieceAt returns 4 for the badge icon and 5 for the exit icon, both handled
                    // here before any drag starts.
                    selectedPiece = pieceAt(x, y);
                    if (selectedPiece == 4) {
                        needRefill = false;
                        selectedPiece = -1;
                        showPauseMenu();
                        return true;
                    }
                    if (selectedPiece == 5) {
                        needRefill = false;
                        selectedPiece = -1;
                        finish();
                        return true;
                    }
                    if (selectedPiece != -1){

                        lastTouchX = x;
                        lastTouchY = y;
                        // Checked once at touch-down. If the piece has a single legal spot, that
                        // spot is previewed for the whole drag.
                        canDrop = canPlace(selectedPiece);

                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(selectedPiece != -1){

                        // Removes the preview cells left by the previous move.
                        for(int j=0;j<10;j++)
                            for(int i=0;i<10;i++)
                                board[i][j] = committedBoard[i][j];

                        // Once per drag, the piece jumps 200 px up so it sits above the touch
                        // point. firstDrag is reset on ACTION_UP and ACTION_CANCEL.
                        if (firstDrag) {
                            pieceX[selectedPiece] += x-lastTouchX;
                            pieceY[selectedPiece] += y-lastTouchY-200;
                            firstDrag = false;
                        } else {
                            pieceX[selectedPiece] += x-lastTouchX;
                            pieceY[selectedPiece] += y-lastTouchY;
                        }

                        // Nearest column under the piece's left edge. Subtracting boardOffsetX and
                        // one cell measures from boardX, and adding 0.5 before the int cast
                        // rounds. Example with cellSize 90 and no inset: pieceX 140 gives 1.56 −
                        // 0.5 = 1.06, so column 1. pieceX 10 gives −0.39, which the cast truncates
                        // toward zero to column 0.
                        int gridX = (int)((pieceX[selectedPiece]-boardOffsetX)/cellSize-1.0f+0.5f);
                        // Nearest row, rounded the same way from boardY. There is no margin to
                        // subtract vertically.
                        int gridY = (int)((pieceY[selectedPiece]-boardY)/cellSize+0.5f);

                        // With a single legal spot the preview stays there. Otherwise it follows
                        // the piece, but only where the whole piece fits.
                        if (canDrop) {
                            for(int j=0;j<10;j++)
                                for(int i=0;i<10;i++)
                                    if(previewGrid[i][j]>0)
                                        board[i][j] = -1;
                        }
                        else {

                            boolean fit = true;

                            for(int j=0;j<3;j++)
                                for(int i=0;i<3;i++)
                                    if(pieceCells[selectedPiece][j][i]>0){
                                        int px = gridX+i;
                                        int py = gridY+j;
                                        // Bounds are tested before board is read, so the lookup
                                        // stays inside the array. Preview cells (-1) are not above
                                        // 0, so they do not block.
                                        if(px>=10 || py>=10 || gridY<0 || gridX < 0 || board[px][py]>0) fit=false;
                                    }

                            if(fit){
                                for(int j=0;j<3;j++)
                                    for(int i=0;i<3;i++)
                                        if(pieceCells[selectedPiece][j][i]>0){
                                            int px = gridX+i;
                                            int py = gridY+j;
                                            if(px<10 && py<10) board[px][py]=-1;
                                        }
                            }
                        }

                        lastTouchX = x;
                        lastTouchY = y;

                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if(selectedPiece != -1){

                        // Computed exactly as in ACTION_MOVE, so a drop lands on the cells the
                        // moving preview showed.
                        int gridX = (int)((pieceX[selectedPiece]-boardOffsetX)/cellSize-1.0f+0.5f);
                        int gridY = (int)((pieceY[selectedPiece]-boardY)/cellSize+0.5f);

                        boolean fit = true;
                        for(int j=0;j<3;j++)
                            for(int i=0;i<3;i++)
                                if(pieceCells[selectedPiece][j][i]>0){
                                    int px = gridX+i;
                                    int py = gridY+j;
                                    // Full bounds check, including negatives, because this is what
                                    // commits the piece. Only values above 0 count as occupied.
                                    if(px<0 || px>=10 || py<0 || py>=10 || board[px][py]>0) fit=false;
                                }

                        if(fit){
                            lastCellX = gridX;
                            lastCellY = gridY;
                            for(int j=0;j<3;j++)
                                for(int i=0;i<3;i++)
                                    if(pieceCells[selectedPiece][j][i]>0){
                                        int px = gridX+i;
                                        int py = gridY+j;
                                        if(px<10 && py<10){
                                            board[px][py] = pieceTypes[selectedPiece];
                                            // One point per placed cell. Example: type 3, the full
                                            // 3×3 block, earns 9.
                                            pendingScore++;
                                        }
                                    }

                            // This snapshot is taken before lines are checked, so
                            // clearCompletedLines can find cleared cells by comparing the two
                            // grids.
                            for(int j=0;j<10;j++)
                                for(int i=0;i<10;i++)
                                    committedBoard[i][j] = board[i][j];


                            // Emptying the mask stops the piece from being drawn. Because
                            // pieceCells shares arrays with the pieceShape fields, those arrays
                            // are emptied too.
                            for(int j=0;j<3;j++)
                                for(int i=0;i<3;i++)
                                    pieceCells[selectedPiece][j][i] = 0;

                            piecesLeft--;
                            pieceActive[selectedPiece] = 0;
                            pieceX[selectedPiece] = screenWidth;
                            pieceY[selectedPiece] = screenHeight;
                            // With the tray empty, every piece goes back home before onDraw sees
                            // piecesLeft 0 and deals the next tray.
                            if(piecesLeft == 0) {
                                for(int i=0;i<3;i++) {
                                    pieceX[i] = homeX[i];
                                    pieceY[i] = homeY[i];
                                }
                            }

                            boolean cleared = clearCompletedLines();
                            if (cleared) {
                                playToggleSound();
                            } else {
                                playPutSound();
                            }
                            // Game-over test after each placement. hasMovesLeft returns true for
                            // an empty tray, so in that case the deal in onDraw makes the check
                            // for the new pieces.
                            if(!hasMovesLeft(false))
                            {
                                String msg = getString(dalmelix.karavan.sudoku.R.string.block_no_more);
                                Toast.makeText(RalteLioActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                Analytics.logEvent(RalteLioActivity.this, "BLOCK_PUZZLE_GAME_END");
                                showReviveDialog();
                            }
                        } else {
                            // Illegal drop: the preview is erased and the piece snaps back to its
                            // home.
                            for(int j=0;j<10;j++)
                                for(int i=0;i<10;i++)
                                    board[i][j] = committedBoard[i][j];
                            pieceX[selectedPiece] = homeX[selectedPiece];
                            pieceY[selectedPiece] = homeY[selectedPiece];
                        }

                        // Resets the per-gesture drag state for the next touch.
                        firstDrag = true;
                        selectedPiece = -1;

                    }
                    canDrop = false;
                    break;

                // A cancelled gesture is treated like an illegal drop.
                case MotionEvent.ACTION_CANCEL:
                    if(selectedPiece != -1){
                        for(int j=0;j<10;j++)
                            for(int i=0;i<10;i++)
                                board[i][j] = committedBoard[i][j];
                        pieceX[selectedPiece] = homeX[selectedPiece];
                        pieceY[selectedPiece] = homeY[selectedPiece];
                        firstDrag = true;
                        selectedPiece = -1;
                    }
                    canDrop = false;
                    break;
            }

            invalidate();
            return true;
        }
    }

    /**
     * Places everything from the screen size. The board is 10 cells with a one-cell margin on each
     * side, 12 cells across, and starts a sixth of the way down with the tray below. If height/6
     * plus 11 cells exceeds three quarters of the height, half the excess is taken off each side,
     * which shrinks the cells. Example: 1080×1600 gives 266.7 + 990 = 1256.7 against 1200, so the
     * inset is 28.3 and cellSize ≈ 85.3. It also zeroes the score and all grids, which is why
     * onCreate loads the saved game only after calling it.
     */
    private void layoutBoard() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float height = metrics.heightPixels;
        float boardContentHeight = height / 6f + (metrics.widthPixels / 12f) * 11;
        float availableHeight = height * 3f / 4f;
        float extraHeight = boardContentHeight - availableHeight;

        boardOffsetX = 0;
        boolean boardSpaceLimited = false;

        if (extraHeight > 0) {
            boardOffsetX = extraHeight / 2f;
            boardSpaceLimited = true;
        }

        // Twelve cells across: ten board columns plus one margin cell on each side.
        cellSize = (metrics.widthPixels - 2 * boardOffsetX) / 12f;

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        boardX = boardOffsetX + cellSize;
        boardY = height / 6f;
        trayStartX = boardX;
        traySpacing = (screenWidth - 2 * (boardOffsetX + cellSize)) / 3f;

        centerX = screenWidth / 2f;
        titleY = height / 8f;

        // The prize icon is centred horizontally, with its bottom edge half a cell above the
        // board. It needs prizeWidth and prizeHeight, which onCreate sets before calling this
        // method.
        prizeX = screenWidth / 2f - prizeWidth / 2f;
        prizeY = boardY - cellSize / 2f - prizeHeight;

        // Score is right-aligned just left of the prize and best is left-aligned just right of it,
        // both on the same baseline.
        scoreTextX = prizeX - cellSize / 5f;
        scoreTextY = boardY - cellSize / 1.55f;
        bestTextX = prizeX + prizeWidth + cellSize / 5f;
        bestTextY = scoreTextY;
        scoreBadgeX = screenWidth * 5f /  6f;
        scoreBadgeY = height / 13f;
        exitX = boardX / 3f;
        exitY = exitX;
        // Default tray x positions. layoutPieces replaces them at every deal, but the y values and
        // homeY come from here.
        pieceX[0] = screenWidth / 7f;
        pieceX[1] = (screenWidth * 2f) / 5f;
        pieceX[2] = (screenWidth * 2f) / 3f;
        // On short screens the tray sits one cell below the board. Otherwise it sits at three
        // quarters of the height.
        if (boardSpaceLimited) {
            pieceY[0] = boardY + cellSize * 11;
            pieceY[1] = boardY + cellSize * 11;
            pieceY[2] = boardY + cellSize * 11;
        } else {
            pieceY[0] = height * 3f / 4f;
            pieceY[1] = height * 3f / 4f;
            pieceY[2] = height * 3f / 4f;
        }
        score = 0;

        for(int i=0;i<10;i++)
            for(int j=0;j<10;j++) {
                board[i][j] = 0;
                committedBoard[i][j] = 0;
                clearHighlight[i][j] = 0;
            }

        // Homes are copied after the tray positions are set, so the pieces return to these spots.
        for(int i=0;i<3;i++){
            homeX[i] = pieceX[i];
            homeY[i] = pieceY[i];
        }

    }

    /**
     * The preferences file is opened lazily and shared with saveGame. The store receives this
     * activity along with it.
     */
    private void loadGame(){
        if (prefs == null) {
            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        }
        new SavedGameStore().loadGame(prefs, this);
    }

    /**
     * Created once and kept until onDestroy releases it; the guard makes repeated onResume calls
     * do nothing. Up to 2 sounds play at once, and each load returns the ID that playSound later
     * takes.
     */
    private void loadSounds() {
        if (soundPool != null) {
            return;
        }
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        soundPut        = soundPool.load(this, dalmelix.karavan.sudoku.R.raw.put_figures, 1);
        soundNew = soundPool.load(this, dalmelix.karavan.sudoku.R.raw.new_figures, 1);
        soundClear1 = soundPool.load(this, dalmelix.karavan.sudoku.R.raw.clearrow1, 1);
        soundClear2 = soundPool.load(this, dalmelix.karavan.sudoku.R.raw.clearrow2, 1);
    }

    /**
     * Shows a rewarded ad. Its success callback continues the game through startNewGame, with the
     * board left as it was.
     */
    private void showReviveAd() {
        Analytics.logEvent(this,"FIREBASE_BLOCK_REVIVE_CLICK");
        Runnable onSuccess = new Runnable() {
            @Override
            public void run() {
                if (boardView != null) {
                    boardView.startNewGame();
                }
            }
        };

        AdsManager.getInstance(this)
                .showRewarded(
                        null,
                        onSuccess,
                        GamePrefs.GameType.BLOCK_PUZZLE.name(),
                        AdsManager.RewardType.Revive.name()
                );
    }


    /**
     * Alternates between the two clear sounds. The counter is incremented first, so the first
     * clear plays soundClear2 and the second plays soundClear1.
     */
    private void playToggleSound() {
        soundToggle++;
        if((soundToggle % 2) == 0)
            playSound(soundClear1);
        else
            playSound(soundClear2);
    }

    /**
     * Plays at full volume on both channels, priority 10, with no loop and normal rate. Does
     * nothing when the pool has been released.
     */
    private void playSound(int resId) {
        if (soundPool == null) return;
        soundPool.play(resId, 1, 1, 10, 0, 1f);
    }

    private void playNewSound() {
        playSound(soundNew);
    }

    private void playPutSound() {
        playSound(soundPut);
    }

    private void releaseSounds() {
        if (soundPool == null) {
            return;
        }
        soundPool.release();
        soundPool = null;
    }

    private void saveGame(){
        if (prefs == null) {
            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        }
        new SavedGameStore().saveGame(prefs, this);
    }

    /**
     * With a palette loaded, entry type+1 is used: preview (-1) maps to index 0, empty to 1, and
     * types 1 to 13 to indexes 2 to 14. Any index outside the array gives blue. The fixed colours
     * apply only while palette is null.
     */
    private int colorOf(int type) {
        if (palette != null) {
            int idx = type + 1;
            if (idx >= 0 && idx < palette.length) return palette[idx];
            return Color.BLUE;
        }
        switch(type) {
            case 1: return Color.rgb(255, 211, 155);
            case 2: return Color.rgb(124, 100, 224);
            case 3: return Color.rgb(142, 233, 233);
            case 4: return Color.rgb(243, 167, 148);
            case 5: return Color.rgb(160, 231, 160);
            case 6: return Color.rgb(213, 121, 198);
            case 7: return Color.rgb(140, 198, 196);
            case 8: return Color.rgb(161, 255, 145);
            case 9: return Color.rgb(168, 232, 37);
            case 10: return Color.rgb(55, 113, 186);
            case 11: return Color.rgb(111, 240, 249);
            case 12: return Color.rgb(255, 194, 204);
            case 13: return Color.rgb(65, 255, 221);
            case -1: return Color.rgb(207, 201, 207);
            case 0: return Color.GRAY;
            default: return Color.BLUE;
        }
    }

    private int[][] palettes;
    private int[] palette;

    /**
     * Reads the five resource palettes once and caches them. The current background index picks
     * one, falling back to the first when the index is out of range. Also called again by
     * onThemeChanged.
     */
    private void loadPalette() {
        if (palettes == null) {
            this.palettes = new int[5][];
            palettes[0] = getResources().getIntArray(dalmelix.karavan.sudoku.R.array.blockPalette1);
            palettes[1] = getResources().getIntArray(dalmelix.karavan.sudoku.R.array.blockPalette2);
            palettes[2] = getResources().getIntArray(dalmelix.karavan.sudoku.R.array.blockPalette3);
            palettes[3] = getResources().getIntArray(dalmelix.karavan.sudoku.R.array.blockPalette4);
            palettes[4] = getResources().getIntArray(dalmelix.karavan.sudoku.R.array.blockPalette5);
        }
        int index = GamePrefs.getBackgroundIndexZeroBased(this);
        if (index < 0 || index >= palettes.length) {
            index = 0;
        }
        palette = palettes[index];
    }

    // true only when the piece fits in exactly one place; that place is marked in previewGrid
    private boolean canPlace(int ps){

        // Every top-left position is scanned. previewGrid is marked only while no fit has been
        // found, and any failing cell of the position being tried clears it, so it ends up holding
        // the first fitting position. An empty tray, an index outside 0 to 2 or an already placed
        // piece returns false.
        if(piecesLeft==0) return false;
        if (ps < 0 || ps > 2) return false;

        clearPreview();
        int possiblePlaces = 0;
        if(pieceActive[ps] == 1) {
            for (int gy = 0; gy < 10; gy++) {
                for (int gx = 0; gx < 10; gx++) {
                    boolean fit = true;
                    for (int j = 0; j < 3; j++)
                        for (int i = 0; i < 3; i++)
                            if (pieceCells[ps][j][i] > 0) {
                                int px = gx + i, py = gy + j;
                                // Bounds are checked first because gx + i can reach 11.
                                if (px >= 10 || py >= 10 || board[px][py] > 0) fit = false;
                                else if (possiblePlaces == 0) {
                                    previewGrid[px][py] = 1;
                                }
                                // Drops the partial marks of a position that has just failed. This
                                // runs for every failing cell.
                                if (possiblePlaces == 0 && !fit) clearPreview();
                            }
                    if (fit) possiblePlaces++;
                }
            }
        }
        if(possiblePlaces==1) return true;

        return false;
    }

    /**
     * The grid is square, so the swapped index order still clears every cell.
     */
    private void clearPreview(){
        for(int i=0;i<10;i++)
            for(int j=0;j<10;j++)
                previewGrid[j][i] = 0;
    }

    /**
     * Returns true as soon as any active piece fits anywhere, and also for an empty tray, because
     * a new one is about to be dealt. With list set, a stuck position also resets the layout and
     * flags a refill; every call here passes false.
     */
    private boolean hasMovesLeft(boolean list){
        if(piecesLeft==0) return true;

        for(int p=0;p<3;p++) {

            if(pieceActive[p] == 1) {

                for(int gy=0;gy<10;gy++)
                    for(int gx=0;gx<10;gx++){

                        boolean fit = true;

                        for(int j=0;j<3;j++)
                            for(int i=0;i<3;i++)
                                if(pieceCells[p][j][i]>0){

                                    int px=gx+i, py=gy+j;
                                    if(px>=10 || py>=10 || board[px][py]>0) fit=false;

                                }

                        if(fit) {
                            return true;
                        }
                    }
            }
        }
        if(list) {
            layoutBoard();
            needRefill = true;
        }
        return false;
    }


    /**
     * Full rows and columns are found on board, which includes the new piece, but cleared only in
     * committedBoard. This way clearing a row cannot hide a full column, and a cell in both is
     * scored once. Each cleared cell moves into clearHighlight and earns a point: one full row
     * gives 10, and a crossing row and column give 19. board is then resynced from committedBoard.
     */
    private boolean clearCompletedLines() {

        for(int j=0;j<10;j++){
            boolean full = true;
            for(int i=0;i<10;i++)
                if(board[i][j]==0) full=false;
            if(full)
                for(int i=0;i<10;i++)
                    committedBoard[i][j]=0;

        }

        for(int i=0;i<10;i++){
            boolean full = true;
            for(int j=0;j<10;j++)
                if(board[i][j]==0) full=false;
            if(full)
                for(int j=0;j<10;j++)
                    committedBoard[i][j]=0;

        }

        boolean cleared = false;
        for(int j=0;j<10;j++)
            for(int i=0;i<10;i++)
                if(board[i][j]!=committedBoard[i][j]){
                    clearHighlight[i][j] = board[i][j];
                    pendingScore++;
                    clearing = true;
                    cleared = true;
                }

        for(int j=0;j<10;j++)
            for(int i=0;i<10;i++)
                board[i][j]=committedBoard[i][j];

        return cleared;
    }

    // tray piece index, 4 for the menu button, 5 for the exit button, or -1
    private int pieceAt(float x, float y) {
        // The hit width of pieces 0 and 1 comes from their used columns, at least 2 cells, while
        // piece 2 always uses 3. The height is always 3 cells. The badge check returns at once, so
        // it wins over a piece, and the exit area overrides any piece found before it.
        int piece = -1;
        for (int i = 0; i < 3; i++) {
            int span = 3;
            if (i == 0 && pieceShape0 != null) {
                span = Math.max(2, columnsUsed(pieceShape0));
            } else if (i == 1 && pieceShape1 != null) {
                span = Math.max(2, columnsUsed(pieceShape1));
            }

            if (x - pieceX[i] > 0 && x - pieceX[i] < span * cellSize &&
                    y - pieceY[i] > 0 && y - pieceY[i] < 3 * cellSize) {
                piece = i;
                break;
            }
        }
        if (x > scoreBadgeX && x < scoreBadgeX + scoreBadgeBitmap.getWidth()
                && y > scoreBadgeY && y < scoreBadgeY + scoreBadgeBitmap.getHeight()) {
            return 4;
        }
        if (x > exitX && x < exitX + exitBitmap.getWidth()
                && y > exitY && y < exitY + exitBitmap.getHeight()) {
            piece = 5;
        }
        return piece;
    }

    /**
     * Order matters. requestFeature runs before setContentView, as Android requires. The bitmaps
     * are loaded before layoutBoard because it positions the prize from its size. layoutBoard
     * zeroes the state before loadGame fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savingState = false;
        firstRound = true;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        GamePrefs.applyTheme(this);

        Bitmap rawBadge = BitmapFactory.decodeResource(
                getResources(),
                dalmelix.karavan.sudoku.R.drawable.ys_pause_button
        );

        // The prize is scaled to 1.5 times the pause icon's width.
        int badgeWidth = (int) (rawBadge.getWidth() * 1.5f);

        prizeBitmap = loadScaledBitmap(
                dalmelix.karavan.sudoku.R.drawable.ic_prize9,
                badgeWidth,
                this
        );

        prizeWidth = prizeBitmap.getWidth();
        prizeHeight = prizeBitmap.getHeight();
        scoreBadgeBitmap = rawBadge;
        accentColor = GamePrefs.getPrimaryColor(this);
        scoreBadgeBitmap =
                tintBitmap(scoreBadgeBitmap, accentColor);
        exitBitmap = BitmapFactory.decodeResource(
                getResources(),
                dalmelix.karavan.sudoku.R.drawable.ic_exit_to_app_black_mir_24dp
        );
        exitBitmap =
                tintBitmap(exitBitmap, accentColor);
        layoutBoard();

        loadPalette();

        loadGame();

        animating = false;
        boardView = new BoardView(this);
        setContentView(boardView);
        sessionTimer = new PlayTimer();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * Draws a drawable into a new ARGB bitmap of targetWidth. The height keeps the aspect ratio
     * and is truncated to an int: a 100×80 drawable at width 150 becomes 150×120. The drawable
     * inside the ScaleDrawable is drawn directly across the full bounds.
     */
    public static Bitmap loadScaledBitmap(
            int resId,
            int targetWidth,
            Activity activity
    ) {
        Drawable drawable = activity
                .getResources()
                .getDrawable(resId);

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        ScaleDrawable scaleDrawable = new ScaleDrawable(
                drawable,
                Gravity.NO_GRAVITY,
                intrinsicWidth,
                intrinsicHeight
        );

        int targetHeight = (int) (
                intrinsicHeight * ((float) targetWidth / intrinsicWidth)
        );

        scaleDrawable.setBounds(0, 0, targetWidth, targetHeight);

        Drawable level = scaleDrawable.getDrawable();

        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                targetWidth,
                targetHeight,
                Bitmap.Config.ARGB_8888
        );

        canvas.setBitmap(bitmap);

        level.setBounds(0, 0, targetWidth, targetHeight);
        level.draw(canvas);

        return bitmap;
    }

    /**
     * SRC_IN keeps each pixel's alpha and replaces its colour, so the icon's shape stays and it
     * turns one solid colour. Because only alpha matters, an already tinted bitmap can be tinted
     * again, which onThemeChanged relies on. The result is a new bitmap and the source is not
     * drawn on.
     */
    public static Bitmap tintBitmap(Bitmap source, int color) {

        Paint paint = new Paint();
        paint.setColorFilter(
                new PorterDuffColorFilter(
                        color,
                        PorterDuff.Mode.SRC_IN
                )
        );

        Bitmap output = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(source, 0, 0, paint);

        return output;
    }

    /**
     * Reports the session play time, then shuts down ads and sound.
     */
    @Override
    protected void onDestroy(){
        PlayTimer timer = sessionTimer;
        if (timer != null) {
            timer.sendPlayTime(RalteLioActivity.this, "BLOCK_SESSION_TIME");
        }
        sessionTimer = null;
        AdsManager.getInstance(this).onDestroy();
        releaseSounds();
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        AdsManager.getInstance(this).onPause();

    }
    /**
     * Runs after onCreate, so boardView exists and this new instance's reviveShown is still false,
     * which lets showReviveDialog pass its guard. A dialog the system restored under the empty tag
     * is dismissed and replaced by a new one with the current scores and listener.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        savingState = false;
        boolean shouldShowRevive =
                savedInstanceState.getBoolean("reviveDialogShown", false);

        if (shouldShowRevive && boardView != null) {
            Fragment restored = getFragmentManager().findFragmentByTag("");
            if (restored instanceof BlockReviveDialog) {
                ((BlockReviveDialog) restored).dismiss();
            }
            boardView.showReviveDialog();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        hideSystemUi();
        loadSounds();
        AdsManager.getInstance(this).onResume();

    }

    /**
     * Records whether the revive dialog was open, so onRestoreInstanceState can show it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        savingState = true;
        outState.putBoolean("reviveDialogShown", reviveShown);
    }

    /**
     * Saves on every stop, so going home or finishing keeps the game for the next launch.
     */
    @Override
    protected void onStop(){
        super.onStop();
        saveGame();
    }

    /**
     * Retints the existing icon bitmaps, reloads the block palette and swaps the background, then
     * redraws.
     */
    @Override
    public void onThemeChanged() {
        accentColor = GamePrefs.getPrimaryColor(this);
        if (scoreBadgeBitmap != null) {
            scoreBadgeBitmap =
                    tintBitmap(scoreBadgeBitmap, accentColor);
        }
        if (exitBitmap != null) {
            exitBitmap =
                    tintBitmap(exitBitmap, accentColor);
        }
        loadPalette();
        if (boardView != null) {
            boardView.setBackground(GamePrefs.getBackgroundDrawable(this));
            boardView.invalidate();
        }
    }

    @Override
    public void onThemeDismissed() {
        hideSystemUi();

    }

    /**
     * Counts the columns of a 3×3 shape that hold any filled cell, stopping once all three are
     * found. The result is used as the display width. A shape using the left and right columns
     * counts 3 even with an empty middle. Examples: type 12 uses columns 0 and 1 and gives 2, type
     * 8 gives 1, and an all-zero shape gives 0.
     */
    private int columnsUsed(int[][] shape) {

        boolean left = false, center = false, right = false;
        int count = 0;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if (!left && col == 0 && shape[row][col] > 0) {
                    count++;
                    left = true;
                }
                if (!center && col == 1 && shape[row][col] > 0) {
                    count++;
                    center = true;
                }
                if (!right && col == 2 && shape[row][col] > 0) {
                    count++;
                    right = true;
                }
            }
            if (left && center && right) {
                break;
            }
        }

        if (left && right) {
            return 3;
        }
        return count;
    }

    /**
     * Lines the three pieces up with one empty cell between neighbours, using their columnsUsed
     * widths. Only x is computed; y returns to home. When all three are 3 wide, the middle piece
     * is centred on screen and the row spans from half a cell left of the board to half a cell
     * right of it, inside the margins. Otherwise a row of width total + 2 starts at column (10 −
     * width) / 2. Example: widths 1, 2 and 3 give width 8, start column 1, and pieces at columns
     * 1, 3 and 6.
     */
    private void layoutPieces(int[][] shape0, int[][] shape1, int[][] shape2) {
        int w0 = columnsUsed(shape0);
        int w1 = columnsUsed(shape1);
        int w2 = columnsUsed(shape2);

        int totalWidth = w0 + w1 + w2;
        if (totalWidth == 9) {
            pieceX[1] = (screenWidth - 3f * cellSize) / 2f;
        } else {
            int usedWidth = totalWidth + 2;
            int startCol = (10 - usedWidth) / 2;
            // A row 9 cells wide would start at column 0; shifting it to column 1 makes it end
            // flush with the board's right edge.
            if (startCol == 0 && usedWidth == 9) {
                startCol = 1;
            }
            pieceX[1] = boardX + (startCol + w0 + 1) * cellSize;
        }

        homeX[1] = pieceX[1];
        pieceY[1] = homeY[1];
        pieceX[0] = pieceX[1] - (w0 + 1) * cellSize;
        pieceY[0] = homeY[0];
        homeX[0] = pieceX[0];
        pieceX[2] = pieceX[1] + (w1 + 1) * cellSize;
        pieceY[2] = homeY[2];
        homeX[2] = pieceX[2];
    }

    /**
     * Builds a new 3×3 mask for types 1 to 13, with filled cells holding the type value and every
     * shape anchored at the top-left. Any other type returns the given array unchanged.
     */
    private int[][] pieceShape(int type, int[][] shape) {
        switch(type){
            case 1: shape = new int[][]{{type, 0, 0}, {type, type, 0}, {0, 0, 0}}; break;
            case 2: shape = new int[][]{{type, type, 0}, {type, type, 0}, {0, 0, 0}}; break;
            case 3: shape = new int[][]{{type, type, type}, {type, type, type}, {type, type, type}}; break;
            case 4: shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {type, 0, 0}}; break;
            case 5: shape = new int[][]{{type, type, type}, {0, 0, 0}, {0, 0, 0}}; break;
            case 6: shape = new int[][]{{type, type, 0}, {0, 0, 0}, {0, 0, 0}}; break;
            case 7: shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {0, 0, 0}}; break;
            case 8: shape = new int[][]{{type, 0, 0}, {0, 0, 0}, {0, 0, 0}}; break;
            case 9: shape = new int[][]{{type, type, 0}, {type, 0, 0}, {0, 0, 0}}; break;
            case 10: shape = new int[][]{{type, type, type}, {type, 0, 0}, {type, 0, 0}}; break;
            case 11: shape = new int[][]{{type, 0, 0}, {type, 0, 0}, {type, type, type}}; break;
            case 12: shape = new int[][]{{type, type, 0}, {0, type, 0}, {0, 0, 0}}; break;
            case 13: shape = new int[][]{{0, type, 0}, {type, type, 0}, {0, 0, 0}}; break;
        }
        return shape;
    }

    /**
     * The getters return the live arrays and the setters store the given references. Editing a
     * returned array changes the running game, and each setter replaces only its own field.
     */
    public int[][] getCommittedBoard() {
        return committedBoard;
    }

    public void setBoard(int[][] board) {
        this.board = board;
    }

    public void setPiecesLeft(int piecesLeft) {
        this.piecesLeft = piecesLeft;
    }

    public void setClearHighlight(int[][] clearHighlight) {
        this.clearHighlight = clearHighlight;
    }

    public void setPieceActive(int[] pieceActive) {
        this.pieceActive = pieceActive;
    }

    public void setPieceShape0(int[][] pieceShape0) {
        this.pieceShape0 = pieceShape0;
    }

    public void setPieceShape2(int[][] pieceShape2) {
        this.pieceShape2 = pieceShape2;
    }

    public void setPieceShape1(int[][] pieceShape1) {
        this.pieceShape1 = pieceShape1;
    }

    public void setPieceX(float[] pieceX) {
        this.pieceX = pieceX;
    }

    public void setHomeX(float[] homeX) {
        this.homeX = homeX;
    }

    public void setPieceY(float[] pieceY) {
        this.pieceY = pieceY;
    }

    public void setHomeY(float[] homeY) {
        this.homeY = homeY;
    }

    public void setPieceCells(int[][][] pieceCells) {
        this.pieceCells = pieceCells;
    }

    public void setPieceTypes(int[] pieceTypes) {
        this.pieceTypes = pieceTypes;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setCommittedBoard(int[][] committedBoard) {
        this.committedBoard = committedBoard;
    }

    public int[][] getBoard() {
        return board;
    }

    public int getPiecesLeft() {
        return piecesLeft;
    }

    public int[][] getClearHighlight() {
        return clearHighlight;
    }

    public int[] getPieceActive() {
        return pieceActive;
    }

    public int[][] getPieceShape0() {
        return pieceShape0;
    }

    public int[][] getPieceShape2() {
        return pieceShape2;
    }

    public int[][] getPieceShape1() {
        return pieceShape1;
    }

    public float[] getPieceX() {
        return pieceX;
    }

    public float[] getHomeX() {
        return homeX;
    }

    public float[] getPieceY() {
        return pieceY;
    }

    public float[] getHomeY() {
        return homeY;
    }

    public int[][][] getPieceCells() {
        return pieceCells;
    }

    public int[] getPieceTypes() {
        return pieceTypes;
    }

    public int getScore() {
        return score;
    }

    public int getBestScore() {
        return bestScore;
    }

}
