package game.board;

import com.badlogic.gdx.math.MathUtils;

import app.audio.CommonStorage;
import app.field.GameListener;
import app.game.GameContext;
import app.model.Counter;
import app.model.RewardType;
import app.newblock.BaseOverlay;
import app.physics.SpawnableObject;
import app.scene.SceneHost;
import app.stats.PlayerStats;
import app.stats.SpawnPoint;
import app.ui.dialog.ScreenHost;
import app.ui2.RewardIcon;
import backdrop.BackgroundStage;
import backdrop.BottomHud;
import backdrop.HudListener;

/**
 * The cube game's session as the field, the HUD and the dialogs reach it: the field's events, the
 * booster modes, the best block and the coins. GameplayController gives the rules.
 */
public abstract class BaseGameLogic implements SceneHost {

    /** Block3D plays FieldScreen; DropBlock3D plays FieldScreen2. */
    public enum BoardMode {
        Block3D,
        DropBlock3D
    }

    public enum BoosterType {
        BOMB,
        GEM,
        MAGNET,
        LUCKY_WHEEL
    }

    public static BoardMode mode = BoardMode.Block3D;
    protected final GameContext gameContext;
    private HudListener hudListener;
    private BaseOverlay overlay;
    private BackgroundStage backgroundStage;
    private PlayerStats savedState;
    private boolean bombMode;
    private boolean heartMode;
    private boolean magnetMode;
    /** The last block that made a jackpot. */
    private long jackpotBlock;
    /** A new best block whose new-block dialog has not paid out yet. */
    private long pendingBlock;

    protected BaseGameLogic(GameContext gameContext) {
        this.gameContext = gameContext;
    }

    public abstract boolean isBusy();

    public abstract boolean isJackpotLevel(long tileType);

    public abstract void onSpinResult(SpawnableObject fallenObject, int amount, boolean boardMode);

    public abstract void collectReward(long totalScore);

    public abstract void onBoardTick(long tick);

    public abstract void pauseBoard();

    public abstract void resumeBoard();

    public abstract void updateCoinDisplay();

    public abstract void updateProgressDisplay();

    public abstract void advanceProgress(int points);

    public abstract void vibrateShort();

    public abstract void vibrateLong();

    public abstract void onRowsCleared(int level);

    public abstract void cashOutCoins();

    public abstract void onCoinPickup(RewardIcon icon);

    public abstract ScreenHost getStage();

    public abstract void transferCoins(int amount);

    public abstract int rollReward(int base);

    public abstract void addBalance(int amount);

    public abstract void onRewardCollected(RewardType rewardType);

    public abstract Counter createReward(long totalScore);

    public abstract void addWin(int amount);

    public abstract void addWinSilently(int amount);

    public abstract void refreshLayout();

    public abstract SpawnPoint[] getLayout(int level);

    public abstract SpawnPoint[] getAltLayout(int level);

    public abstract int getMaxTileType();

    public abstract GameListener getPlayerBoard();

    public abstract void setPlayerBoard(GameListener playerBoard);

    public abstract BottomHud getBoardView();

    public abstract int getStarRank();

    public abstract int getTileTypeCount();

    /**
     * The start layouts of the board mode: FieldScreen stacks boxes on its floor (the alternate
     * set, up to three high), FieldScreen2 lays them under its ceiling.
     */
    public SpawnPoint[] getLevelSpawnPoints(int level) {
        return mode == BoardMode.DropBlock3D ? getLayout(level) : getAltLayout(level);
    }

    /** A throw, or the first contact that settles it. */
    public void onMove() {
        vibrateShort();
    }

    /** A merged box jumps towards its next match. */
    public void onBoxLaunched() {
        vibrateLong();
    }

    /** The highest block made, which is also the id of the new-block popup. */
    public long getHighestWin() {
        return PlayerStats.getInstance().getBestWin();
    }

    public void recordBestWin(long value) {
        PlayerStats.getInstance().setBestWin(value);
        pendingBlock = value;
    }

    public boolean isBlockPending(long value) {
        return pendingBlock == value;
    }

    public void clearPendingBlock(long value) {
        if (pendingBlock == value) {
            pendingBlock = 0;
        }
    }

    public int getBlockId() {
        return (int) getHighestWin();
    }

    public void celebrateJackpot(long value) {
        jackpotBlock = value;
    }

    public int getBlockType() {
        return (int) jackpotBlock;
    }

    /** While a booster waits in the slot, no other is taken or bought. */
    public boolean isBombLocked() {
        return bombMode || heartMode || magnetMode;
    }

    public boolean isGemLocked() {
        return isBombLocked();
    }

    public boolean isMagnetLocked() {
        return isBombLocked();
    }

    /** A new box gets no special kind while a lucky-wheel box is on the field. */
    public boolean isCategoryLocked() {
        GameListener board = getPlayerBoard();
        return board != null && board.hasLuckyWheel();
    }

    /** The field, which takes back a block that a dialog changed. */
    public GameListener getBoard() {
        return getPlayerBoard();
    }

    /** A new board: the field is laid out again and the score starts from 0. */
    public void restartLevel() {
        PlayerStats.getInstance().setStageCoins(0);
        advanceProgress(0);
        GameListener board = getPlayerBoard();
        if (board != null) {
            board.clearBoard();
        }
    }

    /** Removes every box of this value from the field. */
    public void destroyBlock(long value) {
        GameListener board = getPlayerBoard();
        if (board != null) {
            board.removeItemsByValue(value);
        }
    }

    /** Keeps the wallet after stars were paid into it. */
    public void saveStars() {
        CommonStorage.getInstance().save();
        updateCoinDisplay();
    }

    /** Both bounds are inclusive. */
    public int randomInt(int min, int max) {
        return MathUtils.random(min, max);
    }

    public float randomFloat(float min, float max) {
        return MathUtils.random(min, max);
    }

    public boolean isBombMode() {
        return bombMode;
    }

    public void setBombMode(boolean bombMode) {
        this.bombMode = bombMode;
    }

    public boolean isHeartMode() {
        return heartMode;
    }

    public void setHeartMode(boolean heartMode) {
        this.heartMode = heartMode;
    }

    public boolean isMagnetMode() {
        return magnetMode;
    }

    public void setMagnetMode(boolean magnetMode) {
        this.magnetMode = magnetMode;
    }

    public HudListener getHudListener() {
        return hudListener;
    }

    public void setHudListener(HudListener hudListener) {
        this.hudListener = hudListener;
    }

    public BaseOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(BaseOverlay overlay) {
        this.overlay = overlay;
    }

    public void setBackgroundStage(BackgroundStage backgroundStage) {
        this.backgroundStage = backgroundStage;
    }

    public void setSavedState(PlayerStats savedState) {
        this.savedState = savedState;
    }

    @Override
    public ScreenHost getScreenHost() {
        return getStage();
    }

    @Override
    public void addReward(RewardIcon reward) {
        onCoinPickup(reward);
    }

    @Override
    public int calculateCoins(int coins) {
        return rollReward(coins);
    }

    @Override
    public void addCoins(int coins) {
        addBalance(coins);
    }

    @Override
    public void refreshBalance() {
        updateCoinDisplay();
    }

    @Override
    public void beginShakeOut(int coins) {
        transferCoins(coins);
    }

    /** Closes the piggy bank dialog if it is open. */
    @Override
    public void closePiggyBank() {
        BottomHud hud = getBoardView();
        if (hud != null && hud.getToggle() != null) {
            hud.getToggle().dismiss();
        }
    }

    /** Opens the piggy bank dialog, which shows the stored pig coins. */
    @Override
    public void openPiggyBank(int coins) {
        BottomHud hud = getBoardView();
        if (hud != null) {
            hud.showPigDialog();
        }
    }
}
