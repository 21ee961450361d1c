/*
 * Host screen that supplies the stage, the toggle and the coin target, and closes or refreshes
 * dialogs.
 */
package app.ui.dialog;

import com.badlogic.gdx.scenes.scene2d.Stage;

public interface ScreenHost {

	public Toggleable getToggle();
	
	public void dismissScreen();
	
	public Stage getStage();
	
	public void refreshView();
	
	public CoinTarget getCoinTarget();
	
	public void hideDialog();
	
}
