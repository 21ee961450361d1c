/*
 * Builds a modal dialog offering to double a block the player has just created again. The caller
 * sets the block id and reward object, then calls init; the tile and title are built from the
 * block id, while the reward object is only read when the Double callback runs. Tapping Double
 * closes the dialog and hands the dispatcher a callback, tagged "DOUBLE_IT", that doubles the
 * block's texture index, adds the block to the board and updates the best win. A "No, thanks"
 * button appears two seconds after init; tapping it closes the dialog and asks the dispatcher for
 * a follow-up dialog.
 */
package app.newblock;

import app.animation.ScalePulseAnimation;
import app.board2.Bounds;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.game.RewardDispatcher;
import app.model.GameBoard;
import app.physics.SpawnableObject;
import app.physics.TiledModelInstance;
import app.stats.PlayerStats;
import app.text.BlockNames;
import app.ui.RunnableHolder;
import app.ui2.BlockTile;
import backdrop.BottomHud;
import backdrop.HudListener;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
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

public class DoubleItDialog extends BaseGroup {
    private long blockId;
    private GameBoard.Cell blockType;
    /**
     * Read only inside the Double callback through getRewardInfo, so it may be set before or after
     * init as long as it is set before that callback runs.
     */
    private SpawnableObject rewardInfo;
    private final HudListener listener;
    /**
     * Both controls stay null until init creates them, which is why the visibility helpers check
     * for null.
     */
    private Image delayedButton;
    private Label noThanksLabel;

    public DoubleItDialog(HudListener listener, BaseGameLogic context, Bounds slotBounds) {
        super(context, slotBounds);
        this.listener = listener;
    }

    private void setVisibleIfPresent(Actor actor, boolean visible) {
        if (actor != null) {
            actor.setVisible(visible);
        }
    }

    /**
     * Reveals or hides the delayed button and its label together; before init it does nothing.
     */
    private void setControlsVisible(boolean visible) {
        setVisibleIfPresent(delayedButton, visible);
        setVisibleIfPresent(noThanksLabel, visible);
    }

    public void setRewardInfo(SpawnableObject obj) {
        this.rewardInfo = obj;
    }

    @Override
    public Group asGroup() {
        return this;
    }

    @Override
    public void dismiss() {
        // Runs the inherited dismissal, then notifies the HUD listener; both buttons close the
        // dialog through this method.
        super.dismiss();
        listener.onDialogClosed();
    }

    /**
     * blockId must be set before this call, since the tile value and the title text are both taken
     * from it here.
     */
    public void init() {
        GameAssets assets = GameAssets.getInstance();

        // darken background
        Sprite fogging = assets.getAtlasSprite("Fogging");
        // Same fog layout as the other dialog: the image overhangs each stage edge by half of 10%
        // of the smaller side and catches taps meant for actors behind the dialog.
        float fm = Math.min(stageWidth, stageHeight) * 0.1f;
        float fh = 0.5f * fm;
        fogging.setSize(stageWidth + fm, stageHeight + fm);
        Image fimg = ImageUtils.toImage(fogging, Touchable.enabled);
        fimg.addListener(new ClickListener());
        fimg.setPosition(leftEdge - fh, bottomEdge - fh);
        addActor(fimg);

        // dialog size, limited to half the slot height
        float extSize = Math.min(stageWidth, stageHeight);
        // The dialog size is the smaller stage side, capped at half the stage height.
        if (2 * extSize > stageHeight) {
            extSize = stageHeight / 2;
        }

        // dialog background
        Sprite bbBgSprite = assets.getAtlasSprite("DialogBlockUnlockedBackground");
        ImageUtils.fitWidth(bbBgSprite, 0.75F * extSize);
        Image bbBgImage = ImageUtils.toImage(bbBgSprite);
        float bbBgX = leftEdge + 0.5F * (stageWidth - bbBgImage.getWidth());
        float bbBgY = bottomEdge + 0.5F * (stageHeight - bbBgImage.getHeight());
        bbBgImage.setPosition(bbBgX, bbBgY);
        addActor(bbBgImage);

        float bbWidth = bbBgImage.getWidth();
        float bbHeight = bbBgImage.getHeight();

        // block background
        Sprite bgSprite = assets.getAtlasSprite("UnlockedBlockBackground");
        float bgMaxWidth = 0.28F * bbWidth;
        ImageUtils.fitWidth(bgSprite, bgMaxWidth);
        Image bgImage = ImageUtils.toImage(bgSprite);
        float bgX = bbBgX + 0.5F * (bbWidth - bgImage.getWidth());
        // The tile backdrop sits higher than in the destroyed dialog, with its bottom at 62% of
        // the dialog height, leaving room for the title underneath.
        float bgY = bbBgY + 0.62f * bbHeight;
        bgImage.setPosition(bgX, bgY);
        // The backdrop is added before the effect and the tile, so the effect draws above the
        // backdrop and below the tile.
        addActor(bgImage);

        // block tile
        BlockTile blockObj = new BlockTile();
        // The board's highest win is given to the tile before populate, which then renders the
        // block id itself as the tile value.
        blockObj.setMaxValue(context.getHighestWin());
        float blockMaxWidth = 0.9F * bgImage.getWidth();
        blockObj.populate(blockId, blockMaxWidth, assets.getGeneratedFontL());
        float blockObjX = bgX + 0.5F * (bgImage.getWidth() - blockObj.getWidth());
        float blockObjY = bgY + 0.5F * (bgImage.getHeight() - blockObj.getHeight());
        blockObj.setPosition(blockObjX, blockObjY);

        blockObj.setScale(0.5f);
        ParallelAction showAction = new SequenceAction();
        showAction.addAction(new DelayAction(0.05f));
        ScaleToAction stactn = new ScaleToAction();
        stactn.setScale(1f);
        stactn.setDuration(0.5f);
        stactn.setInterpolation(Interpolation.swing);
        showAction.addAction(stactn);
        // The tile pops in from half size to full size over 0.5 s after a 0.05 s delay, with a
        // swing overshoot.
        blockObj.addAction(showAction);

        // idle effect behind the block tile
        Actor iEffect = EffectFactory.getInstance().createIdleEffect(0.35F * bbWidth);
        iEffect.setPosition(blockObjX + 0.5F * blockObj.getWidth(),
                blockObjY + 0.5F * blockObj.getHeight());
        addActor(iEffect);

        addActor(blockObj);

        // dialog title
        BitmapFont style = assets.getRumRaisinFontT();
        // Unlike the backdrop-relative fonts, the title font is scaled to 9% of extSize per line.
        style.getData().setScale(0.09F * extSize
                * style.getScaleY() / style.getLineHeight());
        // The newline puts the name and the question on two centred lines.
        Label label = new Label(
                BlockNames.nameOf(blockId) + " Created again!\nDouble It?",
                new Label.LabelStyle(style, Palette.whiteTintB));
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);
        float labelX = bbBgX + ((bbWidth - label.getWidth()) * 0.5f);
        // Subtracting the label height puts the title's top edge at the backdrop's vertical
        // middle, so the title sits just below the tile backdrop.
        float labelY = bbBgY + (bbHeight * 0.5f) - label.getHeight();
        label.setPosition(labelX, labelY);
        addActor(label);

        // claim button
        Sprite actButton = assets.getAtlasSprite("ClaimButton");
        float btnWidth = 0.48F * bbWidth;
        ImageUtils.fitWidth(actButton, btnWidth);
        Image button = ImageUtils.toImage(actButton, Touchable.enabled);
        float btnX = bbBgX + 0.5F * (bbWidth - button.getWidth());
        // The Double button's bottom sits at 17% of the dialog height, leaving space for the
        // delayed button beneath it.
        float btnY = bbBgY + 0.17F * bbHeight;
        button.setPosition(btnX, btnY);
        button.addListener(new TintClickListener(button) {
            @Override
            public void onActivate() {
                // consume and dismiss
                dismiss();

                // request dispatcher to request reward
                RunnableHolder holder = new RunnableHolder();
                holder.setCallback(new Runnable() {
                    @Override
                    public void run() {
                        TiledModelInstance block = getRewardInfo();
                        if (block != null) {
                            // The texture index is doubled and read back, so an index of 64
                            // becomes a value of 128; the value read back is then compared with
                            // the highest win.
                            int v = block.getTextureIndex() * 2;
                            block.setTextureIndexAndUpdate(v);
                            int value = block.getTextureIndex();

                            // The doubled block is added to the board before its pulse animation
                            // is attached as its owner.
                            context.getBoard().addItem(block);

                            block.setOwner(new ScalePulseAnimation(1.5f, 0.15F, 0.25F, 0.25F));

                            BottomHud hud = context.getBoardView();
                            // The best-win update runs only when a board view is present, so
                            // without one the block is still doubled and added but no stats
                            // change.
                            if (hud != null) {
                                PlayerStats stats = PlayerStats.getInstance();
                                // Both branches record a new best win when the value beats the
                                // previous highest; only values of 128 or more also schedule a
                                // bonus popup on the HUD.
                                if (value >= 128) {
                                    if (value > context.getHighestWin()) {
                                        stats.setBestWin(value);
                                        context.recordBestWin(value);
                                        hud.scheduleBonusPopup(value);
                                    }
                                } else {
                                    if (value > context.getHighestWin()) {
                                        stats.setBestWin(value);
                                        context.recordBestWin(value);
                                    }
                                }
                            }
                        }
                    }
                }
                );
                RewardDispatcher rd = RewardDispatcher.getInstance();
                // The request is tagged "DOUBLE_IT" and carries the holder.
                rd.requestVideo(holder, "DOUBLE_IT");
            }
        });
        addActor(button);

        // video icon
        Sprite videoSprite = assets.getAtlasSprite("BlockVideoIcon");
        ImageUtils.fitWidth(videoSprite, 0.27F * button.getWidth());
        Image videoImage = ImageUtils.toImage(videoSprite);
        // The video icon is 27% of the button's width, inset 10% of that width from the left edge
        // and centred vertically.
        float videoX = btnX + 0.10f * button.getWidth();
        float videoY = btnY + 0.50f * (button.getHeight() - videoImage.getHeight());
        videoImage.setPosition(videoX, videoY);
        addActor(videoImage);

        // button label
        BitmapFont style1 = assets.getRumRaisinFontM();
        float fs = button.getHeight() * 0.6f;
        style1.getData().setScale(fs * style1.getScaleY() / style1.getLineHeight());
        Label label1 = new Label("Double",
                new Label.LabelStyle(style1, Palette.whiteTint));
        label1.setTouchable(Touchable.disabled);
        // The text is centred in the space right of the icon, shifted left by an extra 5% of its
        // width: with a 200-wide button, a 54-wide icon and a 20 inset, the icon ends at 74, the
        // free space is 126 wide, and the text is centred at 137 less that shift.
        label1.setPosition(videoX + videoImage.getWidth()
                + 0.5f * (button.getWidth() - videoImage.getWidth() - (videoX - btnX))
                - 0.55f * label1.getWidth(),
                btnY + 0.50f * button.getHeight() - 0.49f * label1.getHeight());
        addActor(label1);

        Sprite delButton = assets.getAtlasSprite("ClaimButton");
        ImageUtils.fitWidth(delButton, btnWidth);
        delayedButton = ImageUtils.toImage(delButton, Touchable.enabled);
        float delBtnX = bbBgX + 0.5F * (bbWidth - delayedButton.getWidth());
        // The delayed button uses the same width as Double and sits at 5% of the dialog height,
        // below it.
        float delBtnY = bbBgY + 0.05F * bbHeight;
        delayedButton.setPosition(delBtnX, delBtnY);
        // Hidden at first; the action set up below reveals it together with its label.
        delayedButton.setVisible(false);
        delayedButton.addListener(new TintClickListener(delayedButton) {
            @Override
            public void onActivate() {
                // consume and dismiss
                dismiss();

                // notify the dispatcher
                RewardDispatcher rd = RewardDispatcher.getInstance();
                // The follow-up key is "DOUBLE_IT" followed directly by the block id.
                rd.showDialog("DOUBLE_IT" + blockId);
            }
        });

        BitmapFont style2 = assets.getRumRaisinFontL();
        // fs is reused, now sized from the delayed button's height at 60%.
        fs = delayedButton.getHeight() * 0.6f;
        style2.getData().setScale(fs * style2.getScaleY() / style2.getLineHeight());
        noThanksLabel = new Label("No, thanks",
                new Label.LabelStyle(style2, Palette.whiteTint));
        noThanksLabel.setTouchable(Touchable.disabled);
        noThanksLabel.setAlignment(Align.center);
        float noThanksLabelX = delBtnX + 0.5f * (delayedButton.getWidth() - noThanksLabel.getWidth());
        float noThanksLabelY = delBtnY + 0.50f * delayedButton.getHeight() - 0.49f * noThanksLabel.getHeight();
        noThanksLabel.setPosition(noThanksLabelX, noThanksLabelY);
        noThanksLabel.setVisible(false);
        // A two-second delay followed by a runnable that shows both the delayed button and its
        // label.
        ParallelAction hideAction = new SequenceAction();
        hideAction.addAction(new DelayAction(2f));
        RunnableAction runnable = new RunnableAction();
        runnable.setRunnable(new Runnable() {
            @Override
            public void run() {
                setControlsVisible(true);
            }
        });
        hideAction.addAction(runnable);
        // The reveal sequence is attached to the delayed button, so it runs as that actor acts.
        delayedButton.addAction(hideAction);
        addActor(delayedButton);
        addActor(noThanksLabel);
    }

    /**
     * Returned as-is, with no null check; the Double callback does its own check.
     */
    public SpawnableObject getRewardInfo() {
        return rewardInfo;
    }

    public void setBlockId(long blockId) {
        this.blockId = blockId;
    }

    public void setBlockType(GameBoard.Cell blockType) {
        this.blockType = blockType;
    }
}
