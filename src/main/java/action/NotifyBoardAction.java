/*
 * Calls restartLevel on a board once, passing a flag that is true unless set otherwise.
 */
package action;

import app.stage.BaseStage;

public class NotifyBoardAction extends TimedAction
{
	private BaseStage board;
	/**
	 * Defaults to true, so callers that never call setFlag restart with true.
	 */
	private boolean flag = true;

	@Override
	public void execute(float delta)
	{
		BaseStage board0 = this.board;
		if (board0 == null)
			return;
		// The reference is dropped before the call, so a second execute does nothing.
		this.board = null;
		board0.restartLevel(flag);
	}

	public void setBoard(BaseStage board)
	{
		this.board = board;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
}
