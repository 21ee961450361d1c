/*
 * Base class for one-shot stage actions: subclasses put their work in execute, and act runs it the
 * first time and reports the action finished every frame.
 */
package action;

import com.badlogic.gdx.scenes.scene2d.Action;

// Runs execute() once; restart() re-arms it
public abstract class TimedAction extends Action 
{
	private boolean done = false;

	protected abstract void execute(float delta);

	@Override
	public boolean act(float delta) 
	{
		if (isDone())
			return true;
		// done is set before execute, so an act call made during execute returns without running
		// it again.
		setDone(true);
		execute(delta);
		return true;
	}

	protected boolean isDone() 
	{
		return done;
	}

	protected void setDone(boolean done)
	{
		this.done = done;
	}

	@Override
	public void restart()
	{
		super.restart();
		setDone(false);
	}

}
