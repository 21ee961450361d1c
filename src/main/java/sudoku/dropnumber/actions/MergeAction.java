/*
 * Merges a block that has just landed with equal values beside or under it, then keeps the board
 * settling. merge reads the landing cell from the block's points and bonus, compares it with three
 * neighbours, animates each match sliding in, clears those cells and writes the combined value,
 * score and coin reward. In perform, dropFloatingBlock either merges the same block again or drops
 * the first block hanging over an empty cell; when neither applies, it clears the pending action
 * and, for FromFall, calls dropBlock with the stored drop column. The block is the current block
 * for FromFall and the next block for FromBlocksDelete.
 */
package sudoku.dropnumber.actions;

import android.graphics.Rect;
import android.graphics.RectF;

import game.drop.CellView;
import game.drop.GameAction;
import game.drop.SlideAnimation;
import dalmelix.karavan.sudoku.dropnumber.DropNumberActivity;
import dalmelix.karavan.sudoku.dropnumber.DropNumberBoardRenderer;
import dalmelix.karavan.sudoku.dropnumber.DropNumberGame;
import dalmelix.karavan.sudoku.dropnumber.DropNumberGame.DropNumberCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Поиск соседних ячеек с одинаковым значением и объединение их
 *
 */
public class MergeAction  extends DropAction {
	
	/**
	 * Neighbours matched in the current merge call; cleared at its start and summed into the new
	 * value.
	 */
	private final List pending = new ArrayList<>();
	protected final DropSource source;
	public MergeAction(){
		this(DropSource.FromFall);
	}
	
	public MergeAction(DropSource source){
		this.source = source;
	}
	
	/**
	 * Queues a slide for one matched neighbour from its own cell, using the points, bonus and
	 * action merge stored on it.
	 */
	private void addMoveAnimation(DropNumberActivity activity, DropNumberCell cell){
		 DropNumberBoardRenderer controller = activity.getController();
		 RectF rect = new RectF();
		 float x = controller.getOriginX();
		 float y = controller.getOriginY();
		
		 
		 CellView cell_view = controller.createCell(rect, cell.getColumn(), cell.getRow(), x, y, cell.getValue());

		 SlideAnimation anim = new SlideAnimation(cell_view, cell.getColumn(), cell.getRow());
		 anim.setCurrentValue(cell.getPoints());
		 anim.setCurrentEndValue(cell.getBonus());
		 anim.setAction(cell.getAction());
		 controller.updateBlock(anim);
		 controller.addEffect(anim);
		 controller.setEnabled(true);
	}
	
	@Override
	public void perform(DropNumberActivity activity) {
		// With move false, dropFloatingBlock keeps this chain on MergeAction and FallDownAction.
		if(dropFloatingBlock(activity, false))return;
		activity.setPendingAction(null);
		activity.setInputEnabled(true);
		DropNumberGame dropGame = activity.getGameState();
		if(source==DropSource.FromFall)dropGame.dropBlock(dropGame.getDropColumn());
		activity.refreshUi();
	}
	
	public void merge(DropNumberActivity activity){
		DropNumberGame dropGame = activity.getGameState();
		DropNumberCell block = null;
		if(source==DropSource.FromFall){
			block = dropGame.getCurrentBlock();
		}else if(source==DropSource.FromBlocksDelete){
			block = dropGame.getNextBlock();
		}
		if(block==null)return;
		
		// fallDown stored the column in points and the landing row in bonus, so row holds the
		// column and col the landing row; cellValue takes the column first, as in fallDown.
		int row = block.getPoints(); 
		int col = block.getBonus();
		int value = dropGame.cellValue(row, col);
		int rows = dropGame.getRows();
		int cols = dropGame.getColumns();
		
		// Ищем соседние ячейки с таким же значением (сверху, снизу, слева)
		DropNumberCell top = null;
		DropNumberCell bottom = null;
		DropNumberCell left = null;
		
		boolean animate = false;
		int blocks = 0; // динамически добавляемые блоки
		int bottom_row = row;
		int bottom_col = col;
		
		pending.clear();
		
		// top compares the cell one column to the left of the landing cell.
		if(row-1>=0){
			if(value==dropGame.cellValue(row-1, col)){
				top = new DropNumberCell(row-1, col, value, GameAction.SwipeRight);
				top.setPoints(row); 
				top.setBonus(col);
				block.setAction(top.getAction());// Меняем действие главному блоку
				// A matching locked neighbour is unlocked, counted toward the coin reward and
				// remembered as the spot the reward animation starts from.
				if(dropGame.isCellLocked(row-1, col)){
					// Найден заблокированный блок
					blocks++;
					animate = true;
					// Отпираем ячейку (динамически добавляем блок)
					dropGame.setCellLocked(row-1, col, false);
					bottom_row = row-1;
				}	
			}
		}
		
		// bottom compares the cell one column to the right; its bound is the column count.
		if(row+1<cols){
			if(value==dropGame.cellValue(row+1, col)){
				bottom = new DropNumberCell(row+1, col, value, GameAction.SwipeLeft);
				bottom.setPoints(row); 
				bottom.setBonus(col);
				block.setAction(bottom.getAction());// Меняем действие главному блоку
				if(dropGame.isCellLocked(row+1, col)){
					// Найден заблокированный блок
					blocks++;
					animate = true;
					// Отпираем ячейку		
					dropGame.setCellLocked(row+1, col, false);
					bottom_row = row+1;
				}
			}
		}
		// left compares the cell directly below the landing cell, bounded by the row count;
		// because this check runs last, its SwipeUp action wins when several neighbours match.
		if(col+1<rows){
			if(value==dropGame.cellValue(row, col+1)){
				left = new DropNumberCell(row, col+1, value, GameAction.SwipeUp);
				left.setPoints(row); 
				left.setBonus(col);
				block.setAction(left.getAction());// Меняем действие главному блоку
				if(dropGame.isCellLocked(row, col+1)){
					// Найден заблокированный блок
					blocks++;
					animate = true;
					// Отпираем ячейку			
					dropGame.setCellLocked(row, col+1, false);
					bottom_row = row;
					bottom_col = col+1;
				}
			}
		}
		// A locked block adds to the reward too and moves the reward spot back to its own cell.
		if(block.isLocked()){
			blocks++;
			animate = true;
			bottom_row = row;
			bottom_col = col;
		}
		
		
		
		// Начинаем анимацию
		if(left!=null){
			pending.add(left);
			addMoveAnimation(activity, left);
		}
		if(top!=null){
			pending.add(top);
			addMoveAnimation(activity, top);
		}
		if(bottom!=null){
			pending.add(bottom);
			addMoveAnimation(activity, bottom);
		}
		
		
		
		activity.setPendingAction(this);
		int new_value = value;
		if(pending.size()>0){
			for(int i=0; i<pending.size(); i++){
				DropNumberCell cell = (DropNumberCell)pending.get(i);
				new_value += cell.getValue();
				dropGame.setCellValue(cell.getColumn(), cell.getRow(), 0);
			}



            // Each neighbour holds the same value v, so one match gives 2v, two give 3v plus v =
            // 4v, and three give 4v doubled = 8v; for v = 2 that is 4, 8 or 16, and the same
            // amount goes to the score.
            if(pending.size()==2) new_value += value;
            else if(pending.size()==3) new_value += new_value;
			
			
			dropGame.setScore(dropGame.getScore()+new_value);
			block.setValue(new_value); 
			// The block's coordinates and points and bonus are set to the landing cell, so a later
			// merge call tests that same cell again.
			block.setColumn(row);
			block.setRow(col);
			
			// Брос блока вниз
			block.setPoints(row); 
			block.setBonus(col);
			// Меняем значение блока в ячейке
			dropGame.setCellValue(row, col, new_value);
			
			// Coins are 10 per locked block found: two locked neighbours give 20.
			if(animate){
				// Блок собрал несколько точек надо запустить начисление
				block.setLocked(false);
				dropGame.setCellLocked(row, col, false);
				FlyingBlockAnimation reward_animation = new FlyingBlockAnimation();
				reward_animation.setImage(activity.getCoinDrawable());
				Rect block_rect = activity.getController().cornerMarkRect(bottom_row, bottom_col);
				// The reward coin starts at the corner mark's width, grows to three times it,
				// shrinks toward a fifth and flies two widths straight down; a width of 40 grows
				// to 120 and travels 80.
				int start_size = block_rect.right - block_rect.left;
				reward_animation.setStartSize(start_size);
				reward_animation.setMidSize(start_size * 3);
				reward_animation.setEndSize(start_size / 5);
				reward_animation.setOrigin(block_rect.left, block_rect.top);
				reward_animation.setTarget(block_rect.left, block_rect.top + start_size * 2);
				reward_animation.start(activity);
				activity.startTimer();
				activity.addCoins(blocks * 10);
			}

			activity.resumeAdHelper();

		}else{

		    // With no match the block is released, so the next dropFloatingBlock call looks for
		    // floating blocks instead of merging again.
		    if(source==DropSource.FromFall){
		        dropGame.setCurrentBlock(null);  // общий блок тоже убираем
            }else if(source==DropSource.FromBlocksDelete){
		        dropGame.setNextBlock(null);  // блок из текущих расположенных блоков
            }
			// With no neighbour matched, animate can only be true through the block's own lock, so
			// that lock passes to the landing cell.
			dropGame.setCellLocked(row, col, animate);
		}
		
		if(source==DropSource.FromFall){
            // row holds the landing column here, so the next drop uses the same column.
            dropGame.setDropColumn(row);
        }
		activity.refreshUi();
	}
	
	/**
	 * Returns true when it started another step: a re-merge of the same block or the fall of a
	 * floating block. move true selects RecheckMergeAction and FallAction with this source; false
	 * selects a default MergeAction and FallDownAction.
	 */
	protected boolean dropFloatingBlock(DropNumberActivity activity, boolean move){
		DropNumberGame dropGame = activity.getGameState();
		int cols = dropGame.getColumns();
		int rows = dropGame.getRows();
		DropNumberCell floating_block = null;
		DropNumberCell block = null;
		if(source==DropSource.FromFall){
			block = dropGame.getCurrentBlock();
		}else if(source==DropSource.FromBlocksDelete){
			block = dropGame.getNextBlock();
		}
		// A block still held whose last action is not SwipeUp is merged again in place; a block
		// merged with the cell below goes on to the floating scan.
		if(block!=null && block.getAction()!=GameAction.SwipeUp){
			if(move) new RecheckMergeAction(source).merge(activity);
			else new MergeAction().merge(activity);
			return true;
		}
		// Scans columns left to right, each from the top down, and takes the first non-empty cell
		// above an empty one; the bottom row is never taken.
		for(int col=0; col<cols; col++){
			for(int row=0; row<rows; row++){
				int value = dropGame.cellValue(col, row);
				if(value==0)continue;
				int below_value; //ищем нижнюю ячейку
				if(row+1<rows){
					below_value = dropGame.cellValue(col, row+1);
				}else{
					continue;
				}
				if(below_value!=0)continue;
				floating_block = new DropNumberCell(col, row, value);
				// The cell's lock moves onto the block and the cell is unlocked, so FallAction
				// shows the coin and merge counts it.
				floating_block.setLocked(dropGame.isCellLocked(col, row));
				dropGame.setCellLocked(col, row, false);
				break;
			}
			if(floating_block!=null)break;
		}
		if(floating_block!=null){
			if(source==DropSource.FromFall){
				dropGame.setCurrentBlock(floating_block); 
			}else if(source==DropSource.FromBlocksDelete){
				dropGame.setNextBlock(floating_block); 
			}
			if(move) new FallAction(source).fallDown(activity);
			else new FallDownAction().fallDown(activity);
			return true;
		}
		return false;
	}
}
