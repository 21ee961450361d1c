package action;

/**
 * Sets the owning reward's stage timer to the cell value captured when this runnable was built.
 */
class GrantRunnable implements Runnable
{
	final RewardRunnable owner;
	final long value;

	GrantRunnable(RewardRunnable owner, long value)
	{
		this.owner = owner;
		this.value = value;
	}

	@Override
	public void run()
	{
		owner.baseStage.setTimer(value);
	}
}
