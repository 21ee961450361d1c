package action;

/**
 * Highlights the owning reward's lead cell on its stage, reading both from the owner when run.
 */
class FinishRunnable implements Runnable
{
	final RewardRunnable owner;

	FinishRunnable(RewardRunnable owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.baseStage.highlightPiece(owner.cell);
	}
}
