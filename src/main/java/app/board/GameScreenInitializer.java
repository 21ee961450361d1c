package app.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import dalmelix.karavan.sudoku.GamePrefs;
import dalmelix.karavan.sudoku.R;
import dalmelix.karavan.sudoku.block2048.Block2048Activity;
import dalmelix.karavan.sudoku.block2048.View2048;
import dalmelix.karavan.sudoku.raltelio.RalteLioActivity;

/**
 * Initialize game field elements
 */
public class GameScreenInitializer {

    private final Block2048Activity activity;
    private final View2048 view;
    private final FieldSize fieldSize;
    private float screenWidth;
    private float screenHeight;

    public GameScreenInitializer(Block2048Activity activity, View2048 view,
                                 FieldSize fieldSize) {
        this.activity = activity;
        this.view = view;
        this.fieldSize = fieldSize;
    }

    /**
     * Everything here is derived from screenWidth and screenHeight, so initGame must set them
     * first.
     */
    private void layoutElements(final BoardView boardImpl, GameEngine engine,
                                final Block2048Activity mainAct) {
        // Game field initialization
        final float spaceNearScreenBorder = screenWidth / 20f;
        final float homeButtonMargin = spaceNearScreenBorder / 2f;
        // The board is a square, the screen width minus one margin per side. For example, width
        // 1080 gives margin 54 and board 972.
        final float boardSize = screenWidth - spaceNearScreenBorder * 2f;
        final float availableVerticalSpace = screenHeight;
        // The board is centred on the full screen height. If the height is smaller than boardSize,
        // the top goes negative.
        final float boardTop = (availableVerticalSpace - boardSize) / 2f;

        final RectF boardFrame = new RectF();
        boardFrame.left = spaceNearScreenBorder;
        boardFrame.right = boardFrame.left + boardSize;
        boardFrame.top = boardTop;
        boardFrame.bottom = boardFrame.top + boardSize;
        boardImpl.setFrameRect(boardFrame);

        // Corner radius of the frame
        final float roundRadiusAdjust = Math.max(5f, spaceNearScreenBorder / 5f);
        boardImpl.setCornerRadius(roundRadiusAdjust, roundRadiusAdjust);

        // Calculate cell size
        final int size = engine.getSize();
        // cellSize, a tenth of a slot, is the spacing: size+1 of them span the board and the rest
        // splits into size cells (cellGap). For example, board 972 with size 4 gives 24.3 and
        // 212.625.
        float cellSize = (boardSize / (float) size) / 10f;
        float cellGap = (boardSize - cellSize * (size + 1)) / (float) size;

        boardImpl.setBoardSize(size);
        boardImpl.setCellSize(cellSize);
        boardImpl.setCellGap(cellGap);
        // The text is 40% of cellGap.
        final float textSize = cellGap * 0.4f;
        boardImpl.setTileTextSize((int) textSize);

        boardImpl.setBoardX(boardFrame.left);
        boardImpl.setBoardY(boardFrame.top);

        int iconColor = GamePrefs.getPrimaryColor(mainAct);
        boardImpl.setIconColor(iconColor);

        // Home button configuration
        Resources r = mainAct.getResources();
        Bitmap rawHomeIcon = BitmapFactory.decodeResource(r,
                R.drawable.ic_exit_to_app_black_mir_24dp);
        Bitmap homeIcon = RalteLioActivity.tintBitmap(rawHomeIcon, iconColor);
        final float homeIconX = homeButtonMargin;
        final float homeIconY = homeButtonMargin;
        boardImpl.setHomeIcon(homeIcon);
        boardImpl.setHomeButtonPosition(homeIconX, homeIconY);

        Bitmap rawPauseIcon = BitmapFactory
                .decodeResource(mainAct.getResources(), R.drawable.ys_pause_button);
        // The title icon width is 1.5 times the raw pause bitmap width, so the title scales with
        // that resource.
        Bitmap titleIcon = RalteLioActivity.loadScaledBitmap(R.drawable.ic_prize9,
                (int) (rawPauseIcon.getWidth() * 1.5f), mainAct);
        final float titleIconWidth = titleIcon.getWidth();
        final float titleIconHeight = titleIcon.getHeight();

        final Bitmap pauseIcon = RalteLioActivity.tintBitmap(rawPauseIcon, iconColor);
        final float titleIconX = (screenWidth / 2f) - (titleIconWidth / 2f);
        // The title sits one margin above the board.
        final float titleIconY = boardFrame.top - spaceNearScreenBorder - titleIconHeight;

        boardImpl.setTitleIcon(titleIcon);
        boardImpl.setTitleIconPosition(titleIconX, titleIconY);

        boardImpl.setPauseIcon(pauseIcon);
        // Pause button aligned to the board's right edge, slightly below the title icon top;
        // if that overlaps the home icon, it moves to the top-right corner of the screen
        float pausePositionX = boardFrame.right - pauseIcon.getWidth();
        float pausePositionY = titleIconY + spaceNearScreenBorder / 2f;
        if (pausePositionY < homeIconY + homeIcon.getHeight()) {
            pausePositionX = screenWidth - spaceNearScreenBorder / 2f - pauseIcon.getWidth();
            pausePositionY = spaceNearScreenBorder / 2f;
        }
        boardImpl.setPauseButtonPosition(pausePositionX, pausePositionY);

        final float undoIconScale = 1.0f;
        final Bitmap rawUndoIcon = RalteLioActivity
                .loadScaledBitmap(R.drawable.undo_white, (int) (pauseIcon.getWidth() * undoIconScale), mainAct);
        final Bitmap undoIcon = RalteLioActivity.tintBitmap(rawUndoIcon, iconColor);
        // X = boardFrame.left, Y = pause button Y, or below the board if the pause button moved to the corner
        float undoPositionX = boardFrame.left;
        float undoPositionY = pausePositionY;
        // This must stay the same test as above, so the undo icon moves below the board exactly
        // when pause moves to the corner.
        if (pausePositionY < homeIconY + homeIcon.getHeight()) {
            undoPositionY = boardFrame.bottom + spaceNearScreenBorder;
        }

        boardImpl.setUndoIcon(undoIcon);
        boardImpl.setUndoPosition(undoPositionX, undoPositionY);

        // best score text at the left side of title icon, current score at the right side
        float textOffset = spaceNearScreenBorder / 2f;
        boardImpl.setBestTextPosition(titleIconX - textOffset, titleIconY + titleIconHeight);
        boardImpl.setScorePosition(titleIconX + titleIconWidth + textOffset,
                titleIconY + titleIconHeight);
        boardImpl.setTextSize((int) (titleIconHeight * 0.5f));

        // Compute user input sensitivity
        view.setSwipeDelta(cellGap * 0.7f);

        // Load color themes of game field
        int[][] colorLayout = new int[][]{
                r.getIntArray(R.array.block2048Palette1),
                r.getIntArray(R.array.block2048Palette2),
                r.getIntArray(R.array.block2048Palette3),
                r.getIntArray(R.array.block2048Palette4),
                r.getIntArray(R.array.block2048Palette5)
        };
        boardImpl.setLayoutMatrix(colorLayout);

        int savedColorIndex = GamePrefs.getBackgroundIndexZeroBased(mainAct);
        // An out-of-range saved index falls back to the first of the five palettes, so selectRow
        // always gets a valid row.
        if (savedColorIndex < 0 || savedColorIndex >= colorLayout.length) {
            savedColorIndex = 0;
        }

        // Select field theme index
        boardImpl.selectRow(savedColorIndex);
        // Entries 0 and 1 of the selected palette become the frame and empty-cell colours, so each
        // palette needs at least two entries.
        boardImpl.setFrameColor(boardImpl.getColor(0));
        boardImpl.setDefaultCellColor(boardImpl.getColor(1));

        // This runs only after every size, position and colour is set.
        boardImpl.updateBoard(engine, false);
    }

    /**
     * Starts new game and lays out game screen
     */
    public void initGame() {
        // GUI initialization start
        // Detect device screen size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Reset view state
        view.clearState();
        // Pass object references
        view.setActivity2048(activity);
        // Very initial game field initialization, no user preferences here
        GameEngine engine = GameEngine.getInstance();
        // Game field configuration
        engine.clearUndo();
        // getInstance returns a shared engine, so undo and spawn state from a previous game are
        // cleared here.
        engine.clearSpawned();
        // The field size must be set before newGame and before layoutElements reads getSize.
        engine.setFieldSize(fieldSize);
        engine.setUndoLimit(1);
        engine.newGame();
        // The activity receives the engine before the board exists.
        activity.setGame(engine);

        // Now create implementation
        final BoardView boardImpl = new BoardView();
        // Calculate all sizes, scales etc and place all elements on screen
        layoutElements(boardImpl, engine, activity);
        // Update reference to parent activity
        boardImpl.setActivity(activity);
        // Pass implementation reference to activity
        activity.setBoardField(boardImpl);
        // Pass implementation to View2048
        view.setField2048(boardImpl);
        // Game field initialization done
        view.setInitialized(true);
    }

}
