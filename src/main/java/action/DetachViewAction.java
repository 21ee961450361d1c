/*
 * Runs once to add the EffectFactory effects to the root of the view's current stage and play the
 * fanfare.
 */
package action;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.core.EffectFactory;
import app.core.SoundManager;
import app.ui2.BlockDialogView;

public class DetachViewAction extends TimedAction
{
	private BlockDialogView view;

	@Override
	public void execute(float delta)
	{
		BlockDialogView view0 = this.view;
		if (view0 == null)
			return;
		// The view is cleared before the effects are built, so a repeated execute finds null and
		// returns.
		setView(null);
		EffectFactory ef = EffectFactory.getInstance();
		Stage scene = view0.getStage();
		Group root = scene.getRoot();
		ef.addEffects(root);
		SoundManager sfx = SoundManager.getInstance();
		sfx.playFanfare();
	}

	public void setView(BlockDialogView view)
	{
		this.view = view;
	}
}
