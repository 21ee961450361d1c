package action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Holds an action and the actor it belongs to, so the pair can travel as an event and the action
 * is attached only when apply() is called.
 */
public class DeferredAction
{
	private final Actor actor;
	private final Action action;

	public DeferredAction(Actor actor, Action action) 
	{
		this.actor = actor;
		this.action = action;
	}

	public void apply() 
	{
		Actor actor0 = actor;
		Action action0 = action;
		// A missing actor or action makes apply a no-op.
		if (actor0 == null || action0 == null)
			return;
		actor0.addAction(action0);
	}
}
