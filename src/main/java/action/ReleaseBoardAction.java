package action;

import app.stage.BaseStage;

/**
 * Clears the board's selection on the first execute, then forgets the board.
 */
public class ReleaseBoardAction extends TimedAction
{
	private BaseStage board;

	@Override
	public void execute(float delta)
	{
		if (board != null)
		{
			board.clearSelection();
			board = null;
		}
	}

	public void setBoard(BaseStage board)
	{
		this.board = board;
	}
}
