/*
 * Passes a stored value to the board's setStartDelay once, then forgets the board; the value stays
 * 0 unless set.
 */
package action;

import app.stage.BaseStage;

public class SetValueAction extends TimedAction
{
	private long value;
	private BaseStage board;

	@Override
	public void execute(float delta)
	{
		BaseStage board0 = getBoard();
		if (board0 == null)
			return;
		// The board is cleared first, so a repeated execute does nothing.
		setBoard(null);
		board0.setStartDelay(getValue());
	}

	public long getValue()
	{
		return value;
	}

	public BaseStage getBoard()
	{
		return board;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	public void setBoard(BaseStage board)
	{
		this.board = board;
	}
}
