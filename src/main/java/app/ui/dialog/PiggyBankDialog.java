/*
 * Builds and runs the piggy bank screen: a lid and base frame, a title, a close button, an n/500
 * balance indicator, a price, and a looping bank animation with a halo. A shake-out button appears
 * when the balance is at least 10. The first fog tap consumes the piggy_bank item when loadReward
 * found one. setEnabled plays a hover effect, then after one second calls flyCoins, which either
 * breaks the bank and awards the coins or shows a wifi image, and then closes. The shake-out
 * button requests a video carrying ShakeOutCoinsTask, which chains to ShakeOutCoinsFinishTask to
 * bounce the bank, update the label, fly stars and award coins after a delay.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;

import java.util.List;

import action.ActorEffects;
import app.audio.CommonStorage;
import app.board2.Bounds;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;
import app.ui2.PressFeedbackListener;
import app.scene.SceneHost;
import analytics.Analytics;

public class PiggyBankDialog extends BaseDialog implements Toggleable {

	/**
	 * Start point for the flying stars, filled at the end of init and read by
	 * ShakeOutCoinsFinishTask.
	 */
	final Vector2 coinOrigin = new Vector2();

	/**
	 * Package-visible so ShakeOutCoinsTask can bounce the bank and hide the button. Both are null
	 * until init, and shakeButton stays null when init saw a balance under 10.
	 */
	Actor bankActor;
	Image shakeButton;

	private Label coinsLabel;
	private Image closeButton;

	private final PiggyBankController bankController;
	/**
	 * Stays null unless loadReward finds the piggy_bank item. While it is null, the fog tap
	 * consumes nothing and the price shows its fallback text.
	 */
	private PurchaseItem reward;

	/**
	 * Set by the first fog tap and never cleared here, so every later fog tap does nothing.
	 */
	private boolean tapped;
	/**
	 * True from a shake-out tap until updateShakeButton runs, blocking repeated video requests.
	 */
	private boolean shaking;
	private final float scale = 1.0f;

	public PiggyBankDialog(SceneHost activity, Bounds context, PiggyBankController listener) {
		super(activity, context);
		tapped = false;
		shaking = false;
		this.bankController = listener;
	}

	/**
	 * 动画结束
	 * 
	 * @param reward
	 */
	private void flyCoins(boolean status, int reward) {
		// With no bank actor there is nothing to animate, so the dialog closes at once.
		if (bankActor == null) {
			dismiss();
			return;
		}
		float bx, by, width = bankActor.getWidth();
		bx = bankActor.getX();
		by = bankActor.getY();
		// When status is true, the bank is removed, a break effect of its width plays at its spot,
		// and 3.5 s later the dialog closes and the coins are credited with no delay. Otherwise a
		// wifi image half the bank's width tall is centred on the bank's position, and the dialog
		// closes after 3.5 s without any award.
		if(status) {
			Actor effect = EffectFactory.getInstance().createBreakEffect();
			effect.setSize(width, width);
			effect.setPosition(bx, by);

			// Declared as ParallelAction but built as a SequenceAction, so the delay completes
			// before the runnable starts.
			ParallelAction done = new SequenceAction();
			done.addAction(new DelayAction(3.5f));
			RunnableAction run = new RunnableAction();
			run.setRunnable(new Runnable() {
				@Override
				public void run() {
					dismiss();
					awardCoins(reward, 0);
				}
			});
			done.addAction(run);

			// Removal is queued on the bank actor itself and takes effect when it next acts.
			bankActor.addAction(new RemoveActorAction());
			effect.addAction(done);
			addActor(effect);
		} else {
			ParallelAction done = new SequenceAction();
			done.addAction(new DelayAction(3.5f));
			RunnableAction run = new RunnableAction();
			run.setRunnable(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			done.addAction(run);

			GameAssets assets = GameAssets.getInstance();
			Sprite wifiSprite = assets.getSprite("wifi");
			ImageUtils.fitHeight(wifiSprite, width * 0.5f);
			Image wifiImage = ImageUtils.toImage(wifiSprite);
			wifiImage.setPosition(bx - wifiImage.getWidth() * 0.5f , by - wifiImage.getHeight() * 0.5f);
			wifiImage.addAction(done);
			addActor(wifiImage);
		}
	}

	/**
	 * 【setCoinsText】
	 *
	 * @param text
	 */
	final void setCoinsText(String text) {
		// Does nothing before init has created the label.
		if (coinsLabel != null) {
			coinsLabel.setText(text);
		}
	}

	/**
	 * 【loadReward】
	 */
	private void loadReward() {
		// registerScreen runs even when the item list is empty or null; only the lookup is
		// skipped, which leaves reward null.
		List items = bankController.getItems();
		bankController.registerScreen(gameContext);
		if (items == null || items.size() == 0) {
			return;
		}
		reward = bankController.findItem("piggy_bank");
	}

	/**
	 * 【shakeOutCoins】
	 */
	private void startShakeOut() {
		// The payout is computed from the balance before the video is requested and is stored in
		// the task, so the amount is fixed at tap time.
		CommonStorage storage = CommonStorage.getInstance();
		int dose = storage.getPigCoinBalance();
		int payout = gameContext.calculateCoins(dose);
		RunnableHolder start = new RunnableHolder();
		start.setCallback(new ShakeOutCoinsTask(this, payout));
		bankController.requestVideo(start, "SHAKE_OUT_COINS");
	}

	/**
	 * 【awardCoins】
	 * 
	 * @param coins
	 */
	final void awardCoins(final int coins, float delay) {
		// A positive delay defers the credit and button refresh through an action on this dialog;
		// zero or a negative delay applies them immediately. ShakeOutCoinsFinishTask passes 1.5,
		// so coins arrive 1.5 s after the stars launch.
		if (delay > 0) {
			ParallelAction done = new SequenceAction();
			done.addAction(new DelayAction(delay));
			Runnable worker = new Runnable() {
				@Override
				public void run() {
					gameContext.addCoins(coins);
					updateShakeButton();
				}
			};
			RunnableAction run = new RunnableAction();
			run.setRunnable(worker);
			done.addAction(run);
			addAction(done);
		} else {
			gameContext.addCoins(coins);
			updateShakeButton();
		}
	}

	/**
	 * 【spawnStars】
	 *
	 * @param source
	 */
	final void spawnStars(int source, Vector2 origin) {
		// If the origin, host or target is missing, the effect is skipped silently.
		if (origin == null) {
			return;
		}
		ScreenHost host = gameContext.getScreenHost();
		if (host == null) {
			return;
		}
		CoinTarget target = host.getCoinTarget();
		if (target == null) {
			return;
		}
		// At most 30 stars fly whatever the amount: 120 coins gives 30, 12 gives 12, and 0 or less
		// gives none.
		int count = Math.min(source, 30);
		if (count <= 0) {
			return;
		}
		Vector2 dest = target.getTargetPosition();
		// Star size is 2.5 times the target's scale.
		float size = target.getScale() * 2.5f;
		ActorEffects.spawnSpritesScattered(host.getStage(), size, origin, dest, count, 1.0f, 2.0f, "bonus_star2", true);
	}

	/**
	 * 【updateShakeButton】
	 */
	private void updateShakeButton() {
		// The button exists only when init saw a balance of 10 or more.
		if (shakeButton == null) {
			return;
		}
		CommonStorage storage = CommonStorage.getInstance();
		int coins = storage.getPigCoins();
		// The button reappears only if 10 or more pig coins remain, and shaking is cleared so a
		// new shake-out can start.
		shakeButton.setVisible(coins >= 10);
		shaking = false;
	}

	/**
	 * 【dismiss】
	 */
	@Override
	public void dismiss() {
		// board may be null; then only the base dismiss runs.
		super.dismiss();
		if (board != null) {
			board.dismissScreen();
		}
	}

	/**
	 * 【动画电影】
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// With no bank actor there is nothing to play, so the dialog closes.
		if (bankActor == null) {
			dismiss();
			return;
		}
		CommonStorage storage = CommonStorage.getInstance();
		// The count is captured now and passed to flyCoins as the reward, so the award uses this
		// value rather than one read after the one-second delay.
		final int coins = storage.getPigCoins();
		gameContext.refreshBalance();
		float px, py, width = bankActor.getWidth();
		px = bankActor.getX();
		py = bankActor.getY();
		Actor effect = EffectFactory.getInstance().createHoverEffect();
		effect.setSize(width, width);
		// The hover effect is a square of the bank's width, shifted left by 20% and up by 63% of
		// that width.
		effect.setPosition(px - 0.2f * width, py + 0.63f * width);

		ParallelAction done = new SequenceAction();
		done.addAction(new DelayAction(1.0f));
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				flyCoins(enabled, coins);
			}
		});
		done.addAction(run);
		effect.addAction(done);
		addActor(effect);
	}
	
	/**
	 * 【setup】
	 */
	public void init() {
		GameAssets assets = GameAssets.getInstance();
		// 阻止程序
		Sprite blankSprite = assets.getAtlasSprite("Fogging");
		// The fog overhang matches the other dialogs; here the fog is also the tap target that
		// starts the purchase.
		float maxExpand = 0.1f * Math.min(stageWidth, this.stageHeight);
		float halfOff = 0.5f * maxExpand;
		blankSprite.setSize(stageWidth + maxExpand, this.stageHeight + maxExpand);
		Image blankImage = ImageUtils.toImage(blankSprite, Touchable.enabled);
		blankImage.setPosition(leftEdge - halfOff, bottomEdge - halfOff);
		addActor(blankImage);

		// 点击遮罩
		blankImage.addListener(new PressFeedbackListener(null) {

			@Override
			public void onTapped() {
				if (tapped) {
					return;
				}
				tapped = true;

				CommonStorage storage = CommonStorage.getInstance();
				int coins = storage.getPigCoinBalance();
				// A zero balance closes the dialog instead of consuming anything.
				if (coins == 0) {
					dismiss();
					return;
				}
				// 隐藏摇动按钮
				if (shakeButton != null && reward != null) {
					// The shake button is hidden only when a reward exists, since without one
					// nothing is consumed.
					shakeButton.setVisible(false);
				}
				
				// 显示关闭按钮
				if (closeButton != null) {
					closeButton.setVisible(true);
				}
				if (reward != null) {
					GameAssets assets = GameAssets.getInstance();
					assets.getAnimationAtlas();
					bankController.consumeItem(reward.getProductId());
				}
			}

		});

		// 商品
		loadReward();
		// 尺寸
		float pigSize, minSize, maxSize, bx, by;
		minSize = Math.min(stageWidth, stageHeight);
		// Half of stageHeight when twice the shorter side exceeds it. With 800x600 the base is 300
		// and the bank is 240; bx is leftEdge + 280 and by is bottomEdge + 117.
		maxSize = 2 * minSize > stageHeight ? stageHeight / 2 : minSize;
		pigSize = 0.8f * maxSize;
		bx = leftEdge + (stageWidth - pigSize) * 0.5f;
		by = bottomEdge + 0.39f * maxSize;

		// 顶部
		Sprite topSprite = assets.getSprite("PiggyBankTop");
		ImageUtils.fitWidth(topSprite, stageWidth);
		// overall is how far the bank's top (by plus 1.15 sizes) reaches past the lid's bottom.
		// The lid is shortened by that amount, but not below 30% of its fitted height. With
		// bottomEdge 0, topEdge 600, a 200-tall lid and a 240 bank: 117 + 276 - 400 = -7, so the
		// lid is unchanged.
		float overall = by + 1.15f * pigSize - (topEdge - topSprite.getHeight());
		if (overall > 0) {
			float size = topSprite.getHeight();
			topSprite.setSize(topSprite.getWidth(), Math.max(size - overall, size * 0.3f));
		}
		Actor topActor = ImageUtils.toImage(topSprite);
		float lidHeight = topActor.getHeight();
		// The lid's top edge sits at topEdge.
		topActor.setPosition(leftEdge, topEdge - lidHeight);
		addActor(topActor);

		// 底层
		Sprite bottomSprite = assets.getSprite("PiggyBankBottom");
		ImageUtils.fitWidth(bottomSprite, stageWidth);
		Actor bottomActor = ImageUtils.toImage(bottomSprite);
		float baseHeight = bottomActor.getHeight();
		bottomActor.setPosition(leftEdge, bottomEdge);
		addActor(bottomActor);

		// 标题
		Sprite titleSprite = assets.getSprite("MyPiggyBankTxt");
		// The title is 20% of the lid tall and its top sits 10% of the lid below topEdge.
		ImageUtils.fitHeight(titleSprite, 0.20f * lidHeight);
		Actor titleActor = ImageUtils.toImage(titleSprite);
		float tx = leftEdge + (stageWidth - titleActor.getWidth()) * 0.5f;
		float ty = topEdge - 0.1f * lidHeight - titleActor.getHeight();
		titleActor.setPosition(tx, ty);
		addActor(titleActor);

		// 关闭
		Sprite exitSprite = assets.getAtlasSprite("ShopCloseButton");
		ImageUtils.fitHeight(exitSprite, 0.65f * titleActor.getHeight());
		closeButton = ImageUtils.toImage(exitSprite, Touchable.enabled);
		float cx, cy;
		// The close button sits 1.9 of its own widths in from the right edge and is roughly
		// centred on the title vertically.
		cx = leftEdge + stageWidth - closeButton.getWidth() * 1.9f;
		cy = ty + 0.52f * titleActor.getHeight() - closeButton.getHeight() * 0.5f;
		closeButton.setPosition(cx, cy);

		closeButton.addListener(new PressFeedbackListener(closeButton) {
			@Override
			public void onTapped() {
				dismiss();
			}
		});
		addActor(closeButton);

		// 金币指示器
		CommonStorage storage = CommonStorage.getInstance();
		// The indicator block is twice starSize wide and centred. The star and the label are then
		// centred as a pair inside it, with a gap of 5% of the block width.
		float starSize, starWidth, starX, starY, toff, boff, aoff, ruFontSize;
		starSize = 0.30f * lidHeight;
		starWidth = 2 * starSize;
		starX = leftEdge + (stageWidth - starWidth) * 0.5f;
		starY = topEdge - 0.39f * lidHeight - starSize;

		Sprite starSprite = assets.getAtlasSprite("bonus_star21");
		ImageUtils.fitHeight(starSprite, 0.60f * starSize);
		Actor starActor = ImageUtils.toImage(starSprite);

		int coins = storage.getPigCoinBalance();
		// Shows the balance against a fixed 500, for example 120/500.
		String label = "" + coins + "/500";
		BitmapFont fontC = assets.getRumRaisinFontC();
		ruFontSize = 0.65f * starSize;
		fontC.getData().setScale(ruFontSize * fontC.getScaleY() / fontC.getLineHeight());
		coinsLabel = new Label(label, new LabelStyle(fontC, Palette.accentWhite));
		coinsLabel.setTouchable(Touchable.disabled);

		toff = 0.05f * starWidth;
		starX += (starWidth - (starActor.getWidth() + toff + coinsLabel.getWidth())) * 0.5f;
		starY += (0.99f * starSize - starActor.getHeight()) * 0.5f;

		boff = starX + starActor.getWidth() + toff;
		// The label's y comes from the block's original top, not from the adjusted starY.
		aoff = (topEdge - 0.39f * lidHeight - starSize) + (starSize - coinsLabel.getHeight()) * 0.55f;

		starActor.setPosition(starX, starY);
		addActor(starActor);

		coinsLabel.setPosition(boff, aoff);
		addActor(coinsLabel);
		
		// BreakNow
		Sprite breakButtonSprite = assets.getSprite("BreakNow");
		ImageUtils.fitHeight(breakButtonSprite, 0.365f * starSize);
		Actor breakButtonActor = ImageUtils.toImage(breakButtonSprite);

		cx = leftEdge + (stageWidth - starWidth) * 0.5f;
		cy = topEdge - 0.39f * lidHeight - starSize;

		cx += (starWidth - breakButtonActor.getWidth()) * 0.5f;
		// The BreakNow image is centred under the block and rises into it by 10% of starSize.
		cy = cy - breakButtonActor.getHeight() + 0.1f * starSize;

		breakButtonActor.setPosition(cx, cy);
		addActor(breakButtonActor);
		
		// 价目表价格
		String memo = "2.29euro";
		// The item's title replaces the fallback price whenever a reward was found.
		if (reward != null) {
			memo = reward.getTitle();
		}
		BitmapFont fontD = assets.getRumRaisinFontD();
		ruFontSize = 1.5f * breakButtonActor.getHeight();
		fontD.getData().setScale(ruFontSize * fontD.getScaleY() / fontD.getLineHeight());
		Label priceLabel = new Label(memo, new LabelStyle(fontD, Palette.accentWhite));
		priceLabel.setTouchable(Touchable.disabled);

		cx = leftEdge + (stageWidth - starWidth) * 0.5f;
		cx += (starWidth - priceLabel.getWidth()) * 0.5f;
		priceLabel.setPosition(cx, cy - priceLabel.getHeight() * 0.98f);
		// The price is hidden at a zero balance, the same case in which the fog tap just closes
		// the dialog.
		priceLabel.setVisible(coins > 0);
		addActor(priceLabel);

		// 光环
		EffectFactory factory = EffectFactory.getInstance();
		float radusSize = pigSize * scale;
		// Scale and radius are set on the shared factory before createRadiusEffect, which is the
		// call that uses them.
		factory.setScale(radusSize);
		factory.setRadius(radusSize * 0.5f);
		Actor radusActor = factory.createRadiusEffect();
		radusActor.setPosition(bx + radusSize * 0.5f, by + radusSize * 0.55f);
		addActor(radusActor);

		// 循环
		float loopSize = pigSize * scale;
		bankActor = factory.createLoopEffect();
		bankActor.setSize(loopSize, loopSize);
		bankActor.setPosition(bx + loopSize * 0.49f, by + loopSize * 0.58f);
		addActor(bankActor);

		// The star start point lies near the bank's upper left, for example bx + 25.2 and by +
		// 204.72 for a 240 bank.
		coinOrigin.x = bx + pigSize * 0.105f;
		coinOrigin.y = by + pigSize * 0.853f;

		// 按钮
		if (coins >= 10) {
			// This uses the balance read for the indicator, so a balance under 10 leaves
			// shakeButton null.
			Sprite shakeSprite = assets.getAtlasSprite("ShakeOutButton");
			ImageUtils.fitHeight(shakeSprite, bottomActor.getHeight() * 0.4f);
			shakeButton = ImageUtils.toImage(shakeSprite, Touchable.enabled);

			float shx = leftEdge + (stageWidth - shakeButton.getWidth()) * 0.5f;
			float shy = bottomEdge + bottomActor.getHeight() * 0.08f;
			shakeButton.setPosition(shx, shy);
			shakeButton.addListener(new PressFeedbackListener(shakeButton) {
				@Override
				public void onTapped() {
					// A second tap while a shake-out is pending is ignored.
					if (shaking) {
						return;
					}
					shaking = true;
					startShakeOut();
				}

			});
			addActor(shakeButton);
		}
		
		// The screen view is reported under this class's simple name.
		Analytics.getInstance().trackScreen(this.getClass().getSimpleName());
	}
}
