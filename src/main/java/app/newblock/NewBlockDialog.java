/*
 * Shows a modal panel announcing a newly unlocked block and pays out a star reward for it. The
 * caller sets the block number and multiplier, then calls init, which lays out every actor
 * relative to the centred panel and registers the dialog as the slider's reward listener.
 * onRewardClaimed stores the count and rewrites the claim and bonus labels. The claim button hands
 * a video request a callback that credits multiplier times count, while the decline button,
 * revealed after a delay, credits the multiplier alone. Both paths dismiss the dialog, which tells
 * the screen it closed, clear the pending block and fly star sprites toward the coin label.
 */
package app.newblock;

import analytics.Analytics;
import action.ActorEffects;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.game.RewardDispatcher;
import app.ui.RunnableHolder;
import app.ui2.BlockSlider;
import app.ui2.BlockTile;
import app.ui2.RewardListener;
import app.board2.Bounds;
import backdrop.BottomHud;
import backdrop.HudListener;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import game.board.BaseGameLogic;
import app.ui.reward.CoinsLabel;

public class NewBlockDialog extends BaseGroup implements RewardListener {
    private Image claimButton;
    private Label claimLabel;
    private Label bonusLabel;
    private Image declineButton;
    private Label declineLabel;
    /**
     * Told through onDialogClosed each time dismiss runs.
     */
    private final HudListener screen;
    /**
     * Value of the unlocked block; it must be set before init, which draws it and its halved and
     * doubled neighbours and logs it.
     */
    private long blockNumber;
    /**
     * Reward count last reported by the slider; it stays 0 until onRewardClaimed runs, so a claim
     * before then credits nothing.
     */
    private int amount;
    /**
     * Base star reward; it must be set before init, which prints it in the bonus label's first
     * text.
     */
    private int multiplier;

    public NewBlockDialog(HudListener screen, BaseGameLogic context, Bounds bounds) {
        super(context, bounds);
        this.screen = screen;
    }

    private void setActorVisible(Actor actor, boolean visible) {
        if (actor != null) {
            actor.setVisible(visible);
        }
    }

    /**
     * Only the decline button and its label are touched, so the claim controls stay as they are.
     */
    private void setButtonsVisible(boolean visible) {
        setActorVisible(this.declineButton, visible);
        setActorVisible(this.declineLabel, visible);
    }

    /**
     * Each guard ends the method quietly when any actor or model it needs is absent. The sprite
     * count is capped at 30, so 60 stars fly 30 sprites, and 0 or a negative amount flies none.
     */
    private void showStarEffect(int stars, Image claimImage) {
        if (claimImage == null) {
            return;
        }
        BottomHud bottomHud = this.context.getBoardView();
        if (bottomHud == null) {
            return;
        }
        BaseOverlay s = this.context.getOverlay();
        if (s == null) {
            return;
        }
        CoinsLabel coinsLabel = s.getPrimaryModel();
        if (coinsLabel == null) {
            return;
        }
        int starCount = Math.min(stars, 30);
        if (starCount <= 0) {
            return;
        }
        Vector2 start = new Vector2();
        // The start point is 10% of the way across the image at its bottom edge. It is taken in
        // this group's coordinates and converted to stage coordinates so it matches the coin
        // label's target.
        start.x = claimImage.getX() + (claimImage.getWidth() * 0.1F);
        start.y = claimImage.getY();
        localToStageCoordinates(start);
        Vector2 end = coinsLabel.getTargetPosition();
        ActorEffects.spawnSprites(bottomHud, coinsLabel.getScale() * 2.0F, start, end, starCount, 1.0F, 2.0F, "bonus_star2");
    }

    /**
     * The block is cleared only if the context still lists it as pending. The result says whether
     * anything was cleared, so a second call for the same block returns false.
     */
    private boolean collectBlock() {
        long blockNumber = getBlockNumber();
        if (this.context.isBlockPending(blockNumber)) {
            this.context.clearPendingBlock(blockNumber);
            return true;
        }
        return false;
    }

    public void setBlockNumber(long blockNumber) {
        this.blockNumber = blockNumber;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    @Override
    public int getRewardCount() {
        return this.amount;
    }

    @Override
    public Group asGroup() {
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.screen.onDialogClosed();
    }

    /**
     * The dialog is registered as the slider's listener in init. The bonus text is count times
     * multiplier, so count 2 with multiplier 5 shows "+10".
     */
    @Override
    public void onRewardClaimed(int count, String coins2x) {
        this.amount = count;
        if (this.claimLabel != null) {
            this.claimLabel.setText(coins2x);
        }
        if (this.bonusLabel != null) {
            this.bonusLabel.setText("+" + (getRewardCount() * getMultiplier()));
        }
    }

    public void init() {
        GameAssets assets = GameAssets.getInstance();
        Sprite backgroundFogSprite = assets.getAtlasSprite("Fogging");
        // The fog is wider and taller than the stage by 10% of the smaller side and is shifted
        // back by half that, so it overhangs every edge equally.
        float fog = Math.min(this.stageWidth, this.stageHeight) * 0.1F;
        backgroundFogSprite.setSize(this.stageWidth + fog, this.stageHeight + fog);
        Actor fogActor = ImageUtils.toImage(backgroundFogSprite, Touchable.enabled);
        // An empty ClickListener on a touchable fog makes it the hit target for taps outside the
        // panel, so those taps do not reach actors beneath the dialog.
        fogActor.addListener(new ClickListener());
        fogActor.setPosition(this.leftEdge - (fog * 0.5F), this.bottomEdge - (0.5F * fog));
        addActor(fogActor);

        float minWidth = Math.min(this.stageWidth, this.stageHeight) * 2.0F;
        float c = this.stageHeight;
        // With 720x1280 the doubled short side is 1440, above 1280, so the base is 640 and the
        // panel is 480 wide. With 500x1200 the doubled side is 1000, not above 1200, so the base
        // is 500.
        float baseWidth = minWidth > c ? c / 2.0F : Math.min(this.stageWidth, this.stageHeight);
        Sprite backgroundSprite = assets.getAtlasSprite("DialogBlockUnlockedBackground");
        ImageUtils.fitWidth(backgroundSprite, baseWidth * 0.75F);
        Actor background = ImageUtils.toImage(backgroundSprite);
        float finalWidth = background.getWidth();
        float finalHeight = background.getHeight();
        float bgX = this.leftEdge + ((this.stageWidth - finalWidth) * 0.5F);
        float bgY = this.bottomEdge + ((this.stageHeight - finalHeight) * 0.5F);
        background.setPosition(bgX, bgY);
        addActor(background);

        BitmapFont titleFont = assets.getRumRaisinFontR();
        // Multiplying the current scale by target over line height makes the scaled line height
        // equal the target, here 6.5% of the panel height. Every font below is sized the same way.
        titleFont.getData().setScale((finalHeight * 0.065F) * titleFont.getScaleY() / titleFont.getLineHeight());
        Label titleLabel = new Label("Great job!", new Label.LabelStyle(titleFont, Palette.whiteTint));
        titleLabel.setTouchable(Touchable.disabled);
        titleLabel.setAlignment(Align.center);
        titleLabel.setPosition(((finalWidth - titleLabel.getWidth()) * 0.5F) + bgX, (0.925F * finalHeight) + bgY);
        addActor(titleLabel);

        BitmapFont subtitleFont = assets.getRumRaisinFontQ();
        float subtitleHeight = finalHeight * 0.05F;
        subtitleFont.getData().setScale(subtitleFont.getScaleY() * subtitleHeight / subtitleFont.getLineHeight());
        Label descriptionLabel = new Label("New block unlocked", new Label.LabelStyle(subtitleFont, Palette.whiteTint));
        descriptionLabel.setTouchable(Touchable.disabled);
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setPosition(((finalWidth - descriptionLabel.getWidth()) * 0.5F) + bgX, (0.88F * finalHeight) + bgY);
        addActor(descriptionLabel);

        Sprite crownSprite = assets.getAtlasSprite("Crown");
        ImageUtils.fitWidth(crownSprite, finalWidth * 0.12F);
        Actor crown = ImageUtils.toImage(crownSprite);
        crown.setPosition(((finalWidth - crown.getWidth()) * 0.5F) + bgX, bgY + (finalHeight * 0.805F));

        Sprite blockBgSprite = assets.getAtlasSprite("UnlockedBlockBackground");
        ImageUtils.fitWidth(blockBgSprite, finalWidth * 0.28F);
        Actor blockBg = ImageUtils.toImage(blockBgSprite);
        float blockBgX = ((finalWidth - blockBg.getWidth()) * 0.5F) + bgX;
        float blockBgY = bgY + (finalHeight * 0.62F);
        blockBg.setPosition(blockBgX, blockBgY);
        addActor(blockBg);

        BlockTile unlockedBlock = new BlockTile();
        unlockedBlock.setMaxValue(this.context.getHighestWin());
        unlockedBlock.populate(this.blockNumber, blockBg.getWidth() * 0.9F, assets.getGeneratedFontL());
        float blockX = blockBgX + ((blockBg.getWidth() - unlockedBlock.getWidth()) * 0.5F);
        float blockY = blockBgY + ((blockBg.getHeight() - unlockedBlock.getHeight()) * 0.5F);
        unlockedBlock.setPosition(blockX, blockY);
        unlockedBlock.setScale(0.5F);
        // SequenceAction extends ParallelAction, but its children still run one after another: a
        // short delay, then the growth to full size.
        ParallelAction scaleUpAction = new SequenceAction();
        scaleUpAction.addAction(new DelayAction(0.05F));
        ScaleToAction scaleToAction = new ScaleToAction();
        scaleToAction.setScale(1.0F);
        scaleToAction.setDuration(0.5F);
        // Swing overshoots past 1 before settling, so the block briefly grows larger than its
        // final size.
        scaleToAction.setInterpolation(Interpolation.swing);
        scaleUpAction.addAction(scaleToAction);
        unlockedBlock.addAction(scaleUpAction);

        // The burst is placed at the unlocked block's centre point.
        Actor burst = EffectFactory.getInstance().createIdleEffect(finalWidth * 0.35F);
        burst.setPosition(blockX + (unlockedBlock.getWidth() * 0.5F), blockY + (unlockedBlock.getHeight() * 0.5F));
        addActor(burst);

        // Actors draw in the order they are added, so the burst goes first and the crown and block
        // draw over it.
        addActor(crown);
        addActor(unlockedBlock);

        float leaderOffset = blockBg.getWidth() * 0.12F;

        BlockTile leaderBlock = new BlockTile();
        // The block on the left shows half the value using integer division, so 2048 gives 1024.
        // Its width is 80% of the unlocked block's unscaled width.
        leaderBlock.populate(this.blockNumber / 2, unlockedBlock.getWidth() * 0.8F, assets.getGeneratedFontM());
        // The left block's right edge sits one gap, 12% of the block background's width, left of
        // that background. The right block mirrors this on the other side.
        float leaderX = (blockBgX - leaderOffset) - leaderBlock.getWidth();
        float leaderY = blockBgY + ((blockBg.getHeight() - leaderBlock.getHeight()) * 0.5F);
        leaderBlock.setPosition(leaderX, leaderY);
        addActor(leaderBlock);

        BlockTile nextBlock = new BlockTile();
        // The block on the right shows double the value, so 2048 gives 4096, and takes the same
        // width as the left block.
        nextBlock.populate(this.blockNumber * 2, leaderBlock.getWidth(), assets.getGeneratedFontN());
        float nextBlockX = blockBgX + leaderOffset + blockBg.getWidth();
        nextBlock.setPosition(nextBlockX, leaderY);
        addActor(nextBlock);

        BitmapFont captionFont = assets.getRumRaisinFontS();
        captionFont.getData().setScale((nextBlock.getHeight() * 0.35F) * captionFont.getScaleY() / captionFont.getLineHeight());

        Label nextLabel = new Label("next", new Label.LabelStyle(captionFont, Palette.whiteTint));
        // The caption is centred over the right block and raised to 1.1 of its height, so it sits
        // just above the block.
        nextLabel.setPosition(
                (nextBlockX + (nextBlock.getWidth() * 0.5F)) - (nextLabel.getWidth() * 0.5F),
                leaderY + (nextBlock.getHeight() * 1.1F)
        );
        addActor(nextLabel);

        Sprite rewardBgSprite = assets.getAtlasSprite("RewardBackground");
        ImageUtils.fitWidth(rewardBgSprite, finalWidth * 0.38F);
        Actor rewardBg = ImageUtils.toImage(rewardBgSprite);
        float rewardBgX = ((finalWidth - rewardBg.getWidth()) * 0.5F) + bgX;
        float rewardBgY = bgY + (finalHeight * 0.45F);
        rewardBg.setPosition(rewardBgX, rewardBgY);
        addActor(rewardBg);

        BitmapFont rewardTitleFont = assets.getRumRaisinFontP();
        rewardTitleFont.getData().setScale((rewardBg.getHeight() * 0.55F) * rewardTitleFont.getScaleY() / rewardTitleFont.getLineHeight());
        Label rewardLabel = new Label("Your reward", new Label.LabelStyle(rewardTitleFont, Palette.whiteTint));
        rewardLabel.setTouchable(Touchable.disabled);
        rewardLabel.setAlignment(Align.center);
        rewardLabel.setPosition(((finalWidth - rewardLabel.getWidth()) * 0.5F) + bgX, rewardBgY + (rewardBg.getHeight() * 1.1F));
        addActor(rewardLabel);

        Sprite bonusStarSprite = assets.getAtlasSprite("bonus_star2");
        ImageUtils.fitHeight(bonusStarSprite, rewardBg.getHeight() * 0.65F);
        Actor bonusStar = ImageUtils.toImage(bonusStarSprite);
        float starX = rewardBgX + (rewardBg.getWidth() * 0.08F);
        // The star sits 8% in from the reward background's left edge and is centred vertically.
        bonusStar.setPosition(starX, (rewardBg.getHeight() - bonusStar.getHeight()) * 0.5F + rewardBgY);
        addActor(bonusStar);

        BitmapFont rewardFont = assets.getRumRaisinFontO();
        rewardFont.getData().setScale((rewardBg.getHeight() * 0.7F) * rewardFont.getScaleY() / rewardFont.getLineHeight());
        this.bonusLabel = new Label("+" + getMultiplier(), new Label.LabelStyle(rewardFont, Palette.whiteTint));
        this.bonusLabel.setTouchable(Touchable.disabled);
        this.bonusLabel.setAlignment(Align.center, Align.left);
        float starEndX = bonusStar.getWidth() + starX;
        // The label's right edge lands at the middle of the space right of the star. With a
        // 200-wide background at x 0, the star at 16 and 40 wide, the free width is 144 and the
        // midpoint is 56 + 72 = 128. A 50-wide label therefore starts at 78. This position is
        // worked out once, from the first text's width.
        this.bonusLabel.setPosition((starEndX + (((rewardBg.getWidth() - bonusStar.getWidth()) - (starX - rewardBgX)) * 0.5F)) - this.bonusLabel.getWidth(), rewardBgY + (rewardBg.getHeight() * 0.5F) - (this.bonusLabel.getHeight() * 0.49F));
        addActor(this.bonusLabel);
        float x = 0.72F * finalWidth;
        // For a 480-wide panel the slider is 345.6 wide and about 46.3 high.
        float sliderHeight = 0.134F * x;
        BlockSlider blockSlider = new BlockSlider();
        blockSlider.setDuration(1.5F);
        blockSlider.layout(x, sliderHeight, assets.getRumRaisinFontN());
        blockSlider.setPosition(bgX + ((finalWidth - blockSlider.getWidth()) * 0.5F), bgY + (finalHeight * 0.32F));
        blockSlider.setListener(this);
        addActor(blockSlider);

        Sprite claimSprite = assets.getAtlasSprite("ClaimButton");
        ImageUtils.fitWidth(claimSprite, finalWidth * 0.48F);
        this.claimButton = ImageUtils.toImage(claimSprite, Touchable.enabled);
        float claimBtnX = bgX + ((finalWidth - this.claimButton.getWidth()) * 0.5F);
        float claimBtnY = bgY + (finalHeight * 0.17F);
        this.claimButton.setPosition(claimBtnX, claimBtnY);
        this.claimButton.addListener(new TintClickListener(this.claimButton) {
            @Override
            public void onActivate() {
                // The dialog is dismissed first, so the screen is told it closed before any reward
                // logic runs.
                NewBlockDialog.this.dismiss();
                RunnableHolder rewardHolder = new RunnableHolder();
                rewardHolder.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Stars are multiplier times the reported count, so 5 and 2 credit 10. The
                        // balance is saved straight after adding, and the flight starts from the
                        // claim button's position.
                        int stars = NewBlockDialog.this.getMultiplier() * NewBlockDialog.this.getRewardCount();
                        NewBlockDialog.this.context.addBalance(stars);
                        NewBlockDialog.this.context.saveStars();
                        NewBlockDialog.this.showStarEffect(stars, NewBlockDialog.this.claimButton);
                    }
                });
                // The credit lives only in the callback handed to the dispatcher under the
                // "BIGCUBE_claim" tag, so it depends on the dispatcher running that callback.
                // collectBlock, by contrast, runs straight after the request.
                RewardDispatcher.getInstance().requestVideo(rewardHolder, "BIGCUBE_claim");
                NewBlockDialog.this.collectBlock();
            }
        });
        addActor(this.claimButton);

        Sprite videoSprite = assets.getAtlasSprite("BlockVideoIcon");
        ImageUtils.fitWidth(videoSprite, this.claimButton.getWidth() * 0.27F);
        Actor videoIcon = ImageUtils.toImage(videoSprite);
        float videoX = claimBtnX + (this.claimButton.getWidth() * 0.1F);
        // The icon is 27% of the button's width, sits 10% in from its left edge and is centred
        // vertically.
        videoIcon.setPosition(videoX, claimBtnY + ((this.claimButton.getHeight() - videoIcon.getHeight()) * 0.5F));
        addActor(videoIcon);

        BitmapFont claimFont = assets.getRumRaisinFontM();
        claimFont.getData().setScale((this.claimButton.getHeight() * 0.6F) * claimFont.getScaleY() / claimFont.getLineHeight());
        this.claimLabel = new Label("Claim x2", new Label.LabelStyle(claimFont, Palette.whiteTint));
        this.claimLabel.setTouchable(Touchable.disabled);
        float videoEndX = videoIcon.getWidth() + videoX;
        // This uses the same midpoint rule as the bonus label, but subtracts 55% of the label
        // width. The label's centre therefore sits 5% of its width left of the free space's
        // midpoint.
        this.claimLabel.setPosition((videoEndX + (((this.claimButton.getWidth() - videoIcon.getWidth()) - (videoX - claimBtnX)) * 0.5F)) - (this.claimLabel.getWidth() * 0.55F), claimBtnY + (this.claimButton.getHeight() * 0.5F) - (this.claimLabel.getHeight() * 0.49F));
        addActor(this.claimLabel);

        Sprite noThanksSprite = assets.getAtlasSprite("ClaimButton");
        // The decline button reuses the claim sprite at the same width and the same x, so the two
        // line up in one column.
        ImageUtils.fitWidth(noThanksSprite, this.claimButton.getWidth());
        this.declineButton = ImageUtils.toImage(noThanksSprite, Touchable.enabled);
        // The decline button sits above the panel's bottom edge by the subtitle height, 5% of the
        // panel height.
        float noThanksY = bgY + subtitleHeight;
        this.declineButton.setPosition(claimBtnX, noThanksY);
        this.declineButton.setVisible(false);
        this.declineButton.addListener(new TintClickListener(this.declineButton) {

            @Override
            public void onActivate() {
                NewBlockDialog.this.dismiss();
                // Declining credits only the base multiplier without a video, so multiplier 5
                // gives 5 stars where claiming with count 2 gives 10. The star flight still starts
                // from the claim button.
                int stars = NewBlockDialog.this.getMultiplier();
                NewBlockDialog.this.context.addBalance(stars);
                NewBlockDialog.this.context.saveStars();
                // The dispatcher receives the block number as decimal text.
                RewardDispatcher.getInstance().showDialog(Long.toString(NewBlockDialog.this.getBlockNumber()));
                NewBlockDialog.this.showStarEffect(stars, NewBlockDialog.this.claimButton);
                NewBlockDialog.this.collectBlock();
            }
        });

        BitmapFont declineFont = assets.getRumRaisinFontL();
        declineFont.getData().setScale((this.declineButton.getHeight() * 0.6F) * declineFont.getScaleY() / declineFont.getLineHeight());
        this.declineLabel = new Label("No, thanks", new Label.LabelStyle(declineFont, Palette.whiteTint));
        this.declineLabel.setTouchable(Touchable.disabled);
        this.declineLabel.setAlignment(Align.center);
        this.declineLabel.setPosition(claimBtnX + ((this.declineButton.getWidth() - this.declineLabel.getWidth()) * 0.5F), noThanksY + (this.declineButton.getHeight() * 0.5F) - (this.declineLabel.getHeight() * 0.49F));
        this.declineLabel.setVisible(false);

        // The decline option only appears after a short delay.
        ParallelAction switchButtonsAction = new SequenceAction();
        // The action is attached to the hidden button itself. Scene2d still calls act on invisible
        // children, so the two-second delay counts down while the button is hidden.
        switchButtonsAction.addAction(new DelayAction(2.0F));
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                NewBlockDialog.this.setButtonsVisible(true);
            }
        });

        switchButtonsAction.addAction(runnableAction);
        addActor(this.declineButton);
        addActor(this.declineLabel);
        this.declineButton.addAction(switchButtonsAction);

        // The payload is a one-field JSON object built by string concatenation, with the block
        // number quoted as a string.
        Analytics.getInstance().logEvent("newBlockDialog", "{\"blocknumber\":\"" + getBlockNumber() + "\"}");
        RewardDispatcher.getInstance().onTimeUpdate(getBlockNumber());
    }

    public long getBlockNumber() {
        return this.blockNumber;
    }

    /**
     * Serves both as the decline reward and as the factor applied to the slider's count on a
     * claim.
     */
    public int getMultiplier() {
        return this.multiplier;
    }
}
