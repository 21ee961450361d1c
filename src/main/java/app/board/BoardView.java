/*
 * Renders a sliding-tile board on an Android Canvas and animates each move. updateBoard is the
 * entry point. It rebuilds the static tile list from the engine. When animation is requested,
 * applyMove turns the engine's last state into Cell grids and runs the slide for the swipe
 * direction; that slide merges equal neighbours through mergeCells and queues moving tiles and
 * ShrinkAnimation entries. draw then plays the moving tiles, then the ShrinkAnimation entries,
 * then the static tiles, and updates the busy flag that callers read through isBusy. Layout
 * setters must run before drawing, and getTouchedAction maps taps to the three icon buttons.
 */
package app.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import dalmelix.karavan.sudoku.block2048.Block2048Activity;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Draws and animates the 2048 board state.
 * <p>
 * The class stores the last rendered grid, builds move animations from
 * engine state changes, draws board/UI chrome, and exposes touch hit testing.
 */
public class BoardView {

    /**
     * Fallback color that getColor returns when no palette row is selected or the index falls
     * outside it.
     */
    private static final int noneColor = 0xFFBBADA0;
    private final Paint paint;
    /**
     * Palette row chosen by selectRow from layoutMatrix; getColor indexes it with ids derived from
     * tile values.
     */
    private int[] rowColors;
    private int[][] layoutMatrix;
    /**
     * Per-move grids built by buildCells: cells holds the tiles being slid and merged, and
     * mergeTargets marks the slots whose ShrinkAnimation hides the static tile during draw.
     */
    private Cell[][] cells, mergeTargets;
    private float boardX, boardY, cellSize, cellGap;
    private int boardSize;
    /**
     * Set true by applyMove and updated by draw as animations finish; callers read it through
     * isBusy.
     */
    private boolean busy;

    private Bitmap homeIcon;
    private Bitmap pauseIcon;
    private Bitmap undoIcon;

    private Bitmap titleIcon;

    private final RectF boardRect;
    private float cornerRadiusX = 10;
    private float cornerRadiusY = 10;
    private int frameColor = 0xFFBBADA0;
    private int cellColor = 0xFFD6CDC4;
    private int tileTextSize;

    private float pauseX, pauseY, homeX, homeY, titleX, titleY, undoX, undoY;
    private final RectF pauseRect, homeRect, undoRect;

    private int bestScore, score;
    private String bestText = "", scoreText = "";
    private float bestTextX, bestTextY, scoreX, scoreY;
    private int textSize = 80;

    /**
     * tiles holds the static end-of-move tiles, movingTiles the sliding AnimatedTile objects, and
     * animations the ShrinkAnimation entries; draw plays movingTiles first, then animations, then
     * tiles.
     */
    private final List tiles, movingTiles, animations;
    /**
     * Scratch list that each slide method reuses for the non-empty cells of one line; it is
     * cleared before every line.
     */
    private final List line;
    /**
     * Number of steps a slide is split into: setSlideOffset divides the travel distance by it.
     */
    private final int lineLimit = 5;
    private Block2048Activity activity;
    /**
     * Set by onTileValue during a slide, then read and reset by the next animation-phase frame of
     * draw.
     */
    private boolean hasBigTile;
    private int tintColor, maxValue;

    /**
     * Creates a board view with default paint state and cached geometry objects.
     */
    public BoardView() {
        // This one paint serves every piece of chrome (icons, score texts, frame and empty slots),
        // and drawBoard switches its color for each element.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(frameColor);
        paint.setTextSize(textSize);
        boardRect = new RectF();

        pauseRect = new RectF();
        homeRect = new RectF();
        undoRect = new RectF();


        tiles = new java.util.ArrayList();
        movingTiles = new java.util.ArrayList();
        animations = new java.util.ArrayList();

        line = new java.util.ArrayList();
    }

    /**
     * Records merges that reach 32 or more: maxValue keeps the most recent such value, not
     * necessarily the largest, and hasBigTile lets draw notify the activity.
     */
    private void onTileValue(AnimatedTile tile) {
        int value = tile.getValue();
        if (value >= 32) {
            maxValue = value;
            hasBigTile = true;
        }
    }

    /**
     * Makes every slot of a square grid hold an empty Cell, creating missing cells and clearing
     * existing ones so the arrays can be reused across moves; the outer length is used for both
     * dimensions.
     */
    private void resetCells(final Cell[][] cells) {
        final int size = cells.length;
        for (int row = 0; row < size; ++row) {
            for (int col = 0; col < size; ++col) {
                if (cells[col][row] == null) {
                    cells[col][row] = new Cell();
                } else {
                    cells[col][row].clear();
                }
            }
        }
    }

    /**
     * Draws the chrome and empty slots under the tiles. Icons and both score texts use tintColor;
     * the best score is right-aligned so it ends at bestTextX, and the current score is
     * left-aligned so it starts at scoreX.
     */
    private void drawBoard(final Canvas canvas) {
        paint.setColor(tintColor);
        canvas.drawBitmap(titleIcon, titleX, titleY, paint);

        canvas.drawBitmap(pauseIcon, pauseX, pauseY, paint);
        canvas.drawBitmap(homeIcon, homeX, homeY, paint);
        canvas.drawBitmap(undoIcon, undoX, undoY, paint);

        canvas.drawBitmap(titleIcon, titleX, titleY, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(bestText, bestTextX, bestTextY, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(scoreText, scoreX, scoreY, paint);

        // The frame and then the slots are painted after the icons, so reordering these steps
        // changes what overlaps what.
        paint.setColor(frameColor);

        canvas.drawRoundRect(boardRect, cornerRadiusX, cornerRadiusY, paint);

        final int size = boardSize;

        final float sqx = boardX;
        final float sqy = boardY;
        final float cellSize = this.cellSize;
        final float cellGap = this.cellGap;
        paint.setColor(cellColor);
        final RectF rect = new RectF();
        for (int row = 0; row < size; ++row) {
            for (int col = 0; col < size; ++col) {
                // Each slot's side equals cellGap, and cellSize is the spacing before each slot.
                // With cellSize 10 and cellGap 100, column 0 spans boardX+10 to boardX+110 and
                // column 1 spans boardX+120 to boardX+220. Over the full grid this gives the same
                // set of rectangles as computeCellRect, so tiles line up with slots.
                rect.left = sqx + (col + 1) * cellSize + col * cellGap;
                rect.top = sqy + (row + 1) * cellSize + row * cellGap;
                rect.right = rect.left + cellGap;
                rect.bottom = rect.top + cellGap;
                canvas.drawRoundRect(rect, cornerRadiusX, cornerRadiusY, paint);
            }
        }
    }

    /**
     * Prepares fresh Cell grids for an animated move. The arrays are reallocated only when the
     * board size changes, then both are reset. Each engine cell in state becomes the first
     * AnimatedTile of its slot, wrapped around a Tile placed at that cell's row and column.
     */
    private void buildCells(final List state, final int size) {
        if (cells == null || cells.length != size) {
            cells = new Cell[size][size];
        }


        if (mergeTargets == null || mergeTargets.length != size) {
            mergeTargets = new Cell[size][size];
        }

        resetCells(cells);
        resetCells(mergeTargets);

        // A single RectF is reused for every cell because Tile.setBounds copies its values into
        // the tile.
        final RectF rect = new RectF();
        GameEngine.Cell o;
        for (final Iterator it = state.iterator(); it.hasNext(); ) {
            o = (GameEngine.Cell) it.next();
            int row = o.getRow(), col = o.getColumn();


            final Tile tile = createTile(rect, row, col, boardX, boardY, o.getValue());

            // The tile keeps this starting row and column; the slide methods later set its current
            // row and column as the target.
            cells[row][col].setFirst(new AnimatedTile(tile, row, col));


        }
    }

    /**
     * Builds a fully styled Tile for a board slot. Colors come from the value's power of two: id =
     * (trailing zeros - 1) * 2, with text color at id+3 and background at id+2. Value 2 gives id 0
     * and palette entries 3 and 2; value 8 gives id 4 and entries 7 and 6. Entries beyond the
     * palette fall back to noneColor. rect is scratch space and is overwritten.
     */
    private Tile createTile(final RectF rect, final int row, final int col, final float boardX, final float boardY, final int value) {
        final Tile tile = new Tile();
        computeCellRect(rect, row, col, boardX, boardY);
        tile.setBounds(rect);
        tile.setRow(row);
        tile.setCol(col);
        tile.setCornerRadius(cornerRadiusX, cornerRadiusY);
        tile.setTextSize(tileTextSize);
        tile.setValue(value);
        tile.setText(String.valueOf(value));
        final int id = (Integer.numberOfTrailingZeros(value) - 1) * 2;
        tile.setTextColor(getColor(id + 3));
        tile.setBackgroundColor(getColor(id + 2));
        return tile;
    }

    /**
     * Places the tile's target rectangle and sets its per-step distance for the slide: the number
     * of slots travelled times cellGap, divided by lineLimit. A left swipe from row 3 to row 1
     * with cellGap 100 gives a step of 100*2/5 = 40. A tile that does not move keeps whatever step
     * it already had.
     */
    private void setSlideOffset(final AnimatedTile tile) {
        final RectF rect = new RectF();
        computeCellRect(rect, tile.getCurrentRow(), tile.getCurrentColumn(), boardX, boardY);
        tile.setCurrentRect(rect);
        final PlayerAction swipe = tile.getDirection();
        switch (swipe) {
            case SwipeLeft:
            case SwipeRight: {
                // Horizontal swipes compare rows because computeCellRect moves along x with the
                // row index.
                final int howFar = Math.abs(tile.getCurrentRow() - tile.getRow());
                if (howFar > 0) tile.setStepSize((cellGap * howFar) / lineLimit);
                break;
            }
            case SwipeUp:
            case SwipeDown: {
                final int howFar = Math.abs(tile.getCurrentColumn() - tile.getColumn());
                if (howFar > 0) tile.setStepSize((cellGap * howFar) / lineLimit);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Slides every line toward index 0 of the first array index, which computeCellRect maps to x.
     * For each value of the second index, the method gathers the non-empty cells in increasing
     * first-index order and lets mergeCells pair equal neighbours. The cell at line position i
     * then gets i as its target row.
     */
    private void slideLeft() {
        final PlayerAction swipe = PlayerAction.SwipeLeft;
        final int size = cells.length;
        final RectF rect = new RectF();
        for (int row = 0; row < size; row++) {
            line.clear();
            for (int col = 0; col < size; col++) {
                final Cell cell = cells[col][row];
                if (!cell.isEmpty()) line.add(cell);
            }
            if (line.size() > 0) {
                mergeCells(line);
                for (int i = 0; i < line.size(); i++) {
                    // moveCount becomes 1 once the surviving tile is placed, so the check below
                    // holds exactly when a first tile exists and a tile was merged into it.
                    int moveCount = 0;
                    final Cell cell = (Cell) line.get(i);
                    AnimatedTile tile = cell.getFirst();
                    if (tile != null) {
                        tile.setCurrentRow(i);
                        tile.setCurrentColumn(tile.getColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        ++moveCount;
                    }
                    // A second tile is the one absorbed by mergeCells. It slides onto the
                    // survivor's target, and a ShrinkAnimation with the merged value is queued
                    // there and recorded in mergeTargets, so draw hides the static tile beneath
                    // it.
                    tile = cell.getSecond();
                    if (tile != null) {
                        tile.setCurrentRow(cell.getFirst().getCurrentRow());
                        tile.setCurrentColumn(cell.getFirst().getCurrentColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        if (moveCount + 1 == 2) {
                            onTileValue(tile);

                            final Tile newTile = createTile(rect, tile.getCurrentRow(), tile.getCurrentColumn(), boardX, boardY, tile.getValue());
                            final ShrinkAnimation cellAnim = new ShrinkAnimation(newTile);
                            animations.add(cellAnim);
                            if (mergeTargets != null) mergeTargets[newTile.getRow()][newTile.getCol()].setAnimation(cellAnim);
                        }


                    }
                }
            }
        }
    }

    /**
     * Mirror of slideLeft toward the last index. Cells are inserted at the front of line, so the
     * farthest cell comes first, and line position i is sent to k = size - 1 - i. With size 4 and
     * two tiles, they land at 3 and 2.
     */
    private void slideRight() {
        final PlayerAction swipe = PlayerAction.SwipeRight;
        final int size = cells.length;
        final RectF rect = new RectF();
        for (int row = 0; row < size; row++) {
            line.clear();
            for (int col = 0; col < size; col++) {
                final Cell cell = cells[col][row];
                if (!cell.isEmpty()) line.add(0, cell);
            }
            if (line.size() > 0) {
                mergeCells(line);
                for (int i = 0, k = size - 1; k >= 0; --k, ++i) {
                    // k runs over every slot, so iterations past the end of line are skipped here.
                    if (i < 0 || i >= line.size()) continue;
                    int moveCount = 0;
                    final Cell cell = (Cell) line.get(i);
                    AnimatedTile tile = cell.getFirst();
                    if (tile != null) {
                        tile.setCurrentRow(k);
                        tile.setCurrentColumn(tile.getColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        ++moveCount;
                    }
                    tile = cell.getSecond();
                    if (tile != null) {
                        tile.setCurrentRow(cell.getFirst().getCurrentRow());
                        tile.setCurrentColumn(cell.getFirst().getCurrentColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        if (moveCount + 1 == 2) {
                            onTileValue(tile);

                            final Tile newTile = createTile(rect, tile.getCurrentRow(), tile.getCurrentColumn(), boardX, boardY, tile.getValue());
                            final ShrinkAnimation cellAnim = new ShrinkAnimation(newTile);
                            animations.add(cellAnim);
                            if (mergeTargets != null) mergeTargets[newTile.getRow()][newTile.getCol()].setAnimation(cellAnim);
                        }

                    }
                }
            }
        }
    }

    /**
     * Works like slideLeft but along the second array index: the first index stays fixed while a
     * line is gathered, and the column becomes the target. This matches computeCellRect, which
     * moves along y with the column.
     */
    private void slideUp() {
        final PlayerAction swipe = PlayerAction.SwipeUp;
        final int size = cells.length;
        final RectF rect = new RectF();
        for (int col = 0; col < size; col++) {
            line.clear();
            for (int row = 0; row < size; row++) {
                Cell cell = cells[col][row];
                if (!cell.isEmpty()) line.add(cell);
            }
            if (line.size() > 0) {
                mergeCells(line);
                for (int i = 0; i < line.size(); i++) {
                    int moveCount = 0;
                    final Cell cell = (Cell) line.get(i);
                    AnimatedTile tile = cell.getFirst();
                    if (tile != null) {
                        tile.setCurrentColumn(i);
                        tile.setCurrentRow(tile.getRow());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        ++moveCount;
                    }
                    tile = cell.getSecond();
                    if (tile != null) {
                        tile.setCurrentRow(cell.getFirst().getCurrentRow());
                        tile.setCurrentColumn(cell.getFirst().getCurrentColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        if (moveCount + 1 == 2) {
                            onTileValue(tile);

                            final Tile newTile = createTile(rect, tile.getCurrentRow(), tile.getCurrentColumn(), boardX, boardY, tile.getValue());
                            final ShrinkAnimation cellAnim = new ShrinkAnimation(newTile);
                            animations.add(cellAnim);
                            if (mergeTargets != null) mergeTargets[newTile.getRow()][newTile.getCol()].setAnimation(cellAnim);
                        }


                    }
                }
            }
        }
    }

    /**
     * Mirror of slideUp toward the last column, gathering in reverse and targeting k = size - 1 -
     * i as slideRight does.
     */
    private void slideDown() {
        final PlayerAction swipe = PlayerAction.SwipeDown;
        final int size = cells.length;
        final RectF rect = new RectF();
        for (int col = 0; col < size; col++) {
            line.clear();
            for (int row = 0; row < size; row++) {
                Cell cell = cells[col][row];
                if (!cell.isEmpty()) line.add(0, cell);
            }
            if (line.size() > 0) {
                mergeCells(line);
                for (int i = 0, k = size - 1; k >= 0; --k, ++i) {
                    if (i < 0 || i >= line.size()) continue;
                    int moveCount = 0;
                    final Cell cell = (Cell) line.get(i);
                    AnimatedTile tile = cell.getFirst();
                    if (tile != null) {
                        tile.setCurrentColumn(k);
                        tile.setCurrentRow(tile.getRow());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        ++moveCount;
                    }
                    tile = cell.getSecond();
                    if (tile != null) {
                        tile.setCurrentRow(cell.getFirst().getCurrentRow());
                        tile.setCurrentColumn(cell.getFirst().getCurrentColumn());
                        tile.setDirection(swipe);
                        setSlideOffset(tile);
                        movingTiles.add(tile);
                        if (moveCount + 1 == 2) {
                            onTileValue(tile);

                            final Tile newTile = createTile(rect, tile.getCurrentRow(), tile.getCurrentColumn(), boardX, boardY, tile.getValue());
                            final ShrinkAnimation cellAnim = new ShrinkAnimation(newTile);
                            animations.add(cellAnim);
                            if (mergeTargets != null) mergeTargets[newTile.getRow()][newTile.getCol()].setAnimation(cellAnim);
                        }


                    }
                }
            }
        }
    }

    /**
     * Writes a slot rectangle whose row index moves it along x and column index along y, with side
     * cellGap; drawBoard has a worked example of the spacing.
     */
    private void computeCellRect(final RectF rect, final int row, final int col, final float boardX, final float boardY) {

        rect.left = boardX + (row + 1) * cellSize + row * cellGap;
        rect.top = boardY + (col + 1) * cellSize + col * cellGap;
        rect.right = rect.left + cellGap;
        rect.bottom = rect.top + cellGap;
    }

    /**
     * Starts an animated move from the engine's last state. A null or empty state returns without
     * touching busy. Otherwise the direction comes from the first cell, the grids are rebuilt, the
     * matching slide runs, and busy is set so draw plays the move. Any action other than the four
     * swipes builds the grids but queues nothing, and draw then clears busy on its next frame.
     */
    private void applyMove(final GameEngine state) {
        final List list = state.getLastState();
        final int size = state.getSize();
        if (list == null || list.size() == 0) return;
        GameEngine.Cell cell = (GameEngine.Cell) list.get(0);
        final PlayerAction swipe = cell.getSwipe();
        buildCells(list, size);
        switch (swipe) {
            case SwipeUp:
                slideUp();
                break;
            case SwipeDown:
                slideDown();
                break;
            case SwipeLeft:
                slideLeft();
                break;
            case SwipeRight:
                slideRight();
                break;
            default:
                break;
        }
        setBusy(true);
    }

    // Merges neighbouring equal tiles; the absorbed tile becomes the second tile of the surviving cell.
    private void mergeCells(final List animateList) {
        // With fewer than two cells there is nothing to merge.
        if (animateList.size() <= 1) return;
        boolean stop = false;
        // Compares each cell with the one after it. On a match the follower is removed, so i then
        // lands on the cell after the pair and a merged cell is never merged again: 2,2,2,2
        // becomes 4,4, and 2,2,4 becomes 4,4 with no further merge. Tiles are compared by getSize,
        // and the sum is written to the absorbed tile with setValue.
        for (int i = 0; !stop; ) {
            final Cell current = (Cell) animateList.get(i);
            final int value = current.getFirst().getSize();
            int next = i + 1;
            if (next >= animateList.size()) {
                stop = true;
            } else {
                final Cell nextCell = (Cell) animateList.get(next);
                final AnimatedTile nextTile = nextCell.getFirst();
                int size = nextTile.getSize();
                if (value == size) {
                    size += value;
                    current.setSecond(nextTile);
                    nextTile.setValue(size);
                    animateList.set(i, current);
                    animateList.remove(next);
                }
            }
            // Checked again after a removal, because the list may have shrunk so that next is now
            // at the end.
            if (next >= animateList.size()) stop = true;
            i = next;
        }
    }

    public void setHomeButtonPosition(final float x, final float y) {
        homeX = x;
        homeY = y;
    }

    public void setFrameColor(final int color) {
        frameColor = color;
    }

    /**
     * Copies the coordinates, so later changes to the caller's RectF do not move the frame.
     */
    public void setFrameRect(final RectF rect) {
        boardRect.left = rect.left;
        boardRect.top = rect.top;
        boardRect.right = rect.right;
        boardRect.bottom = rect.bottom;
    }

    public void setBoardX(final float x) {
        boardX = x;
    }

    public void setBoardY(final float y) {
        boardY = y;
    }

    public void setLayoutMatrix(final int[][] matrix) {
        layoutMatrix = matrix;
    }

    public void setPauseButtonPosition(final float x, final float y) {
        pauseX = x;
        pauseY = y;
    }


    public void setIconColor(final int color) {
        tintColor = color;
    }

    /**
     * Caches the text so draw does not format the number on every frame.
     */
    public void setScore(final int score) {
        this.score = score;
        scoreText = String.valueOf(score);
    }

    public void setTitleIcon(final Bitmap bmp) {
        titleIcon = bmp;
    }

    public void setTitleIconPosition(final float x, final float y) {
        titleX = x;
        titleY = y;
    }

    public void setScorePosition(final float x, final float y) {
        scoreX = x;
        scoreY = y;
    }

    public void setCornerRadius(final float x, final float y) {
        cornerRadiusX = x;
        cornerRadiusY = y;
    }

    public void setBestScore(final int score) {
        this.bestScore = score;
        bestText = String.valueOf(score);
    }

    /**
     * Applied to the shared paint at once because drawBoard uses that paint for both score texts.
     */
    public void setTextSize(final int textSize) {
        this.textSize = textSize;
        paint.setTextSize(textSize);
    }

    public void setBestTextPosition(final float x, final float y) {
        bestTextX = x;
        bestTextY = y;
    }

    public void setTileTextSize(final int size) {
        tileTextSize = size;
    }

    public void setCellSize(final float size) {
        cellSize = size;
    }

    public void setCellGap(final float gap) {
        cellGap = gap;
    }

    public void setBoardSize(final int size) {
        boardSize = size;
    }

    public void setUndoPosition(float x, float y) {
        undoX = x;
        undoY = y;
    }

    /**
     * Main refresh after the engine changes. Static tiles are rebuilt from the engine grid,
     * skipping non-positive values. With useAnimation the move is staged first; otherwise pending
     * slides and animations are dropped, so the next draw shows tiles directly. Each spawned cell
     * gets a ShrinkAnimation only when animating, and the engine's spawned list is cleared at the
     * end either way, so a spawn is animated at most once.
     */
    public void updateBoard(final GameEngine state, boolean useAnimation) {
        clearTiles();
        final float boardX = this.boardX;
        final float boardY = this.boardY;
        if (useAnimation) applyMove(state);
        else {
            animations.clear();
            movingTiles.clear();
        }
        final int size = state.getSize();
        setBoardSize(size);
        int value;
        Tile tile;
        final RectF rect = new RectF();
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // getCell is read with y first, and y is then passed as the row, which createTile
                // maps to x.
                value = state.getCell(y, x);
                if (value <= 0) continue;
                tile = createTile(rect, y, x, boardX, boardY, value);
                addTile(tile);
            }
        }
        final List spawnedCells = state.getSpawnedCells();
        if (spawnedCells.size() > 0 && useAnimation && mergeTargets == null) {
            mergeTargets = new Cell[size][size];
            resetCells(mergeTargets);
        }
        if (spawnedCells.size() > 0 && useAnimation)
            for (Iterator it = spawnedCells.iterator(); it.hasNext(); ) {
                final GameEngine.Cell cell = (GameEngine.Cell) it.next();
                value = cell.getValue();
                tile = createTile(rect, cell.getRow(), cell.getColumn(), boardX, boardY, value);
                // Marking the spawn in mergeTargets keeps draw from showing the static tile in
                // that slot while the animation phase runs.
                final ShrinkAnimation cellAnim = new ShrinkAnimation(tile);
                animations.add(cellAnim);
                // mergeTargets is built above if no animated move has built the grids yet.
                if (mergeTargets != null) mergeTargets[cell.getRow()][cell.getColumn()].setAnimation(cellAnim);
            }
        // Spawned cells are consumed here whether or not they were animated.
        state.clearSpawned();
    }

    /**
     * Does nothing until an icon is set; otherwise it replaces the icon with
     * RalteLioActivity.tintBitmap applied to it and size. The pause and undo variants below behave
     * the same way.
     */
    public void setHomeIconSize(final int size) {
        if (homeIcon == null) return;
        setHomeIcon(RalteLioActivity.tintBitmap(homeIcon, size));
    }

    public void setPauseIconSize(final int size) {
        if (pauseIcon == null) return;
        setPauseIcon(RalteLioActivity.tintBitmap(pauseIcon, size));
    }


    public void setUndoIconSize(final int size) {
        if (undoIcon == null) return;
        setUndoIcon(RalteLioActivity.tintBitmap(undoIcon, size));
    }

    public void addTile(final Tile tile) {
        tiles.add(tile);
    }

    public void clearTiles() {
        tiles.clear();
    }

    /**
     * Clears the merge record written by onTileValue.
     */
    public void clearBigTileFlag() {
        maxValue = 0;
        hasBigTile = false;
    }

    /**
     * Returns the palette entry for id, or noneColor when no row is selected or id is out of
     * range, so any tile value still gets a color.
     */
    public int getColor(final int id) {

        return rowColors == null || id < 0 || id >= rowColors.length ? noneColor : rowColors[id];
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Plays one frame and always draws the chrome first. While any tile is sliding, only the
     * sliding tiles are drawn, and the list is cleared once every tile reports finished. Next, the
     * ShrinkAnimation entries are drawn along with the static tiles they do not cover, busy is
     * updated, and a merge of 32 or more makes the activity's pauseAdManager run. After that,
     * every static tile is drawn and busy is cleared.
     */
    public void draw(final Canvas canvas) {

        drawBoard(canvas);

        boolean isBusy;
        TimedDrawable drawable;

        if (movingTiles.size() > 0) {
            // During sliding, busy stays as applyMove set it; only the later phases change it.
            isBusy = false;
            for (Iterator it = movingTiles.iterator(); it.hasNext(); ) {
                drawable = (TimedDrawable) it.next();
                drawable.draw(canvas);
                if (!drawable.isFinished()) isBusy = true;
            }
            if (!isBusy)
                movingTiles.clear();


        } else if (animations.size() > 0) {
            isBusy = false;
            for (Iterator it = animations.iterator(); it.hasNext(); ) {
                drawable = (TimedDrawable) it.next();
                drawable.draw(canvas);
                if (!drawable.isFinished()) isBusy = true;
            }
            setBusy(isBusy);
            if (!isBusy) animations.clear();
            for (Iterator it = tiles.iterator(); it.hasNext(); ) {
                Tile tile = (Tile) it.next();

                // Static tiles are skipped where an animation covers the slot; when mergeTargets
                // is null, no static tile is drawn in this phase.
                if (mergeTargets != null && mergeTargets[tile.getRow()][tile.getCol()].getAnimation() == null)
                    tile.draw(canvas);
            }
            if (hasBigTile && activity != null) {
                activity.pauseAdManager();
            }
            // Cleared on the first animation frame, so the activity is notified on one frame only.
            hasBigTile = false;
        } else {
            setBusy(false);
            for (Iterator it = tiles.iterator(); it.hasNext(); ) {
                Tile tile = (Tile) it.next();
                tile.draw(canvas);
            }
        }
    }

    /**
     * Maps a touch to a button by rebuilding each icon's hit rectangle from its position and
     * current bitmap size. Pause is checked before home and undo, so the first match wins where
     * rectangles overlap, and a miss yields None. All three icons must be set before this is
     * called.
     */
    public PlayerAction getTouchedAction(final float x, final float y) {


        pauseRect.left = pauseX;
        pauseRect.top = pauseY;
        pauseRect.right = pauseRect.left + pauseIcon.getWidth();
        pauseRect.bottom = pauseRect.top + pauseIcon.getHeight();
        if (pauseRect.contains(x, y))
            return PlayerAction.ShowPauseDialog;

        homeRect.left = homeX;
        homeRect.top = homeY;
        homeRect.right = homeRect.left + homeIcon.getWidth();
        homeRect.bottom = homeRect.top + homeIcon.getHeight();
        if (homeRect.contains(x, y))
            return PlayerAction.HomeButtonClick;

        undoRect.left = undoX;
        undoRect.top = undoY;
        undoRect.right = undoRect.left + undoIcon.getWidth();
        undoRect.bottom = undoRect.top + undoIcon.getHeight();
        if (undoRect.contains(x, y))
            return PlayerAction.Undo;

        return PlayerAction.None;
    }


    public void setBusy(boolean value) {
        busy = value;
    }

    public void setDefaultCellColor(final int value) {
        cellColor = value;
    }

    public void setHomeIcon(final Bitmap value) {
        homeIcon = value;
    }

    public void setPauseIcon(final Bitmap value) {
        pauseIcon = value;
    }

    public void setUndoIcon(final Bitmap value) {
        undoIcon = value;
    }

    public void setActivity(final Block2048Activity value) {
        activity = value;
    }

    /**
     * Chooses the palette row that getColor uses; an out-of-range row or a missing matrix leaves
     * the current row unchanged.
     */
    public void selectRow(final int row) {
        if (layoutMatrix == null || row < 0 || row >= layoutMatrix.length) return;
        rowColors = layoutMatrix[row];
    }

    /**
     * Slot of a move grid: first is the tile that ends in this slot, second is the tile merged
     * into it, and animation is the ShrinkAnimation queued there. isEmpty treats a slot holding
     * only an animation as occupied.
     */
    private static class Cell {

        private AnimatedTile first, second;
        private ShrinkAnimation animation;

        public Cell() {
            clear();
        }

        public void clear() {
            first = second = null;
            animation = null;
        }

        public ShrinkAnimation getAnimation() {
            return animation;
        }

        public AnimatedTile getFirst() {
            return first;
        }

        public AnimatedTile getSecond() {
            return second;
        }

        public boolean isEmpty() {
            return first == null && second == null && animation == null;
        }

        public void setAnimation(ShrinkAnimation animation) {
            this.animation = animation;
        }

        public void setFirst(final AnimatedTile first) {
            this.first = first;
        }

        public void setSecond(final AnimatedTile second) {
            this.second = second;
        }

    }

}
