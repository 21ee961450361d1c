package stage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import action.DeferredAction;
import action.NotifyBoardAction;
import action.RewardAction;

import analytics.Analytics;

import app.board2.Board;
import board.Piece;
import board.ShapeSlot;

import core.AdManager;
import app.core.GameStorage;
import app.core.SoundManager;
import app.core.StateChecker;

import app.scene.SceneHost;

import layout.LayoutPattern;

import media.MediaManager;

import model.BlockData;
import app.model.BlockStyle;
import app.model.GameBoard;
import model.GameEvent;

import app.ui2.BlockDialogView;
import app.board2.GameStage;

import shape.ShapeType;

/**
 * Abstract stage that is also the scene2d input listener, forwarding touches to the board.
 * Subclasses supply scoring, dialogs and move rules.
 */
public abstract class BaseStage extends InputListener implements SceneHost {
    protected BlockDialogView sceneView;
    protected GameBoard game;
    protected Board board;
    protected GameStage stageKind;
    protected StateChecker eventHandler;
    protected int actionCount, stepCount;
    private int phase;
    private Viewport viewport;
    private int selected;
    private boolean ready = false;
    private boolean finished = false;
    private int level;
    private int reward;
    private long startTime;
    private boolean active = false;
    private Batch batch;

    protected final LevelMode levelMode;

    private boolean restarting = false;
    private boolean inputLocked = false;
    private LayoutPattern info = null;

    protected BaseStage(LevelMode mode) {
        this.levelMode = mode;
    }

    public void onBegin() {}

    public long getStartTime() { return startTime; }
    public void addActionCount(int n) { actionCount += n; }
    public int getLevel() { return level; }
    public void setInputLocked(boolean v) { this.inputLocked = v; }
    public GameBoard getGame() { return game; }
    public void setBatch(Batch b) { this.batch = b; }
    @Override
    public Board getBoard() { return board; }
    public void setSkipAnimation(boolean b) { }
    public int getReward() { return reward; }
    public void setFinished(boolean b) { this.finished = b; }

    protected final Random random = new Random();
    /**
     * The result lies in [min, max) because nextFloat never returns 1.
     */
    public float randomFloat(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public void setStageKind(GameStage v) { this.stageKind = v; }
    public void setReady(boolean ready) { this.ready = ready; }
    public double randomDouble() { return random.nextDouble(); }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    /**
     * Both bounds are inclusive, so randomInt(1, 6) yields 1..6. If max equals min, min is
     * returned. If max is below min, or the span overflows int, nextInt throws
     * IllegalArgumentException.
     */
    public int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public void setLevel(int level) { this.level = level; }

    public void setGame(GameBoard game) {
        this.game = game;
    }

    public LayoutPattern getInfo() { return info; }
    public void setBoard(Board board) { this.board = board; }
    public LevelMode getLevelMode() { return levelMode; }
    public void setReward(int reward) { this.reward = reward; }
    public BlockStyle getBlockStyle() { return BlockStyle.WoodenBlock; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setSceneView(BlockDialogView v) { this.sceneView = v; }
    public void setEventHandler(StateChecker v) { this.eventHandler = v; }
    public void setPhase(int phase) { this.phase = phase; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isTutorial() { return false; }
    public boolean isFinished() { return finished; }
    public boolean isGameStarted() { return game.isStarted(); }
    public boolean isReady() { return ready; }

    /**
     * Setting true also locks input. Setting false leaves the lock as it is, so callers must
     * unlock through setInputLocked.
     */
    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
        if (restarting) {
            setInputLocked(true);
        }
    }

    public void setViewport(Viewport v) { this.viewport = v; }
    public boolean canPlay() { return true; }
    public boolean isActive() { return active; }
    public boolean isRestarting() { return restarting; }
    public void addStepCount(int n) { stepCount += n; }

    /**
     * Reads the handler once so the check and the call use the same reference. With no handler the
     * action is dropped.
     */
    public void runAction(DeferredAction action) {
        StateChecker handler = eventHandler;
        if (handler != null) {
            handler.execute(action);
        }
    }

    /**
     * Returns true, meaning the back press was handled, only when both the handler and the view
     * are set. In that case it exits the whole application.
     */
    public boolean handleBack() {
        if (eventHandler != null && sceneView != null) {
            exitGame();
            return true;
        }
        return false;
    }

    public void onHide() {}

    public void onRestarted() {}

    public void onReset() {}

    /**
     * Every save runs before the storage instance is disposed. The media release and the log call
     * come before Gdx.app.exit().
     */
    public void exitGame() {
        GameStorage.getInstance().saveGame();
        GameStorage.saveGlobal();
        GameStorage.getInstance().saveSettings();
        GameStorage.getInstance().saveStatistics();
        GameStorage.getInstance().dispose();
        MediaManager.getInstance().release();
        Analytics.getInstance().logEvent("StartStage shown");
        Gdx.app.exit();
    }

    /**
     * Does nothing unless cells, game and board are all set. The first placement starts the game,
     * and every element must be a GameBoard.Cell. The board is refreshed once, after all cells are
     * placed. An empty list still starts the game and plays the sound.
     */
    public void placeCells(List cells, int shapeIndex) {
        if (cells != null && game != null && board != null) {
            if (!isGameStarted()) {
                startGame();
            }
            addActionCount(cells.size());
            game.setLastShape(shapeIndex);
            for (int idx = 0; idx < cells.size(); idx++) {
                GameBoard.Cell cell = (GameBoard.Cell) cells.get(idx);
                game.placeCell(cell, cell.getX(), cell.getY());
            }
            board.updateCells(false);
            SoundManager.getInstance().playPlaceSound();
        }
    }

    public void clearSelection() {}

    /**
     * board is not checked here, so it must be set whenever piece and cells are non-null.
     */
    public void onShapePlaced(Piece piece, List cells) {
        if (piece != null && cells != null) {
            board.clearPreview();
            board.refreshShapes();
        }
    }

    /**
     * Order matters here. Cells are reset before the flags and history are cleared, and the board
     * is rebuilt from the updated scores before the onReset and onRestarted hooks run. Requires
     * game and board to be set. The game count grows on every call. The round bonus path runs only
     * while the round count is 0 and a positive reward is held. It bumps the round count, so later
     * restarts show an interstitial instead. The held reward is then replaced by the game's
     * pending reward.
     */
    public void restart(boolean full) {
        setPhase(0);
        resetCells();
        setPhase(0);
        clearSelection();
        this.game.setStarted(false);
        this.game.setPaused(false);
        this.game.setGameOver(false);
        this.game.setCombo(0);
        this.game.setMultiplier(1);
        this.game.getHistory().clear();
        GameBoard current = this.game;
        current.setGameCount(current.getGameCount() + 1);
        if (this.game.getRoundCount() == 0) {
            if (getReward() > 0) {
                GameBoard rounds = this.game;
                rounds.setRoundCount(rounds.getRoundCount() + 1);
                board.showRoundBonus();
            }
            setReward(this.game.getPendingReward());
        } else {
            AdManager.getInstance().showInterstitial("INTERSTITIAL_RESET");
        }
        setFinished(true);
        setSelected(0);
        board.setScore(this.game.getScore());
        board.setHighScore(this.game.getHighScore());
        board.reset();
        board.updateLayout();
        // Clearing the restarting flag does not release the input lock taken by
        // setRestarting(true).
        setRestarting(false);
        onReset();
        onRestarted();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        Board board = this.board;
        if (board != null) {
            return board.onTouchDown(event, x, y, pointer, button);
        }
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        Board board = this.board;
        if (board != null) {
            board.onTouchDragged(event, x, y, pointer);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        Board board = this.board;
        if (board != null) {
            board.onTouchUp(event, x, y, pointer, button);
        }
    }

    /**
     * Groups of fewer than two cells give no reward. The reward runs deferred on the board actor
     * and is dropped when there is no handler.
     */
    public void checkMatches(ArrayList cells) {
        if (board == null) {
            return;
        }
        List group = GameBoard.getInstance().findGroup(cells);
        if (group.size() < 2) {
            return;
        }
        RewardAction action = new RewardAction();
        action.setStage(this);
        action.setCells(group);
        action.setBoard(board);
        runAction(new DeferredAction(board.getActor(), action));
    }

    public void pauseGame() {
        game.setPaused(true);
    }

    public void startGame() {
        game.setStarted(true);
        game.setPaused(false);
        game.setGameOver(false);
    }

    public List resetCells() {
        return game.resetCells();
    }

    public GameStage getStageKind() { return stageKind; }

    public void onCellSelected(int x, int y) {}

    /**
     * Worked example: a highest tier of 7 or below keeps the exponent at 1..6, giving 2..64. Tier
     * 11 adds (11-7)/2 = 2, giving 8..256. Integer division makes the shift grow by one every two
     * tiers above 7, and tiers below 7 are clamped to 0.
     */
    public int randomTileValue() {
        GameBoard current = GameBoard.getInstance();
        // Power of two; the exponent range shifts up as the highest tier grows
        return (int) Math.pow(2.0, random.nextInt(6) + 1 + Math.max(0, (current.getHighestTier() - 7) / 2));
    }

    public void refreshBoard() {
        refreshBoard(true);
    }

    /**
     * Requires a board, since its actor is read before the action is queued.
     */
    public void refreshBoard(boolean animated) {
        NotifyBoardAction action = new NotifyBoardAction();
        action.setStage(this);
        action.setAnimated(animated);
        runAction(new DeferredAction(board.getActor(), action));
    }

    public abstract ShapeType getShapeType();

    public abstract int calculateScore(int lines);

    public abstract GameBoard.Cell getSelectedCell();

    public abstract GameBoard.Cell getTargetCell();

    public abstract void setHintVisible(boolean visible);

    public abstract boolean hasMoves();

    public abstract void showGameOver();

    public abstract void showHint();

    public abstract void saveState();

    public abstract void setSelectedCell(GameBoard.Cell cell);

    public abstract void setTargetCell(GameBoard.Cell cell);

    public abstract void setAutoPlay(boolean enabled);

    public abstract boolean isGameOver();

    public abstract boolean isLevelComplete();

    public abstract void highlightCell(GameBoard.Cell cell);

    public abstract boolean canUndo();

    public abstract void setBestScore(long score);

    public abstract void setShapeType(ShapeType type);

    public abstract boolean isBoardFull();

    public abstract void setHintsEnabled(boolean enabled);

    @Override
    public abstract void onSlotSelected(ShapeSlot slot);

    public abstract boolean canAfford(long cost);

    public abstract void undo();

    public abstract void shuffle();

    public abstract boolean isPaused();

    public abstract void addCoins(long amount);

    public abstract boolean hasSavedGame();

    public abstract void loadGame();

    public abstract void post(Runnable task);

    public abstract void handleEvent(GameEvent event);

    public abstract void onLevelComplete();

    public abstract void showTutorial();

    public abstract void useBooster(int booster);

    public abstract void onGameOver();

    public abstract void setSoundEnabled(boolean enabled);

    public abstract void updateScore();

    public abstract int countPlacements(ShapeType type, int x, int y);

    public abstract void spawnShapes();

    public abstract void setScore(long score);

    public abstract void onContinue();

    public abstract void onResume();

    public abstract void clearHighlights();

    public abstract void showContinueDialog();

    public abstract BlockData getBlockData(long id);

    public abstract void refreshShapes();

    public abstract long computeScore(ArrayList cells);

    public abstract long computeBonus(List cells);

    public abstract ShapeSlot[] getSlots(ShapeType type);

    public abstract void setBoardLocked(boolean locked);

    public abstract void updateProgress();

    public abstract int getTargetScore(int level);

    public enum LevelMode {
        Level,
        Classic
    }
}
