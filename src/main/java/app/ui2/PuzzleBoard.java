/*
 * Draws a grid of numbered cells from a GameBoard inside a scene2d actor and turns single-pointer
 * touches into moves: chains of linked cells, two-cell swaps, hammer hits, and drags or rotation
 * taps of the three tray rows of shapes. The first draw fixes the grid bounds that toCell and
 * isInsideBlock test, so touches resolve to cells only after the actor has been drawn once at its
 * final position. During a chain, touch down seeds pathBlocks and pathVertices, drag extends or
 * trims them under the doubling value rule kept by updateLastBlock, and touch up hands two or more
 * blocks to the model. Each dialog is kept in its own field and stacked in overlayStack with only
 * the top one shown, and a repeating timer offers a path hint while no touch or dialog is active.
 */
package app.ui2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;

import action.ActorEffects;
import action.DeferredAction;
import action.DetachViewAction;
import action.ListViewAction;
import analytics.Analytics;
import app.core.BonusManager;
import core.CellMetrics;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.core.SpriteCache;
import core.StatsTracker;
import app.ui.dialog.AdBreakDialog;
import app.ui.dialog.CoinTarget;
import app.ui.dialog.CoinsRewardDialog;
import app.ui.dialog.PiggyBankDialog;
import app.ui.dialog.Toggleable;
import app.grid.ItemKind;
import app.board2.Bounds;
import app.model.BlockStyle;
import app.model.GameBoard;
import app.model.LevelInfo;
import app.model.ValuedPoint;
import ui.score.AbstractBadgeGroup;
import ui.score.AbstractCounterGroup;
import ui.score.AbstractWidgetGroup;
import ui.score.BonusBadge;
import ui.score.RecordBadge;
import ui.score.ScoreBadge;
import ui.score.ScorePanel;
import shapes.PublicShapeDrawer;
import app.stage.BaseStage;
import theme.Theme;
import app.tutorial.ConnectTutorial;
import app.tutorial.TutorialOneScreen;
import app.tutorial.TutorialTwoScreen;

import java.util.ArrayList;
import java.util.List;

public class PuzzleBoard extends Actor implements BlockDialogView {
	private Image topDashedLine;
	private Image bottomDashedLine;
	private Bounds levelData;
	private BonusButtonView rotateButton;
	private float offsetY;
	private BonusButtonView backBonusButton;
	private float bottomLimit;
	private BonusButtonView hammerButton;
	private float boardTop;
	private Image tipImage;
	// Never assigned, so the tray check in findRowAt compares against zero.
	private float trayTop;
	private Dismissable gameOverPanel;
	private Dismissable pausePanel;
	private Dismissable helpPanel;
	private boolean dragging;
	private Dismissable winPanel;
	private Dismissable lostPanel;
	private float dragStartX;
	private Dismissable restartPanel;
	private float dragStartY;
	private Dismissable boostPanel;
	private float dragDeltaX;
	private Dismissable classicPanel;
	private float dragDeltaY;
	private Dismissable storePanel;
	private Dismissable lifePanel;
	private Stage boardStage;
	private Dismissable tutorialPanel;
	private Dismissable undoPanel;
	private Sprite fogSprite;
	private Dismissable pendingPanel;
	private Dismissable bonusPanel;
	private ScoreBadge scoreView;
	private PiggyBankDialog piggyBankPanel;
	private RecordBadge recordView;
	private Dismissable rewardPanel;
	private ScorePanel progressView;
	private Dismissable luckyWheelPanel;
	private Image dialogImage;
	private Dismissable starPanel;
	private BonusBadge moveView;
	private Dismissable headerPanel;
	private Dismissable newBlockPanel;
	private Dismissable doubleItPanel;
	private Dismissable shopPanel;
	private Dismissable tutorialTwoPanel;
	private Dismissable tutorialOnePanel;
	private Dismissable connectTutorialPanel;
	private Dismissable blockUnlockedPanel;
	private Dismissable coinsRewardPanel;
	private Dismissable adBreakPanel;
	private boolean dragMoved;
	private Timer idleTimer;
	private ShapeLayout bonusRow;
	/**
	 * Created empty by startIdleTimer and passed to GameBoard.findMatch on each idle suggestion.
	 */
	private List suggestedPath;
	private Image hintImage;
	/**
	 * Millisecond clock of the last touch or idle check; the idle task compares against it to
	 * decide when to suggest a path.
	 */
	private long lastTouchTime;
	/**
	 * Set after the first draw; boardBounds and boardCenter are computed only while it is false,
	 * so they keep the position the actor had on that first frame.
	 */
	private boolean boardDrawn;
	private PublicShapeDrawer pathRenderer;
	private Texture pixelTexture;
	private Sprite lightSprite;
	/**
	 * Value of the last chain link; currentBlockId holds the value a further link may also take,
	 * which is double the last value once two equal links meet. Example: after links 2, 2 these
	 * are 2 and 4.
	 */
	private long lastBlockId;
	private long currentBlockId;
	private final Rectangle boardBounds = new Rectangle();
	private final Vector2 boardCenter = new Vector2();
	private final Rectangle selectionBounds = new Rectangle();
	private final float shapeScale = 0.7F;
	/**
	 * Three tray rows, indexed by the column band findRowAt returns and passed as the row index to
	 * gameModel.addItems.
	 */
	private final ShapeLayout[] rows = new ShapeLayout[3];
	private final int extraRowIndex = 4;
	/**
	 * Tray row grabbed by the last touch down that started a drag; -1 until the first such touch.
	 */
	private int pressedRow = -1;
	/**
	 * setLocked writes its argument here, so setLocked(false) turns every touch handler off and
	 * setLocked(true) turns them back on.
	 */
	private boolean inputEnabled = true;
	/**
	 * Set by loseLevel and cleared by onRestart; while true every touch is ignored.
	 */
	private boolean levelLost = false;
	private boolean fogVisible = false;
	private final boolean showHints = true;
	private final List blockChain = new ArrayList();
	private final float rotationStep = -0.5F;
	private boolean rotating = false;
	private int rotatingRow = -1;
	private final float dragThreshold = 20.0F;
	private final Vector2 touchPoint = new Vector2();
	private final GridPoint2 touchCell = new GridPoint2();
	private final Vector2 touchCellOrigin = new Vector2();
	private final Vector2 localTouch = new Vector2();
	private final List chainCells = new ArrayList();
	private final boolean allowUndo = true;
	/**
	 * Stage-space points of the drawn chain: one fixed centre per linked cell plus a final free
	 * end that follows the finger, so a chain of n cells has n + 1 vertices while the finger is
	 * down.
	 */
	private final ArrayList pathVertices = new ArrayList();
	/**
	 * Grid cells of the chain in link order, each with the value it had when linked; x is the
	 * column and y the row.
	 */
	private final ArrayList pathBlocks = new ArrayList();
	private boolean boardVisible = true;
	/**
	 * Dialogs shown on the board stage, top last; only the top is visible, the others are hidden
	 * by hideOverlays and revealed again by dismissScreen.
	 */
	private final List overlayStack = new ArrayList();
	/**
	 * True from a chain-mode touch down until its touch up or the end of a swap or hammer
	 * animation; the idle timer gives no suggestion while it is set.
	 */
	private boolean suppressInput = false;
	private final int pixelWidth;
	private final int gridWidth;
	private final int gridHeight;
	private final int cellCount;
	private final int cellSize;
	private final int pixelHeight;
	private final float halfCell;
	private final int rowHeight;
	private final BaseStage gameModel;
	private final GameBoard board;
	private final SpriteCache spriteCache;
	private final GameAssets assets;
	private final float padding;
	private final float boardPadding;
	private final float columnWidth;
	private final float rowSpacing;
	private final float blockInset;
	private final float blockSize;
	/**
	 * Grid inset from the actor's corner. It is blockInset times the column count, so columns *
	 * blockSize + 2 * blockOffset equals columns * cellSize and the shrunken blocks stay centred
	 * in the board width.
	 */
	private final float blockOffset;
	/**
	 * Side of the square in the middle of each block that isInsideBlock tests; 70 percent of
	 * blockSize.
	 */
	private final float selectionSize;
	private final Sprite tipSprite;
	private final Sprite[] rowSprites;
	/**
	 * Per tray row: whether it is in rotation mode, which makes its tip sprite spin in draw and
	 * lets a tap rotate its pieces.
	 */
	private final boolean[] rowRotating;
	/**
	 * Per tray row: saved pieces that restoreRowPaths puts back and onRowReleased compares
	 * against.
	 */
	private final List[] rowPaths;

	/**
	 * Derives all grid geometry from the pixel width and column count. Example with width 720, 6
	 * columns and 8 rows: cellSize 120, pixelHeight 960, halfCell 60, rowHeight 41 (0.058 * 720 =
	 * 41.76 truncated), blockInset 2.4, blockSize 115.2, blockOffset 14.4 and selectionSize 80.64.
	 * Integer division in cellSize drops any remainder, so a width not divisible by the column
	 * count leaves unused pixels on the right.
	 */
	public PuzzleBoard(int width, int columns, int rowCount, BaseStage gameModel, GameBoard board, float columnWidth) {
		pixelWidth = width;
		gridWidth = columns;
		gridHeight = rowCount;
		cellCount = columns * rowCount;
		cellSize = width / columns;
		pixelHeight = rowCount * cellSize;
		halfCell = cellSize / 2.0F;
		float widthF = width;
		rowHeight = (int) (0.058F * widthF);
		this.gameModel = gameModel;
		this.board = board;
		// The cell metrics and sprite cache are singletons, so the most recently built board
		// decides the sizes other readers of them get.
		CellMetrics.getInstance().setCellSize(cellSize);
		spriteCache = SpriteCache.getInstance();
		// Cell sprites are cached at 80 percent of the cell size; the cache is emptied first so
		// sprites of an older size are not reused.
		if (spriteCache.getCellSize() != cellSize) {
			spriteCache.clearCellSprites();
			spriteCache.setCellSize((int) (cellSize * 0.8F));
		}
		// Preview sprites for the tray rows follow rowHeight and are dropped when that height
		// changes.
		if (spriteCache.getPreviewSize() != rowHeight) {
			spriteCache.clearBorderSprites();
			spriteCache.setPreviewSize(rowHeight);
		}
		assets = GameAssets.getInstance();
		padding = 0.05F * widthF;
		boardPadding = padding;
		this.columnWidth = columnWidth;
		rowSpacing = widthF * 0.39F;
		blockInset = cellSize * 0.02F;
		blockSize = cellSize - blockInset * 2.0F;
		blockOffset = blockInset * columns;
		selectionSize = blockSize * 0.7F;
		selectionBounds.setSize(selectionSize, selectionSize);
		// Each row's block size excludes the inset on both sides, matching blockSize for the grid
		// cells.
		for (int i = 0; i < rows.length; i++) {
			ShapeLayout layout = new ShapeLayout(cellSize - blockInset * 2.0F, rowHeight - blockInset * 2.0F);
			layout.setCallback(this);
			layout.setGame(gameModel);
			rows[i] = layout;
		}
		tipSprite = assets.getAtlasSprite("RotationBlocksTip");
		rowSprites = new Sprite[rows.length];
		rowRotating = new boolean[rows.length];
		rowPaths = new List[rows.length];
		// draw rotates these sprites in place each frame, and resetRowRotations sets them back to
		// zero degrees.
		for (int i = 0; i < rowSprites.length; i++) {
			rowSprites[i] = assets.getAtlasSprite("RotationBlocksTip");
		}
		// Registers the model as this actor's listener so input events on the board reach it.
		addListener(this.gameModel);
		// The idle timer runs only in the mode where touches build chains, the one isAutoSave
		// reports.
		if (gameModel.isAutoSave()) {
			startIdleTimer();
		}
	}

	/**
	 * Marks the cell picked by the first tap in the swap branch of handleTouchDown. The line
	 * sprite is scaled to the width the cell's getAlpha gives, the previous line is scheduled for
	 * removal, and the new one is centred on the cell using cellSize: a 100-pixel line in a
	 * 120-pixel cell sits 10 pixels in from the left edge.
	 */
	private void showStartPath(GameBoard.Cell cell) {
		Sprite sprite = GameAssets.getInstance().getAtlasSprite("DashedLine");
		ImageUtils.fitWidth(sprite, cell.getAlpha());
		removeActor(topDashedLine);
		topDashedLine = ImageUtils.toImage(sprite);
		Vector2 position = new Vector2();
		getCellPosition(cell.getSlotCol(), cell.getSlotRow(), position);
		float lineX = position.x + (cellSize - topDashedLine.getWidth()) * 0.5F;
		float lineY = position.y + (cellSize - topDashedLine.getHeight()) * 0.5F;
		topDashedLine.setPosition(lineX, lineY);
		boardStage.addActor(topDashedLine);
	}

	/**
	 * Positions a tray row in its column below the board: the secondary part is centred in a band
	 * rowSpacing high that ends at boardTop, raised to bottomLimit if it would fall below it, and
	 * the main part sits two cells above it. Example: boardTop 900, rowSpacing 280.8 and a
	 * secondary height of 100 give y = 619.2 + 90.4 = 709.6.
	 */
	private void placeRow(ShapeLayout layout, int index) {
		float left = getX() + index * columnWidth;
		float top = boardTop - rowSpacing;
		float secondaryX = (columnWidth - layout.getSecondaryWidth()) / 2.0F + left;
		float secondaryY = top + (rowSpacing - layout.getSecondaryHeight()) / 2.0F;
		if (secondaryY < bottomLimit) {
			secondaryY = bottomLimit;
		}

		layout.setSecondaryPosition(secondaryX, secondaryY);
		layout.setMainPosition(left + (columnWidth - layout.getMainWidth()) / 2.0F, secondaryY + cellSize * 2);
	}

	/**
	 * Same placement as showStartPath for the second cell of a swap, kept in its own field so both
	 * lines can show at once; hideDashedLines removes the pair.
	 */
	private void showEndPath(GameBoard.Cell cell) {
		Sprite sprite = GameAssets.getInstance().getAtlasSprite("DashedLine");
		ImageUtils.fitWidth(sprite, cell.getAlpha());
		removeActor(bottomDashedLine);
		bottomDashedLine = ImageUtils.toImage(sprite);
		Vector2 position = new Vector2();
		getCellPosition(cell.getSlotCol(), cell.getSlotRow(), position);
		float lineX = position.x + (cellSize - bottomDashedLine.getWidth()) * 0.5F;
		float lineY = position.y + (cellSize - bottomDashedLine.getHeight()) * 0.5F;
		bottomDashedLine.setPosition(lineX, lineY);
		boardStage.addActor(bottomDashedLine);
	}

	/**
	 * Rounds toward zero to a multiple of step through integer division: 47 with step 10 gives 40,
	 * and -47 gives -40. A step of zero throws ArithmeticException.
	 */
	public static int snapToStep(int value, int step) {
		return value / step * step;
	}

	/**
	 * Shows the rotate button's overlay whenever the model reports canUndo, the same flag that
	 * gates rotation taps.
	 */
	private void refreshSettings() {
		if (rotateButton != null) {
			rotateButton.setOverlayVisible(gameModel.canUndo());
		}
	}

	private void handleClassicLoss(boolean visible) {
		if (!board.hasMatch()) {
			loseLevel();
		}
	}

	/**
	 * Creates the game-over dialog once; later calls while the field is set do nothing, so the
	 * booster quota is set from the move count only on creation.
	 */
	private void openGameOverPanel() {
		if (gameOverPanel == null) {
			gameOverPanel = new GameOverDialog("SettingsBackground", boardStage, gameModel, this, bottomLimit);
			GameBoard game = gameModel.getGame();
			BonusManager.getInstance().setQuota(game.getMoves());
		}
	}

	/**
	 * Loses the level only when at least one tray row is active, none of the active rows fits on
	 * the board, the move count is below the level limit and the board has no match. An empty tray
	 * never counts as a loss here.
	 */
	private void checkLevelState() {
		boolean placeable = false;
		int activeRows = 0;

		for (int i = 0; i < rows.length; ++i) {
			ShapeLayout layout = rows[i];
			if (layout != null && layout.isActive()) {
				++activeRows;
				if (board.canPlace(layout.getPieces())) {
					placeable = true;
				}
			}
		}

		if (!placeable && activeRows != 0) {
			// At or past the move limit the method returns without losing, even when nothing fits.
			if (board.getMoves() >= LevelInfo.getInstance().getLimit()) {
				return;
			}

			if (!board.hasMatch()) {
				loseLevel();
			}
		}
	}

	private void onLevelEnd() {
	}

	/**
	 * Returns true only when a panel was there to dismiss; the field itself is left set.
	 */
	private boolean dismissPanel(Dismissable panel) {
		boolean dismissed;
		if (panel != null) {
			panel.dismiss();
			dismissed = true;
		} else {
			dismissed = false;
		}

		return dismissed;
	}

	// Tracks the value the chain may continue with; two equal blocks in a row double it.
	private void updateLastBlock(boolean added, long value) {
		// When a link is added, the pair doubles only if the new value equals currentBlockId and
		// the chain already holds two blocks. Example: start on 2 (both 2), add 2 gives last 2 and
		// current 4, add 4 gives 4 and 8; adding another 2 after the first pair leaves 2 and 4.
		if (added) {
			if (currentBlockId == value && pathBlocks.size() >= 2) {
				long current = currentBlockId;
				lastBlockId = current;
				currentBlockId = current + current;
			}
		} else if (pathBlocks.size() == 1) {
			currentBlockId = lastBlockId = ((ValuedPoint) pathBlocks.get(0)).getValue();
		} else if (pathBlocks.size() == 2) {
			ValuedPoint last = (ValuedPoint) pathBlocks.get(pathBlocks.size() - 1);
			ValuedPoint previous = (ValuedPoint) pathBlocks.get(pathBlocks.size() - 2);
			if (last.getValue() == previous.getValue()) {
				long lastValue = last.getValue();
				lastBlockId = lastValue;
				currentBlockId = lastValue + lastValue;
			} else {
				currentBlockId = lastBlockId = last.getValue();
			}
		} else if (pathBlocks.size() > 2) {
			long lastValue = ((ValuedPoint) pathBlocks.get(pathBlocks.size() - 1)).getValue();
			lastBlockId = lastValue;
			currentBlockId = lastValue + lastValue;
		}
	}

	/**
	 * Loads the fog sprite on first use and scales it to 1024 pixels wide; it is drawn at the
	 * sprite's own position.
	 */
	private void drawFogging(Batch batch) {
		if (fogSprite == null) {
			fogSprite = assets.getAtlasSprite("Fogging");
			ImageUtils.fitWidth(fogSprite, 1024.0F);
		}

		fogSprite.draw(batch);
	}

	/**
	 * Asks the board singleton for a match along suggestedPath and, only if at least two cells
	 * come back, queues a ListViewAction for this view through the model's event dispatch.
	 */
	private void sendPath() {
		List match = GameBoard.getInstance().findMatch(suggestedPath);
		if (gameModel != null && match != null && match.size() >= 2) {
			ListViewAction action = new ListViewAction();
			action.setView(this);
			action.setList(match);
			gameModel.dispatchEvent(new DeferredAction(getActor(), action));
		}
	}

	/**
	 * Nothing is drawn until the chain has its second vertex. The glow, offset by halfCell, goes
	 * under every vertex except the last, which is the free end under the finger, and a line joins
	 * each consecutive pair: 3 vertices give 2 glows and 2 segments.
	 */
	private void drawPath(Batch batch) {
		int size = pathVertices.size();
		if (size < 2) {
			return;
		}

		for (int i = 0; i < size - 1; ++i) {
			Vector2 vertex = (Vector2) pathVertices.get(i);
			lightSprite.setPosition(vertex.x - halfCell, vertex.y - halfCell);
			lightSprite.draw(batch);
		}

		for (int i = 0; i < size; ++i) {
			int next = i + 1;
			if (i >= pathVertices.size() || next >= pathVertices.size()) {
				break;
			}

			Vector2 start = (Vector2) pathVertices.get(i);
			Vector2 end = (Vector2) pathVertices.get(next);
			pathRenderer.lineBetween(start, end);
		}
	}

	/**
	 * Leaves rotation mode: clears the mode flag, the pressed rotating row, every row's spin and
	 * the model's dragging flag, then refreshes the rotate button overlay.
	 */
	private void resetSelection() {
		setRotating(false);
		rotatingRow = -1;
		resetRowRotations();
		gameModel.setDragging(false);
		refreshSettings();
	}

	/**
	 * Maps a local x to one of three column bands, each columnWidth wide from x = 0, with both
	 * edges excluded. Example: columnWidth 240 maps x = 250 to row 1, while x = 240 exactly falls
	 * between bands and gives -1. The y test adds the actor's own y to the local y.
	 */
	private int findRowAt(float x, float y) {
		if (getY() + y < trayTop) {
			for (int i = 0; i < 3; ++i) {
				float width = columnWidth;
				if (x > i * width + 0.0F && x < 0.0F + (i + 1) * width) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Hides every stacked dialog before a new one goes on top; they stay in overlayStack and on
	 * the stage.
	 */
	private void hideOverlays() {
		for (int i = 0; i < overlayStack.size(); ++i) {
			((Actor) overlayStack.get(i)).setVisible(false);
		}
	}

	// Offers a path suggestion after five seconds without touch input.
	private void startIdleTimer() {
		lastTouchTime = System.currentTimeMillis();
		suggestedPath = new ArrayList();
		idleTimer = new Timer();
		// Runs first after five seconds and then every five seconds. While a dialog is open or a
		// touch is in progress, or once disposeResources has cleared idleTimer, a run only resets
		// the clock, so the hint waits a full interval after those end.
		idleTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				if (!isReady() && !suppressInput && idleTimer != null) {
					if (System.currentTimeMillis() - lastTouchTime > 5000L) {
						lastTouchTime = System.currentTimeMillis();
						sendPath();
					}
				} else {
					lastTouchTime = System.currentTimeMillis();
				}
			}
		}, 5.0F, 5.0F);
	}

	/**
	 * Builds the line drawer from a one-pixel white texture. The pixmap can be disposed once the
	 * texture is made from it; the texture is kept for disposeResources. The drawer's setAlpha
	 * receives 12 percent of the cell size, 14.4 for a 120-pixel cell, and the glow sprite is
	 * scaled to one cell width.
	 */
	private void initPathRenderer(Batch batch) {
		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.drawPixel(0, 0);
		pixelTexture = new Texture(pixmap);
		pixmap.dispose();
		TextureRegion region = new TextureRegion(pixelTexture, 0, 0, 1, 1);
		pathRenderer = new PublicShapeDrawer(batch, region);
		pathRenderer.setColor(Palette.white2);
		pathRenderer.setAlpha(cellSize * 0.12F);
		lightSprite = GameAssets.getInstance().getAtlasSprite("LightBackground");
		lightSprite.setOriginCenter();
		ImageUtils.fitWidth(lightSprite, cellSize);
	}

	/**
	 * startIdleTimer and showPauseMenu read a true result as a dialog being open.
	 */
	public boolean isReady() {
		// A visible top overlay counts as open. So does any panel field that is not null, even if
		// hidden, until refreshView resets the fields.
		if (overlayStack.size() > 0 && ((Actor) overlayStack.get(overlayStack.size() - 1)).isVisible()) {
			return true;
		}

		return pausePanel != null || gameOverPanel != null || helpPanel != null || winPanel != null || lostPanel != null
				|| restartPanel != null || boostPanel != null || classicPanel != null || storePanel != null
				|| lifePanel != null || tutorialPanel != null || undoPanel != null || pendingPanel != null
				|| bonusPanel != null || piggyBankPanel != null || rewardPanel != null || luckyWheelPanel != null
				|| starPanel != null || headerPanel != null || newBlockPanel != null || doubleItPanel != null
				|| shopPanel != null || tutorialTwoPanel != null || tutorialOnePanel != null
				|| connectTutorialPanel != null || blockUnlockedPanel != null || coinsRewardPanel != null
				|| adBreakPanel != null;
	}

	private boolean hasExtraRow() {
		return false;
	}

	/**
	 * Recomputes each active row's placeable flag against the current board; inactive rows keep
	 * their old flag.
	 */
	private void refreshRowStates() {
		for (int i = 0; i < rows.length; ++i) {
			ShapeLayout layout = rows[i];
			if (layout != null && layout.isActive()) {
				layout.setPlaceable(board.canPlace(layout.getPieces()));
			}
		}

		if (hasExtraRow() && bonusRow.isActive()) {
			boolean placeable = board.canPlace(bonusRow.getPieces());
			bonusRow.setPlaceable(placeable);
		}
	}

	/**
	 * Runs after a rotating row's pieces were dropped. If they differ from the row's saved pieces,
	 * the model clears the level, the rotate count is refreshed when the board has nothing
	 * remaining, and once no swaps are left rotation mode ends and the saved pieces are put back;
	 * the rotation is recorded in the stats whether or not swaps remain.
	 */
	private void onRowReleased(List items, int index) {
		if (rowRotating[index] && !GameBoard.samePositions(items, rowPaths[index])) {
			gameModel.clearLevel();
			board.hasRemaining();
			if (!board.hasRemaining()) {
				if (rotateButton != null) {
					rotateButton.setCount(board.getSwapCount());
				}
			}

			if (board.getSwapCount() == 0) {
				resetSelection();
				restoreRowPaths();
			}

			StatsTracker.getInstance().onRotationUsed();
		}
	}

	/**
	 * Puts each active row's saved pieces back where they differ from what it shows and re-places
	 * it; placeable states are recomputed only when at least one row changed.
	 */
	private void restoreRowPaths() {
		boolean changed = false;

		for (int i = 0; i < rows.length; ++i) {
			List path = rowPaths[i];
			ShapeLayout layout = rows[i];
			if (path != null && layout.isActive() && !GameBoard.samePositions(path, layout.getPieces())) {
				layout.setPieces(path);
				placeRow(layout, i);
				changed = true;
			}
		}

		if (changed) {
			refreshRowStates();
		}
	}

	/**
	 * Null-safe removal through a RemoveActorAction, which takes the actor off its parent when the
	 * action runs rather than at once.
	 */
	private void removeActor(Actor actor) {
		if (actor != null) {
			actor.addAction(new RemoveActorAction());
		}
	}

	private void resetRowRotations() {
		for (int i = 0; i < rowSprites.length; ++i) {
			rowSprites[i].setRotation(0.0F);
			rowRotating[i] = false;
		}
	}

	private void onMoveEnd() {
	}

	/**
	 * setLocked(false) turns touch input off and the fog is shown. levelLost keeps every touch
	 * ignored until onRestart, and the attempt counter grows by one per loss. Classic mode ends
	 * the game and opens the game-over dialog, Level mode calls onLevelEnd, and other modes stop
	 * here.
	 */
	private void loseLevel() {
		setLocked(false);
		setHintVisible(true);
		levelLost = true;
		BaseStage model = gameModel;
		model.setAttempts(model.getAttempts() + 1);
		switch (gameModel.getLevelMode()) {
			case Classic:
				gameModel.endGame();
				openGameOverPanel();
				return;
			case Level:
				onLevelEnd();
				return;
			default:
				return;
		}
	}

	/**
	 * Null-safe, since a booster button may not have been set.
	 */
	private void applyCount(BonusButtonView button, int count) {
		if (button != null) {
			button.setCount(count);
		}
	}

	@Override
	public void hide() {
	}

	public void setBottomLimit(float bottomLimit) {
		this.bottomLimit = bottomLimit;
	}

	@Override
	public BonusButtonView getBackButton() {
		return backBonusButton;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	public AbstractWidgetGroup getSettings() {
		return null;
	}

	@Override
	public void setLocked(boolean enabled) {
		inputEnabled = enabled;
	}

	public void setLevelData(Bounds levelData) {
		this.levelData = levelData;
	}

	/**
	 * Opens only once until refreshView clears the field, and only after setBoardStage. Like the
	 * other stacked dialogs, it hides whatever is open and becomes the top of overlayStack.
	 */
	@Override
	public void showNewBlockDialog(long blockNumber) {
		if (newBlockPanel == null && boardStage != null) {
			NewBlockDialog dialog = new NewBlockDialog(gameModel, levelData);
			newBlockPanel = dialog;
			dialog.setMultiplier(3);
			dialog.setBlockNumber(blockNumber);
			dialog.init();
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	@Override
	public void setBoardVisible(boolean boardVisible) {
		this.boardVisible = boardVisible;
	}

	/**
	 * Does nothing while a dialog is open. The pause dialog is given the board stage directly and
	 * is not pushed onto overlayStack; touch input is turned off and the fog shown while it is up.
	 */
	public void showPauseMenu() {
		if (isReady()) {
			return;
		}

		if (pausePanel == null) {
			setHintVisible(true);
			pausePanel = new PauseDialog("SettingsBackground", boardStage, gameModel, bottomLimit);
			setLocked(false);
			SoundManager.getInstance().playSecondFigure();
			Analytics.getInstance().trackEvent("Button pause");
		}
	}

	/**
	 * Handles only the first pointer, and only while input is on and the level is not lost.
	 * Branches are tried in order: the chain board with its swap and hammer sub-modes, the skip
	 * tap, marking a rotating row, then grabbing a tray row; the result is true once a branch uses
	 * the touch.
	 */
	@Override
	public boolean handleTouchDown(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer != 0) {
			return false;
		}

		if (inputEnabled && !levelLost) {
			if (gameModel.isAutoSave()) {
				// The idle hint is held off for the whole touch, and its clock restarts.
				suppressInput = true;
				lastTouchTime = System.currentTimeMillis();
				localTouch.set(x, y);
				Vector2 stagePoint = localToStageCoordinates(localTouch);
				if (toCell(stagePoint.x, stagePoint.y, touchCell, touchCellOrigin)) {
					// getCell takes the row first, so touchCell.y is passed before touchCell.x.
					final GameBoard.Cell cell = board.getCell(touchCell.y, touchCell.x);
					if (cell != null) {
						// A new touch discards any chain left from a previous one, including a
						// lone block left by a short tap.
						pathVertices.clear();
						pathBlocks.clear();
						if (progressView != null) {
							progressView.dismissPopup();
						}

						// Both chain values start at this cell's value, so the first drag may link
						// to an equal cell.
						currentBlockId = lastBlockId = cell.getValue();
						cell.setStyle(BlockStyle.WoodenBlockHighlighted);
						// Swap sub-mode: the first tap picks a cell and marks it, a second tap on
						// the same cell calls onLose, a tap on another cell of the same value is
						// ignored, and any other cell becomes the second of the pair.
						if (gameModel.isPaused()) {
							if (gameModel.getCurrentPiece() == null) {
								gameModel.selectPiece(cell);
								showStartPath(cell);
								return true;
							}

							if (cell == gameModel.getCurrentPiece()) {
								gameModel.onLose();
								return true;
							}

							if (cell.getValue() == gameModel.getCurrentPiece().getValue()) {
								return true;
							}

							gameModel.placePiece(cell);
							showEndPath(cell);
							// Input stays off until the swap animation's callback turns it back
							// on.
							setLocked(false);
							gameModel.setActive(true);
							final GameBoard.Cell first = gameModel.getCurrentPiece();
							final GameBoard.Cell second = gameModel.getNextPiece();
							// Swaps the two selected cells once the animation has finished.
							ActorEffects.animateCellSwap(this, first, second, new Runnable() {
								@Override
								public void run() {
									int firstCol = first.getSlotCol();
									int firstRow = first.getSlotRow();
									int secondCol = second.getSlotCol();
									int secondRow = second.getSlotRow();
									first.setSlotCol(secondCol);
									first.setSlotRow(secondRow);
									second.setSlotCol(firstCol);
									second.setSlotRow(firstRow);
									board.setCell(first, first.getSlotRow(), first.getSlotCol());
									board.setCell(second, second.getSlotRow(), second.getSlotCol());
									SoundManager.getInstance().playNextNote();
									gameModel.restartGame();
									gameModel.onLose();
									gameModel.setActive(false);
									setLocked(true);
									suppressInput = false;
								}
							});
							// Both slots are emptied at once so the grid loop in draw skips the
							// two cells while the animation moves them; the callback writes each
							// back at the other's former slot.
							board.setCell(null, first.getSlotRow(), first.getSlotCol());
							board.setCell(null, second.getSlotRow(), second.getSlotCol());
							return true;
						}

						// Hammer sub-mode: input goes off, onHit clears the tapped slot, explodes
						// the cell and saves during the hammer animation, and onFinish turns input
						// back on.
						if (gameModel.isOver()) {
							setLocked(false);
							gameModel.setReady(true);
							Runnable onHit = new Runnable() {
								@Override
								public void run() {
									board.setCell(null, cell.getSlotRow(), cell.getSlotCol());
									List removed = new ArrayList();
									removed.add(cell);
									ActorEffects.explodeBlocks(PuzzleBoard.this, removed);
									SoundManager.getInstance().playNextNote();
									gameModel.saveState();
								}
							};
							Runnable onFinish = new Runnable() {
								@Override
								public void run() {
									gameModel.runLater(null);
									gameModel.setReady(false);
									setLocked(true);
									suppressInput = false;
								}
							};
							ActorEffects.animateHammerLink(this, (Actor) getHammerButton(), cell, onHit, 0.2F, onFinish);
							return true;
						}

						// Otherwise a chain starts here: one block and two vertices at the cell
						// centre, the first fixed and the second the free end that drags move.
						ValuedPoint point = new ValuedPoint(touchCell, lastBlockId);
						pathBlocks.add(point);
						Vector2 center = new Vector2();
						center.set(touchCellOrigin.x + halfCell, touchCellOrigin.y + halfCell);
						pathVertices.add(new Vector2(center));
						Vector2 end = new Vector2();
						end.set(center.x, center.y);
						pathVertices.add(end);
						SoundManager.getInstance().playNextNote();
						return true;
					}
				}
			}

			// When the model is skippable, a tap on any grid cell resumes play and passes that
			// cell's row and column to onTapped; this is also reached when the chain branch found
			// an empty slot.
			if (gameModel.isSkippable()) {
				localTouch.set(x, y);
				Vector2 stagePoint = localToStageCoordinates(localTouch);
				if (toCell(stagePoint.x, stagePoint.y, touchCell, touchCellOrigin)) {
					gameModel.setSkipAnimation(false);
					gameModel.onResume();
					LevelInfo.getInstance().reset();
					onMoveEnd();
					gameModel.onTapped(touchCell.y, touchCell.x);
					return true;
				}
			}

			// In rotation mode a press on a spinning row is remembered; touch up rotates it if the
			// finger did not move.
			if (gameModel.canUndo() && isRotating()) {
				int row = findRowAt(x, y);
				if (row >= 0 && rowRotating[row]) {
					rotatingRow = row;
				}
			}

			// Grabbing an active tray row starts a drag: the start point is kept for the movement
			// test and the row receives the placements the board finds for its pieces.
			if (!dragging) {
				int row = findRowAt(x, y);
				if (row >= 0 && rows[row].isActive()) {
					pressedRow = row;
					dragStartX = x;
					dragStartY = y;
					dragDeltaX = 0.0F;
					dragDeltaY = 0.0F;
					dragging = true;
					ShapeLayout layout = rows[row];
					layout.setPlacements(board.fillPlacements(layout.getPieces(), layout.getSpareList()));
					return true;
				}

				if (hasExtraRow()) {
					localTouch.set(x, y);
					Vector2 stagePoint = localToStageCoordinates(localTouch);
					if (bonusRow.isActive()) {
						float stageX = stagePoint.x;
						throw null;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Stacked like the other dialogs, with a sound once it is shown.
	 */
	public void showShopDialog() {
		if (shopPanel == null && boardStage != null) {
			ShopDialog dialog = new ShopDialog(gameModel, levelData);
			shopPanel = dialog;
			dialog.init();
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
			SoundManager.getInstance().playFigure3();
		}
	}

	@Override
	public Stage getBoardStage() {
		return boardStage;
	}

	/**
	 * Frees the one-pixel texture and stops the idle timer. Clearing idleTimer also makes any task
	 * run that still comes through skip its suggestion, since run checks the field.
	 */
	public void disposeResources() {
		if (pixelTexture != null) {
			pixelTexture.dispose();
			pixelTexture = null;
		}

		if (idleTimer != null) {
			idleTimer.stop();
			idleTimer.clear();
			idleTimer = null;
		}
	}

	/**
	 * Tutorial screens are added to the stage without hiding dialogs or joining overlayStack, so
	 * they are drawn after whatever is already there.
	 */
	public void showTutorialTwo() {
		if (tutorialTwoPanel == null && boardStage != null) {
			TutorialTwoScreen screen = new TutorialTwoScreen(gameModel, levelData);
			tutorialTwoPanel = screen;
			screen.init();
			boardStage.addActor(screen);
		}
	}

	@Override
	public Vector2 getBoardCenter() {
		return boardCenter;
	}

	/**
	 * Only the first pointer counts. In chain mode the finger's cell can be linked when it touches
	 * the last block in any of the eight directions and the finger lies inside that cell's middle
	 * square, which keeps a finger passing near a corner from linking the neighbouring cell. Tray
	 * drags only measure movement.
	 */
	@Override
	public void handleTouchDragged(InputEvent event, float x, float y, int pointer) {
		if (pointer != 0) {
			return;
		}

		if (inputEnabled && !levelLost) {
			if (gameModel.isAutoSave()) {
				suppressInput = true;
				localTouch.set(x, y);
				Vector2 stagePoint = localToStageCoordinates(localTouch);
				if (toCell(stagePoint.x, stagePoint.y, touchCell, touchCellOrigin)) {
					int lastVertex = pathVertices.size() - 1;
					GameBoard.Cell cell = board.getCell(touchCell.y, touchCell.x);
					int lastBlock = pathBlocks.size() - 1;
					boolean canExtend = false;
					if (lastBlock >= 0 && lastBlock < pathBlocks.size()) {
						ValuedPoint point = (ValuedPoint) pathBlocks.get(lastBlock);
						// Example: a last block at column 3, row 4 accepts columns 2 to 4 and rows
						// 3 to 5, diagonals included; staying on the last block just moves the
						// free end.
						if (Math.abs(point.x - touchCell.x) <= 1 && Math.abs(point.y - touchCell.y) <= 1) {
							canExtend = true;
						}
					}

					if (canExtend) {
						canExtend = isInsideBlock(stagePoint.x, stagePoint.y);
					}

					// Moving back onto the previous cell removes the last link of the chain.
					if (cell != null && canExtend && pathBlocks.size() >= 2) {
						ValuedPoint previous = (ValuedPoint) pathBlocks.get(pathBlocks.size() - 2);
						if (touchCell.x == previous.x && touchCell.y == previous.y) {
							// Trace for chain A, B: vertices are A's centre, B's centre and the
							// free end; dropping the free end and moving B's centre to the finger
							// leaves A's centre plus a free end, the state right after touching A.
							int removedVertex = pathVertices.size() - 1;
							if (removedVertex > 0 && removedVertex < pathVertices.size()) {
								ValuedPoint last = (ValuedPoint) pathBlocks.get(pathBlocks.size() - 1);
								GameBoard.Cell lastCell = board.getCell(last.y, last.x);
								if (lastCell != null) {
									pathBlocks.remove(pathBlocks.size() - 1);
									pathVertices.remove(removedVertex);
									lastVertex = pathVertices.size() - 1;
									lastCell.setStyle(BlockStyle.WoodenBlock);
									((Vector2) pathVertices.get(lastVertex)).set(stagePoint.x, stagePoint.y);
									// The pair of chain values is rebuilt from the blocks that
									// remain.
									updateLastBlock(false, cell.getValue());
									if (progressView != null) {
										// The score popup needs at least two blocks; with one left
										// it is hidden.
										if (pathBlocks.size() > 1) {
											progressView.showScore(gameModel.sumScores(pathBlocks));
										} else {
											progressView.dismissPopup();
										}
									}

									SoundManager.getInstance().playPreviousNote();
									// Clearing cell skips the extension step below for this event.
									cell = null;
								}
							}
						}
					}

					// A cell joins only if its value equals the last link or the doubled value.
					// Example: with last 2 and current 4, cells of 2 or 4 can be linked and 8
					// cannot.
					if (cell != null && canExtend && (lastBlockId == cell.getValue() || currentBlockId == cell.getValue())) {
						if (pathVertices.size() >= 2 && lastVertex < pathVertices.size()) {
							boolean visited = false;
							for (int i = 0; i < pathBlocks.size(); ++i) {
								ValuedPoint point = (ValuedPoint) pathBlocks.get(i);
								if (touchCell.x == point.x && touchCell.y == point.y) {
									((Vector2) pathVertices.get(lastVertex)).set(stagePoint.x, stagePoint.y);
									visited = true;
									break;
								}
							}

							// A cell already in the chain only moves the free end; a new one is
							// capped at cellCount links. The new block pins the free end at its
							// centre and a fresh free end is added.
							if (!visited && pathBlocks.size() < cellCount) {
								if (canExtend) {
									cell.setStyle(BlockStyle.WoodenBlockHighlighted);
									ValuedPoint point = new ValuedPoint(touchCell, cell.getValue());
									pathBlocks.add(point);
									Vector2 vertex = (Vector2) pathVertices.get(lastVertex);
									vertex.set(touchCellOrigin.x + halfCell, touchCellOrigin.y + halfCell);
									Vector2 next = new Vector2(vertex);
									pathVertices.add(next);
									updateLastBlock(true, cell.getValue());
									if (progressView != null) {
										progressView.showScore(gameModel.sumScores(pathBlocks));
									}

									SoundManager.getInstance().playNextNote();
								} else if (pathVertices.size() >= 2 && lastVertex < pathVertices.size()) {
									((Vector2) pathVertices.get(lastVertex)).set(stagePoint.x, stagePoint.y);
								}
							}
						}
					} else if (pathVertices.size() >= 2 && lastVertex < pathVertices.size()) {
						((Vector2) pathVertices.get(lastVertex)).set(stagePoint.x, stagePoint.y);
					}
				}
			}

			if (dragging) {
				dragDeltaX = x - dragStartX;
				dragDeltaY = y - dragStartY;
				// Movement over 20 pixels on either axis, counted only in rotation mode, makes the
				// release a drop instead of a rotation tap.
				if (isRotating() && (Math.abs(dragDeltaX) > 20.0F || Math.abs(dragDeltaY) > 20.0F)) {
					dragMoved = true;
				}
			}
		}
	}

	public int getPixelHeight() {
		return pixelHeight;
	}

	public void updateCounters() {
		GameBoard game = gameModel.getGame();
		applyCount(rotateButton, game.getSwapCount());
		applyCount(backBonusButton, game.getThreshold());
		applyCount(hammerButton, game.getTurn());
	}

	@Override
	public void onScoreGained(int score) {
	}

	public ScoreBadge getScoreView() {
		return scoreView;
	}

	public BonusBadge getMoveView() {
		return moveView;
	}

	public float getPadding() {
		return boardPadding;
	}

	@Override
	public BonusButtonView getRotateButton() {
		return rotateButton;
	}

	/**
	 * Maps a stage point to column and row by dividing its offset from the grid's inset corner by
	 * blockSize, and writes the cell's lower-left corner into origin. Example with the actor at 0,
	 * 0, offset 14.4 and blockSize 115.2: x = 250 gives column 2 and origin x 244.8. Returns false
	 * outside boardBounds, which draw sets on its first frame.
	 */
	public boolean toCell(float x, float y, GridPoint2 cell, Vector2 origin) {
		float left = getX() + blockOffset;
		float bottom = getY() + blockOffset;
		if (boardBounds.contains(x, y)) {
			float size = blockSize;
			int col = cell.x = (int) ((x - left) / size);
			int row = cell.y = (int) ((y - bottom) / size);
			origin.x = left + col * size;
			origin.y = bottom + row * size;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onReset() {
	}

	public AbstractBadgeGroup getCoinView() {
		return null;
	}

	@Override
	public void setScore(int score) {
		if (progressView != null) {
			progressView.setLabelText(score);
		}
	}

	public AbstractCounterGroup getButtons() {
		return null;
	}

	@Override
	public ExtraView getExtraView() {
		return null;
	}

	public RecordBadge getRecordView() {
		return recordView;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	public void onTrayEmpty() {
	}

	@Override
	public void setStars(int stars) {
		if (recordView != null) {
			recordView.setRecord(stars);
		}

		if (gameModel.isCelebrationPending()) {
			gameModel.setCelebrationPending(false);
			// The flag is cleared first, so the detach action is dispatched only once between
			// restarts.
			if (BonusManager.getInstance().isEnabled()) {
				DetachViewAction action = new DetachViewAction();
				action.setView(this);
				gameModel.dispatchEvent(new DeferredAction(getActor(), action));
			}
		}
	}

	/**
	 * The value is shown on the score badge, after which all three booster counts are re-read from
	 * the game.
	 */
	@Override
	public void setLives(int lives) {
		if (scoreView != null) {
			scoreView.setScore(lives);
		}

		updateCounters();
	}

	/** Hands the booster button that the tray rows report their state to. */
	public void setListener(BonusButtonView listener) {
		for (ShapeLayout row : rows) {
			row.setListener(listener);
		}
	}

	/** The pig icon, which the pig coins fly to. */
	@Override
	public Image getIcon() {
		return dialogImage;
	}

	/**
	 * Clears the field after scheduling removal, so a second call does nothing.
	 */
	public void removeTipImage() {
		Actor actor = tipImage;
		if (actor != null) {
			actor.addAction(Actions.removeActor());
			tipImage = null;
		}
	}

	@Override
	public void setTimer(int value) {
		if (moveView != null) {
			moveView.setValue(value);
		}
	}

	/**
	 * Only forgets the coin reward dialog so showCoinsReward can open a new one; overlayStack is
	 * left as it is.
	 */
	@Override
	public void hideDialog() {
		coinsRewardPanel = null;
	}

	/**
	 * Pops in with an effect before joining the stage and the top of overlayStack.
	 */
	@Override
	public void showCoinsReward(int coins) {
		if (coinsRewardPanel == null && boardStage != null) {
			CoinsRewardDialog dialog = new CoinsRewardDialog(gameModel, levelData);
			coinsRewardPanel = dialog;
			dialog.setCoins(coins);
			dialog.init();
			ActorEffects.popIn(dialog);
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	@Override
	public void refreshView() {
		// Clearing the fields is what lets isReady report false again and lets each show
		// method create its dialog anew.
		gameOverPanel = null;
		classicPanel = null;
		pausePanel = null;
		helpPanel = null;
		winPanel = null;
		lostPanel = null;
		restartPanel = null;
		boostPanel = null;
		storePanel = null;
		lifePanel = null;
		tutorialPanel = null;
		undoPanel = null;
		pendingPanel = null;
		bonusPanel = null;
		piggyBankPanel = null;
		rewardPanel = null;
		luckyWheelPanel = null;
		starPanel = null;
		headerPanel = null;
		newBlockPanel = null;
		doubleItPanel = null;
		shopPanel = null;
		tutorialTwoPanel = null;
		tutorialOnePanel = null;
		connectTutorialPanel = null;
		blockUnlockedPanel = null;
		coinsRewardPanel = null;
		adBreakPanel = null;
	}

	@Override
	public float getPixelWidth() {
		return pixelWidth;
	}

	/**
	 * True only inside the middle square of the cell under the point. The square is selectionSize
	 * wide and centred in the block, so with blockSize 115.2 and selectionSize 80.64 the outer
	 * 17.28 pixels on each side are excluded. The square is stored in selectionBounds and reused
	 * on each call.
	 */
	public boolean isInsideBlock(float x, float y) {
		float left = getX() + blockOffset;
		float bottom = getY() + blockOffset;
		boolean contains;
		if (boardBounds.contains(x, y)) {
			float size = blockSize;
			selectionBounds.setPosition(left + (int) ((x - left) / size) * size + (size - selectionSize) * 0.5F,
					bottom + (int) ((y - bottom) / size) * size + (size - selectionSize) * 0.5F);
			contains = selectionBounds.contains(x, y);
		} else {
			contains = false;
		}

		return contains;
	}

	public boolean isBoardVisible() {
		return boardVisible;
	}

	@Override
	public void setDialogImageVisible(boolean visible) {
		Actor actor = getDialogImage();
		if (actor != null) {
			actor.setVisible(visible);
		}
	}

	/**
	 * The path renderer needs a batch, so it is built on the first draw. The path is drawn before
	 * the cells, so cell sprites cover it where they overlap; each block starts at its column and
	 * row times blockSize from the inset corner, and empty slots are skipped.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		int columnCount = gridWidth;
		int rowCount = gridHeight;
		float x = getX();
		float y = getY();
		float offset = blockOffset;
		float left = x + offset;
		float bottom = y + offset;
		if (pathRenderer == null) {
			initPathRenderer(batch);
		}

		drawPath(batch);
		if (isBoardVisible()) {
			for (int row = 0; row < rowCount; ++row) {
				for (int col = 0; col < columnCount; ++col) {
					float size = blockSize;
					float cellX = col * size + left;
					float cellY = row * size + bottom;
					GameBoard.Cell cell = board.getCell(row, col);
					if (cell != null) {
						Slot renderer = spriteCache.buildLayout(cell);
						renderer.setTime(board.getTimestamp());
						renderer.layout(cellX, cellY, blockSize);
						// a picked cell of the chain gets the glow
						renderer.setHighlighted(cell.getStyle() != BlockStyle.WoodenBlockHighlighted);
						renderer.draw(batch, cell.getValue(), cell.getLabel());
					}
				}
			}
		}

		// Board bounds and centre come from the actor's position on the first frame only; moving
		// the actor later leaves touch mapping at the old place.
		if (!boardDrawn) {
			float size = blockSize;
			float width = columnCount * size;
			float height = rowCount * size;
			boardBounds.set(left, bottom, width, height);
			boardCenter.set(left + width * 0.5F, bottom + height * 0.5F);
		}

		boardDrawn = true;
		// Spinning tip sprites turn half a degree clockwise per frame, so their speed follows the
		// frame rate.
		if (rotating) {
			for (int i = 0; i < rowSprites.length; ++i) {
				if (rowRotating[i]) {
					Sprite sprite = rowSprites[i];
					sprite.rotate(-0.5F);
					sprite.draw(batch);
				}
			}
		}

		// The fog is drawn last, over the path, cells and tips.
		if (fogVisible) {
			drawFogging(batch);
		}
	}

	/**
	 * The dialog is also what getToggle returns.
	 */
	@Override
	public void showPiggyBank() {
		if (piggyBankPanel == null && boardStage != null) {
			PiggyBankDialog dialog = new PiggyBankDialog(gameModel, levelData, BonusManager.getInstance());
			piggyBankPanel = dialog;
			dialog.init();
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	@Override
	public void showConnectTutorial() {
		if (connectTutorialPanel == null && boardStage != null) {
			ConnectTutorial screen = new ConnectTutorial(gameModel, levelData);
			connectTutorialPanel = screen;
			screen.init();
			boardStage.addActor(screen);
		}
	}

	public boolean isRotating() {
		return rotating;
	}

	@Override
	public BaseStage getContext() {
		return gameModel;
	}

	/**
	 * Both arguments are ignored; each call opens the shop dialog, which itself opens only once
	 * until refreshView.
	 */
	@Override
	public void setRewardType(ItemKind kind, boolean visible) {
		showShopDialog();
	}

	/**
	 * Only the first pointer, and only while input is on and the level is not lost. Chain handling
	 * comes first, then a rotation tap, then the drop of a dragged tray row; drag state is reset
	 * at the end.
	 */
	@Override
	public void handleTouchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer != 0) {
			return;
		}

		if (inputEnabled && !levelLost) {
			boolean autoSave = gameModel.isAutoSave();
			boolean allIdle = true;
			if (autoSave) {
				// A chain of two or more blocks is handed to the model as the player's choice,
				// then cleared.
				if (pathBlocks.size() >= 2) {
					gameModel.showBlockChoice(pathBlocks);
					pathVertices.clear();
					pathBlocks.clear();
					if (progressView != null) {
						progressView.dismissPopup();
					}
				} else if (pathVertices.size() >= 2) {
					pathVertices.remove(pathVertices.size() - 1);
					int index = pathBlocks.size() - 1;
					if (index >= 0 && index < pathBlocks.size()) {
						ValuedPoint point = (ValuedPoint) pathBlocks.get(index);
						GameBoard.Cell cell = board.getCell(point.y, point.x);
						if (cell != null) {
							cell.setStyle(BlockStyle.WoodenBlock);
						}
					}
				}

				// The idle clock restarts and suggestions may resume.
				lastTouchTime = System.currentTimeMillis();
				suppressInput = false;
			}

			int rowIndex = pressedRow;
			// A release on the same spinning row that was pressed, with no movement past the
			// threshold, rotates that row's pieces on the board and reloads them into the row
			// instead of dropping it.
			if (isRotating() && gameModel.canUndo() && !dragMoved && rowIndex == rotatingRow) {
				board.rotate(board.getGroupsOfKind(rowIndex));
				List rotatedGroups = board.getGroupsOfKind(rowIndex);
				if (rotatedGroups != null) {
					ShapeLayout layout = rows[rowIndex];
					layout.setPieces(rotatedGroups);
					placeRow(layout, rowIndex);
					refreshRowStates();
				}

				dragging = false;
				dragMoved = false;
				return;
			}

			if (!dragging) {
				dragMoved = false;
				return;
			}

			// A row that fits is handed to the model with its row index; one that does not fit but
			// reports isComplete goes to the model's refreshView with its pieces. Either way the
			// hint and tip go away and a rotating row leaves rotation mode.
			if (rowIndex >= 0 && rowIndex < rows.length && gameModel != null) {
				ShapeLayout layout = rows[rowIndex];
				List items = layout.copyPieces();
				if (layout.canPlace()) {
					layout.setPlaceable(false);
					removeHint();
					removeTipImage();
					gameModel.addItems(items, rowIndex);
					if (isRotating() && rotatingRow == rowIndex) {
						onRowReleased(items, rowIndex);
						rowRotating[rowIndex] = false;
					}
				} else if (layout.isComplete()) {
					removeHint();
					removeTipImage();
					gameModel.refreshView(layout, items);
					if (isRotating() && rotatingRow == rowIndex) {
						onRowReleased(items, rowIndex);
						rowRotating[rowIndex] = false;
					}
				}
			} else if (hasExtraRow() && bonusRow.isActive() && bonusRow.canPlace()) {
				gameModel.addItems(bonusRow.copyPieces(), 4);
				bonusRow.setPlaceable(false);
			}

			// onTrayEmpty runs once no tray row is active after the drop.
			for (int i = 0; i < rows.length; ++i) {
				if (rows[i].isActive()) {
					allIdle = false;
				}
			}

			if (allIdle) {
				onTrayEmpty();
			}

			dragging = false;
			dragMoved = false;
			dragDeltaX = 0.0F;
			dragDeltaY = 0.0F;
		}
	}

	@Override
	public Actor getActor() {
		return this;
	}

	/**
	 * Sets the count and lets the effect helper react to the change delta at the button's
	 * position.
	 */
	@Override
	public void updateBackCount(int count, int delta) {
		if (backBonusButton != null) {
			backBonusButton.setCount(count);
			ActorEffects.maybeRefresh(this, gameModel, backBonusButton.getPosition(), "bonus_button_back21", delta);
		}
	}

	@Override
	public int getCellSize() {
		return cellSize;
	}

	@Override
	public Toggleable getToggle() {
		return piggyBankPanel;
	}

	@Override
	public void showTutorialOne() {
		if (tutorialOnePanel == null && boardStage != null) {
			TutorialOneScreen screen = new TutorialOneScreen(gameModel, levelData);
			tutorialOnePanel = screen;
			screen.init();
			boardStage.addActor(screen);
		}
	}

	@Override
	public BonusButtonView getHammerButton() {
		return hammerButton;
	}

	/**
	 * Clears the loss flag so touches count again, leaves rotation mode when rotation is
	 * available, removes the tip and re-activates the back and hammer boosters.
	 */
	@Override
	public void onRestart() {
		levelLost = false;
		if (hasExtraRow()) {
			bonusRow.setPlaceable(false);
		}

		if (gameModel.canUndo()) {
			gameModel.setDragging(false);
			setRotating(false);
			rotatingRow = -1;
			resetRowRotations();
			refreshSettings();
		}

		removeTipImage();
		setBackEnabled(true);
		setHammerEnabled(true);
	}

	/**
	 * Pops the top dialog and shows the one beneath it; an empty stack is left alone. Only
	 * overlayStack is changed here.
	 */
	@Override
	public void dismissScreen() {
		if (overlayStack.size() > 0) {
			overlayStack.remove(overlayStack.size() - 1);
		}

		if (overlayStack.size() > 0) {
			((Actor) overlayStack.get(overlayStack.size() - 1)).setVisible(true);
		}
	}

	public void setBackButton(BonusButtonView button) {
		backBonusButton = button;
	}

	@Override
	public void showAdBreak() {
		if (adBreakPanel == null && boardStage != null) {
			AdBreakDialog dialog = new AdBreakDialog(gameModel, levelData, BonusManager.getInstance());
			adBreakPanel = dialog;
			dialog.init();
			ActorEffects.popIn(dialog);
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	@Override
	public void showBlockUnlocked(long blockId) {
		if (blockUnlockedPanel == null && boardStage != null) {
			BlockUnlockedDialog dialog = new BlockUnlockedDialog(gameModel, levelData);
			blockUnlockedPanel = dialog;
			dialog.setBlockId(blockId);
			dialog.init();
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	public void setBackEnabled(boolean enabled) {
		if (backBonusButton != null) {
			backBonusButton.setActive(enabled);
		}
	}

	/**
	 * Classic mode loses as soon as the board has no match; Level mode also weighs the tray rows
	 * and move limit in checkLevelState.
	 */
	@Override
	public void checkGameOver(boolean visible) {
		BaseStage.LevelMode mode = gameModel.getLevelMode();
		switch (mode) {
			case Classic:
				handleClassicLoss(visible);
				break;
			case Level:
				checkLevelState();
				break;
			default:
				break;
		}
	}

	/**
	 * The score badge serves as the coin target.
	 */
	@Override
	public CoinTarget getCoinTarget() {
		return scoreView;
	}

	/**
	 * Toggles the fog drawn at the end of draw; hint images are removed separately by removeHint.
	 */
	@Override
	public void setHintVisible(boolean visible) {
		fogVisible = visible;
	}

	public void setBoardTop(float boardTop) {
		this.boardTop = boardTop;
	}

	/** One step of the score's count-up. */
	@Override
	public void setLevel(int level) {
		setScore(level);
	}

	/** The link board shows no level counter. */
	@Override
	public void setCoins(int coins) {
	}

	/** Shows or hides the pig icon with the rest of the HUD. */
	@Override
	public void setEnabled(boolean enabled) {
		setDialogImageVisible(enabled);
	}

	/**
	 * The dialog gets the cell itself and its current value.
	 */
	@Override
	public void showDoubleIt(GameBoard.Cell cell) {
		if (doubleItPanel == null && boardStage != null) {
			DoubleItDialog dialog = new DoubleItDialog(gameModel, levelData);
			doubleItPanel = dialog;
			dialog.setCounter(cell);
			dialog.setValue(cell.getValue());
			dialog.init();
			boardStage.addActor(dialog);
			hideOverlays();
			overlayStack.add(dialog);
		}
	}

	public void setScoreView(ScoreBadge view) {
		scoreView = view;
	}

	public void setMoveView(BonusBadge view) {
		moveView = view;
	}

	@Override
	public ShapeLayout getBonusRow() {
		return bonusRow;
	}

	@Override
	public Image getDialogImage() {
		return dialogImage;
	}

	public void setBoardStage(Stage stage) {
		boardStage = stage;
	}

	@Override
	public void showLuckyWheel() {
		if (luckyWheelPanel == null && boardStage != null) {
			LuckyWheelDialog dialog = new LuckyWheelDialog(gameModel, levelData);
			luckyWheelPanel = dialog;
			dialog.init();
			boolean queued = false;
			// Queue behind the visible top overlay instead of hiding it.
			if (overlayStack.size() > 0 && ((Actor) overlayStack.get(overlayStack.size() - 1)).isVisible()) {
				dialog.setVisible(false);
				// Inserting below the top means dismissScreen reveals this dialog next. Example: a
				// stack A, B with B shown becomes A, wheel, B; popping B shows the wheel.
				overlayStack.add(overlayStack.size() - 1, dialog);
				queued = true;
			}

			boardStage.addActor(dialog);
			if (!queued) {
				hideOverlays();
				overlayStack.add(dialog);
			}
		}
	}

	@Override
	public BaseActor getResources() {
		return null;
	}

	@Override
	public void updateRotateCount(int count, int delta) {
		if (rotateButton != null) {
			rotateButton.setCount(count);
			ActorEffects.maybeRefresh(this, gameModel, rotateButton.getPosition(), "bonus_button_rotate21", delta);
		}
	}

	public void setHammerButton(BonusButtonView button) {
		hammerButton = button;
	}

	/**
	 * Schedules both swap lines for removal and forgets them, so the next swap starts with no
	 * lines.
	 */
	@Override
	public void hideDashedLines() {
		removeActor(topDashedLine);
		topDashedLine = null;
		removeActor(bottomDashedLine);
		bottomDashedLine = null;
	}

	public void setHammerEnabled(boolean enabled) {
		if (hammerButton != null) {
			hammerButton.setActive(enabled);
		}
	}

	@Override
	public void showLevelUp(int first, int second, int third, int fourth) {
		ActorEffects.showLevelUpIfNeeded(this, first, second, third, fourth);
	}

	@Override
	public void showPendingDialog() {
		if (pendingPanel == null && boardStage != null) {
			BonusChestPanel dialog = new BonusChestPanel(gameModel, levelData);
			pendingPanel = dialog;
			dialog.init();
			boolean queued = false;
			// Queue behind the visible top overlay instead of hiding it.
			if (overlayStack.size() > 0 && ((Actor) overlayStack.get(overlayStack.size() - 1)).isVisible()) {
				dialog.setVisible(false);
				// Queued the same way as the lucky wheel, so it appears when the current top is
				// dismissed.
				overlayStack.add(overlayStack.size() - 1, dialog);
				queued = true;
			}

			boardStage.addActor(dialog);
			if (!queued) {
				hideOverlays();
				overlayStack.add(dialog);
			}
		}
	}

	public void setDialogImage(Image image) {
		dialogImage = image;
	}

	@Override
	public boolean dismissAllPanels() {
		// Every panel is dismissed, not just the first one found. The fields keep their references
		// until refreshView.
		boolean dismissed = dismissPanel(gameOverPanel);
		if (dismissPanel(classicPanel)) {
			dismissed = true;
		}

		if (dismissPanel(pausePanel)) {
			dismissed = true;
		}

		if (dismissPanel(helpPanel)) {
			dismissed = true;
		}

		if (dismissPanel(winPanel)) {
			dismissed = true;
		}

		if (dismissPanel(lostPanel)) {
			dismissed = true;
		}

		if (dismissPanel(restartPanel)) {
			dismissed = true;
		}

		if (dismissPanel(boostPanel)) {
			dismissed = true;
		}

		if (dismissPanel(storePanel)) {
			dismissed = true;
		}

		if (dismissPanel(lifePanel)) {
			dismissed = true;
		}

		if (dismissPanel(tutorialPanel)) {
			dismissed = true;
		}

		if (dismissPanel(undoPanel)) {
			dismissed = true;
		}

		if (dismissPanel(pendingPanel)) {
			dismissed = true;
		}

		if (dismissPanel(bonusPanel)) {
			dismissed = true;
		}

		if (dismissPanel(piggyBankPanel)) {
			dismissed = true;
		}

		if (dismissPanel(null)) {
			dismissed = true;
		}

		if (dismissPanel(null)) {
			dismissed = true;
		}

		if (dismissPanel(rewardPanel)) {
			dismissed = true;
		}

		if (dismissPanel(luckyWheelPanel)) {
			dismissed = true;
		}

		if (dismissPanel(starPanel)) {
			dismissed = true;
		}

		if (dismissPanel(headerPanel)) {
			dismissed = true;
		}

		if (dismissPanel(newBlockPanel)) {
			dismissed = true;
		}

		if (dismissPanel(doubleItPanel)) {
			dismissed = true;
		}

		if (dismissPanel(shopPanel)) {
			dismissed = true;
		}

		if (dismissPanel(tutorialTwoPanel)) {
			dismissed = true;
		}

		if (dismissPanel(tutorialOnePanel)) {
			dismissed = true;
		}

		if (dismissPanel(connectTutorialPanel)) {
			dismissed = true;
		}

		if (dismissPanel(blockUnlockedPanel)) {
			dismissed = true;
		}

		if (dismissPanel(coinsRewardPanel)) {
			dismissed = true;
		}

		if (dismissPanel(adBreakPanel)) {
			dismissed = true;
		}

		return dismissed;
	}

	public void applyStyle(Theme theme) {
	}

	/**
	 * Gives the lower-left corner of the cell, the same corner toCell writes into its origin.
	 */
	@Override
	public void getCellPosition(int col, int row, Vector2 position) {
		float left = getX() + blockOffset;
		float bottom = getY() + blockOffset;
		float size = blockSize;
		position.x = left + col * size;
		position.y = bottom + row * size;
	}

	public void setRecordView(RecordBadge view) {
		recordView = view;
	}

	@Override
	public float getHalfCell() {
		return halfCell;
	}

	/**
	 * Only flips the flag; resetSelection and onRestart also clear the rows' spin.
	 */
	public void setRotating(boolean rotating) {
		this.rotating = rotating;
	}

	@Override
	public boolean isInputEnabled() {
		return inputEnabled;
	}

	/**
	 * Same pattern as removeTipImage, for the hint image.
	 */
	@Override
	public void removeHint() {
		Actor hint = hintImage;
		if (hint != null) {
			hint.addAction(Actions.removeActor());
			hintImage = null;
		}
	}

	@Override
	public void updateHammerCount(int count, int delta) {
		if (hammerButton != null) {
			hammerButton.setCount(count);
			ActorEffects.maybeRefresh(this, gameModel, hammerButton.getPosition(), "bonus_button_hammer21", delta);
		}
	}

	/**
	 * This view shows the running chain score during drags, and its label follows setScore.
	 */
	public void setProgressView(ScorePanel view) {
		progressView = view;
	}
}
