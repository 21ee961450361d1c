package app.ui2;

import app.grid.ItemKind;
import app.model.GameBoard;
import app.stage.BaseStage;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import ui.score.AbstractCounterGroup;

/**
 * Contract only; all behaviour lives in the implementers. Block numbers are long here, as in
 * NewBlockDialog.
 */
public interface ActorHolder extends ScoreTracker {

	void close();
	ImageClickListener getLayout();

	AbstractCounterGroup getSettings();
	void setBlockNumber(long blockNumber);

	void setPaused(boolean paused);
	boolean handleTouchDown(InputEvent event, float x, float y, int pointer, int button);

	Vector2 getTouchPosition();

	void handleTouchUp(InputEvent event, float x, float y, int pointer);
	void setScore(int score);

	ImageClickListener getHud();

	void prepare();

	void setLevel(int level);

	BaseActor getResources();

	void hide();
	void setStars(int iterations);
	void setLives(int iterations);
	void setTimer(int time);
	void onScoreChanged(int score);
	float getProgress();
	void setEnabled(boolean enabled);
	void reset();
	void resume();
	BaseStage getContext();
	void setRewardType(ItemKind rewardType, boolean animated);
	void handleTouchMove(InputEvent event, float x, float y, int pointer, int button);
	Actor getActor();
	/**
	 * Takes ints, so on an Actor subclass this overloads, rather than overrides, Actor's float
	 * setPosition, setSize and setBounds. Int arguments pick this version.
	 */
	void setPosition(int width, int height);
	int getState();
	void refresh();

	ImageClickListener getBackground();

	void clear();

	void pause();
	void setTime(long time);

	void setVisibleFlag(boolean result);
	void setCoins(int coins);

	void addListener2(GameBoard.Cell cell);

	EventTracker getOverlay();

	Image getIcon();
	void restart();

	BaseActor2 getButtons();
	void setSize(int width, int height);

	void hideDialog2();

	void update();
	void setBounds(int x, int y, int width, int height);

	void moveTo(int margin, int offset, Vector2 destination);
	float getScale();

	boolean isActive();
	void showPause();
	void setOffset(int margin, int offset);

}
