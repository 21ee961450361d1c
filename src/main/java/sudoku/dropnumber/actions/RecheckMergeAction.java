/*
 * Merge step for the FallAction chain: it reuses MergeAction.merge, and its perform lets
 * dropFloatingBlock re-merge or fall with the stored source.
 */
package sudoku.dropnumber.actions;

import dalmelix.karavan.sudoku.dropnumber.DropNumberActivity;
import dalmelix.karavan.sudoku.dropnumber.DropNumberBoardRenderer;
import dalmelix.karavan.sudoku.dropnumber.DropNumberGame;

/**
 * Объединение блоков с учётом источника падения
 *
 */
public class RecheckMergeAction extends MergeAction{
	
	public RecheckMergeAction(DropSource source) {
		super(source);
	}
	
	@Override
	public void perform(DropNumberActivity activity) {
		if(dropFloatingBlock(activity, true))return;
		activity.setPendingAction(null);
		activity.setInputEnabled(true);
		DropNumberGame dropGame = activity.getGameState();
		// Once nothing is left to merge or fall, FromFall drops a block and spawns a new one,
		// while FromBlocksDelete hands touch input back to the falling block.
		if(source==DropSource.FromFall){
			dropGame.dropBlock(dropGame.getDropColumn());
			activity.spawnBlock();
		}else if(source==DropSource.FromBlocksDelete){
			DropNumberBoardRenderer controller = activity.getController();
			controller.setTouchHandler(activity.getFallingBlock());
			activity.refreshUi();
			
			
		}
	}
}
