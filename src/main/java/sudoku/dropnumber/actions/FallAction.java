/*
 * Slides a block down its column to the lowest empty cell under it and queues a slide animation
 * for the move. The block comes from the game's current block for FromFall or its next block for
 * FromBlocksDelete. fallDown records the landing cell in the block and registers this action as
 * pending on the activity; perform then hands over to RecheckMergeAction.merge with the same
 * source, which tests the landing cell for matches.
 */
package sudoku.dropnumber.actions;

import android.graphics.RectF;

import game.drop.CellView;
import game.drop.GameAction;
import game.drop.SlideAnimation;
import dalmelix.karavan.sudoku.dropnumber.DropNumberActivity;
import dalmelix.karavan.sudoku.dropnumber.DropNumberBoardRenderer;
import dalmelix.karavan.sudoku.dropnumber.DropNumberGame;
import dalmelix.karavan.sudoku.dropnumber.DropNumberGame.DropNumberCell;

/**
 * Падение блока вниз
 *
 */
public class FallAction extends DropAction{
	private final DropSource source;
	/**
	 * When true, fallDown pauses the ad helper if no equal value waits directly under the landing
	 * cell.
	 */
	private final boolean checkNext;

	public FallAction(){
		this(false);
	}
	
	public FallAction(boolean checkNext){
		this(checkNext, DropSource.FromFall);
	}
	
	public FallAction(DropSource source){
		this(false, source);
	}
	
	public FallAction(boolean checkNext, DropSource source){
		super();
		this.checkNext = checkNext;
		this.source = source;
	}
	
	@Override
	public void perform(DropNumberActivity activity) {
		new RecheckMergeAction(source).merge(activity);
	}
	
	public void fallDown(DropNumberActivity activity){	
		DropNumberGame dropGame = activity.getGameState();
		DropNumberCell block = null;
		if(source==DropSource.FromFall){
			block = dropGame.getCurrentBlock();
		}else if(source==DropSource.FromBlocksDelete){
			block = dropGame.getNextBlock();
		}
		activity.setInputEnabled(true);
		// With no block, the action is still registered as pending and nothing moves.
		if(block==null){
			activity.setPendingAction(this);
			return;
		}
		int row = block.getRow();
		int col = block.getColumn();
		int rows = dropGame.getRows();
		int find_row = row;
		//вычисляем последнюю пустую ячейку в данном столбце
		for(int r=row+1; r<rows; r++){
			if(dropGame.cellValue(col, r)!=0)break;
			find_row = r;
		}
		//запоминаем строку и столбец куда нужно упасть
		block.setPoints(col); 
		// The pair is read back by MergeAction.merge as the cell to test for matches.
		block.setBonus(find_row);
		//удаляем блок в исходной ячейке
		dropGame.setCellValue(col, row, 0);
		
		if(checkNext){
			boolean pause = false;
			// Pausing happens when the block lands on the bottom row or above a different value,
			// so no merge with the cell below follows.
			if(find_row+1>=rows){
				pause = true;
			}else{
				if(block.getValue()!=dropGame.cellValue(col, find_row+1))
					pause = true;
			}
			if(pause){
				activity.pauseAdHelper();
			}
		}
		
		
		DropNumberBoardRenderer  controller = activity.getController();
		RectF rect = new RectF();
		
		
		//отрисовываем блок
		CellView cell = controller.createCell(rect, col, row, controller.getOriginX(), controller.getOriginY(), block.getValue());

		SlideAnimation anim = new SlideAnimation(cell, col,row);
		anim.setCurrentValue(col);
		anim.setCurrentEndValue(find_row);
		anim.setAction(GameAction.SwipeDown);
		// Locked blocks carry the coin drawable on their sliding animation.
		if(block.isLocked()){
			anim.setIcon( activity.getCoinDrawable());
		}
		//запускаем анимацию падения блока
		controller.updateBlock(anim);
		controller.addEffect(anim);

		controller.setEnabled(true);
		activity.setPendingAction(this);
		activity.refreshUi();
		
		// The landing cell is written last, after the refresh call; merge reads the value from it.
		dropGame.setCellValue(col, find_row, block.getValue());
	}
}
