/*
 * Moves the game's current block down to the lowest empty cell in its column and starts a slide
 * animation, the same steps FallAction takes for the FromFall source but without ad pausing or a
 * coin icon. It belongs to the MergeAction chain: MergeAction's floating-block scan calls fallDown
 * here, and this perform calls MergeAction.merge on the landing cell.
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
 * Падение блока вниз после слияния
 *
 */
public class FallDownAction extends DropAction{
	
	@Override
	public void perform(DropNumberActivity activity) {
		new MergeAction().merge(activity);
	}
	
	public void fallDown(DropNumberActivity activity){	
		DropNumberGame dropGame = activity.getGameState();
		DropNumberCell block = dropGame.getCurrentBlock();
		// Unlike FallAction, a missing block returns at once, leaving input and the pending action
		// untouched.
		if(block==null)return;
		activity.setInputEnabled(true);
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
		block.setBonus(find_row);
		//удаляем блок в исходной ячейке
		dropGame.setCellValue(col, row, 0);
		DropNumberBoardRenderer  controller = activity.getController();
		RectF rect = new RectF();

		//отрисовываем блок
		CellView cell = controller.createCell(rect, col, row, controller.getOriginX(), controller.getOriginY(), block.getValue());

		SlideAnimation anim = new SlideAnimation(cell, col,row);
		anim.setCurrentValue(col);
		anim.setCurrentEndValue(find_row);
		anim.setAction(GameAction.SwipeDown);
		
		//запускаем анимацию падения блока
		controller.updateBlock(anim);
		controller.addEffect(anim);

		controller.setEnabled(true);
		activity.setPendingAction(this);
		activity.refreshUi();
		
		dropGame.setCellValue(col, find_row, block.getValue());
	}
}
