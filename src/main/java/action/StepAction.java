package action;

import com.badlogic.gdx.scenes.scene2d.Action;

import app.ui2.BlockDialogView;

/**
 * Counts the view's level up from base+1 to base+count, one step every 0.08 s (12.5 per second).
 * On the last step it sets the bonus stars if bonus is positive. For example, base 10 and count 3
 * show 11, 12, 13 and then finish.
 */
public class StepAction extends Action
{
	private float elapsed = 0f;
	private int step = 0;
	private int base;
	private int count;
	private int bonus;
	private BlockDialogView view;
	
	public void setBonus(int bonus)
	{
		this.bonus = bonus;
	}

	@Override
	public boolean act(float delta) 
	{
		BlockDialogView view0 = this.view;
		float FRAME_LENGTH = 1.0f / 12.5f;
		// With no view the action completes at once without changing anything.
		if (view0 == null)
			return true;
		elapsed += delta;
		if (elapsed < FRAME_LENGTH)
			return false;
		// Leftover time is dropped, not carried, so a long frame still moves only one step.
		elapsed = 0f;
		++step;
		if (step <= count)
		{
			view0.setLevel(base + step);
			if (step == count && bonus > 0)
				view.setStars(bonus);
		}
		// A count of zero or less finishes on the first step, without setting the level.
		return step >= count;
	}

	public void setView(BlockDialogView view) 
	{
		this.view = view;
	}

	public void setBase(int base)
	{
		this.base = base;
	}

	public void setCount(int count)
	{
		this.count = count;
	}
	
	@Override
	public void restart()
	{
		super.restart();
		step = 0;
		elapsed = 0f;
		// The bonus is cleared but base and count are kept, so setBonus must be called again after
		// a restart.
		bonus = 0;
	}
}
