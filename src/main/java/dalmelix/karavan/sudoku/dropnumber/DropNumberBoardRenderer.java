package dalmelix.karavan.sudoku.dropnumber;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import game.drop.Animator2;
import game.drop.CellView;
import game.drop.GameAction;
import game.drop.SlideAnimation;

import sudoku.dropnumber.actions.FlyingBlockAnimation;

import java.util.ArrayList;
import java.util.List;

public class DropNumberBoardRenderer {

    /**
     * Result object returned from {@link #hitTest(float, float)}.
     * Stores both the logical game action (e.g. touch column 1)
     * and the grid row index under the touch position.
     */
    public static class DropNumberHitResult {
        /**
         * Detected game action from touch position
         */
        private GameAction action;

        /**
         * Zero-based row index inside the grid
         */
        private int row;

        /**
         * Returns the detected game action
         * @return game action based on hit position
         */
        public GameAction getAction() {
            return action;
        }

        /**
         * Returns the resolved row index
         * @return zero-based row index
         */
        public int getRow() {
            return row;
        }

        /**
         * Stores the detected game action
         * @param action game action to assign
         */
        public void setAction(GameAction action) {
            this.action = action;
        }

        /**
         * Stores the resolved row index
         * @param row zero-based row index
         */
        public void setRow(int row) {
            this.row = row;
        }
    }

    /**
     * Corner radius on the X axis used for rounded rectangles
     */
    private float roundX = 10f;

    /**
     * Corner radius on the Y axis used for rounded rectangles
     */
    private float roundY = 10f;

    /**
     * Base color used for background elements
     */
    private int baseColor = 0xFFBBADA0;

    /**
     * Color used for grid lines
     */
    private int lineColor = 0xFFD6CDC4;

    /**
     * Alternate odd background color
     */
    private int oddColor = 0xFFFEE994;

    /**
     * Alternate even background color
     */
    private int evenColor = 0xFFFEEEAF;

    /**
     * Shared paint instance for drawing operations
     */
    private final Paint paint = new Paint();

    {
        // Enable anti-aliased drawing
        paint.setAntiAlias(true);

        // Use fill style for shapes
        paint.setStyle(Paint.Style.FILL);

        // Apply default base color
        paint.setColor(baseColor);
    }

    /**
     * Activity reference for resource access
     */
    private DropNumberActivity activity;

    /**
     * Current theme color identifier
     */
    private int theme;

    /**
     * Currently active color palette
     */
    private int[] currentPalette;

    /**
     * All available background color palettes
     */
    private int[][] palettes;

    /**
     * Enable or disable rendering logic
     */
    private boolean enabled;

    /**
     * Indicates whether an animation or action is currently running
     */
    private boolean busy;

    /**
     * Currently pending game action
     */
    private GameAction pendingAction;

    /**
     * Currently active touch or swipe handler
     */
    private DropNumberTouchHandler touchHandler;

    /**
     * Shared bounds of the entire playing field
     */
    private final RectF fieldBounds;

    /**
     * Temporary rectangle used for drawing individual cells
     */
    private final RectF cellRect;

    /**
     * Temporary rectangle used for touch hit testing
     */
    private final RectF hitRect;

    /**
     * All visual cell representations displayed on the board
     */
    private final List cellViews;

    /**
     * Active board effects such as merges or highlights
     */
    private final List effects;

    /**
     * All stored block animations managed by the renderer
     */
    private final List blocks;

    /**
     * Cached list of currently active block animations
     */
    private final List activeBlocks;

    /**
     * Reusable result object for board hit tests
     */
    private final DropNumberHitResult hitResult;

    /**
     * Number of columns in the grid
     */
    private int columns;

    /**
     * Number of rows in the grid
     */
    private int rows;

    /**
     * Gap size between individual cells
     */
    private float gap;

    /**
     * Size of a single cell block
     */
    private float blockSize;

    /**
     * X-axis origin of the grid
     */
    private float originX;

    /**
     * Y-axis origin of the grid
     */
    private float originY;

    /**
     * Base text size used inside cells
     */
    private int textSize;

    /**
     * Creates a new board renderer with prepared rendering structures
     */
    public DropNumberBoardRenderer() {
        // Initialize the temporary field bounds rectangle
        fieldBounds = new RectF();

        // Initialize the temporary rectangle used for drawing individual cell backgrounds
        cellRect = new RectF();

        // Initialized the temporary rectangle used for touch hit detection
        hitRect = new RectF();

        // Create the list that will store all cell visual representations
        cellViews = new ArrayList();

        // Create the list used to manage temporary visual effects such as animations
        effects = new ArrayList();

        // Create the primary list storing all active and inactive blocks
        blocks = new ArrayList();

        // Create the filtered list containing only blocks currently in use
        activeBlocks = new ArrayList();

        // Create the reusable object that stores the result of touch hit detection
        hitResult = new DropNumberHitResult();
    }

    /**
     * Draws all active falling blocks and performs their final actions
     * when animations are completed
     *
     * @param canvas Target canvas used for rendering
     */
    private void drawBlocks(final Canvas canvas) {
        // If there are no animation blocks, do nothing
        if (blocks.size() == 0) {
            // activeBlocks is not cleared on this path; it is only read further down in this
            // method, after being refilled.
            return;
        }

        // Clear previous active list
        activeBlocks.clear();

        // Iterate stored blocks and collect active ones
        for (final FlyingBlockAnimation block : (List<FlyingBlockAnimation>) blocks) {
            // Skip null entries defensively
            if (block == null) {
                // Drawing from the activeBlocks copy rather than from blocks lets removeBlock or
                // addBlock change blocks while the loop below runs, without breaking its iterator.
                // Null entries stay in blocks but are left out of the copy. A block whose
                // isFinished() stays true gets perform() on every frame until it leaves blocks.
                continue;
            }

            // Add block to active rendering list
            activeBlocks.add(block);
        }

        // Draw all currently active blocks
        for (final FlyingBlockAnimation block : (List<FlyingBlockAnimation>) activeBlocks) {
            // Draw current animation frame
            block.draw(canvas);

            // If animation has finished, perform its final action
            if (block.isFinished()) {
                // Execute final block logic
                block.perform(activity);
            }
        }
    }

    /**
     * Draws the vertical grid columns that serve as the visual background
     * of the playing field
     *
     * @param canvas Target canvas used for rendering
     */
    private void drawColumns(final Canvas canvas) {
        // Get the number of columns in the grid
        final int columns = this.columns;

        // Get the number of rows in the grid
        final int rows = this.rows;

        // Calculate half of the gap used for centering
        final float halveja = gap * 0.5f;

        // Calculate horizontal grid origin with gap compensation
        final float startX = originX - halveja;

        // Start drawing at the vertical grid origin
        final float startY = originY;

        // Iterate through every column to draw its background
        for (int column = 0; column < columns; column++) {
            // Adjust column index to start counting from 1
            final int col1 = column + 1;

            // Calculate left position of current column
            final float left = startX + col1 * gap + blockSize * column;

            // Apply left position to the temporary drawing rectangle
            cellRect.left = left;

            // Add vertical offset to align the first row
            cellRect.top = startY + halveja;

            // Calculate right edge of the column
            cellRect.right = left + gap + blockSize;

            // Calculate bottom edge taking all rows and gap into account
            cellRect.bottom =
                    startY +
                            halveja +
                            gap * rows +
                            blockSize * rows;

            // Store alternating color based on column parity
            final int color;

            // Select alternate odd or even column color
            if (col1 % 2 == 0) {
                // col1 is one-based, so column index 0 takes oddColor and index 1 takes evenColor.
                // Each background spans from half a gap left of its cell to half a gap right of
                // it, so neighbours touch. With gap 20 and blockSize 176, column 0 covers 10..206
                // and column 1 covers 206..402. Vertically it starts at originY + gap/2 and runs
                // over rows*(gap + blockSize).
                color = evenColor;
            } else {
                color = oddColor;
            }

            // Apply selected background color
            paint.setColor(color);

            // Draw rounded rectangle for the column background
            canvas.drawRoundRect(
                    cellRect,
                    roundX,
                    roundY,
                    paint
            );
        }
    }

    /**
     * Sets the target rectangle bounds for a single grid cell
     * based on its column and row index
     *
     * @param cell Target rectangle to update
     * @param column Column index of the cell
     * @param row Row index of the cell
     * @param left Offset for the x
     * @param top Offset for the y
     */
    private void setCellBounds(
            final RectF cell,
            final int column,
            final int row,
            final float left,
            final float top) {

        // Calculate the left boundary of the cell based on column position
        cell.left = left + gap * (column + 1) + blockSize * column;

        // Calculate the top boundary of the cell based on row position
        cell.top = top + gap * (row + 1) + blockSize * row;

        // Set the right boundary by adding block width
        cell.right = cell.left + blockSize;

        // Set the bottom boundary by adding block height
        cell.bottom = cell.top + blockSize;
    }

    /**
     * Calculates the level index for a given value
     * based on its power-of-two position
     *
     * @param value Numeric value represented by the tile
     * @return Calculated level index
     */
    private int levelOf(final int value) {
        // Count trailing zero bits to determine power-of-two position
        final int zeros = Integer.numberOfTrailingZeros(value);

        // Convert power-of-two index into level value
        return (zeros - 1) * 2 + 2;
    }

    /**
     * Returns no action for any position.
     *
     * @param x Horizontal touch position
     * @param y Vertical touch position
     * @return Always {@link GameAction#None}
     */
    public GameAction actionAt(final float x, final float y) {
        // Coordinates are ignored; column touches are mapped by hitTest.
        return GameAction.None;
    }

    /**
     * Removes a completed or no longer needed block animation
     * from the internal list of active blocks
     *
     * @param block Block animation to remove
     */
    public void removeBlock(final FlyingBlockAnimation block) {
        // Remove the block from the active rendering list
        blocks.remove(block);
    }

    /**
     * Assigns the main activity instance to the renderer
     *
     * @param activity Activity used for callbacks and rendering support
     */
    public void setActivity(final DropNumberActivity activity) {
        // Store activity reference for renderer operations
        this.activity = activity;
    }

    /***
     * Enable or disable rendering logic.
     *
     * @param enabled new enabled state.
     */
    public void setEnabled(final boolean enabled) {
        // Enable or disable rendering logic
        this.enabled = enabled;
    }

    /**
     * Sets the color used for outlines and grid lines
     *
     * @param color ARGB color value
     */
    public void setLineColor(final int color) {
        // Store the outline color used for drawing borders and separators
        this.lineColor = color;
    }

    /**
     * Selects the active palette used for background color generation
     *
     * @param idx Index of the palette to select
     */
    public void selectPalette(final int idx) {
        // Ensure palettes are available and index is valid
        if (palettes != null && idx >= 0 && idx < palettes.length) {
            // Assign the selected palette as current active palette
            this.currentPalette = palettes[idx];
        }
    }

    /**
     * Sets the base color for the renderer
     *
     * @param color New base color value
     */
    public void setBaseColor(final int color) {
        // Store the base color used for filling backgrounds or generic drawing
        this.baseColor = color;
    }

    /**
     * Sets the total bounding area of the playing field
     *
     * @param bounds Rectangle describing field position and size
     */
    public void setFieldBounds(final RectF bounds) {
        // Copy left boundary from input bounds
        fieldBounds.left = bounds.left;

        // Copy top boundary from input bounds
        fieldBounds.top = bounds.top;

        // Copy right boundary from input bounds
        fieldBounds.right = bounds.right;

        // Copy bottom boundary from input bounds
        fieldBounds.bottom = bounds.bottom;
    }

    /**
     * Sets the horizontal origin of the grid
     *
     * @param originX Horizontal origin in pixels
     */
    public void setOriginX(final float originX) {
        // Store the X-axis origin of the board grid
        this.originX = originX;
    }

    /**
     * Sets the vertical origin of the grid
     *
     * @param originY Vertical origin in pixels
     */
    public void setOriginY(final float originY) {
        // Store the Y-axis origin of the board grid
        this.originY = originY;
    }

    /**
     * Sets the background color used for odd column indices
     *
     * @param color ARGB color value
     */
    public void setOddColor(final int color) {
        // Store the background color used for alternating grid columns
        this.oddColor = color;
    }

    /**
     * Sets the background color used for even column indices
     *
     * @param color ARGB color value
     */
    public void setEvenColor(final int color) {
        // Store the background color used for alternating grid columns
        this.evenColor = color;
    }

    /**
     * Sets whether the game is currently busy processing input or animations
     *
     * @param busy {@code true} while an action or animation is running
     */
    public void setBusy(final boolean busy) {
        // Update the busy flag
        this.busy = busy;
    }

    /**
     * Sets the handler responsible for touch and swipe interaction logic
     *
     * @param touchHandler Active touch handler instance
     */
    public void setTouchHandler(final DropNumberTouchHandler touchHandler) {
        // Store the touch handler used for resolving swipe or drag interactions
        this.touchHandler = touchHandler;
    }

    /**
     * Sets the pending game action awaiting processing
     *
     * @param pendingAction Action waiting to be executed
     */
    public void setPendingAction(final GameAction pendingAction) {
        // Store the pending action so it can be processed in the next render cycle
        this.pendingAction = pendingAction;
    }

    /**
     * Sets the predefined background color palettes used for value-based styling
     *
     * @param palettes Two-dimensional array of color palettes
     */
    public void setPalettes(final int[][] palettes) {
        // Store all available color palettes used to select background colors
        this.palettes = palettes;
    }

    /**
     * Sets the current theme identifier
     *
     * @param theme Theme identifier
     */
    public void setTheme(final int theme) {
        // Store the current theme identifier
        this.theme = theme;
    }

    /**
     * Sets the horizontal and vertical corner radius for rounded rectangles
     *
     * @param roundX Corner radius on the X axis
     * @param roundY Corner radius on the Y axis
     */
    public void setCornerRadius(final float roundX, final float roundY) {
        // Store the horizontal corner radius used for rounded shapes
        this.roundX = roundX;

        // Store the vertical corner radius used for rounded shapes
        this.roundY = roundY;
    }

    /**
     * Sets the base text size used for tile values
     *
     * @param textSize Text size in pixels
     */
    public void setTextSize(final int textSize) {
        // Store the text size used for rendering tile values
        this.textSize = textSize;
    }

    /**
     * Sets the gap size between grid cells
     *
     * @param gap Gap size in pixels
     */
    public void setGap(final float gap) {
        // Store the gap size between individual grid cells
        this.gap = gap;
    }

    /**
     * Sets the size of individual blocks in the grid
     *
     * @param blockSize Block size in pixels
     */
    public void setBlockSize(final float blockSize) {
        // Store the size of a single grid cell
        this.blockSize = blockSize;
    }

    /**
     * Sets the number of rows in the grid
     *
     * @param rows Number of rows
     */
    public void setRows(final int rows) {
        // Store the number of vertical grid rows
        this.rows = rows;
    }

    /**
     * Sets the number of columns in the grid
     *
     * @param columns Number of columns
     */
    public void setColumns(final int columns) {
        // Store the number of horizontal grid columns
        this.columns = columns;
    }

    /**
     * Places a rectangle into a specific column and applies its width
     *
     * @param rect   Rectangle to reposition
     * @param column Target column index
     */
    public void placeInColumn(final RectF rect, final int column) {
        // Calculate left position based on grid offset, gap, and block size
        rect.left = originX + gap * (column + 1) + blockSize * column;

        // Set the right edge by adding block width to the left edge
        rect.right = rect.left + blockSize;
    }

    /**
     * Rebuilds all cell visuals based on the current game model
     *
     * @param model Source game model containing board state
     */
    public void rebuildCells(final DropNumberGame model) {
        // Clear previous cell visuals before rebuilding
        clearCells();

        // Cache horizontal grid origin
        final float offsetX = originX;

        // Cache vertical grid origin
        final float offsetY = originY;

        // Read number of columns from model
        final int columns = model.getColumns();

        // Read number of rows from model
        final int rows = model.getRows();

        // Apply column count to renderer
        setColumns(columns);

        // Temporary rectangle reused for all drawn or measured cells
        final RectF cell = new RectF();

        // Iterate through all rows
        for (int row = 0; row < rows; row++) {
            // Iterate through all columns in the current row
            for (int column = 0; column < columns; column++) {
                // Read cell numeric value from model
                final int value = model.cellValue(column, row);

                // Read lock state for the current cell
                final boolean locked = model.isCellLocked(column, row);

                // Skip empty cells
                if (value <= 0) {
                    // Zero and negative values get no CellView, so the lock flag of an empty cell
                    // is never shown. This also keeps levelOf(0), which would be 64, out of the
                    // color lookup.
                    continue;
                }

                // Create visual representation for the active cell
                final CellView cellView = createCell(
                        cell,
                        column,
                        row,
                        offsetX,
                        offsetY,
                        value,
                        locked
                );

                // Add created cell to renderer collection
                addCell(cellView);
            }
        }
    }

    /**
     * Adds a visual board effect to the renderer animation list
     *
     * @param effect Animation effect instance
     */
    public void addEffect(final Animator2 effect) {
        // Store the effect so it can be drawn by the rendering loop
        effects.add(effect);
    }

    /**
     * Adds a falling or moving block animation to the renderer
     *
     * @param block Block animation instance
     */
    public void addBlock(final FlyingBlockAnimation block) {
        // Store the animation block for future rendering cycles
        blocks.add(block);
    }

    /**
     * Adds a visual cell representation to the renderer
     *
     * @param cell Cell visual instance
     */
    public void addCell(final CellView cell) {
        // Store the cell visual for rendering
        cellViews.add(cell);
    }

    /**
     * Removes all stored block animations from the renderer
     */
    public void clearBlocks() {
        // Remove every active or inactive block animation instance
        blocks.clear();
    }

    /**
     * Removes all previously created cell visuals
     */
    public void clearCells() {
        // Remove every cell visual representation from the renderer
        cellViews.clear();
    }

    /**
     * Converts a sliding animation position into grid coordinates
     * that represent the position directly below the block
     *
     * @param slide Animated slide instance
     * @param out Output point receiving grid coordinates
     */
    public void toGridBelow(final SlideAnimation slide, final Point out) {
        // Retrieve the target rectangle of the sliding animation
        final RectF target = slide.getRect();

        // Calculate horizontal midpoint of the animated rectangle
        final float midX = target.left + (target.right - target.left) * 0.5f;

        // Calculate a point slightly below the block for collision detection
        final float bottomOffset = target.bottom + (target.bottom - target.top) * 0.1f;

        // Convert horizontal position to grid column
        out.x = (int) ((midX - originX) / (blockSize + gap));

        // Convert vertical position to grid row
        out.y = (int) ((bottomOffset - originY) / (blockSize + gap));
    }

    /**
     * Converts a sliding animation position into grid coordinates
     * of a point slightly above the bottom edge of the block
     *
     * @param slide Animated slide instance
     * @param out Output point receiving grid coordinates
     */
    public void toGridAbove(final SlideAnimation slide, final Point out) {

        // Retrieve the target rectangle of the sliding animation
        final RectF target = slide.getRect();

        // Calculate horizontal midpoint of the animated rectangle
        final float midX = target.left + (target.right - target.left) * 0.5f;

        // Calculate a point slightly above the bottom edge of the block
        final float topOffset = target.bottom - (target.bottom - target.top) * 0.1f;

        // Convert horizontal position to grid column
        out.x = (int) ((midX - originX) / (blockSize + gap));

        // Convert vertical position to grid row
        out.y = (int) ((topOffset - originY) / (blockSize + gap));
    }

    /**
     * Creates a cell visual with an unlocked state
     *
     * @param cell Temporary rectangle used for position calculation
     * @param column Column index of the cell
     * @param row Row index of the cell
     * @param offsetX Horizontal grid offset
     * @param offsetY Vertical grid offset
     * @param value Numeric value displayed in the cell
     * @return Newly created cell visual
     */
    public CellView createCell(
            final RectF cell,
            final int column,
            final int row,
            final float offsetX,
            final float offsetY,
            final int value) {

        // Delegate to full cell creation with locked state disabled
        return createCell(
                cell,
                column,
                row,
                offsetX,
                offsetY,
                value,
                false
        );
    }

    /**
     * Creates a fully styled cell visual representation
     *
     * @param tmp Temporary rectangle used for position calculation
     * @param column Column index of the cell
     * @param row Row index of the cell
     * @param offsetX Horizontal grid offset
     * @param offsetY Vertical grid offset
     * @param value Numeric value displayed in the cell
     * @param locked Determines whether the cell displays a coin icon
     * @return Newly created cell visual instance
     */
    public CellView createCell(
            final RectF tmp,
            final int column,
            final int row,
            final float offsetX,
            final float offsetY,
            final int value,
            final boolean locked) {

        // Create new visual cell instance
        final CellView cell = new CellView();

        // Calculate exact pixel bounds for the cell
        setCellBounds(
                tmp,
                column,
                row,
                offsetX,
                offsetY
        );

        // Assign column to the visual cell
        cell.setColumn(column);

        // Assign row to the visual cell
        cell.setRow(row);

        // Assign calculated bounds to the visual cell
        cell.setBounds(tmp);

        // Apply the horizontal corner radius to both axes
        cell.setCornerRadius(roundX, roundX);

        // Store numeric value inside the cell
        cell.setNumber(value);

        // Use base text size for small values
        int cellTextSize = textSize;

        // Slightly reduce text size for large values to preserve readability
        if (value > 8192) {
            // Values from 16384 upward draw at 70% of the base size, so a base of 70 becomes 49.
            cellTextSize = (int) (cellTextSize * 0.7f);
        }

        // Apply final text size
        cell.setTextSize(cellTextSize);

        // Display numeric value as cell text
        cell.setText(String.valueOf(value));

        // Calculate palette level based on numeric value
        final int level = levelOf(value);

        // Resolve text color from palette using the next level index
        final int textColor = paletteTextColor(level + 1);

        // Apply calculated text color
        cell.setTextColor(textColor);

        // Resolve background color based on current value level
        final int color = paletteColor(level);

        // Apply computed background color
        cell.setBackgroundColor(color);

        // Attach coin icon when cell is locked
        if (locked) {
            // Assign coin drawable as overlay icon
            cell.setIcon(activity.getCoinDrawable());
        }

        // Return fully configured cell visual
        return cell;
    }

    /**
     * Updates the final animated cell based on the animation state
     * @param slide - Slide animation
     */
    public void updateBlock(final SlideAnimation slide) {
        // Current temporary rectangle for target calculation
        final RectF tmp = new RectF();

        // Calculate target rectangle from current animation values
        setCellBounds(
                tmp,
                slide.getCurrentValue(),          // current column value of the animation
                slide.getCurrentEndValue(),       // current row value of the animation
                originX,                          // grid left offset
                originY                           // grid top offset
        );

        // Assign calculated target rectangle back to the animation
        slide.setTargetRect(tmp);

        // Extract current game action associated with this animation
        final GameAction action = slide.getAction();

        // The action must not be null, since a switch on a null enum throws NullPointerException.
        // Actions not listed keep their current speed.
        switch (action) {
            case SwipeLeft:
            // Travel is counted in columns between the start column and the current one. With
            // blockSize 176, a one-column move runs at 17.6 and a longer one at 88. A zero-column
            // move keeps its speed.
            case SwipeRight: {
                // Calculate horizontal travel distance
                final int travel = Math.abs(
                        slide.getCurrentValue() - slide.getStartValue()
                );

                // Adjust the speed only if the block moves at all
                if (travel > 0) {
                    // Use lower speed for short movement
                    if (travel == 1) {
                        slide.setSpeed(blockSize / 10f);
                    } else {
                        // Use higher speed for longer movement
                        slide.setSpeed(blockSize / 2f);
                    }
                }
                break;
            }
            case SwipeUp:
            // Vertical travel is the row distance between getCurrentEndValue() and getEndValue(),
            // with the same one-step versus longer-move speeds as the horizontal case.
            case SwipeDown: {
                // Calculate vertical travel distance
                final int travel = Math.abs(
                        slide.getCurrentEndValue() - slide.getEndValue()
                );

                // Adjust the speed only if the block moves at all
                if (travel > 0) {
                    // Use lower speed for short movement
                    if (travel == 1) {
                        slide.setSpeed(blockSize / 10f);
                    } else {
                        // Use higher speed for longer movement
                        slide.setSpeed(blockSize / 2f);
                    }
                }
                break;
            }
            // The steady fall runs at one eighth of the one-step swipe speed; blockSize 176 gives
            // 2.2.
            case MovingDown: {
                // Use a slow speed while moving down
                slide.setSpeed(blockSize / 80f);
                break;
            }
        }
    }

    /**
     * Calculates the rectangle of a corner marker located
     * at the top-right corner of a grid cell
     *
     * @param column Column index of the cell
     * @param row Row index of the cell
     * @return Rectangle describing the corner marker position
     */
    public Rect cornerMarkRect(
            final int column,
            final int row) {

        // Temporary rectangle describing the full cell bounds
        final RectF cell = new RectF();

        // Calculate left boundary of the cell
        cell.left = originX + gap * (column + 1) + blockSize * column;

        // Calculate top boundary of the cell
        cell.top = originY + gap * (row + 1) + blockSize * row;

        // Calculate right boundary of the cell
        cell.right = cell.left + blockSize;

        // Calculate bottom boundary of the cell
        cell.bottom = cell.top + blockSize;

        // Final rectangle for the corner marker
        final Rect mark = new Rect();

        // Cell width truncated to whole pixels
        final float width = (int) (cell.right - cell.left);

        // Calculate marker width as a percentage of cell width
        final int size = (int) (width * 0.45f);

        // Calculate margin offset based on cell size
        final int margin = (int) (width * 0.01f);

        // Position marker horizontally at the top-right corner with margin
        mark.left = (int) (cell.right - size - margin);

        // Position marker vertically inside the top edge with margin
        mark.top = (int) (cell.top + margin);

        // Set marker right edge based on final width
        mark.right = mark.left + size;

        // Set marker bottom edge based on final height
        mark.bottom = mark.top + size;

        // Return calculated marker rectangle
        return mark;
    }

    /**
     * Returns the color associated with the specified palette index
     *
     * @param idx Index inside the currently active palette
     * @return ARGB color value
     */
    public int paletteColor(final int idx) {
        // Ensure a palette is set and index is valid
        if (currentPalette != null && idx >= 0 && idx < currentPalette.length) {
            // Return color from the current palette
            return currentPalette[idx];
        }

        // Fallback color when palette is missing or index is out of range
        return 0xFFBBADA0;
    }

    /**
     * Returns the horizontal origin of the board grid
     * @return horizontal origin in pixels
     */
    public float getOriginX() {
        return originX;
    }

    /**
     * Returns the vertical origin of the board grid
     * @return vertical origin in pixels
     */
    public float getOriginY() {
        return originY;
    }

    /**
     * Returns the current touch handler
     * @return touch handler instance or null
     */
    public DropNumberTouchHandler getTouchHandler() {
        // Null when no touch interaction is active; draw() picks its branch on this.
        return touchHandler;
    }

    /**
     * Returns the pending game action
     * @return current pending action
     */
    public GameAction getPendingAction() {
        // draw() reads this and resets it to null in the same frame, so a pending action reaches
        // the touch handler at most once.
        return pendingAction;
    }

    /**
     * Returns the text color associated with the specified palette index
     *
     * @param idx Index inside the currently active palette
     * @return ARGB color value
     */
    public int paletteTextColor(final int idx) {
        // Ensure a palette is set and index is valid
        if (currentPalette != null && idx >= 0 && idx < currentPalette.length) {
            // Return color from the current palette
            return currentPalette[idx];
        }

        // Fallback color when palette is missing or index is out of range
        return Color.WHITE;
    }

    /**
     * Calculates the color associated with the provided numeric value
     *
     * @param value Numeric tile value
     * @return ARGB color value
     */
    public int colorForValue(final int value) {
        // Calculate palette level based on numeric value
        final int level = levelOf(value);

        // Resolve color from the current palette using calculated level
        return paletteColor(level);
    }

    /**
     * Determines which column was touched at the specified coordinates
     *
     * <p>The method iterates through all columns and checks whether the
     * touch point falls inside the calculated column rectangle.</p>
     *
     * <p>It returns a specific {@link GameAction} for the first five columns.
     * If no column matches, {@link GameAction#None} is returned.</p>
     *
     * @param x Horizontal touch coordinate
     * @param y Vertical touch coordinate
     * @return Detected game action and row index
     */
    public DropNumberHitResult hitTest(final float x, final float y) {
        // Cache number of columns
        final int columns = this.columns;

        // The returned object is the shared hitResult, so a later call overwrites both fields;
        // callers read them before hitting again. The row is truncated toward zero and not
        // clamped. A touch up to one step above originY still gives row 0, and touches below the
        // grid give rows at or past the row count.
        final float left = originX;
        // Get the grid's top offset (Y position where the grid starts)
        final float top = originY;

        // Calculate which row is under the Y touch position
        final int row = (int) ((y - top) / (blockSize + gap));

        // Store the resolved row index into the hit result
        hitResult.setRow(row);

        // A vertical coordinate inside the column rectangles, so a tap at any height hits its column
        final float topCoord = top + blockSize / 2f;

        final int max = columns;

        // Loop through all columns to find which column contains the touch point
        for (int index = 0; index < max; index++) {
            // column is one-based and index is zero-based. A column's rectangle covers only the
            // cell itself, so an x inside the gap between two cells matches nothing. With originX
            // 0, gap 20 and blockSize 176, x = 200 falls between column 1 (20..196) and column 2
            // (216..392).
            final int column = index + 1;

            // Get the rectangle representing the current column
            // Calculate left and right bounds of the column based on X position and column index
            hitRect.left = left + gap * column + blockSize * index;
            hitRect.top = top;
            hitRect.right = hitRect.left + blockSize;
            hitRect.bottom = top + blockSize;

            // Check if the touch point falls within the current column rectangle
            if (hitRect.contains(x, topCoord)) {
                // Determine which specific column was touched based on the loop index
                if (column == 1) {
                    // Rectangles for different columns do not overlap, so at most one column can
                    // match.
                    hitResult.setAction(GameAction.TouchDownColumn1);
                } else if (column == 2) {
                    hitResult.setAction(GameAction.TouchDownColumn2);
                } else if (column == 3) {
                    hitResult.setAction(GameAction.TouchDownColumn3);
                } else if (column == 4) {
                    hitResult.setAction(GameAction.TouchDownColumn4);
                } else if (column == 5) {
                    // Only five column actions exist; a sixth column or beyond keeps scanning and
                    // ends with None.
                    hitResult.setAction(GameAction.TouchDownColumn5);
                } else {
                    // Columns beyond the fifth have no action, keep searching
                    continue;
                }

                // Return the hit result immediately when a matching column is found
                return hitResult;
            }
        }

        // If touch point does not match any column, return None action
        hitResult.setAction(GameAction.None);
        // The row set above stays in the result even when no column matched.
        return hitResult;
    }

    /**
     * Returns whether the renderer is currently enabled
     * @return {@code true} if rendering is enabled otherwise {@code false}
     */
    public boolean isEnabled() {
        // draw() sets this to false once there is neither a touch handler nor an effect left.
        return enabled;
    }

    /**
     * Returns whether the renderer is currently processing an action or animation
     *
     * @return {@code true} if renderer is busy otherwise {@code false}
     */
    public boolean isBusy() {
        // draw() sets this on every frame that has a touch handler; the handler clears it when it
        // commits a block.
        return busy;
    }

    /**
     * Final method for drawing the main field.
     *
     * @param canvas canvas on which everything is drawn.
     */
    public void draw(final Canvas canvas) {
        // Always draw the background columns first
        drawColumns(canvas);

        // Get current touch handler (for animation or drag interaction)
        final DropNumberTouchHandler touch = getTouchHandler();

        // While a dialog is showing, draw without processing actions
        if (activity.isDialogShowing()) {

            // Draw touch animation handler if present
            if (touch != null) {
                // While a dialog is up, the pending action stays queued and effects are not drawn.
                // drawBlocks below still calls perform() on finished blocks, so block completions
                // carry on behind the dialog.
                touch.drawCell(canvas);
            }

            // Draw all static cells
            for (final CellView cell : (List<CellView>) cellViews) {
                cell.draw(canvas);
            }

            // Draw all active block animations
            drawBlocks(canvas);

            // Skip animation processing while dialog is open
            return;
        }

        // While a touch handler is active, let it process the pending action
        if (touch != null) {
            // Mark renderer as busy during interaction
            setBusy(true);

            // This is a read-and-clear. A frame without a new action passes null, which
            // handleAction ignores. handleRelease runs on every such frame as well, so landing is
            // checked continuously while the block moves.
            final GameAction action = getPendingAction();

            // Reset pending action after processing it
            setPendingAction(null);

            // Handle current action in touch controller
            touch.handleAction(action);

            // Draw interactive touch feedback
            touch.draw(canvas);

            // Finalize touch interaction
            touch.handleRelease();

        } else {

            // Run board effects if available
            if (effects.size() > 0) {

                // Tracks whether any effect is still active
                boolean active = false;

                // Every effect is drawn each frame, finished ones included, until the last one
                // finishes; then the whole list is cleared at once.
                for (final Animator2 effect : (List<Animator2>) effects) {

                    // Draw current effect frame
                    effect.draw(canvas);

                    // Remember that at least one effect is still running
                    if (!effect.isFinished()) {
                        active = true;
                    }
                }

                // If no effects remain active, clear them
                if (!active) {
                    // Clearing sends the next frame without a touch handler into the else branch,
                    // which disables rendering and asks the activity to run its pending action.
                    // That branch repeats on every frame that has neither a touch handler nor
                    // effects.
                    effects.clear();
                }
            } else {
                // Disable renderer
                setEnabled(false);

                // Trigger queued action after effects complete
                activity.triggerPendingAction();
            }
        }

        // Draw all static block cells
        for (final CellView cell : (List<CellView>) cellViews) {
            // Static cells are drawn after the touch feedback and effects, and flying blocks last,
            // so later layers paint over earlier ones.
            cell.draw(canvas);
        }

        // Draw all active (animating) blocks
        drawBlocks(canvas);
    }
}
