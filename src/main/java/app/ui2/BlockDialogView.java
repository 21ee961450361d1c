/*
 * Declares, on top of ControlPanel, what a board screen exposes to the rest of the game. Its
 * methods fall into groups: touch input, board geometry, setters for the shown counters, booster
 * buttons with their counts, and calls that show dialogs, tutorials or rewards. Geometry comes in
 * several forms: whole cell size, half cell, pixel width, board centre and per-cell positions.
 * Lifecycle calls such as onPause, onResume, onRestart and onReset sit beside the drawing ones.
 * The interface fixes no order of calls and keeps no state.
 */
package app.ui2;

import app.grid.ItemKind;
import app.model.GameBoard;
import app.stage.BaseStage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import ui.score.AbstractCounterGroup;
import ui.score.AbstractWidgetGroup;

/**
 * Contract only; all behaviour lives in the implementers. Block numbers are long here, as in
 * NewBlockDialog.
 */
public interface BlockDialogView extends ControlPanel {

	BonusButtonView getBackButton();

	AbstractWidgetGroup getSettings();
	void showNewBlockDialog(long blockNumber);

	void setBoardVisible(boolean visible);
	/**
	 * These three handlers share the parameter lists of scene2d's InputListener touchDown, touchUp
	 * and touchDragged. As there, only the down handler returns a boolean, and in scene2d that
	 * value decides whether the up and drag events of the same touch follow.
	 */
	boolean handleTouchDown(InputEvent event, float x, float y, int pointer, int button);

	Vector2 getBoardCenter();

	void handleTouchUp(InputEvent event, float x, float y, int pointer, int button);
	void setScore(int score);

	BonusButtonView getRotateButton();

	void setLevel(int level);

	BaseActor getResources();

	void hide();
	void setStars(int iterations);
	void setLives(int iterations);
	void setTimer(int time);
	void onScoreGained(int score);
	void setEnabled(boolean enabled);
	void showPiggyBank();
	void onResume();
	BaseStage getContext();
	void setRewardType(ItemKind rewardType, boolean animated);
	void handleTouchDragged(InputEvent event, float x, float y, int pointer);
	Actor getActor();
	void updateBackCount(int count, int delta);
	int getCellSize();
	void updateCounters();

	BonusButtonView getHammerButton();

	void onPause();
	void showBlockUnlocked(long blockId);

	void checkGameOver(boolean visible);
	void setCoins(int coins);

	void showDoubleIt(GameBoard.Cell cell);

	ShapeLayout getBonusRow();

	Image getIcon();
	void onRestart();

	AbstractCounterGroup getButtons();
	void updateRotateCount(int count, int delta);

	void hideDashedLines();

	void showLevelUp(int first, int second, int third, int fourth);

	void getCellPosition(int col, int row, Vector2 position);
	float getHalfCell();

	boolean isInputEnabled();
	boolean dismissAllPanels();
	void updateHammerCount(int count, int delta);

	void showLuckyWheel();
	Stage getBoardStage();
	float getPixelWidth();
	ExtraView getExtraView();
	void onReset();
	void showCoinsReward(int coins);
	void setDialogImageVisible(boolean visible);
	Image getDialogImage();
	void showConnectTutorial();
	void showTutorialTwo();
	void showTutorialOne();
	void showAdBreak();
	void showPendingDialog();
	void removeHint();
}
