package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

import app.board2.Bounds;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.scene.SceneHost;

/**
 * 广告中断界面
 */
public class AdBreakDialog extends BaseDialog {

	private final float scaleFactor = 1.0f;
	private final PiggyBankController listener;

	public AdBreakDialog(SceneHost activity,
			Bounds gameContext, PiggyBankController listener) {
		super(activity, gameContext);
		this.listener = listener;
	}

	/**
	 * Sends "AD_BREAK" to the controller, and does nothing when no controller was given.
	 */
	private void reportAdBreak() {
		if(listener != null) {
			listener.showDialog("AD_BREAK");
		}
	}

	/**
	 * 关闭
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (board != null) {
			board.dismissScreen();
		}
	}

	public void init() {
		setSize(stageWidth, stageHeight);
		setOrigin(Align.center);

		GameAssets assets = GameAssets.getInstance();

		// 阻断器
		Sprite blankSprite = assets.getAtlasSprite("Fogging");
		// The fog overlay is larger than the dialog by 10% of the shorter side and is shifted back
		// by half that, so it overhangs evenly. With stageWidth 800 and stageHeight 600 the expand is
		// 60, the overlay is 860x660 and the offset is -30. It is touchable so taps behind it are
		// absorbed.
		float maxExpand = 0.1f * Math.min(stageWidth, stageHeight);
		float halfOff = 0.5f * maxExpand;
		blankSprite.setSize(stageWidth + maxExpand, stageHeight + maxExpand);
		Image blankImage = ImageUtils.toImage(blankSprite, Touchable.enabled);
		blankImage.setPosition(leftEdge - halfOff, bottomEdge - halfOff);
		addActor(blankImage);

		// 背景
		float maxSize, maxBgSize, rumFontSize;
		maxSize = Math.min(stageWidth, stageHeight);
		// When twice the shorter side exceeds stageHeight, the base is capped at half of
		// stageHeight. With 800x600: min 600, 1200 > 600, so 300, and the background width is
		// 0.75*300 = 225.
		maxBgSize = 2 * maxSize > stageHeight ? stageHeight / 2 : maxSize;
		Sprite bgSprite = assets.getAtlasSprite("DialogBlockUnlockedBackground");
		ImageUtils.fitWidth(bgSprite, 0.75f * maxBgSize);
		Image bgImage = ImageUtils.toImage(bgSprite);
		float bx = leftEdge + (stageWidth - bgImage.getWidth()) * 0.5f;
		float by = bottomEdge + (stageHeight - bgImage.getHeight()) * 0.5f;
		bgImage.setPosition(bx, by);
		addActor(bgImage);

		float bgWidth = bgImage.getWidth();
		float bgHeight = bgImage.getHeight();

		// 标题
		BitmapFont font26 = assets.getRumRaisinFontT();
		rumFontSize = 0.12f * bgHeight;
		// Line height grows with scale, so target*scaleY/lineHeight gives the scale at which one
		// line is rumFontSize tall.
		font26.getData().setScale(rumFontSize * font26.getScaleY() / font26.getLineHeight());
		Label labelAdBreak = new Label("Ad Break", new LabelStyle(font26, Palette.whiteTint));
		labelAdBreak.setTouchable(Touchable.disabled);
		labelAdBreak.setAlignment(Align.center);
		labelAdBreak.setPosition(bx + (bgWidth - labelAdBreak.getWidth()) * 0.5f, by + bgHeight * 0.5f - labelAdBreak.getHeight() * 0.4f);
		addActor(labelAdBreak);

		// 流程结束
		ParallelAction done = new SequenceAction();
		done.addAction(new DelayAction(1.0f));
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				dismiss();
				reportAdBreak();
			}
		});
		done.addAction(run);
		addAction(done);
	}

}
