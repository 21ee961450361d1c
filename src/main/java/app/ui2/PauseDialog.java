/*
 * Builds a pause menu in its constructor: sound and vibration toggles, plus home, goals and replay
 * buttons laid out from the dialog bounds. The menu image goes on the inherited stage, and the
 * other actors go on the root passed in. Toggle clicks write straight to GameBoard and log
 * analytics. Each button sets the closed flag (replay also sets resetRequested) and then calls
 * dismiss. dismiss removes the actors only when not closed, then either shows the result for a
 * replay or plays the first figure sound.
 */
package app.ui2;

import analytics.Analytics;
import analytics.AnalyticsParams;
import app.core.GameAssets;
import app.core.Palette;
import app.core.SoundManager;
import app.model.GameBoard;
import app.stage.BaseStage;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class PauseDialog extends BaseDialog2 {

	private final Image menuImage;
	private final Image volumeIcon;
	private final Image vibroIcon;

	private final Button volumeToggle;
	private final Button vibroToggle;

	private final Button homeButton;
	private final Button goalsButton;
	private final Button replayButton;

	private final float menuScale;
	private Label titleLabel;

	/**
	 * Set only by the replay button; dismiss reads it to choose between showResult and the sound
	 * cue.
	 */
	private boolean resetRequested = false;

	public PauseDialog(final String compId, final Stage root, final BaseStage session, final float scale) {
		super(compId, root, session, scale);
		menuScale = scale;
		GameAssets resources = GameAssets.getInstance();
		Sprite sprite = resources.getAtlasSprite("Menu");

		// Centres the menu image horizontally; subtracting 1.5 sprite heights puts its top edge
		// half a sprite height below the dialog's top.
		float xmax = getX() + (getWidth() - sprite.getWidth()) * 0.5f;
		float ymax = getY() + getHeight() - sprite.getHeight() * 1.5f;

		menuImage = new Image(sprite);
		menuImage.setSize(sprite.getWidth(), sprite.getHeight());
		menuImage.setPosition(xmax, ymax);
		stage.addActor(menuImage);

		GameBoard model = GameBoard.getInstance();
		boolean soundOn = model.isSoundOn();
		Sprite soundSprite = resources.getAtlasSprite("Volume");
		volumeIcon = new Image(soundSprite);
		volumeIcon.setTouchable(Touchable.disabled);

		Sprite leftSprite = resources.getAtlasSprite("OnToggle");
		SpriteDrawable leftDrawable = new SpriteDrawable(leftSprite);

		Sprite rightSprite = resources.getAtlasSprite("OffToggle");
		SpriteDrawable rightDrawable = new SpriteDrawable(rightSprite);

		// OffToggle is the unchecked look and OnToggle the checked one; the down drawable is null,
		// so there is no pressed image. Button's own click handling flips the checked state before
		// the listeners added here run, so isChecked reads the new value.
		volumeToggle = new Button(rightDrawable, null, leftDrawable);
		volumeToggle.setChecked(soundOn);

		// Centres a row made of the icon, a half-icon gap and the toggle: an 80-wide icon and
		// 120-wide toggle make a 240-wide row, with the toggle starting 120 right of the icon.
		float coordinateX = getX() + (getWidth() - (volumeIcon.getWidth() * 1.5f) - volumeToggle.getWidth()) / 2.0f;
		float coordinateY = getY() + getHeight() * 0.58f;

		volumeIcon.setPosition(coordinateX, coordinateY);
		volumeToggle.setPosition(coordinateX + volumeIcon.getWidth() * 1.5f,
				coordinateY + (volumeIcon.getHeight() - volumeToggle.getHeight()) / 2.0f);

		volumeToggle.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				boolean soundOn = volumeToggle.isChecked();
				GameBoard model = GameBoard.getInstance();
				model.setSoundOn(soundOn);

				if (soundOn) {
					SoundManager.getInstance().playNextNoteIfWooden();
				}

				Analytics.getInstance().trackEventWithParams("Pause sound toggle", AnalyticsParams.soundToggleParams(soundOn));
			}
		});

		root.addActor(volumeIcon);
		root.addActor(volumeToggle);

		Sprite vibroSprite = resources.getAtlasSprite("Vibro");
		vibroIcon = new Image(vibroSprite);
		vibroIcon.setTouchable(Touchable.disabled);

		// The second row sits 1.13 icon heights below the first, starting at the same x.
		vibroIcon.setPosition(coordinateX, coordinateY - vibroIcon.getHeight() * 1.13f);

		// The vibration toggle is backed by GameBoard's hint-shown flag; it is read here and
		// written in the listener below.
		boolean vibrationOn = GameBoard.getInstance().isHintShown();

		vibroToggle = new Button(rightDrawable, null, leftDrawable);
		vibroToggle.setChecked(vibrationOn);

		// Offsets come from volumeIcon's size, which keeps both toggles in one column.
		vibroToggle.setPosition(vibroIcon.getX() + volumeIcon.getWidth() * 1.5f,
				vibroIcon.getY() + (volumeIcon.getHeight() - vibroToggle.getHeight()) / 2.0f);

		vibroToggle.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				boolean hintShown = vibroToggle.isChecked();
				GameBoard model = GameBoard.getInstance();
				model.setHintShown(hintShown);
				Analytics.getInstance().trackEventWithParams("Pause vibro toggle", AnalyticsParams.vibroToggleParams(hintShown));
			}
		});

		root.addActor(vibroIcon);
		root.addActor(vibroToggle);

		sprite = resources.getAtlasSprite("Home");
		// The second sprite, tinted gold, becomes the button's pressed drawable; the goals and
		// replay buttons repeat this pattern.
		SpriteDrawable leftDrawable2 = new SpriteDrawable(sprite);
		sprite = resources.getAtlasSprite("Home");
		sprite.setColor(Palette.gold);
		rightDrawable = new SpriteDrawable(sprite);
		homeButton = new Button(leftDrawable2, rightDrawable);

		// Home is inset 9% of the width from the left and 11% of the height from the bottom; goals
		// mirrors it on the right at the same height.
		coordinateX = getWidth() * 0.09f;
		coordinateY = getHeight() * 0.11f;

		homeButton.setPosition(getX() + coordinateX, getY() + coordinateY);

		homeButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Marking the dialog closed makes dismiss skip the actor removal and the follow-up
				// sound or result.
				setClosed(true);
				dismiss();
				Analytics.getInstance().trackEvent("Pause button home");
			}
		});

		root.addActor(homeButton);

		sprite = resources.getAtlasSprite("Goals");
		SpriteDrawable leftDrawable3 = new SpriteDrawable(sprite);
		sprite = resources.getAtlasSprite("Goals");
		sprite.setColor(Palette.gold);
		rightDrawable = new SpriteDrawable(sprite);
		goalsButton = new Button(leftDrawable3, rightDrawable);
		goalsButton.setPosition(getX() + getWidth() - goalsButton.getWidth() - coordinateX, homeButton.getY());

		goalsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				setClosed(false);
				dismiss();
				Analytics.getInstance().trackEvent("Pause button cups");
			}
		});

		root.addActor(goalsButton);

		sprite = resources.getAtlasSprite("Replay");
		SpriteDrawable leftDrawable4 = new SpriteDrawable(sprite);
		sprite = resources.getAtlasSprite("Replay");
		sprite.setColor(Palette.gold);
		rightDrawable = new SpriteDrawable(sprite);

		replayButton = new Button(leftDrawable4, rightDrawable);
		// Replay is aligned with the dialog's left edge and placed 1.7 of its own heights below
		// the dialog's bottom.
		replayButton.setPosition(getX(), getY() - replayButton.getHeight() * 1.7f);
		replayButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				setClosed(false);
				resetRequested = true;
				dismiss();
				Analytics.getInstance().trackEvent("Pause button reset");
			}
		});
		root.addActor(replayButton);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (!isClosed()) {
			menuImage.addAction(Actions.removeActor());
			volumeIcon.addAction(Actions.removeActor());
			volumeToggle.addAction(Actions.removeActor());
			vibroIcon.addAction(Actions.removeActor());
			vibroToggle.addAction(Actions.removeActor());
			homeButton.addAction(Actions.removeActor());
			goalsButton.addAction(Actions.removeActor());
			replayButton.addAction(Actions.removeActor());
			if (titleLabel != null) {
				titleLabel.addAction(Actions.removeActor());
			}

			if (resetRequested) {
				game.showResult();
			} else {
				SoundManager.getInstance().playFirstFigure();
			}
		}
	}

}
