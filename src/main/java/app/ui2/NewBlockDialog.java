/*
 * Builds the popup shown when a new block value is unlocked. It has a fogged backdrop, the
 * unlocked tile between its half and its double, a reward panel, a slider and two claim buttons.
 * Callers must set the block number and multiplier before init, because init reads both for tiles,
 * text and analytics. The dialog registers itself as the slider's RewardListener, and
 * onRewardClaimed stores the count and rewrites the reward and caption labels. Both claim paths
 * dismiss the dialog, try to place the block through the session, send a Gem RewardIcon to
 * session.handleEvent and spawn star sprites from the tapped button toward the coin target.
 */
package app.ui2;

import analytics.Analytics;
import app.board2.Bounds;
import app.core.BonusManager;
import app.core.EffectFactory;
import app.core.GameApp;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.grid.ItemKind;
import app.stage.BaseStage;
import app.ui.RunnableHolder;
import app.ui.dialog.CoinTarget;
import app.ui.dialog.ScreenHost;
import action.ActorEffects;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;

public class NewBlockDialog extends BaseDialog implements RewardListener{

	/**
	 * Value of the unlocked tile; it must be set before init, which halves and doubles it for the
	 * neighbouring tiles.
	 */
	private long blockNumber;
	/**
	 * Base reward: the plain claim grants exactly this many gems, and the video claim grants it
	 * times count.
	 */
	private int multiplier;

	/**
	 * Last argument given to onRewardClaimed; it stays 0 until that callback runs, so a video
	 * claim before then yields 0 gems and spawnStars returns early.
	 */
	private int count;
	
	private Label rewardLabel;
	private Label claimX2Label;
	/**
	 * Video-backed claim with the "Claim x2" caption and video icon over it; all three are hidden
	 * in debug mode.
	 */
	private Image claimButton;
	
	/**
	 * Plain claim button, drawn under noThanksLabel; it starts hidden and is revealed together
	 * with the label.
	 */
	private Image adClaimButton;
	private Label noThanksLabel;

	public NewBlockDialog(final BaseStage session, final Bounds config) {
		super(session, config);
	}
	
	/**
	 * Asks the session whether the current block number can spawn and, if so, passes it to
	 * setDelay; the plain claim uses the result to choose between spawning stars at once and
	 * deferring them.
	 */
	private boolean claimBlock() {
		long number = getBlockNumber();
		if (session.canSpawn(number)) {
			session.setDelay(number);
			return true;
		}
		return false;
	}

	/**
	 * The null guard lets setButtonsVisible run even if init has not yet created the actors.
	 */
	private void setActorVisible(Actor actor, boolean result) {
		if (actor != null) {
			actor.setVisible(result);
		}
	}

	/**
	 * Button and label change visibility together, because the label sits on top of the button and
	 * is not touchable itself.
	 */
	private void setButtonsVisible(boolean result) {
		setActorVisible(adClaimButton, result);
		setActorVisible(noThanksLabel, result);
	}
	
	/**
	 * Returns without effect when the button, the screen host or its coin target is missing, so a
	 * claim never fails on the animation.
	 */
	private void spawnStars(int count, Image arg) {
		if (arg == null) {
			return;
		}
		
		ScreenHost screen = session.getSceneView();
		
		if (screen == null) {
			return;
		}

		CoinTarget target = screen.getCoinTarget();
		
		if (target == null) {
			return;
		}
		
		// Caps the sprite count at 30 whatever the reward: 45 gems spawn 30 stars, 12 spawn 12,
		// and zero or negative amounts spawn none.
		int actualCount = Math.min(count, 30);
		
		if (actualCount <= 0) {
			return;
		}
		
		Vector2 source = new Vector2();
		
		// Start point is 10% across the button's bottom edge in this dialog's local space; the
		// next call converts it to stage coordinates so it matches the target position.
		source.x = arg.getX() + 0.1f * arg.getWidth();
		source.y = arg.getY();
		
		localToStageCoordinates(source);
		
		Vector2 destination = target.getTargetPosition();
		// Stars are drawn at twice the target's scale and use the same atlas region as the reward
		// panel's icon.
		ActorEffects.spawnSprites(screen.getStage(), target.getScale()*2.0f, source, destination, actualCount, 1.0f, 2.0f, "bonus_star2");

	}
	
	public void setBlockNumber(long blockNumber) {
		this.blockNumber = blockNumber;
	}
	
	public void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	@Override
	public int getRewardCount() {
		return count;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (listener != null) {
			listener.dismissScreen();
		}
	}
	
	@Override
	public void onRewardClaimed(int argument, String adCaption) {
		this.count = argument;
		
        if (claimX2Label != null) {
        	claimX2Label.setText(adCaption);
        }
        
        if (rewardLabel != null) {
        	rewardLabel.setText("+"+argument*getMultiplier());
        }
	}
	
	/**
	 * Must run after setBlockNumber and setMultiplier. Everything below is placed relative to the
	 * background rectangle (x, y, w, h), mostly as fractions of h from its bottom, so the layout
	 * scales with the dialog.
	 */
	public void init() {
		GameAssets resources = GameAssets.getInstance();
		// When this debug flag is set, the slider, video button, video icon and caption stay
		// hidden. The plain claim moves up and is shown at once, labelled "Claim".
		boolean sunshine = GameApp.debugMode;
		Sprite sprite = resources.getAtlasSprite("Fogging");
		// The fog is one margin larger in each dimension and shifted by half a margin, so it
		// overhangs by delta on every side: 600×1000 gives margin 60 and a 660×1060 fog at origin
		// minus 30. Being touchable, it takes taps outside the panel.
		float margin = Math.min(width, height)*0.1f;
		float delta = margin*0.5f;
		sprite.setSize(width+margin, height+margin);
		Image fog = ImageUtils.toImage(sprite, Touchable.enabled);
		fog.setPosition(originX-delta, originY-delta);
		addActor(fog);
		float size = Math.min(width, height);
		// Panel size is the shorter side, capped at half the height: for 600×1000, 600 doubled
		// exceeds 1000, so size is 500 and the background is fitted to width 375.
		size = size*2.0f > height ? height/2.0f : size;
		sprite = resources.getAtlasSprite("DialogBlockUnlockedBackground");
		ImageUtils.fitWidth(sprite, size*0.75f);
		Image background = ImageUtils.toImage(sprite);
		float x = originX + (width-background.getWidth())*0.5f;
		float y = originY + (height-background.getHeight())*0.5f;
		background.setPosition(x, y);
		
		addActor(background);
		float w = background.getWidth();
		float h = background.getHeight();
		float scale = 0.065f;
		BitmapFont bitmapFont = resources.getRumRaisinFontR();
		// The current line height divided by the current scaleY is the unscaled line height, so
		// this scale makes the line height equal scale*h; with h = 500 the title line is 32.5
		// units. Every label below uses the same formula with its own reference height.
		bitmapFont.getData().setScale(scale*h*bitmapFont.getScaleY()/bitmapFont.getLineHeight());
		LabelStyle labelStyle = new LabelStyle(bitmapFont, Palette.whiteTint);
		
		Label title = new Label("Great job!", labelStyle);
		title.setTouchable(Touchable.disabled);
		title.setAlignment(Align.center);
		title.setPosition(x + (w - title.getWidth())*0.5f, y + 0.925f*h);
		addActor(title);
		
		bitmapFont = resources.getRumRaisinFontQ();
		scale = 0.05f;
		bitmapFont.getData().setScale(scale*h*bitmapFont.getScaleY()/bitmapFont.getLineHeight());
		Label subtitle = new Label("New block unlocked", new LabelStyle(bitmapFont, Palette.whiteTint));
		subtitle.setTouchable(Touchable.disabled);
		subtitle.setAlignment(Align.center);
		subtitle.setPosition(x + (w - subtitle.getWidth())*0.5f, y + 0.88f*h);
		addActor(subtitle);
		
		sprite = resources.getAtlasSprite("Crown");
		ImageUtils.fitWidth(sprite, w*0.12f);
		Image crown = ImageUtils.toImage(sprite);
		crown.setPosition(x + (w - crown.getWidth())*0.5f, y + 0.805f*h);
		sprite = resources.getAtlasSprite("UnlockedBlockBackground");
		ImageUtils.fitWidth(sprite, w*0.28f);
		Image tile = ImageUtils.toImage(sprite);
		float xPosition = x + (w - tile.getWidth())*0.5f;
		float yPosition = y + 0.62f*h;
		tile.setPosition(xPosition, yPosition);
		addActor(tile);
		
		BlockTile unlockedTile = new BlockTile();
		unlockedTile.setMaxValue(session.getStartTime());		
		unlockedTile.populate(blockNumber, tile.getWidth()*0.9f, resources.getGeneratedFontL());
		
		float dx = xPosition + (tile.getWidth() - unlockedTile.getWidth())*0.5f;
		float dy = yPosition + (tile.getHeight() - unlockedTile.getHeight())*0.5f;
		
		unlockedTile.setPosition(dx, dy);
		// The tile starts at half size; the sequence waits 0.05 s, then scales it to full size
		// over 0.5 s with swing easing, which overshoots before settling.
		unlockedTile.setScale(0.5f);
		
		// SequenceAction subclasses ParallelAction, so the steps still run one after another
		// despite the declared type.
		ParallelAction action = new SequenceAction();		
		action.addAction(new DelayAction(0.05f));		
		ScaleToAction scaleTo = new ScaleToAction();
		scaleTo.setScale(1.0f);
		scaleTo.setDuration(0.5f);
		scaleTo.setInterpolation(Interpolation.swing);
		
		action.addAction(scaleTo);
		unlockedTile.addAction(action);
		
		// The effect is centred on the tile and added before the crown and tile, so scene2d draws
		// it behind them.
		Actor effectActor = EffectFactory.getInstance().createIdleEffect(w*0.35f);
		effectActor.setPosition(dx + unlockedTile.getWidth()*0.5f, dy + unlockedTile.getHeight()*0.5f);
				
		addActor(effectActor);
		addActor(crown);
		addActor(unlockedTile);
		
		// The previous tile shows blockNumber/2 at 80% of the unlocked tile's width, one gap left
		// of the tile background; the next tile shows the double at the same width on the right.
		// For 64 that is 32 and 128, and integer division turns 1 into 0.
		float gap = tile.getWidth()*0.12f;
		BlockTile previousTile = new BlockTile();
		previousTile.populate(blockNumber/2, unlockedTile.getWidth()*0.8f, resources.getGeneratedFontM());
		float dx1 = xPosition - gap - previousTile.getWidth();
		float dy1 = yPosition + (tile.getHeight() - previousTile.getHeight())*0.5f;
		previousTile.setPosition(dx1, dy1);
		addActor(previousTile);
		
        BlockTile nextTile = new BlockTile();
        nextTile.populate(blockNumber*2, previousTile.getWidth(), resources.getGeneratedFontN());
        float dx2 = xPosition + gap + tile.getWidth();
        float dy2 = yPosition + (tile.getHeight() - previousTile.getHeight())*0.5f;
        
        nextTile.setPosition(dx2, dy2);
        addActor(nextTile);
        
        bitmapFont = resources.getRumRaisinFontS();
        scale = 0.35f;
        // The "next" caption is sized to 35% of the next tile's height and centred above it, 1.1
        // tile heights up.
        bitmapFont.getData().setScale(scale*nextTile.getHeight()*bitmapFont.getScaleY()/bitmapFont.getLineHeight());				
        Actor next = new Label("next", new LabelStyle(bitmapFont, Palette.whiteTint));
        next.setPosition(dx2 + nextTile.getWidth()*0.5f - next.getWidth()*0.5f, dy2 + nextTile.getHeight()*1.1f);
        
        addActor(next);
        
        sprite = resources.getAtlasSprite("RewardBackground");
        ImageUtils.fitWidth(sprite, w*0.38f);
        Image currencyBackground = ImageUtils.toImage(sprite);
        xPosition = x + (w - currencyBackground.getWidth())*0.5f;
        yPosition = y + 0.45f*h;
        currencyBackground.setPosition(xPosition, yPosition);
        addActor(currencyBackground);
        
        bitmapFont = resources.getRumRaisinFontP();
        scale = 0.55f;
        bitmapFont.getData().setScale(currencyBackground.getHeight()*scale*bitmapFont.getScaleY()/bitmapFont.getLineHeight());		
        Label rewardTitle = new Label("Your reward", new LabelStyle(bitmapFont, Palette.whiteTint));
        rewardTitle.setTouchable(Touchable.disabled);
        rewardTitle.setAlignment(Align.center);
        rewardTitle.setPosition(x + (w - rewardTitle.getWidth())*0.5f, yPosition + currencyBackground.getHeight()*1.1f);
        
        addActor(rewardTitle);
        
        sprite = resources.getAtlasSprite("bonus_star2");
        ImageUtils.fitHeight(sprite, currencyBackground.getHeight()*0.65f);
        Image icon = ImageUtils.toImage(sprite);
        float iconX = xPosition + currencyBackground.getWidth()*0.08f;
		icon.setPosition(iconX,
				yPosition + (currencyBackground.getHeight() - icon.getHeight())*0.5f);
		
		addActor(icon);
		
		bitmapFont = resources.getRumRaisinFontO();
		scale = 0.7f;		
		bitmapFont.getData().setScale(currencyBackground.getHeight()*scale*bitmapFont.getScaleY()/bitmapFont.getLineHeight());
		// Shows just the multiplier until onRewardClaimed rewrites it with the multiplied count.
		rewardLabel = new Label("+"+getMultiplier(), new LabelStyle(bitmapFont, Palette.whiteTint));
		rewardLabel.setTouchable(Touchable.disabled);
		rewardLabel.setAlignment(Align.center, Align.left);		
		// The anchor is halfway across the panel space right of the star icon; subtracting the
		// full label width ends the label there. The 0.49 height offset nearly centres it
		// vertically.
		float deltaX = iconX + icon.getWidth() + (currencyBackground.getWidth()-icon.getWidth() - (iconX-xPosition))*0.5f;
		float deltaY = yPosition + 0.5f*currencyBackground.getHeight();		
		deltaY = deltaY - 0.49f*rewardLabel.getHeight();		
		deltaX = deltaX - rewardLabel.getWidth();
		rewardLabel.setPosition(deltaX, deltaY);
		addActor(rewardLabel);		
		float sliderWidth = 0.72f*w;
		BlockSlider blockSlider = new BlockSlider();
		
		blockSlider.setDuration(1.5f);		
		// The slider is 72% of the panel width, and its height is 13.4% of its own width.
		blockSlider.layout(sliderWidth, 0.134f*sliderWidth, resources.getRumRaisinFontN());		
		blockSlider.setPosition(x + (w - blockSlider.getWidth())*0.5f, y + 0.32f*h);
		
		if (!sunshine) {
			blockSlider.setListener(this);
		}
		
		addActor(blockSlider);		
		blockSlider.setVisible(!sunshine);		
		sprite = resources.getAtlasSprite("ClaimButton");
		ImageUtils.fitWidth(sprite, w*0.48f);		
		claimButton = ImageUtils.toImage(sprite, Touchable.enabled);
		dx = x + (w - claimButton.getWidth())*0.5f;
		dy = y + 0.17f*h;
		
		claimButton.setPosition(dx, dy);
		// Dismisses and tries to place the block before asking BonusManager for a video. The
		// callback reads multiplier and count only when it runs, then sends multiplier times count
		// gems and spawns stars from claimButton.
		claimButton.addListener(new PressFeedbackListener(claimButton) {
			@Override
			public void onTapped() {
				dismiss();
				claimBlock();
				RunnableHolder runnableHolder = new RunnableHolder();
				runnableHolder.setCallback(new Runnable() {				    
					public void run() {
						int number = getMultiplier() * getRewardCount();
						RewardIcon currencyReward = new RewardIcon();
						currencyReward.setCollected(false);
						currencyReward.setRewardType(ItemKind.Gem);
						currencyReward.setAmount(number);
						session.handleEvent(currencyReward);
						spawnStars(number, claimButton);
				    }
				});
				BonusManager.getInstance().requestVideo(runnableHolder, "REWARDED_NEW_BLOCK");				
			}
		});
		addActor(claimButton);
		claimButton.setVisible(!sunshine);
		
		sprite = resources.getAtlasSprite("BlockVideoIcon");
		ImageUtils.fitWidth(sprite, claimButton.getWidth()*0.27f);
		icon = ImageUtils.toImage(sprite);
		deltaX = dx + claimButton.getWidth()*0.1f;
		deltaY = dy + (claimButton.getHeight() - icon.getHeight())*0.5f;		
		icon.setPosition(deltaX, deltaY);
		
		addActor(icon);
		
		icon.setVisible(!sunshine);
		bitmapFont = resources.getRumRaisinFontM();
		scale = 0.6f;
		bitmapFont.getData().setScale(scale*claimButton.getHeight()*bitmapFont.getScaleY()/bitmapFont.getLineHeight());
		claimX2Label = new Label("Claim x2", new LabelStyle(bitmapFont, Palette.whiteTint));		
		claimX2Label.setTouchable(Touchable.disabled);
		
		// The caption is centred in the space right of the video icon but shifted left by 55% of
		// its width instead of 50%.
		deltaX = deltaX + icon.getWidth() + (claimButton.getWidth()-icon.getWidth() - (deltaX-dx))*0.5f - claimX2Label.getWidth()*0.55f;
		deltaY = dy + 0.5f*claimButton.getHeight() - 0.49f*claimX2Label.getHeight();
		
		claimX2Label.setPosition(deltaX, deltaY);
		addActor(claimX2Label);
		
		claimX2Label.setVisible(!sunshine);
		
		sprite = resources.getAtlasSprite("ClaimButton");
		ImageUtils.fitWidth(sprite, claimButton.getWidth());
		adClaimButton = ImageUtils.toImage(sprite, Touchable.enabled);		
		
		// The plain claim sits at 5% of panel height below the video button, or at 25% in debug
		// mode, where the video button is hidden.
		if (!sunshine) {
			dy = y + 0.05f*h;
		} else {			
			dy = y + 0.25f*h;
		}		
		
		adClaimButton.setPosition(dx, dy);
		adClaimButton.setVisible(false);		
		// Grants only the multiplier in gems. If claimBlock succeeded, stars spawn now; otherwise
		// the star spawn is posted to BonusManager under a key such as "block_unlocked_64".
		adClaimButton.addListener(new PressFeedbackListener(adClaimButton) {
			@Override
			public void onTapped() {
				dismiss();
				boolean result = claimBlock();
				// Final because the deferred runnable captures it.
				final int number = getMultiplier();
				RewardIcon currencyReward = new RewardIcon();
				currencyReward.setCollected(false);
				currencyReward.setRewardType(ItemKind.Gem);
				currencyReward.setAmount(number);
				session.handleEvent(currencyReward);
				if (result) {
					spawnStars(number, adClaimButton);
				} else {					
					Runnable runnable = new Runnable() {
						public void run() {
							spawnStars(number, adClaimButton);
						};
					};					
					BonusManager.getInstance().postRunnable(runnable, "block_unlocked_" + getBlockNumber());
				}
			}
		});
		bitmapFont = resources.getRumRaisinFontL();
		scale = 0.6f;
		bitmapFont.getData().setScale(scale*adClaimButton.getHeight()*bitmapFont.getScaleY()/bitmapFont.getLineHeight());
		noThanksLabel = new Label("No, thanks", new LabelStyle(bitmapFont, Palette.whiteTint));		
		noThanksLabel.setTouchable(Touchable.disabled);
		noThanksLabel.setAlignment(Align.center);
		// Centres the label over the plain claim button it covers.
		dx = dx + (adClaimButton.getWidth() - noThanksLabel.getWidth())*0.5f;
		dy = dy + 0.5f*adClaimButton.getHeight() - 0.49f*noThanksLabel.getHeight();
		noThanksLabel.setPosition(dx, dy);		
		noThanksLabel.setVisible(false);
		
		if (!sunshine) {
			// reveal the plain claim option after a delay
			ParallelAction showAction = new SequenceAction();
			showAction.addAction(new DelayAction(2.0f));
			RunnableAction runnableAction = new RunnableAction();
			runnableAction.setRunnable(new Runnable() {
				public void run() {
					setButtonsVisible(true);
				}
			});
			showAction.addAction(runnableAction);
			adClaimButton.addAction(showAction);
		} else {
			noThanksLabel.setText("Claim");
			setButtonsVisible(true);
		}		
		addActor(adClaimButton);
		addActor(noThanksLabel);
		
		// Builds the JSON parameters by hand, e.g. {"blocknumber":"64"}, then passes the same
		// number to BonusManager.setTimeout.
		Analytics.getInstance().trackEventWithParams("newBlockDialog", "{\"blocknumber\":\""+getBlockNumber()+"\"}");		
		BonusManager.getInstance().setTimeout(getBlockNumber());
	}

	public long getBlockNumber() {
		return blockNumber;
	}

	public int getMultiplier() {
		return multiplier;
	}

}
