package app.stage;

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

import app.audio.CommonStorage;
import app.board2.Board;
import app.core.GameStorage;
import app.core.SoundManager;
import app.core.StateChecker;
import app.grid.ItemKind;

import app.scene.SceneHost;

import layout.LayoutPattern;

import app.model.BlockStyle;
import app.model.Counter;
import app.model.GameBoard;
import app.model.RewardType;

import app.ui.dialog.ScreenHost;
import app.ui.dialog.Toggleable;
import app.ui2.BlockDialogView;
import app.ui2.Dismissable;
import app.ui2.RewardIcon;
import app.ui2.ShapeLayout;
import app.board2.GameStage;

/**
 * Abstract game controller that is also the scene2d input listener of the board view, forwarding
 * its touches there. Subclasses supply scoring, dialogs and move rules.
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
    private boolean celebrationPending = false;
    private int level;
    private int reward;
    private long startTime;
    private boolean active = false;
    private Batch batch;
    private int attempts;
    private int messageNo;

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
    public Board getBoard() { return board; }
    public void setSkipAnimation(boolean b) { }
    public int getReward() { return reward; }
    public void setCelebrationPending(boolean b) { this.celebrationPending = b; }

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
    public BlockStyle getDefaultBlockType() { return BlockStyle.WoodenBlock; }
    public void setSelected(int selected) { this.selected = selected; }
    public void setSceneView(BlockDialogView v) { this.sceneView = v; }
    public BlockDialogView getSceneView() { return sceneView; }
    public void setEventHandler(StateChecker v) { this.eventHandler = v; }
    public void setPhase(int phase) { this.phase = phase; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isTutorial() { return false; }
    public boolean isCelebrationPending() { return celebrationPending; }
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
    public void dispatchEvent(DeferredAction action) {
        StateChecker handler = eventHandler;
        if (handler != null) {
            handler.setListener(action);
        }
    }

    /**
     * Returns true, meaning the back press was handled, only when both the handler and the view
     * are set. In that case it exits the whole application.
     */
    public boolean tryStart() {
        if (eventHandler != null && sceneView != null) {
            quitGame();
            return true;
        }
        return false;
    }

    public void onHide() {}

    public void onRestarted() {}

    public void onReset() {}

    /**
     * Every save runs before the log call and Gdx.app.exit(), which leaves the game.
     */
    public void quitGame() {
        GameStorage.getInstance().saveGameState();
        GameStorage.warmUp();
        GameStorage.getInstance().saveSecondaryModel();
        GameStorage.getInstance().flushAll();
        Analytics.getInstance().logEvent("StartStage shown");
        Gdx.app.exit();
    }

    /**
     * Does nothing unless cells, game and the view are all set. The first placement starts the
     * game, and every element must be a GameBoard.Cell. An empty list still starts the game and
     * plays the sound.
     */
    public void addItems(List cells, int shapeIndex) {
        if (cells != null && game != null && sceneView != null) {
            if (!isGameStarted()) {
                startGame();
            }
            addActionCount(cells.size());
            for (int idx = 0; idx < cells.size(); idx++) {
                GameBoard.Cell cell = (GameBoard.Cell) cells.get(idx);
                game.setCell(cell, cell.getRow(), cell.getCol());
            }
            SoundManager.getInstance().playPlaceSound();
        }
    }

    public void clearSelection() {}

    /**
     * A completed row leaves no preview behind.
     */
    public void refreshView(ShapeLayout layout, List cells) {
        if (layout != null && cells != null) {
            sceneView.hideDashedLines();
        }
    }

    /**
     * Order matters here. Cells are reset before the flags are cleared, and the score is shown
     * from the reset model before the onReset and onRestarted hooks run. Requires game and the view
     * to be set. The score and the game's dirty and started flags start afresh; the boosters stay.
     */
    public void restartLevel(boolean animate) {
        setPhase(0);
        resetCells();
        setPhase(0);
        clearSelection();
        this.game.setStarted(false);
        this.game.setPaused(false);
        this.game.reset();
        this.game.setHintCount(0);
        resetCounters();
        setCelebrationPending(true);
        setSelected(0);
        sceneView.setScore(this.game.getHintCount());
        sceneView.onRestart();
        // Clearing the restarting flag does not release the input lock taken by
        // setRestarting(true).
        setRestarting(false);
        onReset();
        onRestarted();
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        BlockDialogView view = this.sceneView;
        if (view != null) {
            return view.handleTouchDown(event, x, y, pointer, button);
        }
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        BlockDialogView view = this.sceneView;
        if (view != null) {
            view.handleTouchDragged(event, x, y, pointer);
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        BlockDialogView view = this.sceneView;
        if (view != null) {
            view.handleTouchUp(event, x, y, pointer, button);
        }
    }

    /**
     * Lifts the chain's cells off the board and merges them into its last cell. Chains of fewer
     * than two cells give no reward. The reward runs deferred on the board actor and is dropped
     * when there is no handler.
     */
    public void showBlockChoice(List chain) {
        if (sceneView == null) {
            return;
        }
        List group = new ArrayList(GameBoard.getInstance().removeBlocks(new ArrayList(chain)));
        if (group.size() < 2) {
            return;
        }
        if (!isGameStarted()) {
            startGame();
        }
        RewardAction action = new RewardAction();
        action.setBoard(this);
        action.setList(group);
        action.setView(sceneView);
        dispatchEvent(new DeferredAction(sceneView.getActor(), action));
    }

    /** Marks the game as one to continue; a pause saves its board. */
    public void pauseGame() {
        game.setPaused(true);
    }

    public void startGame() {
        game.setStarted(true);
        game.setPaused(false);
    }

    /** The game is lost: its board is not kept for continuing. */
    public void endGame() {
        game.setDirty(true);
    }

    public List resetCells() {
        return game.removeAll();
    }

    public GameStage getStageKind() { return stageKind; }

    /** A tap on a cell while a scripted layout is skipped. */
    public void onTapped(int row, int col) {}

    /**
     * Worked example: a smallest group size of 7 or below keeps the exponent at 1..6, giving
     * 2..64. Size 11 adds (11-7)/2 = 2, giving 8..256. Integer division makes the shift grow by one
     * every two steps above 7, and sizes below 7 are clamped to 0.
     */
    public int randomStageSize() {
        GameBoard current = GameBoard.getInstance();
        // Power of two; the exponent range shifts up as the smallest tier grows
        return (int) Math.pow(2.0, random.nextInt(6) + 1 + Math.max(0, (current.getMinGroupSize() - 7) / 2));
    }

    public void refreshBoard() {
        refreshBoard(true);
    }

    /**
     * Requires a view, since its actor is read before the action is queued.
     */
    public void refreshBoard(boolean animated) {
        NotifyBoardAction action = new NotifyBoardAction();
        action.setBoard(this);
        action.setFlag(animated);
        dispatchEvent(new DeferredAction(sceneView.getActor(), action));
    }

    /** Unlocks the controls once the play screen is built. */
    public void onFinish() {
        if (sceneView != null) {
            sceneView.updateCounters();
        }
    }

    /** Sets up the refill buffer before the first move. */
    public void prepareTurn() {
        allocateCells();
    }

    /** Forgets the last round's counts and readies the refill buffer. */
    public void clearState() {
        resetCounters();
        allocateCells();
    }

    public void setMessageNo(int messageNo) {
        this.messageNo = messageNo;
    }

    /** Called after each merge, once updateUi has shown its counts. */
    public void showHint() {
        resetCounters();
    }

    /**
     * Deals a new board when the play screen has none to continue; pause leaves out the
     * animation.
     */
    public void showStageDialog(boolean pause) {
        refreshBoard(!pause);
    }

    /** The value of the highest block reached in this game. */
    public void onTimer(long time) {
        setStartTime(time);
    }

    public void onResume() {}

    /** Chains are drawn while no scripted layout runs. */
    public boolean isAutoSave() {
        return !isRestarting();
    }

    public boolean isSkippable() {
        return isRestarting();
    }

    public int getAttempts() { return attempts; }
    public void setAttempts(int attempts) { this.attempts = attempts; }

    /** Plays again on a new board. */
    public void showResult() {
        refreshBoard(true);
    }

    public void onTutorialOneClosed() {
        if (sceneView != null) {
            sceneView.showTutorialTwo();
        }
    }

    public void onTutorialTwoClosed() {
        if (sceneView != null) {
            sceneView.showConnectTutorial();
        }
    }

    @Override
    public ScreenHost getScreenHost() {
        return sceneView;
    }

    @Override
    public void addReward(RewardIcon reward) {
        handleEvent(reward);
    }

    @Override
    public void closePiggyBank() {
        Toggleable piggyBank = sceneView != null ? sceneView.getToggle() : null;
        if (piggyBank instanceof Dismissable) {
            ((Dismissable) piggyBank).dismiss();
        }
    }

    /** The piggy bank dialog reads the stored coins itself. */
    @Override
    public void openPiggyBank(int coins) {
        if (sceneView != null) {
            sceneView.showPiggyBank();
        }
    }

    @Override
    public int calculateCoins(int coins) {
        return randomReward(coins);
    }

    @Override
    public void addCoins(int coins) {
        CommonStorage storage = CommonStorage.getInstance();
        storage.setCoinBalance(storage.getCoinBalance() + coins);
        if (sceneView != null) {
            sceneView.setLives(storage.getCoinBalance());
        }
    }

    /** Empties the bought piggy bank; its coins are credited through addCoins. */
    @Override
    public void refreshBalance() {
        beginShakeOut(CommonStorage.getInstance().getPigCoinBalance());
    }

    /** Takes the coins out of the piggy bank; they are credited through addCoins. */
    @Override
    public void beginShakeOut(int coins) {
        CommonStorage storage = CommonStorage.getInstance();
        storage.setPigCoinBalance(storage.getPigCoinBalance() - coins);
        if (sceneView != null) {
            sceneView.setTimer(storage.getPigCoinBalance());
        }
    }

    public abstract ItemKind getBlockGrid();

    public abstract int getRewardFor(int value);

    public abstract GameBoard.Cell getCurrentPiece();

    public abstract GameBoard.Cell getNextPiece();

    public abstract boolean hasMoves();

    public abstract void saveState();

    public abstract boolean isAnimating();

    public abstract void advanceTurn();

    public abstract void allocateCells();

    public abstract void markDirty();

    public abstract void selectPiece(GameBoard.Cell piece);

    public abstract void placePiece(GameBoard.Cell piece);

    public abstract void setDragging(boolean dragging);

    public abstract boolean isOver();

    public abstract boolean isWon();

    public abstract void highlightPiece(GameBoard.Cell piece);

    public abstract boolean isBusy();

    public abstract void setDelay(long delay);

    public abstract void showPoints(int points);

    public abstract void setGrid(ItemKind kind);

    public abstract boolean canUndo();

    public abstract void setShaking(boolean shaking);

    public abstract void handleEvent(RewardIcon reward);

    public abstract boolean canSpawn(long value);

    public abstract void resetTimer();

    public abstract void finishTurn();

    public abstract void spendCoins(int amount);

    public abstract void undo();

    public abstract void setTimer(long time);

    public abstract int randomReward(int limit);

    public abstract boolean isPaused();

    public abstract void addCoins();

    public abstract void runLater(Runnable action);

    public abstract void showEffect(RewardType type);

    public abstract void restartGame();

    public abstract void hideMenu();

    public abstract void setLives(int lives);

    public abstract void spawnBonus();

    public abstract void spawnNext();

    public abstract void setCanTouch(boolean allowed);

    public abstract void setSoundEnabled(boolean enabled);

    public abstract void updateUi();

    public abstract int countMatches(ItemKind kind, int costGold, int amount);

    public abstract void onLose();

    public abstract void setStartDelay(long value);

    public abstract void resetCounters();

    public abstract void onPlayerWin();

    public abstract void setTouchEnabled(boolean delayed);

    public abstract Counter getTileById(long targetValue);

    public abstract long sumScores(ArrayList list);

    public abstract void clearLevel();

    public abstract long sumValues(List list);

    public abstract int getLimit(int current);

    public abstract RewardIcon[] findNeighbors(ItemKind rewardType);

    public enum LevelMode {
        Level,
        Classic
    }
}
