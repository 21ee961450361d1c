package dalmelix.karavan.sudoku.dropnumber;

import android.graphics.RectF;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;

import game.drop.FieldSize;

/**
 * Sizes the board to the view and wires the model, renderer and view together. bind() must run
 * after the view has been laid out, because width and height come from getWidth() and getHeight(),
 * and at zero every derived size is zero. configureField divides by the model's column count, so
 * the model gets its field size before configureField runs, either from the loaded game or from
 * setFieldSize. Worked layout for width 1000, 5 columns and 7 rows: gap = 1000 / 5 / 10 = 20,
 * cells = 1000 - 20 * 6 = 880, block = 176, step = 196, total height = 196 * 7 + 20 = 1392, text
 * size 70, swipe delta 123.2. originY = height - 1392 puts the field's bottom edge on the bottom
 * of the view. A stored background index outside 0..4 falls back to palette 0, the first array in
 * the list.
 */
public class DropNumberFieldBinder {

    // Local reference to the custom activity
    private final DropNumberActivity activity;

    // Local reference to the custom view
    private final ViewDn view;

    // Field size configuration selected externally
    private final FieldSize fieldSize;

    // Current computed layout dimensions
    private float width;
    /**
     * Both are refreshed on each bind() before configureField reads them, so rebinding after a
     * size change recomputes the layout.
     */
    private float height;

    /**
     * Constructor for the field binder
     *
     * @param activity The main activity instance
     * @param view The custom view used for rendering
     * @param fieldSize The selected field size mode
     */
    public DropNumberFieldBinder(
            final DropNumberActivity activity,
            final ViewDn view,
            final FieldSize fieldSize) {

        // Store the activity reference
        this.activity = activity;

        // Store the view reference
        this.view = view;

        // Store the field size mode
        this.fieldSize = fieldSize;
    }

    /**
     * Builds and prepares the complete renderer state,
     * including grid sizing, theme configuration, palette setup,
     * and the initial cells taken from the model
     *
     * @param renderer The renderer instance to configure
     * @param model The game model used for board dimensions
     * @param activity The main activity instance
     */
    private void configureField(
            final DropNumberBoardRenderer renderer,
            final DropNumberGame model,
            final DropNumberActivity activity) {

        // Calculate internal drawing width
        final float drawWidth = width - 0f;

        // Define corner radius values
        final float cornerX = Math.max(5, 0f);
        // Math.max(5, 0f) is always 5, so both radii are 5. createCell uses roundX for both axes
        // regardless.
        final float cornerY = cornerX;

        // Apply corner radius to renderer
        renderer.setCornerRadius(cornerX, cornerY);

        // Build grid layout matrix
        // Get current number of columns
        final int columns = model.getColumns();

        // Get current number of rows
        final int rows = model.getRows();

        // Available horizontal space
        final float available = drawWidth;

        // Allocate horizontal space for gaps and cells
        // Compute gap size for columns
        final float gap = available / columns / 10f;

        // Compute total space reserved for column gaps
        final float gaps = gap * (columns + 1);

        // Compute total space reserved for cells
        final float cells = available - gaps;

        // Compute size of each cell block
        final float block = cells / columns;

        // Compute full block step including gap
        final float step = block + gap;

        // Store base offset for grid drawing
        final float originX = 0f;

        // Compute total height of grid area
        final float totalHeight = step * rows + gap;

        // Compute bottom alignment offset
        final float originY = height - totalHeight;

        // Apply grid dimensions to renderer
        // Apply number of columns
        renderer.setColumns(columns);

        // Apply number of rows
        renderer.setRows(rows);

        // Apply gap between cells
        renderer.setGap(gap);

        // Apply size of a single block
        renderer.setBlockSize(block);

        // Apply adaptive text size for tiles
        renderer.setTextSize((int) (block * 0.4f));

        // Apply horizontal origin
        renderer.setOriginX(originX);

        // Apply vertical origin
        renderer.setOriginY(originY);

        // Set field bounds
        final RectF bounds = new RectF();

        // Compute left boundary
        bounds.left = originX;

        // Compute top boundary
        bounds.top = originY;

        // Compute right boundary
        bounds.right = originX + drawWidth;

        // Compute bottom boundary
        bounds.bottom = originY + totalHeight;

        // Apply bounds to renderer
        renderer.setFieldBounds(bounds);

        // Theme configuration
        // Retrieve theme text color
        final int textColor = GamePrefs.getRalteLioTextColor(activity);

        // Apply theme text color to renderer
        renderer.setTheme(textColor);

        // Configure touch swipe sensitivity
        view.setSwipeDelta(block * 0.7f);

        // Palette configuration
        // Load palette definitions from resources
        final int[][] palettes = new int[][]{
                activity.getResources().getIntArray(R.array.block2048Palette2),
                activity.getResources().getIntArray(R.array.block2048Palette1),
                activity.getResources().getIntArray(R.array.block2048Palette3),
                activity.getResources().getIntArray(R.array.block2048Palette4),
                activity.getResources().getIntArray(R.array.block2048Palette5)
        };

        // Apply palettes to renderer
        renderer.setPalettes(palettes);

        // Select active palette index
        // Read selected background palette index
        int selected = GamePrefs.getBackgroundIndexZeroBased(activity);

        // Validate palette index range
        selected = selected < 0 || selected >= 5 ? 0 : selected;

        // Apply selected palette
        renderer.selectPalette(selected);

        // Resolve base cell color
        final int baseColor = renderer.paletteColor(0);

        // Apply base color
        renderer.setBaseColor(baseColor);

        // Resolve line color from palette
        final int lineColor = renderer.paletteColor(1);

        // Apply line color
        renderer.setLineColor(lineColor);

        // Populate cells from model
        renderer.rebuildCells(model);
    }

    /**
     * Builds and binds the game model, the renderer and the view
     */
    public void bind() {
        // Retrieve current view width
        width = view.getWidth();

        // Retrieve current view height
        height = view.getHeight();

        // Reset the custom view
        view.reset();

        // Bind the activity to the custom view
        view.setActivityDn(activity);

        // Attempt to load a previously saved game
        boolean loaded = activity.loadGame();

        // Get the current game model instance
        DropNumberGame model = DropNumberGame.getInstance();

        // Initialize game state
        if (loaded) {
            // If the game model has no current block active,
            // ensure that a new block is spawned
            if (model.getCurrentBlock() == null) {
                // Spawn a new block on the board
                model.spawnCurrentBlock();
            }
        } else {
            // Assign the selected field size to the model
            model.setFieldSize(fieldSize);

            // Start a completely new game state
            model.startGame();
        }

        // Bind the prepared game model to the activity
        activity.setGameState(model);

        // Instantiate the custom renderer used for drawing
        DropNumberBoardRenderer renderer = new DropNumberBoardRenderer();

        // Inject the renderer with activity context
        renderer.setActivity(activity);

        // Configure field dimensions, palette and initial state
        configureField(renderer, model, activity);

        // Set that renderer to the activity
        activity.setController(renderer);

        // Let the activity apply the renderer's colors
        activity.applyFieldColors(renderer);

        // Assign the renderer to the view
        view.setFieldDn(renderer);

        // Mark the view as properly initialized
        view.setInitialized(true);
    }
}
