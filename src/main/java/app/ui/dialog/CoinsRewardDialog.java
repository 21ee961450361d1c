/*
 * Shows a modal coin-reward panel. A fog overlay absorbs taps behind it. A centred background
 * holds two titles, a framed coin icon over an idle effect, the coin count and an OK button. The
 * count must be given to setCoins before init, because init reads it once into a label. Tapping OK
 * calls dismiss, which queues the panel's removal and, when board is present, hides the dialog and
 * dismisses the screen.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

import app.board2.Bounds;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.ui2.PressFeedbackListener;
import app.scene.SceneHost;

/**
 * 领取金币界面
 */
public class CoinsRewardDialog extends BaseDialog {

	private int coins;

	public CoinsRewardDialog(SceneHost activity, Bounds gameContext) {
		super(activity, gameContext);
	}

	/**
	 * 关闭
	 */
	@Override
	public void dismiss() {
		// Removal is queued as an action, so the panel leaves its parent when it next acts rather
		// than inside this call.
		addAction(new RemoveActorAction());
		// board may be null; then only the queued removal happens.
		if (board != null) {
			board.hideDialog();
			board.dismissScreen();
		}
	}

	public int getCoins() {
		return coins;
	}

	/**
	 * Call before init; a later change does not reach the label init has already built.
	 */
	public void setCoins(int coins) {
		this.coins = coins;
	}
	

	public void init() {
		setSize(stageWidth, stageHeight);
		setOrigin(Align.center);

		GameAssets assets = GameAssets.getInstance();
		
		// 阻断器
		Sprite blankSprite = assets.getAtlasSprite("Fogging");
		// The fog overhangs each side by half of 10% of the shorter side. With 800x600 it is
		// 860x660, placed 30 left of and below the edges. It is touchable so taps behind it are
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
		// Caps the base at half of stageHeight when twice the shorter side exceeds it. For 800x600
		// the base is 300 and the background width is 225.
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
		BitmapFont font17 = assets.getRumRaisinFontR();
		// Each font is scaled so its line height matches the target: current scale times target
		// over current line height. For example, line height 40 at scale 1 with a target of 20
		// gives scale 0.5.
		rumFontSize = 0.065f * bgHeight;
		font17.getData().setScale(rumFontSize * font17.getScaleY() / font17.getLineHeight());
		Label label1 = new Label("Great job!", new LabelStyle(font17, Palette.whiteTint));
		label1.setTouchable(Touchable.disabled);
		label1.setAlignment(Align.center);
		// Labels are centred horizontally on the background, and their y is a fraction of its
		// height above its bottom edge, so this title sits near the top.
		label1.setPosition(bx + (bgWidth - label1.getWidth()) * 0.5f, by + bgHeight * 0.925f);
		addActor(label1);
		
		BitmapFont font20 = assets.getRumRaisinFontQ();
		rumFontSize = 0.1f * bgHeight;
		font20.getData().setScale(rumFontSize * font20.getScaleY() / font20.getLineHeight());
		Label label2 = new Label("Received Coins!", new LabelStyle(font20, Palette.whiteTint));
		label2.setTouchable(Touchable.disabled);
		label2.setAlignment(Align.center);
		label2.setPosition(bx + (bgWidth - label2.getWidth()) * 0.5f, by + bgHeight * 0.78f);
		addActor(label2);
		
		// 背景
		Sprite container = assets.getAtlasSprite("UnlockedBlockBackground");
		// The container is 31% of the background width: with a 225-wide background it is 69.75. It
		// is centred horizontally with its bottom at the background's vertical middle.
		float containerSize = bgWidth * 0.31f;
		ImageUtils.fitWidth(container, containerSize);
		Image containerImage = ImageUtils.toImage(container);
		float cx = bx + (bgWidth - containerSize) * 0.5f;
		float cy = by + bgHeight * 0.5f;
		containerImage.setPosition(cx, cy);
		
		// The effect is added before the container so it draws behind it, and it is placed at the
		// container's centre point.
		Actor effect = EffectFactory.getInstance().createIdleEffect(bgWidth * 0.35f);
		effect.setPosition(cx + containerSize * 0.5f, cy +  containerSize * 0.5f);
		addActor(effect);
		addActor(containerImage);
		
		// 币种
		Sprite coinSprite = assets.getAtlasSprite("Coins5000");
		// The coin image spans 80% of the container width and sits 5% of the container size above
		// the container's bottom.
		ImageUtils.fitWidth(coinSprite, containerImage.getWidth() * 0.8f);
		Image coinImage = ImageUtils.toImage(coinSprite);
		coinImage.setPosition(cx + (containerSize - coinImage.getWidth()) * 0.5f, cy + containerSize * 0.05f);
		addActor(coinImage);
		
		// 金币数
		BitmapFont font12 = assets.getRumRaisinFontS();
		rumFontSize = 0.11f * bgHeight;
		font12.getData().setScale(rumFontSize * font12.getScaleY() / font12.getLineHeight());
		// Shows the value from getCoins as it stood when init ran.
		Label label3 = new Label("" + getCoins(), new LabelStyle(font12, Palette.whiteTintC));
		label3.setTouchable(Touchable.disabled);
		label3.setAlignment(Align.center);
		label3.setPosition(bx + (bgWidth - label3.getWidth()) * 0.5f, by + bgHeight * 0.585f);
		addActor(label3);
		
		// 按钮
		Sprite buttonSprite = assets.getAtlasSprite("ClaimButton");
		float okSize = bgWidth * 0.48f;
		ImageUtils.fitWidth(buttonSprite, okSize);
		// Only this button and the fog take touches; the OK label on top has touch disabled, so
		// taps on the text reach the button.
		Image buttonImage = ImageUtils.toImage(buttonSprite, Touchable.enabled);
		float okx = bx + (bgWidth - buttonImage.getWidth()) * 0.5f;
		float oky = by + bgHeight * 0.135f;
		buttonImage.setPosition(okx, oky);
		buttonImage.addListener(new PressFeedbackListener(buttonImage) {
			@Override
			public void onTapped() {
				dismiss();
			}
		});
		addActor(buttonImage);
		
		BitmapFont font7 = assets.getRumRaisinFontL();
		// The OK text is 65% of the button height; its y is the button's middle minus 0.49 of its
		// own height, which centres it vertically.
		rumFontSize = 0.65f * buttonImage.getHeight();
		font7.getData().setScale(rumFontSize * font7.getScaleY() / font7.getLineHeight());
		Label label4 = new Label("OK", new LabelStyle(font7, Palette.whiteTint));
		label4.setTouchable(Touchable.disabled);
		label4.setPosition(okx + (buttonImage.getWidth() - label4.getWidth()) * 0.5f,
				oky + buttonImage.getHeight() * 0.5f - label4.getHeight() * 0.49f);
		addActor(label4);
	}
}
