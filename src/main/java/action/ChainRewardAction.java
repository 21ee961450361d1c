/*
 * Packages one chain step as a one-shot stage action: it asks the shared GameBoard for every
 * matched group and queues one RewardAction per group on the view's actor through the board's
 * event dispatch. The final RewardAction is marked finishing, and its score popup later queues a
 * fresh ChainRewardAction, so a chain repeats until no group is left. With no groups, the step
 * ends by checking for game over.
 */
package action;

import java.util.List;

import app.core.SoundManager;
import app.model.GameBoard;
import app.stage.BaseStage;
import app.ui2.BlockDialogView;

public class ChainRewardAction extends TimedAction
{
	/**
	 * Read only through isLast(); when true, an empty scan plays the next note before the
	 * game-over check.
	 */
	private boolean last;
	private BaseStage board;
	private BlockDialogView view;
	
	@Override
	public void execute(float delta)
	{
		BaseStage board0 = getBoard();
		BlockDialogView view0 = getView();
		if (board0 == null || view0 == null)
			return;
		// Only the board reference is dropped, so a later execute returns at the null check; the
		// view is kept.
		setBoard(null);
		GameBoard gb0 = GameBoard.getInstance();
		List<List<GameBoard.Cell>> chain = gb0.findGroups();
		// Null and an empty list are treated the same: the chain has nothing left to reward.
		if (chain == null || chain.size() == 0)
		{
			if (isLast())
				SoundManager.getInstance().playNextNote();
			view0.checkGameOver(false);
			return;
		}
		// One reward action per matched group; the last one continues the chain
		for(int i = 0; i<chain.size(); ++i)
		{
			List<GameBoard.Cell> list = chain.get(i);
			RewardAction action = new RewardAction();
			action.setBoard(board0);
			action.setList(list);
			action.setView(view0);
			if (i == chain.size()-1)
				action.setFinishing(true);
			// Each reward is wrapped rather than started here, so it is attached to the view's
			// actor when the board handles the dispatched event.
			DeferredAction defer = new DeferredAction(view0.getActor(), action);
			board0.dispatchEvent(defer);
		}
	}

	public BaseStage getBoard()
	{
		return board;
	}

	public BlockDialogView getView()
	{
		return view;
	}

	public boolean isLast()
	{
		return last;
	}

	public void setBoard(BaseStage board)
	{
		this.board = board;
	}

	public void setView(BlockDialogView view)
	{
		this.view = view;
	}
}
