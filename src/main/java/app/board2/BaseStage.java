/*
 * Routes key presses for stages built on this class. A key is left unhandled while the navigator
 * reports ready. BACK is consumed while the controller's scene view is ready; otherwise it is
 * handled only if the controller's tryStart() succeeds.
 */
package app.board2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.core.StateChecker;

import app.ui2.ControlPanel;

public abstract class BaseStage extends Stage implements Board {
	/**
	 * May be null; keyDown checks it before use.
	 */
	protected final StateChecker navigator;
	protected final app.stage.BaseStage controller;
	protected final Batch batch;
	
	protected BaseStage(Viewport viewport, StateChecker navigator,
			app.stage.BaseStage controller, Batch batch) {
		super(viewport, batch);
		this.navigator = navigator;
		this.controller = controller;
		this.batch = batch;
	}
	
	@Override
	public boolean keyDown(int keyCode) {
		if (navigator != null && navigator.isReady()) {
			return false;
		}

		if (keyCode == Input.Keys.BACK) {
			// The scene view may be null, so a null panel falls through to tryStart().
			final ControlPanel board = controller.getSceneView();
			if (board != null && board.isReady()) {
				return true;
			}
			return controller.tryStart(); 
		}
		return false;
	}
}
