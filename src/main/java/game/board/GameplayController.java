/*
 * Connects the game board and the bottom HUD to the player state held in the PlayerStats and
 * CommonStorage singletons. Each spin result runs onSpinResult, which moves a 0–100 progress
 * counter, may record a new best win or a jackpot, and then adds the amount to the stage coins
 * through advanceProgress. The booster methods spend a stored bomb, gem, magnet or lucky wheel, or
 * buy one with coins, and update the HUD counters. getLayout and getAltLayout build a new
 * SpawnPoint array for levels 0–9. setPlayerBoard and setBoardView must be called before useBomb,
 * useGem, useMagnet, applyBooster or a big win, because those read the fields without a null
 * check.
 */
package game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Timer;

import app.audio.CommonStorage;
import app.field.GameListener;
import app.game.GameContext;
import app.model.Counter;
import app.model.RewardType;
import app.newblock.BaseOverlay;
import app.physics.SpawnableObject;
import app.ui.dialog.ScreenHost;
import app.ui2.RewardIcon;
import backdrop.BottomHud;
import backdrop.HudListener;
import app.game.GameConfig;
import app.stats.PlayerStats;
import app.settings.Settings;
import app.stats.SpawnPoint;

/**
 * Game logic controller - manages progress, rewards, boosters and board layouts.
 */
public class GameplayController extends BaseGameLogic {

    /**
     * Lower bound for the best-win and jackpot checks in onSpinResult. It is public and mutable,
     * so it can be changed at runtime, and the branch for wins under 128 can only run when it is
     * set below 128.
     */
    public static int bigWinThreshold = 128;
    public static boolean bonusEnabled = true;
    /**
     * Cached result of updateStarRank. It changes only when updateStarRank or refreshLayout runs,
     * not when progress changes.
     */
    private int starRank;
    /**
     * HUD set by setBoardView. getStage and getBoardView return it as it is, and several methods
     * call it directly, so it must be set before any spin or booster use.
     */
    private BottomHud boardView;
    /**
     * Board set by setPlayerBoard. isBusy and getPlayerBoard handle null, but the booster methods
     * call getDragged on it directly.
     */
    private GameListener playerBoard;

    public GameplayController(GameContext gameContext) {
        super(gameContext);
    }

    /** Returns true if the board is currently processing a spin. */
    @Override
    public boolean isBusy() {
        GameListener board = getPlayerBoard();
        // With no board attached, the controller reports that it is idle.
        return board != null && board.isSpinning();
    }

    /** Checks if the given tile type qualifies for a jackpot reward. */
    @Override
    public boolean isJackpotLevel(long tileType) {
        // Tiles below 512 never qualify, and 512 always does.
        if (tileType < 512L) return false;
        if (tileType == 512L) return true;
        // The tier is the floor of log2 of the tile. For example, 2048 gives tier 11, 1024 gives
        // tier 10, and 600 gives tier 9.
        int tier = (int) Math.floor(Math.log(tileType) / Math.log(2.0));
        // Odd tiers always qualify, so 2048 (tier 11) and 600 (tier 9) return true here.
        if (tier % 2 == 1) return true;
        // Even tiers qualify only when the player's stored tier plus 2 is at most tier − 1. For
        // 1024 (tier 10), that means a player tier of 7 or lower.
        return PlayerStats.getInstance().getTier() + 2 <= tier - 1;
    }

    /** Records a win of the given amount; when boardMode is set, also checks for a new best win or a jackpot. */
    @Override
    public void onSpinResult(SpawnableObject fallenObject, int amount, boolean boardMode) {
        PlayerStats stats = PlayerStats.getInstance();

        // Progress tracking
        int progress = stats.getProgress();
        // Progress rises by one per result and stops at 100. While it sits at 100 and waits for
        // the timer reset, further results do not add to it.
        if (progress < 100) {
            stats.setProgress(++progress);
            if (progress == 100) {
                // The overlay is shown as soon as the counter hits 100. The task below hides it
                // again.
                BaseOverlay overlay = getOverlay();
                if (overlay != null) overlay.setVisible(true);
                // After 0.5 s, the libGDX Timer task schedules the lucky dialog, resets progress
                // to 0, redraws the empty bar and hides the overlay. A result that arrives during
                // that half second sees 100 and skips the increment.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        BottomHud hud = getBoardView();
                        if (hud != null) hud.scheduleLuckyDialog();
                        PlayerStats.getInstance().setProgress(0);
                        updateProgressDisplay();
                        BaseOverlay overlay = getOverlay();
                        if (overlay != null) overlay.setVisible(false);
                    }
                }, 0.5f);
            }
        }

        // Big win / jackpot detection
        if (boardMode && amount >= bigWinThreshold) {
            long winAmount = amount;
            // A strictly higher win becomes the new best and shows the bonus popup. Example: the
            // best is 256 and a 512 arrives, so this branch stores 512.
            if (winAmount >= 128 && winAmount > getHighestWin()) {
                stats.setBestWin(winAmount);
                recordBestWin(winAmount);
                // boardView is used without a null check here, so a big win before setBoardView
                // throws.
                boardView.scheduleBonusPopup(amount);
            } else if (winAmount >= 512 && winAmount == getHighestWin()) {
                celebrateJackpot(winAmount);
                boardView.scheduleRewardPopup(fallenObject, amount);
            } else if (winAmount < 128 && winAmount > getHighestWin()) {
                stats.setBestWin(winAmount);
                recordBestWin(winAmount);
            }
        }

        // This refresh happens after the increment, so at 100 the bar shows full until the timer
        // task empties it.
        updateProgressDisplay();
        // Every result adds its amount to the stage coins, including silent ones and those below
        // the threshold.
        advanceProgress(amount);
    }

    /** Collects a reward based on the total score, setting the reward count and grid. */
    @Override
    public void collectReward(long totalScore) {
        // The Counter's count is floor(log2(totalScore)) and its total is the grid size. See
        // createReward for worked values.
        Counter reward = createReward(totalScore);
        if (reward == null) return;

        PlayerStats.getInstance().setRewardCount(reward.getCount());

        GameListener board = getPlayerBoard();
        // The reward count is saved even when no board is attached. Only the grid update depends
        // on the board.
        if (board != null) board.setGridCount(reward.getTotal());
    }

    /** Forwards the value to the HUD's tutorial dialog. */
    @Override
    public void onBoardTick(long tick) {
        BottomHud hud = getBoardView();
        // The HUD's tutorial dialog receives the tick value unchanged.
        if (hud != null) hud.showTutorialDialog(tick);
    }

    /** Schedules the HUD's tutorial dialog. */
    @Override
    public void pauseBoard() {
        BottomHud hud = getBoardView();
        // useLuckyWheel calls this when it spends a stored wheel, so using a wheel schedules this
        // dialog.
        if (hud != null) hud.scheduleTutorialDialog();
    }

    /** Notifies the HUD that the layout changed. */
    @Override
    public void resumeBoard() {
        BottomHud hud = getBoardView();
        // Does nothing when no HUD is set.
        if (hud != null) hud.onLayoutChanged();
    }

    /** Updates the coin display in the game UI. */
    @Override
    public void updateCoinDisplay() {
        BaseOverlay overlay = getOverlay();
        // The display shows CommonStorage coins. These are the counter used for purchases and
        // addBalance, separate from the coin balance that rewards and cash-outs change.
        if (overlay != null) overlay.setCoins(CommonStorage.getInstance().getCoins());
    }

    /** Updates the progress display. */
    @Override
    public void updateProgressDisplay() {
        BaseOverlay overlay = getOverlay();
        if (overlay != null) {
            // Maps progress 0–100 onto a 0–1 fill, so 45 becomes 0.45. Dividing by 100f avoids
            // integer division, which would give 0 for every value under 100.
            overlay.setFillRatio(PlayerStats.getInstance().getProgress() / 100f);
        }
    }

    /** Adds points to the stage coins and raises the milestone when it is exceeded. */
    @Override
    public void advanceProgress(int points) {
        PlayerStats stats = PlayerStats.getInstance();
        // Stage coins accumulate across calls. The milestone is their high-water mark.
        long fillValue = stats.getStageCoins() + points;
        stats.setStageCoins(fillValue);
        // The milestone rises only on a strictly greater total. Example: stage coins 40 and
        // milestone 50, plus 15 points, gives 55, which beats 50, so the milestone becomes 55 and
        // the coins text is refreshed. A total of exactly 50 would leave it unchanged.
        boolean newTier = fillValue > stats.getMilestone();
        if (newTier) stats.setMilestone(fillValue);

        BaseOverlay overlay = getOverlay();
        if (overlay != null) {
            // The life text shows stage coins on every call. The coins text is rewritten only when
            // the milestone rose.
            overlay.setLifeText(stats.getStageCoins());
            if (newTier) overlay.setCoinsText(stats.getMilestone());
        }
    }

    /** Short haptic vibration (10ms). */
    @Override
    public void vibrateShort() {
        // Runs only when vibration is enabled in Settings. Any throwable from the settings lookup
        // or the vibrate call is swallowed, so haptics never interrupt the caller.
        try { if (Settings.getInstance().isVibroOn()) Gdx.input.vibrate(10); } catch (Throwable t) {}
    }

    /** Long haptic vibration (20ms). */
    @Override
    public void vibrateLong() {
        // Same guard as vibrateShort, with a 20 ms pulse.
        try { if (Settings.getInstance().isVibroOn()) Gdx.input.vibrate(20); } catch (Throwable t) {}
    }

    /** Shows the gift dialog for the given level. */
    @Override
    public void onRowsCleared(int level) {
        BottomHud hud = getBoardView();
        // The level is passed straight to the HUD's gift dialog.
        if (hud != null) hud.showGiftDialog(level);
    }

    /** Uses a bomb, or buys one for 5 coins when none are left. */
    public void useBomb() {
        // A locked bomb ignores the tap entirely and shows no message.
        if (isBombLocked()) return;
        if (PlayerStats.getInstance().getBombs() > 0) {
            // With bombs in stock, a bomb is placed only while a tile is being dragged. This
            // method does not change the bomb count.
            if (playerBoard.getDragged() != null) playerBoard.placeIntoBombSlot();
        } else if (CommonStorage.getInstance().getCoins() >= 5) {
            // The coin check and the deduction use the same CommonStorage counter. A bought bomb
            // is added to stock through applyBooster but is not placed in this call.
            deductCoins(5);
            updateCoinDisplay();
            applyBooster(BoosterType.BOMB, 1);
        } else {
            showNoBoosterMessage();
        }
    }

    /** Moves the pig coin balance into the coin balance. */
    @Override
    public void cashOutCoins() {
        CommonStorage storage = CommonStorage.getInstance();
        // The whole pig balance moves over, and the pig count then reads 0. Example: balance 20
        // and pig 35 become balance 55 and pig 0.
        storage.setCoinBalance(storage.getCoinBalance() + storage.getPigCoinBalance());
        storage.setPigCoinBalance(0);
        updateCoinDisplay();
        BottomHud hud = getBoardView();
        if (hud != null) hud.setPigCount(storage.getPigCoinBalance());
    }

    /** Derives the star rank (0–3) from the progress value. */
    public void updateStarRank() {
        int count = PlayerStats.getInstance().getProgress();
        // Thresholds are 30, 60 and 90, so a progress of 75 gives rank 2 and 29 gives rank 0.
        starRank = count >= 90 ? 3 : count >= 60 ? 2 : count >= 30 ? 1 : 0;
    }

    /** Adds the amount of a not yet collected reward icon to the coin balance. */
    @Override
    public void onCoinPickup(RewardIcon icon) {
        // Only uncollected icons pay out. This method does not mark the icon as collected.
        if (!icon.isCollected()) {
            CommonStorage storage = CommonStorage.getInstance();
            storage.setCoinBalance(storage.getCoinBalance() + icon.getAmount());
            updateCoinDisplay();
        }
    }

    /** Uses a gem, or buys one for 5 coins when none are left. */
    public void useGem() {
        // Follows the same flow as useBomb, using the gem stock and the heart slot.
        if (isGemLocked()) return;
        if (PlayerStats.getInstance().getGems() > 0) {
            // Placement needs a dragged tile. The gem count is not changed here.
            if (playerBoard.getDragged() != null) playerBoard.placeIntoHeartSlot();
        } else if (CommonStorage.getInstance().getCoins() >= 5) {
            deductCoins(5);
            updateCoinDisplay();
            applyBooster(BoosterType.GEM, 1);
        } else {
            showNoBoosterMessage();
        }
    }

    /** Returns the bottom HUD as the screen host. */
    @Override
    public ScreenHost getStage() { return boardView; }

    /** Uses a magnet when one is available and a tile is selected. */
    public void useMagnet() {
        if (isMagnetLocked()) return;
        // Magnets have no coin purchase path. When there is no magnet or no dragged tile, nothing
        // happens and no message is shown.
        if (PlayerStats.getInstance().getMagnets() > 0 && playerBoard.getDragged() != null) {
            playerBoard.placeIntoMagnetSlot();
        }
    }

    /** Moves the given amount from the pig coin balance to the coin balance. */
    @Override
    public void transferCoins(int amount) {
        // Moves exactly the given amount. Example: pig 30 and transfer 10 leave pig 20 and add 10
        // to the coin balance.
        CommonStorage storage = CommonStorage.getInstance();
        storage.setCoinBalance(storage.getCoinBalance() + amount);
        storage.setPigCoinBalance(storage.getPigCoinBalance() - amount);
        updateCoinDisplay();
        BottomHud hud = getBoardView();
        if (hud != null) hud.setPigCount(storage.getPigCoinBalance());
    }

    /** Awards a booster of the specified type. */
    public void applyBooster(BoosterType type, int amount) {
        // Each case adds to the stored count and then updates the matching HUD counter through the
        // boardView field, which must already be set. A type with no case leaves the switch
        // without effect.
        PlayerStats stats = PlayerStats.getInstance();
        switch (type) {
            case BOMB: {
                int bombs = stats.getBombs() + amount;
                stats.setBombs(bombs);
                boardView.setBonusCount(bombs);
                boardView.bounceBonusGroup();
                break;
            }
            case GEM: {
                int gems = stats.getGems() + amount;
                stats.setGems(gems);
                boardView.setGiftCount(gems);
                boardView.bounceGiftGroup();
                break;
            }
            case MAGNET:
                // A granted magnet is used at once through useMagnet. It is placed only if magnets
                // are not locked and a tile is being dragged, and otherwise it stays in stock.
                stats.setMagnets(stats.getMagnets() + amount);
                useMagnet();
                break;
            case LUCKY_WHEEL: {
                int luckyWheels = stats.getLuckyWheels() + amount;
                stats.setLuckyWheels(luckyWheels);
                boardView.setWheelCount(luckyWheels);
                boardView.bounceWheelGroup();
                break;
            }
        }
    }

    /** Returns a random share of base within the configured multiplier range, at least 1. */
    @Override
    public int rollReward(int base) {
        // The multiplier is drawn between the two configured bounds, and the result is base/100 ×
        // multiplier, truncated.
        float[] multiplierRange = GameConfig.multiplierRange;
        float multiplier = MathUtils.random(multiplierRange[0], multiplierRange[1]);
        // Example: base 200 with multiplier 1.5 gives 3. Base 10 with multiplier 2 gives 0.2,
        // which truncates to 0 and is raised to 1, so the result is never below 1.
        return Math.max(1, (int)(base / 100f * multiplier));
    }

    /**
     * Stores the board used by isBusy, collectReward and the booster methods. It should be called
     * before any booster is used.
     */
    public void setPlayerBoard(GameListener playerBoard) {
        this.playerBoard = playerBoard;
    }

    /**
     * Adds the amount to the CommonStorage coin counter, the same counter that purchases check and
     * deductCoins lowers.
     */
    @Override
    public void addBalance(int playerBet) {
        CommonStorage storage = CommonStorage.getInstance();
        storage.setCoins(storage.getCoins() + playerBet);
    }

    /**
     * Stores the HUD that getStage, getBoardView and the popups use. It should be called before
     * spins or boosters.
     */
    public void setBoardView(BottomHud bottomHud) {
        this.boardView = bottomHud;
    }

    /**
     * Grants the prize for a collected reward. Coin prizes go to the coin balance, and gems and
     * bombs go to PlayerStats with their HUD counters refreshed.
     */
    @Override
    public void onRewardCollected(RewardType rewardType) {
        BottomHud hud = getBoardView();
        // With no HUD attached, the reward is dropped and nothing is granted.
        if (hud == null) return;
        PlayerStats stats = PlayerStats.getInstance();
        CommonStorage storage = CommonStorage.getInstance();
        switch (rewardType) {
            case StarCoin:
                storage.setCoinBalance(storage.getCoinBalance() + 1);
                updateCoinDisplay();
                break;
            case SuperPrize:
                // SuperPrize gives one gem, one bomb and 3 coins. Turn, further down, gives the
                // same gem and bomb without coins.
                stats.setGems(stats.getGems() + 1);
                hud.setGiftCount(stats.getGems());
                stats.setBombs(stats.getBombs() + 1);
                hud.setBonusCount(stats.getBombs());
                storage.setCoinBalance(storage.getCoinBalance() + 3);
                updateCoinDisplay();
                break;
            case Back:
                stats.setGems(stats.getGems() + 1);
                hud.setGiftCount(stats.getGems());
                break;
            case TenStarCoins:
                storage.setCoinBalance(storage.getCoinBalance() + 10);
                updateCoinDisplay();
                break;
            case Hammer:
                stats.setBombs(stats.getBombs() + 1);
                hud.setBonusCount(stats.getBombs());
                break;
            case FiveStarCoins:
                storage.setCoinBalance(storage.getCoinBalance() + 5);
                updateCoinDisplay();
                break;
            case TwoStarCoins:
                storage.setCoinBalance(storage.getCoinBalance() + 2);
                updateCoinDisplay();
                break;
            case Turn:
                stats.setGems(stats.getGems() + 1);
                hud.setGiftCount(stats.getGems());
                stats.setBombs(stats.getBombs() + 1);
                hud.setBonusCount(stats.getBombs());
                break;
        }
    }

    /** Shows the out-of-coins popup. */
    public void showNoBoosterMessage() {
        BottomHud hud = getBoardView();
        // Every purchase path that lacks coins ends here.
        if (hud != null) hud.showPromoDialog();
    }

    /**
     * Maps a score to a reward count and a grid size.
     */
    @Override
    public Counter createReward(long totalScore) {
        // maxIndex is floor(log2(totalScore)). For example, 2048 gives 11 and 100 gives 6.
        int maxIndex = (int) Math.floor(Math.log(totalScore) / Math.log(2));
        // The grid is 2^max(0, (maxIndex − 7) / 2) with integer division. For example, 11 gives
        // 2^2 = 4, 9 gives 2^1 = 2, and 6 gives (−1)/2 = 0, which is 2^0 = 1.
        long reward = (long) Math.pow(2, (long) Math.max(0, (maxIndex - 7) / 2));
        Counter result = new Counter();
        result.setCount(maxIndex);
        result.setTotal(reward);
        return result;
    }

    /**
     * Counts a win with the big-win and jackpot checks on. No falling object is passed, so the
     * reward popup gets null.
     */
    @Override
    public void addWin(int amount) {
        onSpinResult(null, amount, true);
    }

    /** Deducts the specified amount from the coins. */
    public void deductCoins(int point) {
        // Has no lower bound. Every caller in this class checks that the coins cover the cost
        // first.
        CommonStorage storage = CommonStorage.getInstance();
        storage.setCoins(storage.getCoins() - point);
    }

    /**
     * Counts a win for progress and stage coins only, skipping the best-win and jackpot checks.
     */
    @Override
    public void addWinSilently(int amount) {
        onSpinResult(null, amount, false);
    }

    /** Uses a lucky wheel, or buys one for 10 coins when none are left. */
    public void useLuckyWheel() {
        // This local shadows the boardView field and is null-checked. The purchase path still
        // reaches the field through applyBooster.
        BottomHud boardView = getBoardView();
        PlayerStats stats = PlayerStats.getInstance();
        if (stats.getLuckyWheels() > 0) {
            // Spending a stored wheel first calls pauseBoard, which schedules the tutorial dialog,
            // and then lowers the stock by one.
            pauseBoard();
            stats.setLuckyWheels(stats.getLuckyWheels() - 1);
            if (boardView != null) boardView.setWheelCount(stats.getLuckyWheels());
        } else if (CommonStorage.getInstance().getCoins() >= 10) {
            // A wheel costs 10 coins, twice the price of a bomb or gem. The bought wheel goes to
            // stock and is not spent in this call.
            deductCoins(10);
            updateCoinDisplay();
            applyBooster(BoosterType.LUCKY_WHEEL, 1);
        } else {
            showNoBoosterMessage();
        }
    }

    /**
     * Recomputes the star rank before showing the reward dialog, so the dialog reads the current
     * progress.
     */
    @Override
    public void refreshLayout() {
        updateStarRank();
        // The HUD listener comes from the base class and may be null. In that case, only the star
        // rank is updated.
        HudListener context = this.getHudListener();
        if (context != null) context.showRewardDialog();
    }

    /** Returns the layout for the given level (0–9), or null for any other level. */
    @Override
    public SpawnPoint[] getLayout(int level) {
        // Each call builds a new array, so callers can change the result without affecting later
        // calls. The x positions step by about 0.43 (−0.645, −0.215, 0.215, 0.645), all points sit
        // at y 0.43, and the z rows are −7.765, −7.335 and −6.905.
        switch (level) {
            case 0: return new SpawnPoint[]{
                new SpawnPoint(4, -0.645f, 0.43f, -7.765f),
                new SpawnPoint(2, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(4,  0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(2,  0.645f, 0.43f, -7.765f)
            };
            case 1: return new SpawnPoint[]{
                new SpawnPoint(4, -0.645f, 0.43f, -7.765f),
                new SpawnPoint(2, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(4,  0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(2,  0.645f, 0.43f, -7.765f),
                new SpawnPoint(8, -0.21499997f, 0.43f, -7.335f),
                new SpawnPoint(16, 0.21500003f, 0.43f, -7.335f)
            };
            case 2: return new SpawnPoint[]{
                new SpawnPoint(4, -0.645f, 0.43f, -7.765f),
                new SpawnPoint(4, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(4,  0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(4,  0.645f, 0.43f, -7.765f),
                new SpawnPoint(8, -0.645f, 0.43f, -7.335f),
                new SpawnPoint(8,  0.21500003f, 0.43f, -7.335f)
            };
            case 3: return new SpawnPoint[]{
                new SpawnPoint(4,  -0.645f, 0.43f, -7.765f),
                new SpawnPoint(2,  -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(4,   0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(8,   0.645f, 0.43f, -7.765f),
                new SpawnPoint(32, -0.645f, 0.43f, -7.335f),
                new SpawnPoint(16,  0.645f, 0.43f, -7.335f)
            };
            case 4: return new SpawnPoint[]{
                new SpawnPoint(2, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(4,  0.21500003f, 0.43f, -7.765f)
            };
            case 5: return new SpawnPoint[]{
                new SpawnPoint(4, -0.645f, 0.43f, -7.765f),
                new SpawnPoint(8,  0.645f, 0.43f, -7.765f)
            };
            case 6: return new SpawnPoint[]{
                new SpawnPoint(2,-0.645f, 0.43f, -7.765f),
                new SpawnPoint(8,-0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(16, 0.645f, 0.43f, -7.765f)
            };
            case 7: return new SpawnPoint[]{
                new SpawnPoint(2, -0.645f, 0.43f, -7.765f),
                new SpawnPoint(4, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(8,  0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(4, -0.645f, 0.43f, -7.335f),
                new SpawnPoint(8, -0.645f, 0.43f, -6.9049997f),
                new SpawnPoint(16, -0.21499997f, 0.43f, -7.335f)
            };
            case 8: return new SpawnPoint[]{
                new SpawnPoint(16, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(32,  0.21500003f, 0.43f, -7.765f)
            };
            case 9: return new SpawnPoint[]{
                new SpawnPoint(16, -0.21499997f, 0.43f, -7.765f),
                new SpawnPoint(32,  0.21500003f, 0.43f, -7.765f),
                new SpawnPoint(32, -0.21499997f, 0.43f, -7.335f),
                new SpawnPoint(16,  0.21500003f, 0.43f, -7.335f)
            };
            // Levels outside 0–9 return null, so callers must check the result before using it.
            default: return null;
        }
    }

    /** Returns the alternate layout for the given level (0–9), or null for any other level. */
    @Override
    public SpawnPoint[] getAltLayout(int level) {
        // Uses the same 0.43 x spacing as getLayout, with rows further forward (z from −7.29 to
        // −5.57). Some levels stack a second or third row at y 0.86 and 1.29.
        switch (level) {
            case 0: return new SpawnPoint[]{
                    new SpawnPoint(4, -0.645f, 0.43f, -6.5f),
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.5f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.5f),
                    new SpawnPoint(2,  0.645f, 0.43f, -6.5f),
                    new SpawnPoint(8, -0.21499997f, 0.86f, -6.5f),
                    new SpawnPoint(16, 0.21500003f, 0.86f, -6.5f)
            };
            case 1: return new SpawnPoint[]{
                    new SpawnPoint(4, -0.645f, 0.43f, -6.5f),
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.5f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.5f),
                    new SpawnPoint(2,  0.645f, 0.43f, -6.5f),
                    new SpawnPoint(8, -0.42999998f, 0.86f, -6.5f),
                    new SpawnPoint(16, 0.000f, 0.86f, -6.5f),
                    new SpawnPoint(32, 0.43000007f, 0.86f, -6.5f),
                    new SpawnPoint(64, 0.000f, 1.29f, -6.5f)
            };
            case 2: return new SpawnPoint[]{
                    new SpawnPoint(4, -0.645f, 0.43f, -6.0f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.0f),
                    new SpawnPoint(4,  0.645f, 0.43f, -6.43f),
                    new SpawnPoint(4, -0.645f, 0.43f, -6.86f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.86f)
            };
            // Levels 3 and 5 pass a fifth argument of ±20 to SpawnPoint, which alternates between
            // neighbouring points.
            case 3: return new SpawnPoint[]{
                    new SpawnPoint(4, -0.645f, 0.43f, -6.0f,  20f),
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.43f, -20f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.0f,  20f),
                    new SpawnPoint(8,  0.645f, 0.43f, -6.43f, -20f),
                    new SpawnPoint(4, -0.645f, 0.43f, -6.86f,  20f),
                    new SpawnPoint(16, 0.21500003f, 0.43f, -6.86f,  20f)
            };
            case 4: return new SpawnPoint[]{
                    new SpawnPoint(2, -0.645f, 0.43f, -6.0f),
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.0f),
                    new SpawnPoint(2,  0.21500003f, 0.43f, -6.0f),
                    new SpawnPoint(2,  0.645f, 0.43f, -6.0f),
                    new SpawnPoint(4, -0.645f, 0.43f, -6.43f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.645f, 0.43f, -6.43f)
            };
            case 5: return new SpawnPoint[]{
                    new SpawnPoint(2, -0.645f, 0.43f, -5.57f, -20f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.0f,   20f),
                    new SpawnPoint(2,  0.21500003f, 0.43f, -5.57f, -20f),
                    new SpawnPoint(4,  0.645f, 0.43f, -6.0f,   20f),
                    new SpawnPoint(8, -0.645f, 0.43f, -7.29f,  20f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.86f, -20f),
                    new SpawnPoint(8,  0.21500003f, 0.43f, -7.29f,  20f),
                    new SpawnPoint(4,  0.645f, 0.43f, -6.86f, -20f)
            };
            case 6: return new SpawnPoint[]{
                    new SpawnPoint(2, -0.645f, 0.43f, -6.0f),
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.0f),
                    new SpawnPoint(2,  0.21500003f, 0.43f, -6.0f),
                    new SpawnPoint(2,  0.645f, 0.43f, -6.0f),
                    new SpawnPoint(4, -0.645f, 0.43f, -6.43f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.645f, 0.43f, -6.43f),
                    new SpawnPoint(8, -0.645f, 0.43f, -6.86f),
                    new SpawnPoint(8, -0.21499997f, 0.43f, -6.86f),
                    new SpawnPoint(8,  0.21500003f, 0.43f, -6.86f),
                    new SpawnPoint(8,  0.645f, 0.43f, -6.86f)
            };
            case 7: return new SpawnPoint[]{
                    new SpawnPoint(32, -0.645f, 0.43f, -6.0f),
                    new SpawnPoint(32, -0.21499997f, 0.43f, -6.0f),
                    new SpawnPoint(32,  0.21500003f, 0.43f, -6.0f),
                    new SpawnPoint(32,  0.645f, 0.43f, -6.0f),
                    new SpawnPoint(4, -0.645f, 0.43f, -6.43f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.43f),
                    new SpawnPoint(8, -0.21499997f, 0.43f, -6.86f),
                    new SpawnPoint(8,  0.645f, 0.43f, -6.86f)
            };
            case 8: return new SpawnPoint[]{
                    new SpawnPoint(16, -0.21499997f, 0.43f, -6.0f),
                    new SpawnPoint(32,  0.21500003f, 0.43f, -6.0f)
            };
            case 9: return new SpawnPoint[]{
                    new SpawnPoint(2, -0.21499997f, 0.43f, -6.0f),
                    new SpawnPoint(4,  0.21500003f, 0.43f, -6.0f),
                    new SpawnPoint(8,  0.000f, 0.43f, -6.43f),
                    new SpawnPoint(4, -0.21499997f, 0.43f, -6.86f),
                    new SpawnPoint(2,  0.21500003f, 0.43f, -6.86f)
            };
            // As in getLayout, any level outside 0–9 gives null.
            default: return null;
        }
    }

    /** Returns the highest tile type value for this game mode. */
    @Override
    public int getMaxTileType() {
        return 9;
    }

    /** Returns the player's board. */
    @Override
    public GameListener getPlayerBoard() {
        return playerBoard;
    }

    /** Returns the bottom HUD view. */
    @Override
    public BottomHud getBoardView() {
        return boardView;
    }

    /** Returns the current star rank (0–3). */
    @Override
    public int getStarRank() {
        return starRank;
    }

    /**
     * Returns the same constant, 9, as getMaxTileType.
     */
    @Override
    public int getTileTypeCount() {
        return 9;
    }
}
