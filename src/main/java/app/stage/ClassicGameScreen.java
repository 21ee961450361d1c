/*
 * Drives the classic game mode: it stores per-level counters in the GameBoard singleton and coin
 * balances in CommonStorage, and sends each change to the BlockDialogView from getSceneView().
 * Refills happen in two stages. runLater copies the board into the cells buffer, which is twice
 * the board height, and creates new cells in the rows above the board. settleColumn then drops
 * them one row at a time with chained scene2d actions, writing each move back to the board when
 * its animation ends. allocateCells must run before runLater, because runLater reads the buffer
 * without a null check. The rotate, back and hammer bonus buttons can be unlocked one at a time
 * through BonusCounter and setCanTouch.
 */
package app.stage;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

import app.audio.CommonStorage;
import app.board2.GameStage;
import app.core.BonusManager;
import app.core.GameAssets;
import app.core.GameStorage;
import app.core.SoundManager;
import app.core.SpriteCache;
import app.grid.ItemKind;
import app.model.BonusCounter;
import model.BoardLayouts;
import app.model.Counter;
import app.model.GameBoard;
import app.model.RewardType;
import app.model.TileKind;
import app.model.ValuedPoint;
import app.settings.AppDefaults;
import app.ui2.BlockDialogView;
import app.ui2.BlockTile;
import app.ui2.BonusButtonView;
import app.ui2.PuzzleBoard;
import app.ui2.RewardIcon;

import action.DeferredAction;
import action.ActorEffects;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import action.ReleaseBoardAction;
import action.StepAction;

import layout.LayoutPattern;
import analytics.Analytics;

/**
 * Concrete stage for BaseStage.LevelMode.Classic. Most overrides read or write the GameBoard and
 * CommonStorage singletons instead of fields of this class.
 */
public class ClassicGameScreen extends BaseStage {

    /**
     * When true, setBoardVisible and updateUi do not show the three bonus buttons at once. They
     * reveal them one by one through setCanTouch and BonusCounter.
     */
    public static boolean fastMode;
    public static boolean forceReset;
    /**
     * Bounds of the random percentage multiplier used by randomReward: index 0 is the minimum and
     * index 1 the maximum.
     */
    public static final float[] multiplierRange = new float[] {10.0f, 20.0f};
    
    /**
     * Row index into BoardLayouts.patterns used by clearSelection. hideMenu resets it to 0, and
     * any value outside the table sends clearSelection to its reset branch.
     */
    private int stepIndex = 0;
    /**
     * Read only through isWon. It selects a level-up span of 5 instead of 3 in setBoardVisible and
     * updateUi.
     */
    private boolean wideLayout = false;
    
    /**
     * Holds the last value passed to setSoundEnabled and is what hasMoves returns, so hasMoves is
     * true while the board HUD is shown.
     */
    private boolean locked;
    /**
     * Checked by setShaking to decide whether the ad break appears. restartLevel resets it to 0.
     */
    private int spinCounter;
    
    /**
     * Scratch grid indexed by row, then column. Rows below the board height mirror the board, and
     * the rows above hold newly spawned cells waiting to fall.
     */
    private GameBoard.Cell[][] cells;
    /**
     * Returned by getCurrentPiece, set by selectPiece and cleared by onLose.
     */
    private GameBoard.Cell pendingCell;
    /**
     * Returned by getNextPiece, set by placePiece and cleared by onLose.
     */
    private GameBoard.Cell selectedCell;
    /**
     * Set through setDragging and reported by canUndo.
     */
    private boolean autoPlay;

    public ClassicGameScreen() {
        super(BaseStage.LevelMode.Classic);
    }
    
    /**
     * Returns the shared static layout table itself, so every clearSelection call reads the same
     * rows.
     */
    private LayoutPattern[][] getLayouts() {
        return BoardLayouts.patterns;
    }
    
    /**
     * Copies persisted flags from the app.ui BonusManager singleton into static AppDefaults
     * fields. The setSoundOn call writes back the value it has just read.
     */
    public static void restoreSettings() {
        app.ui.BonusManager config = app.ui.BonusManager.getInstance();
        AppDefaults.retryLimit = config.getMaxBonus();
        config.setSoundOn(config.isSoundOn());
        AppDefaults.enabled = config.isPlaying();
        AppDefaults.disabled = config.canShowAd();
        AppDefaults.defaultEnabled = config.isBanner();
    }
    
    private void setActorVisible(Actor actor, boolean visible) {
        if (actor != null) {
            actor.setVisible(visible);
        }
    }
    
    private void setButtonVisible(BonusButtonView button, boolean visible) {
        if (button != null) {
            button.setVisible(visible);
        }
    }
    
    /**
     * Shows or hides the play HUD, and the skip button always takes the opposite state. Nothing
     * changes when the stage kind or its board is missing. Showing re-enables sound through
     * setSoundEnabled, which sets locked and so makes hasMoves true.
     */
    private void setBoardVisible(boolean visible) {
        GameStage gameStage = getStageKind();
        if (gameStage == null) {
            return;
        }
        
        PuzzleBoard board = gameStage.getBoard();
        if (board == null) {
            return;
        }
        
        setActorVisible(gameStage.getPauseButton(), visible);
        setActorVisible(gameStage.getButton(), visible);
        setActorVisible(gameStage.getSkipButton(), !visible);
        setActorVisible(board.getCoinView(), visible);
        setActorVisible(board.getScoreView(), visible);
        
        setActorVisible(board.getRecordView(), visible);

        board.getExtraView();
        setActorVisible(null, visible);

        setActorVisible(board.getSettings(), visible);
        
        if (!visible) {
            setSoundEnabled(false);
        } else {
            setSoundEnabled(true);
        }
        
        setActorVisible(board.getMoveView(), visible);

        board.getButtons();
        
        // Hiding removes all three bonus buttons. Showing either reveals all three, or in fastMode
        // calls setCanTouch(false), which shows only as many as BonusCounter's count allows
        // without raising it.
        if (!visible) {
            setButtonVisible(board.getRotateButton(), false);
            setButtonVisible(board.getBackButton(), false);
            setButtonVisible(board.getHammerButton(), false);
        } else {            
            if (fastMode) {
                setCanTouch(false);
            } else {
                setButtonVisible(board.getRotateButton(), true);
                setButtonVisible(board.getBackButton(), true);
                setButtonVisible(board.getHammerButton(), true);
            }
            
            GameBoard gameBoard = GameBoard.getInstance();
            // Same span that updateUi uses, so the level-up bar shows shuffle progress out of 5
            // when isWon is true and out of 3 otherwise.
            int minGroupSize = isWon() ? 0x5 : 0x3;
            board.showLevelUp(0, 0, gameBoard.getShuffleCount(), minGroupSize);
            board.updateRotateCount(gameBoard.getSwapCount(), 0);
        }
    }
    
    /**
     * The record is raised before the dialog is updated, so the dialog shows the new best.
     * Example: moves 12 and previousScore 10 set previousScore to 12 and show both values as 12.
     * With moves 9, only the coins label changes.
     */
    private void syncLevel(GameBoard board) {
        if (board == null) {
            return;
        }
        
        boolean newBest = board.getMoves() > board.getPreviousScore();
    	if (newBest) {
    		board.setPreviousScore(board.getMoves());
    	}
    	
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        dialog.setCoins(board.getMoves());
        if (newBest) {
        	dialog.setScore(board.getPreviousScore());
        }
    }
    

    @Override
    public ItemKind getBlockGrid() {
        // Each of the three item kinds is equally likely, and any value other than 0 or 1 falls to
        // Hammer.
        switch (random.nextInt(3)) {
        case 0:
            return ItemKind.Turn;
        case 1:
            return ItemKind.Back;
        default:
            return ItemKind.Hammer;
        }
    }
    
    @Override
    public void onTimer(long time) {
        super.onTimer(time);
        
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        dialog.getSettings();
    }

    @Override
    public int getRewardFor(int value) {
        // Fifty for each unit above one, never negative. A value of 3 gives 100, while 1 or 0 give
        // 0.
        return Math.max(0, value - 1) * 50;
    }

    @Override
    public GameBoard.Cell getCurrentPiece() {
        return pendingCell;
    }

    @Override
    public GameBoard.Cell getNextPiece() {
        return selectedCell;
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        locked = enabled;
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.setEnabled(enabled);
        }
    }

    /**
     * True as soon as any board cell has kind Coin. Empty slots are skipped.
     */
    @Override
    public boolean isAnimating() {
        GameBoard board = GameBoard.getInstance();
        int width = board.getWidth();
        int height = board.getHeight();
        
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                GameBoard.Cell cell = board.getCell(i, j);
                if (cell == null) {
                    continue;
                }
                
                TileKind kind = cell.getKind();
                if (kind == TileKind.Coin) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void advanceTurn() {
        // Each turn adds one move and then runs syncLevel, which may raise the stored best.
        GameBoard board = GameBoard.getInstance();
        board.setMoves(board.getMoves() + 1);
        syncLevel(board);
    }

    /**
     * The buffer is created only once, and later calls keep the existing array. The height is
     * doubled so runLater has as many spawn rows above the board as there are rows on it.
     */
    @Override
    public void allocateCells() {
        if (cells != null) {
            return;
        }
        
        GameBoard board = GameBoard.getInstance();
        int width = board.getWidth();
        int height = board.getHeight() * 2;
        cells = new GameBoard.Cell[height][width];
    }

    @Override
    public void markDirty() {
    	// Raises moves and previousScore to at least 1 without touching larger values.
    	GameBoard board = GameBoard.getInstance();
        if (board.getMoves() < 1) {
        	board.setMoves(1);
        }
        
    	if (board.getPreviousScore() < 1) {
    		board.setPreviousScore(1);
    	}
    }

    @Override
    public void selectPiece(GameBoard.Cell piece) {
        pendingCell = piece;
    }

    @Override
    public void placePiece(GameBoard.Cell piece) {
        selectedCell = piece;
    }

    @Override
    public void setDragging(boolean dragging) {
        autoPlay = dragging;
    }

    /**
     * True only while the dialog's hammer button exists and is expanded.
     */
    @Override
    public boolean isOver() {
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return false;
        }
        
        BonusButtonView background = dialog.getHammerButton();
        if (background == null) {
            return false;
        }
        
        return background.isExpanded();
    }
    
    @Override
    public boolean isWon() {
        return wideLayout;
    }

    @Override
    public void highlightPiece(GameBoard.Cell piece) {
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.showDoubleIt(piece);
        }
    }

    /**
     * True only when every board slot holds a cell. The first empty slot returns false.
     */
    @Override
    public boolean isBusy() {
        GameBoard board = GameBoard.getInstance();
        int width = board.getWidth();
        int height = board.getHeight();
    
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                GameBoard.Cell cell = board.getCell(i, j);
                if (cell == null) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void setDelay(long delay) {
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.showBlockUnlocked(delay);
        }
    }

    @Override
    public void showPoints(int points) {
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.onScoreGained(points); 
        }
    }

    /**
     * Does nothing while sceneView is null or its input is disabled. Otherwise it shows the shop
     * for the given item and logs an analytics event.
     */
    @Override
	public void setGrid(ItemKind random) {
		if(sceneView != null) {
			if(!sceneView.isInputEnabled()){
				return;
			}
			
			sceneView.setRewardType(random, false);
			Analytics.getInstance().track("Button show shop play field");
		}
	}

	/**
	 * Moves the whole pig balance into the coin balance and empties the pig. Example: coins 40 and
	 * pig 25 become 65 and 0.
	 */
	@Override
    public void addCoins() {
    	CommonStorage storage = CommonStorage.getInstance();
    	storage.setCoinBalance(storage.getCoinBalance() + storage.getPigCoinBalance());
    	storage.setPigCoinBalance(0);
    	
    	BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.setLives(storage.getCoinBalance());
        	dialog.setTimer(storage.getPigCoinBalance());
        }
	}
    
    @Override
    public boolean hasMoves() {
        return locked;
    }
    
    /**
     * After a level's popup: shaking or an inactive BonusManager opens the bonus chest. Otherwise
     * the ad break shows whenever spinCounter is not negative, and the counter is reset to 0.
     */
    @Override
    public void setShaking(boolean shaking) {
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        if (shaking) {
            dialog.showPendingDialog();
            return;
        }

        BonusManager manager = BonusManager.getInstance();
        if (!manager.isActive()) {
            dialog.showPendingDialog();
        } else {
            // Only negative values skip the ad break. They climb by one per call, and the call
            // after reaching 0 shows it. Example: starting at -2, the third call shows the ad
            // break.
            boolean finished = spinCounter >= 0;
            spinCounter = finished ? 0 : spinCounter + 1;
            if (finished) {
                dialog.showAdBreak();
            }
        }
    }


    /**
     * Pays out an icon from findNeighbors. A collected icon adds one use of its item: Turn to
     * swapCount, Back to threshold and Hammer to turn. Any other icon adds its amount to the coin
     * balance.
     */
    @Override
    public void handleEvent(RewardIcon reward) {
        if(reward.isCollected()) {
        	ItemKind kind = reward.getRewardType();
        	
        	if(ItemKind.Turn.equals(kind)) {
        		game.setSwapCount(game.getSwapCount() + 1);
        		sceneView.updateRotateCount(game.getSwapCount(), 0);
        	}else if(ItemKind.Back.equals(kind)) {
        		game.setThreshold(game.getThreshold() + 1);
        		sceneView.updateBackCount(game.getThreshold(), 0);
        	}else if(ItemKind.Hammer.equals(kind)) {
        		game.setTurn(game.getTurn() + 1);
        		sceneView.updateHammerCount(game.getTurn(), 0);
        	}
        } else {
        	CommonStorage storage = CommonStorage.getInstance();
        	storage.setCoinBalance(storage.getCoinBalance() +reward.getAmount());
        	sceneView.setLives(storage.getCoinBalance());
        }
    }

    /**
     * Under 512 the answer is always false, and 512 itself is true. Above that, true when
     * floor(log2) is odd; for an even exponent, only when minGroupSize + 2 <= exponent - 1.
     * Example: with minGroupSize 7, 4096 has exponent 12 and 9 <= 11 passes. With minGroupSize 11,
     * 1024 fails because 13 > 9.
     */
    @Override
    public boolean canSpawn(long value) {
        if (value < 0x200) {
            return false;
        }
        if (value == 0x200) {
            return true;
        }
        
        // Values that are not powers of two round down here, so 1500 is treated like 1024.
        double lg = Math.floor(Math.log(value) / Math.log(2));
        int lgInt = (int) lg;
        int parity = lgInt % 2;
        if (parity == 0x1) {
            return true;
        }
        
        GameBoard board = GameBoard.getInstance();
        int limit = board.getMinGroupSize() + 0x2;
        return limit <= lgInt - 1;
    }

    @Override
    public void resetTimer() {
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.hide();
        }
    }

    @Override
    public void finishTurn() {
    	BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.showLuckyWheel();
        }
    }

    /**
     * Transfers amount from the pig balance to the coin balance, then refreshes both labels when a
     * dialog exists.
     */
    @Override
    public void spendCoins(int amount) {
        CommonStorage storage = CommonStorage.getInstance();
        storage.setCoinBalance(storage.getCoinBalance() + amount);
        storage.setPigCoinBalance(storage.getPigCoinBalance() - amount);
        
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.setLives(storage.getCoinBalance());
            dialog.setTimer(storage.getPigCoinBalance());
        }
    }

    /**
     * True only while the dialog's back button exists and is expanded. restartGame collapses it
     * again.
     */
    @Override
    public boolean isPaused() {
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return false;
        }
        
        BonusButtonView layout = dialog.getBackButton();
        if (layout == null) {
            return false;
        }
        
        return layout.isExpanded();
    }

    @Override
    public void setTimer(long time) {
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            dialog.showNewBlockDialog(time);
        }
    }

    /**
     * A percentage of limit, scaled by a random multiplier from multiplierRange, truncated and
     * never below 1. Example: limit 200 gives 2 × 10..20, so 20 to 40. Limit 5 gives 0.5..1.0,
     * which truncates to 0 or 1 and is lifted to 1.
     */
    @Override
    public int randomReward(int limit) {
        float[] multipliers = multiplierRange;
        float min = multipliers[0];
        float max = multipliers[1];
        float multiplier = MathUtils.random(min, max);
        return Math.max(0x1, (int) (((float) limit / 100.0f) * multiplier));
    }

    @Override
    public boolean canUndo() {
        return autoPlay;
    }

    @Override
    public void undo() {
    	BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.showPiggyBank();
        }
    }

    /**
     * Refills empty board slots. action runs when the last listed column has settled, or at once
     * when nothing is empty. It is dropped when there is no dialog.
     */
    @Override
    public void runLater(final Runnable action) {
        final BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        final BonusManager manager = BonusManager.getInstance();
        final int limit = manager.getLimit();
        final GameBoard.Cell[][] buffer = cells;
        // bufferWidth counts rows (twice the board height), and bufferHeight counts columns.
        final int bufferWidth = buffer.length;
        final int bufferHeight = buffer[0].length;
        
        GameBoard board = GameBoard.getInstance();
        final int boardHeight = board.getHeight();
        
        // Takes a snapshot of the board. Rows under boardHeight are copied, and the spawn rows
        // above are cleared so cells left from an earlier call cannot fall in.
        for (int i = 0; i < bufferWidth; i++) {
            for (int j = 0; j < bufferHeight; j++) {
                if (i < boardHeight) {
                    buffer[i][j] = board.getCell(i, j);
                } else {
                    buffer[i][j] = null;
                }
            }
        }
        
        final List<Integer> empty = new ArrayList<>();
        boolean emptyFlag = false;
        boolean spawnedSpecial = false;
        final Vector2 pos = new Vector2();
        
        // For each column, counter tallies the empty board slots, and then that many new cells are
        // created in the lowest spawn rows. Example: a column with two holes gets new cells at
        // rows boardHeight and boardHeight + 1.
        for (int j = 0; j < bufferHeight; j++) {
            int counter = 0x0;
            for (int i = 0; i < bufferWidth; i++) {
                if (i < boardHeight) {
                    if (buffer[i][j] != null) {
                        continue;
                    }
                    
                    ++counter;
                    // There is one entry per empty slot, so a column with two holes is listed
                    // twice and settleColumn is started twice for it.
                    empty.add(Integer.valueOf(j));
                    emptyFlag = true;
                } else if (counter > 0) {
                    --counter;
                    final GameBoard.Cell cell = new GameBoard.Cell(randomStageSize());
                    
                    // At most one special roll succeeds per refill. A roll from 0 to 99 at or
                    // below the BonusManager limit makes the cell a LuckyWheel, unless the board
                    // already holds one. Either way, no further rolls happen.
                    if (!spawnedSpecial) {
                        int roll = random.nextInt(100);
                        if (roll <= limit) {
                            boolean hasLucky = hasLuckyWheel();
                            if (!hasLucky) {
                                cell.setKind(TileKind.LuckyWheel);
                            }
                            spawnedSpecial = true;
                        }
                    }
                    
                    // Stores the slot coordinates and the spawn slot's screen position on the
                    // cell. The x and y are written through setScaleX and setScaleY.
                    cell.setAlpha(dialog.getCellSize());
                    cell.setSlotRow(i);
                    cell.setSlotCol(j);
                    dialog.getCellPosition(j, i, pos);
                    cell.setScaleX(pos.x);
                    cell.setScaleY(pos.y);
                    buffer[i][j] = cell;
                }
            }
        }
        
        if (emptyFlag) {
            final int lastIdx = empty.size() - 0x1;
            for (int idx = 0x0; idx < empty.size(); idx++) {
                final Integer col = empty.get(idx);
                // Only the last chain receives action. Chains started with null end with the pause
                // check in settleColumn instead.
                if (idx == lastIdx) {
                    settleColumn(col, action);
                } else {
                    settleColumn(col, null);
                }
            }
        } else if (action != null) {
            action.run();
        }
    }

    /**
     * Moves one cell of column c down one row per call, then calls itself again. A cell falling n
     * rows therefore takes n steps. Moves in the spawn rows are instant, while on-screen moves
     * animate for 0.08 seconds each. The chain stops when no cell in the column has an empty slot
     * below it.
     */
    private void settleColumn(final int c, final Runnable onComplete) {
    	final BlockDialogView dialog = getSceneView();
        if (dialog == null) return;
        
        final Stage stage = dialog.getStage();
        final GameAssets assets = GameAssets.getInstance();
        final float cellSize = SpriteCache.getInstance().getCellSize();
        // Offset that centres a tile of cellSize inside a slot: half the gap between
        // dialog.getCellSize() and the sprite size. For example, 100 and 90 give 5.
        final float inset = (dialog.getCellSize() - cellSize) * 0.5f;
        final Vector2 pos = new Vector2();
        final int bufferWidth = cells.length;
        
        GameBoard board = GameBoard.getInstance();
        final int boardHeight = board.getHeight();

        // Find the first cell in the column whose slot below is empty
        for (int i = 0; i < bufferWidth; ++i) {
            final GameBoard.Cell cell = cells[i][c];
            // Row 0 has no slot below it, so it is skipped.
            if (cell == null || i <= 0) continue;
            
            final int nextOffset = i - 0x1;
            if (cells[nextOffset][c] == null) {
                // Update internal buffer
                cells[nextOffset][c] = cell;
                cells[i][c] = null;

                // A cell at row boardHeight still animates, so a freshly spawned cell is seen
                // entering from just above the board.
                if (i > boardHeight) {
                    // Spawned, not in board view yet
                    settleColumn(c, onComplete);
                    return;
                }

                // Animation Logic
                dialog.getCellPosition(c, i, pos);
                // The tile is a temporary actor drawn for this one move. The cell itself is never
                // added to the stage.
                BlockTile tile = new BlockTile();
                tile.setLinkType(cell.getKind());
                tile.populate(cell.getValue(), cellSize, assets.getFontForValue(cell.getValue()));
                tile.setPosition(pos.x + inset, pos.y + inset);

                // In scene2d, SequenceAction extends ParallelAction, so these steps run one after
                // another, ending with RemoveActorAction taking the tile off the stage.
                ParallelAction sequence = new SequenceAction();

                // Step 1: Update Board Data
                RunnableAction updateData = new RunnableAction();
                updateData.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // nextOffset + 1 equals i, so the board's source slot is emptied before
                        // the move starts.
                        board.setCell(null, nextOffset + 0x1, c);
                    }
                });
                sequence.addAction(updateData);

                // Step 2: Move to Slot
                MoveToAction move = new MoveToAction();
                move.setDuration(0.08f);
                dialog.getCellPosition(c, nextOffset, pos);
                move.setPosition(pos.x + inset, pos.y + inset);
                sequence.addAction(move);

                // Step 3: Finalize (Recursive Trigger)
                RunnableAction finalize = new RunnableAction();
                finalize.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        cell.setSlotRow(nextOffset);
                        cell.setSlotCol(c);
                        dialog.getCellPosition(c, nextOffset, pos);
                        cell.setScaleX(pos.x);
                        cell.setScaleY(pos.y);
                        board.setCell(cell, nextOffset, c);
                        // The next step starts inside this runnable, after the move has finished.
                        // Each row is therefore handled only after the previous animation ends.
                        settleColumn(c, onComplete);
                    }
                });
                sequence.addAction(finalize);

                sequence.addAction(new RemoveActorAction());
                tile.addAction(sequence);
                stage.addActor(tile);
                return;
            }
        }

        // Chain complete
        if (onComplete != null) {
            onComplete.run();
        } else if (BonusManager.getInstance().isPaused()) {
        	dialog.onPause();
        }
    }

    /**
     * Back adds to threshold, Hammer adds to turn, and Turn and SuperPrize add to both. The coin
     * rewards add 1, 2, 5 or 10 coins, and SuperPrize also adds 3 coins. Nothing changes without a
     * dialog.
     */
    @Override
    public void showEffect(RewardType type) {
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        GameBoard board = GameBoard.getInstance();
        CommonStorage storage = CommonStorage.getInstance();
        switch (type) {
        case Back:
        	board.setThreshold(board.getThreshold() + 1);
        	dialog.updateBackCount(board.getThreshold(), 0);
            break;
        case Turn:
        	board.setThreshold(board.getThreshold() + 1);
        	dialog.updateBackCount(board.getThreshold(), 0);
        	board.setTurn(board.getTurn() + 1);
        	dialog.updateHammerCount(board.getTurn(), 0);
            break;
        case Hammer:
        	board.setTurn(board.getTurn() + 1);
        	dialog.updateHammerCount(board.getTurn(), 0);
            break;
        case TwoStarCoins:
        	storage.setCoinBalance(storage.getCoinBalance() + 2);
            dialog.setLives(storage.getCoinBalance());
            break;
        case FiveStarCoins:
        	storage.setCoinBalance(storage.getCoinBalance() + 5);
            dialog.setLives(storage.getCoinBalance());
            break;
        case TenStarCoins:
        	storage.setCoinBalance(storage.getCoinBalance() + 10);
            dialog.setLives(storage.getCoinBalance());
            break;
        case StarCoin:
        	storage.setCoinBalance(storage.getCoinBalance() + 1);
            dialog.setLives(storage.getCoinBalance());
            break;
        case SuperPrize:
        	board.setThreshold(board.getThreshold() + 1);
        	dialog.updateBackCount(board.getThreshold(), 0);
        	board.setTurn(board.getTurn() + 1);
        	dialog.updateHammerCount(board.getTurn(), 0);
        	storage.setCoinBalance(storage.getCoinBalance() + 3);
            dialog.setLives(storage.getCoinBalance());
            break;
        default:
            break;
        }
    }

    /**
     * Spends one Back charge: threshold drops by one, the back button collapses if it is expanded,
     * and its counter is redrawn. The board change happens even when there is no dialog.
     */
    @Override
    public void restartGame() {
        game.setThreshold(game.getThreshold() - 1);
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            BonusButtonView layout = dialog.getBackButton();
            if (layout != null && layout.isExpanded()) {
            	layout.setExpanded(false);
            }
            dialog.updateBackCount(game.getThreshold(), 0);
        }
    }

    /**
     * Hides the HUD first. Then, if there is a dialog, it resets stepIndex and queues a
     * ReleaseBoardAction on the dialog actor.
     */
    @Override
    public void hideMenu() {
    	setBoardVisible(false);
    	BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        stepIndex = 0;
        ReleaseBoardAction release = new ReleaseBoardAction();
        release.setBoard(this);
        dispatchEvent(new DeferredAction(dialog.getActor(), release));
    }

    /**
     * Adds lives to the pig balance without going past 500. Example: pig 480 and lives 50 give a
     * capacity of 20, so 20 is added and the balance becomes 500. At 500 or more, or with lives of
     * 0 or less, nothing changes.
     */
    @Override
    public void setLives(int lives) {
        CommonStorage storage = CommonStorage.getInstance();
        int capacity = 500 - storage.getPigCoinBalance();
        int refill = Math.min(lives, capacity);
        
        BlockDialogView dialog = getSceneView();
        if (refill > 0) {
            storage.setPigCoinBalance(refill + storage.getPigCoinBalance());
            if (dialog != null) {
                dialog.setTimer(storage.getPigCoinBalance());
            }
        }
    }

    @Override
    public void spawnBonus() {
    	Analytics.getInstance().track("Button bonus undo");
    }

    @Override
    public void spawnNext() {
    	Analytics.getInstance().track("Button bonus hammer");
    }

    /**
     * When allowed, raises BonusCounter by one up to a maximum of 3. It then shows the rotate
     * button from count 1, back from 2 and hammer from 3. Storage is saved only when the count
     * moved, so setCanTouch(false) only refreshes visibility.
     */
    @Override
    public void setCanTouch(boolean allowed) {
    	BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        BonusCounter counter = BonusCounter.getInstance();
        boolean changed = false;
        if (allowed && counter.getCount() < 3) {
            changed = true;
            counter.setCount(counter.getCount() + 1);
        }
        
        int stage = counter.getCount();
        BonusButtonView button1 = dialog.getRotateButton();
        if (button1 != null) {
            button1.setVisible(stage >= 1);
        }
        
        BonusButtonView button2 = dialog.getBackButton();
        if (button2 != null) {
        	button2.setVisible(stage >= 2);
        }
        
        BonusButtonView button3 = dialog.getHammerButton();
        if (button3 != null) {
        	button3.setVisible(stage >= 3);
        }
        
        dialog.getButtons();
        if (changed) {
        	GameStorage.getInstance().saveSecondaryModel();
        	GameStorage.getInstance().flushAll();
        }
    }

    /**
     * Applies the counts gathered since resetCounters: actionCount feeds the hint totals and a
     * StepAction, and stepCount advances the shuffle progress bar.
     */
    @Override
    public void updateUi() {
        if (actionCount > 0) {
            StepAction step = new StepAction();
            step.setView(sceneView);
            
            // Only the last eight actions are animated. Example: actionCount 11 and hintCount 40
            // give elapsed 8, base 43 and count 8. hintCount becomes 51, and if undoCount was
            // below 51 it is raised to 51 and passed as the bonus.
            int elapsed = Math.min(8, actionCount);
            step.setBase(game.getHintCount() + (actionCount - elapsed));
            step.setCount(elapsed);
            
            game.setHintCount(game.getHintCount() + actionCount);
            int mark = game.getHintCount();
            if (game.getUndoCount() < mark) {
                game.setUndoCount(mark);
                step.setBonus(mark);
            }
            
            dispatchEvent(new DeferredAction(sceneView.getActor(), step));
        }
        
        // Progress wraps every span steps, and each wrap counts as one advance. Example:
        // shuffleCount 2, stepCount 4 and span 3 give next 6, two advances and a new shuffleCount
        // of 0.
        int span = isWon() ? 0x5 : 0x3;
        if (stepCount > 0) {
            int previous = game.getShuffleCount();
            int next = game.getShuffleCount() + stepCount;
            final int advances = next / span;
            game.setShuffleCount(next - advances * span);
            sceneView.showLevelUp(previous, next, game.getShuffleCount(), span);
            
            // In fastMode, an advance sets to 1 the counter of the item whose button is next to
            // unlock, chosen by BonusCounter's count. setCanTouch(true) then unlocks that button.
            if (advances > 0 && fastMode) {
                int state = BonusCounter.getInstance().getCount();
                if (state == 0) {
                    game.setSwapCount(1);
                    sceneView.updateRotateCount(game.getSwapCount(), advances);
                } else if (state == 1) {
                    game.setThreshold(1);
                    sceneView.updateBackCount(game.getThreshold(), advances);
                } else if (state == 2) {
                    game.setTurn(1);
                    sceneView.updateHammerCount(game.getTurn(), advances);
                }
                setCanTouch(true);
            }
        }
    }

    /**
     * Buys amount uses of an item for costGold coins. With too few coins it returns 0 and changes
     * nothing. Otherwise it charges the cost, raises the matching counter and returns its new
     * value.
     */
    @Override
    public int countMatches(ItemKind kind, final int costGold, int amount) {
        GameBoard board = GameBoard.getInstance();
        CommonStorage storage = CommonStorage.getInstance();
        int balance = storage.getCoinBalance();
        if (balance < costGold) {
            return 0;
        }
        
        storage.setCoinBalance(balance - costGold);
        BlockDialogView dialog = getSceneView();
        
        int result = 0;
        if (ItemKind.Turn.equals(kind)) {
        	board.setSwapCount(board.getSwapCount() + amount);
            result = board.getSwapCount();
            if (dialog != null) {
            	dialog.updateRotateCount(board.getSwapCount(), 0);
            	dialog.setLives(storage.getCoinBalance());
            }
        } else if (ItemKind.Back.equals(kind)) {
        	board.setThreshold(board.getThreshold() + amount);
            result = board.getThreshold();
            if (dialog != null) {
            	dialog.updateBackCount(board.getThreshold(), 0);
            	dialog.setLives(storage.getCoinBalance());
            }
        } else if (ItemKind.Hammer.equals(kind)) {
        	board.setTurn(board.getTurn() + amount);
            result = board.getTurn();
            if (dialog != null) {
            	dialog.updateHammerCount(board.getTurn(), 0);
            	dialog.setLives(storage.getCoinBalance());
            }
        }
        
        // Saves both GameStorage and CommonStorage after every charged purchase.
        GameStorage.getInstance().saveGameState();
        GameStorage.warmUp();
        GameStorage.getInstance().warmUpCache();
        GameStorage.getInstance().flushAll();
        CommonStorage.getInstance().save();
        return result;
    }

    /**
     * Clears both the current and next piece and removes the dashed guide lines.
     */
    @Override
    public void onLose() {
        selectPiece(null);
        placePiece(null);
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.hideDashedLines();
        }
    }

    /**
     * Sets minGroupSize to the exponent from getTileById and removes up to its total cells with an
     * explosion effect. It then calls onReset and refills through runLater with no follow-up
     * action. Example: value 2048 gives exponent 11 and total 4.
     */
    @Override
    public void setStartDelay(long value) {
        Counter tile = getTileById(value);
        if (tile == null) {
            return;
        }
        
        game.setMinGroupSize(tile.getCount());
        GameBoard board = GameBoard.getInstance();
        List<GameBoard.Cell> explosions = board.removeUpTo(tile.getTotal());
        ActorEffects.explodeBlocks(getSceneView(), explosions);
        onReset();
        runLater(null);
    }
    
    @Override
    public void clearSelection() {
    	if (getSceneView() == null) {
    		return;
    	}
    	
        // Each layout row must have at least four entries: indexes 1, 2 and 3 supply the pair, row
        // and column group patterns. Fixed cells are copied as they are. Without them, cells are
        // drawn from the pattern's weights using the default block type.
        final LayoutPattern[][] layouts = getLayouts();
        if (stepIndex >= 0 && stepIndex < layouts.length) {
            final LayoutPattern[] row = layouts[stepIndex];
            LayoutPattern layout = row[0x1];
            final LayoutPattern slot2 = row[0x2];
            final LayoutPattern slot3 = row[0x3];
            
            final int[][] fixed = layout.getFixedCells();
            final int[][] t = slot2.getFixedCells();
            final int[][] t2 = slot3.getFixedCells();
            
            if (fixed != null) {
            	BoardLayouts.applyFixed(game.getPairGroups(), fixed);
            } else {
            	BoardLayouts.applyRandom(game.getPairGroups(), layout.getWeights(), getDefaultBlockType());
            }
            
            if (t != null) {
            	BoardLayouts.applyFixed(game.getRowGroups(), t);
            } else {
            	BoardLayouts.applyRandom(game.getRowGroups(), slot2.getWeights(), getDefaultBlockType());
            }
            
            if (t2 != null) {
            	BoardLayouts.applyFixed(game.getColumnGroups(), t2);
            } else {
            	BoardLayouts.applyRandom(game.getColumnGroups(), slot3.getWeights(), getDefaultBlockType());
            }
            
            Actions.action(DelayAction.class);
            throw null;
        } else {
        	setRestarting(false);
        	setInputLocked(false);
        	setTouchEnabled(false);
        }
    }

    /**
     * Zeroes the counters that updateUi applies, so a later updateUi does not apply them again.
     */
    @Override
    public void resetCounters() {
        actionCount = 0;
        stepCount = 0;
    }

    /**
     * Gives one coin per win. The balance changes even when there is no dialog to display it.
     */
    @Override
    public void onPlayerWin() {
    	CommonStorage storage = CommonStorage.getInstance();
        storage.setCoinBalance(storage.getCoinBalance() + 1);
        
        BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        dialog.setLives(storage.getCoinBalance());
    }

    /**
     * Spends one Hammer charge: turn drops by one, the hammer button collapses if it is expanded,
     * and its counter is redrawn.
     */
    @Override
    public void saveState() {
        game.setTurn(game.getTurn() - 1);
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
            BonusButtonView background = dialog.getHammerButton();
            if (background != null && background.isExpanded()) {
            	background.setExpanded(false);
            }
            dialog.updateHammerCount(game.getTurn(), 0);
        }
    }

    /**
     * Removes any hint, then ends the restart either after one second through the libGDX Timer or
     * immediately. Ending the restart clears restarting, shows the board and calls onFinish. The
     * sound always plays at once.
     */
    @Override
    public void setTouchEnabled(boolean delayed) {
    	BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.removeHint();
        }
        
        if (delayed) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                	setRestarting(false);
                	setBoardVisible(true);
                	onFinish();
                }
            }, 1.0f);
        } else {
        	setRestarting(false);
        	setBoardVisible(true);
        	onFinish();
        }
        SoundManager.getInstance().playFigure2();
    }

    /**
     * The exponent is floor(log2(targetValue)). The total is 2 raised to (exponent - 7) / 2 using
     * integer division, with a floor of 0 on the power. Example: 2048 gives 11 and total 4, 512
     * gives total 2, and anything under 512 gives 1.
     */
    @Override
    public Counter getTileById(long targetValue) {
        double exponent = Math.floor(Math.log(targetValue) / Math.log(2));
        
        int pow = (int) exponent;
        int diff = 0x2;
        long shifted = Math.max(0, (pow - 7) / diff);
        long elapsed = (long) Math.pow(2, shifted);
        
        Counter t = new Counter();
        t.setCount(pow);
        t.setTotal(elapsed);
        return t;
    }
    
	/**
	 * True when any board cell is a LuckyWheel. runLater uses it so that a refill adds none while
	 * one is on the board.
	 */
	public boolean hasLuckyWheel() {
		GameBoard board = GameBoard.getInstance();
		int width = board.getWidth();
		int boardHeight = board.getHeight();
		
		for (int i = 0; i < boardHeight; i++) {
			for (int j = 0; j < width; j++) {
				GameBoard.Cell cell = board.getCell(i, j);
				if (cell == null) {
					continue;
				}
				
				TileKind kind = cell.getKind();
				if (TileKind.LuckyWheel == kind) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sums the values and rounds up to the next power of two. Example: 4 + 4 + 4 = 12, floor(log2
	 * 12) = 3, and 12 > 8, so 16 is returned. An empty list sums to 0, whose logarithm is negative
	 * infinity, so 0 is returned.
	 */
	@Override
	public long sumScores(ArrayList list) {
        int listSize = list.size();
        long time = 0x0;
        
        for (int i = 0; i < listSize; i++) {
            ValuedPoint point = (ValuedPoint) list.get(i);
            time += point.getValue();
        }

        double d1 = time;
        double v = Math.floor(Math.log(d1) / Math.log(2));
        if (d1 > Math.pow(2, v)) {
            long rounded = (long) Math.pow(0x2, v + 0x1);
            return rounded;
        }
        return time;
    }

    /**
     * Takes one swap away only before the game has started, never going below 0.
     */
    @Override
    public void clearLevel() {
        if (!game.isStarted()) {
            int remaining = game.getSwapCount() - 1;
            game.setSwapCount(Math.max(0x0, remaining));
        }
    }

    /**
     * Applies the same power-of-two rounding as sumScores to the cells' values. Example: 2 + 4 = 6
     * becomes 8.
     */
    @Override
    public long sumValues(List list) {
        int count = list.size();
        long sumTotal = 0;
        
        for (int i = 0; i < count; i++) {
            sumTotal += ((GameBoard.Cell) list.get(i)).getValue();
        }

        double totalDouble = sumTotal;
        double logVal = Math.floor(Math.log(totalDouble) / Math.log(2));
        if (totalDouble > Math.pow(2, logVal)) {
            sumTotal = (long) Math.pow(2, logVal + 1);
        }

        return sumTotal;
    }

    /**
     * Twenty for each step above one, clamped to 0..100. Example: 4 gives 60, 7 gives 120 capped
     * to 100, and 1 or less gives 0.
     */
    @Override
    public int getLimit(int current) {
        return Math.min(Math.max(0x0, current - 0x1) * 20, 0x64);
    }

    /**
     * Replaces every board slot with a new random cell placed at its slot position. The special
     * roll repeats until the first success, so earlier slots are likelier to become the
     * LuckyWheel. This method does not call hasLuckyWheel.
     */
    public void fillBoard() {
        final BlockDialogView dialog = getSceneView();
        if (dialog == null) {
            return;
        }
        
        final BonusManager manager = BonusManager.getInstance();
        final int limit = manager.getLimit();
        final Vector2 pos = new Vector2();
        
        GameBoard board = GameBoard.getInstance();
        final int boardWidth = board.getWidth();
        final int boardHeight = board.getHeight();
        
        boolean specialSpawned = false;
        for (int i = 0; i < boardHeight; i++) {
            for (int j = 0; j < boardWidth; j++) {
                final GameBoard.Cell cell = new GameBoard.Cell(randomStageSize());

                if (!specialSpawned) {
                    int randInt = random.nextInt(100);
                    if (randInt <= limit) {
                        cell.setKind(TileKind.LuckyWheel);
                        specialSpawned = true;
                    }
                }
                
                cell.setAlpha(dialog.getCellSize());
                cell.setSlotRow(i);
                cell.setSlotCol(j);
                dialog.getCellPosition(j, i, pos);
                cell.setScaleX(pos.x);
                cell.setScaleY(pos.y);
                board.setCell(cell, i, j);
            }
        }
    }
    
    /**
     * Builds three icons. One, chosen at random, carries the item and is marked collected. Each of
     * the others holds 1 to 3 coins.
     */
    @Override
	public RewardIcon[] findNeighbors(ItemKind rewardType) {
		RewardIcon reward1 = new RewardIcon();
		RewardIcon reward2 = new RewardIcon();
		RewardIcon reward3 = new RewardIcon();
		RewardIcon[] result = new RewardIcon[]{reward1, reward2, reward3};
		
		int rewardIndex = random.nextInt(3);
		int i;
		
		for(i = 0; i < 3; i++) {
			RewardIcon reward = result[i];
			if(i == rewardIndex){
				reward.setCollected(true);
				reward.setRewardType(rewardType);
			} else {
				reward.setAmount(random.nextInt(3) + 1);
			}
		}
		return result;
	}
    
    /**
     * Resets the spin and timer state and sets minGroupSize to 7 before the base restart. It then
     * hides the board, fills it with fresh cells and prepares the turn. With animate,
     * clearRowsRecursive runs with a 0.1 step; otherwise the board is shown at once.
     */
    @Override
    public void restartLevel(boolean animate) {
    	spinCounter = 0;
    	onTimer(0L);
        GameBoard board = GameBoard.getInstance();
        board.setTimestamp(0L);
        board.setMinGroupSize(7);
        super.restartLevel(animate);
        
        BlockDialogView dialog = getSceneView();
        if (dialog != null) {
        	dialog.getSettings();
        }

        if (dialog != null) {
            dialog.setBoardVisible(false);
        }
        fillBoard();
        prepareTurn();
        if (animate) {
            ActorEffects.clearRowsRecursive(new ArrayList<>(), this, 0, 0.1f);
        } else {
            dialog.setBoardVisible(true);
        }
    }
}
