/*
 * Builds a modal dialog that tells the player a block was destroyed and shows its reward value in
 * a tile that pops in over a looping idle effect. The caller sets the block id and then calls
 * init, which sizes and places every actor relative to a centred backdrop derived from the
 * inherited stage bounds. Tapping OK closes the dialog, removes the block through the game logic
 * and asks the reward dispatcher for a follow-up dialog keyed by the block id. Every dismissal
 * also tells the HUD listener that the dialog closed.
 */
package app.newblock;

import app.board2.Bounds;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.game.RewardDispatcher;
import app.model.Counter;
import app.ui2.BlockTile;
import backdrop.HudListener;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import game.board.BaseGameLogic;

public class BlockDestroyedDialog extends BaseGroup {
    /**
     * Read by init to look up the reward and by the OK handler to destroy the block, so it must be
     * set through setBlockId before init runs.
     */
    private long blockId;
    private final HudListener listener;

    public BlockDestroyedDialog(HudListener listener, BaseGameLogic context, Bounds slotBounds) {
        super(context, slotBounds);
        this.listener = listener;
    }

    @Override
    public Group asGroup() {
        return this;
    }
    
    @Override
    public void dismiss() {
        // The inherited dismissal runs first and the HUD listener is told afterwards; the OK
        // handler reaches the listener only through this override.
        super.dismiss();
        listener.onDialogClosed();
    }
    
    public long getBlockId() {
        return blockId;
    }
    
    public void setBlockId(long blockId) {
        this.blockId = blockId;
    }
    
    public void init() {
        GameAssets assets = GameAssets.getInstance();

        // darken background
        Sprite fogging = assets.getAtlasSprite("Fogging");
        // The fog overhangs every stage edge by half of a margin equal to 10% of the smaller side:
        // for an 800x1200 stage fm is 80 and fh is 40, so an 880x1280 image is placed 40 units
        // left of and below the stage corner.
        float fm = Math.min(stageWidth, stageHeight) * 0.1f;
        float fh = 0.5f * fm;
        fogging.setSize(stageWidth + fm, stageHeight + fm);
        Image fimg = ImageUtils.toImage(fogging, Touchable.enabled);
        // The fog is touchable and sits beneath the dialog's own actors, so taps outside the
        // dialog land on this image instead of on actors behind it.
        fimg.addListener(new ClickListener());
        fimg.setPosition(leftEdge - fh, bottomEdge - fh);
        addActor(fimg);

        // dialog size, limited to half the slot height
        float extSize = Math.min(stageWidth, stageHeight);
        // The size starts as the smaller stage side and is capped at half the height: 800x1200
        // gives 600, 1200x800 gives 400, while a 500x1200 stage keeps 500 because 1000 does not
        // exceed 1200.
        if (2 * extSize > stageHeight) {
            extSize = stageHeight / 2;
        }

        // dialog background
        Sprite bbBgSprite = assets.getAtlasSprite("DialogBlockUnlockedBackground");
        // The backdrop is three quarters of extSize wide and centred in the stage; every later
        // position and size is a fraction of its width or height.
        ImageUtils.fitWidth(bbBgSprite, 0.75F * extSize);
        Image bbBgImage = ImageUtils.toImage(bbBgSprite);
        float bbBgX = leftEdge + 0.5F * (stageWidth - bbBgImage.getWidth());
        float bbBgY = bottomEdge + 0.5F * (stageHeight - bbBgImage.getHeight());
        bbBgImage.setPosition(bbBgX, bbBgY);
        addActor(bbBgImage);

        float bbWidth = bbBgImage.getWidth();
        float bbHeight = bbBgImage.getHeight();

        // dialog title
        BitmapFont style = assets.getRumRaisinFontR();
        style.getData().setScale(0.065F * bbHeight
                * style.getScaleY() / style.getLineHeight());
        Label label = new Label("Great job!",
                new Label.LabelStyle(style, Palette.whiteTint));
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);
        float labelX = bbBgX + ((bbWidth - label.getWidth()) * 0.5f);
        // Label positions are bottom-left corners, so the title's bottom sits at 92.5% of the
        // backdrop height and the subtitle just below it at 88%.
        float labelY = bbBgY + (bbHeight * 0.925f);
        label.setPosition(labelX, labelY);
        addActor(label);

        BitmapFont style2 = assets.getRumRaisinFontQ();
        style2.getData().setScale(0.05F * bbHeight
                * style2.getScaleY() / style2.getLineHeight());
        Label label2 = new Label("Block has been destroyed",
                new Label.LabelStyle(style2, Palette.whiteTint));
        label2.setTouchable(Touchable.disabled);
        label2.setAlignment(Align.center);
        float labelX2 = bbBgX + ((bbWidth - label2.getWidth()) * 0.5f);
        float labelY2 = bbBgY + (bbHeight * 0.88f);
        label2.setPosition(labelX2, labelY2);
        addActor(label2);

        // block background
        Sprite bgSprite = assets.getAtlasSprite("UnlockedBlockBackground");
        // The tile backdrop is 28% of the dialog width, centred horizontally, with its bottom edge
        // at the dialog's vertical middle.
        float bgMaxWidth = 0.28F * bbWidth;
        ImageUtils.fitWidth(bgSprite, bgMaxWidth);
        Image bgImage = ImageUtils.toImage(bgSprite);
        float bgX = bbBgX + 0.5F * (bbWidth - bgImage.getWidth());
        float bgY = bbBgY + 0.5f * bbHeight;
        bgImage.setPosition(bgX, bgY);

        // block tile
        Counter counter = context.createReward(blockId);
        long total = 0;
        if (counter != null) {
            total = counter.getTotal();
        }
        BlockTile blockObj = new BlockTile();
        float blockMaxWidth = 0.9F * bgImage.getWidth();
        // The tile may be up to 90% of its backdrop's width, and the font is picked from the total
        // it displays.
        blockObj.populate(total, blockMaxWidth, assets.getFontForValue(total));
        float blockObjX = bgX + 0.5F * (bgImage.getWidth() - blockObj.getWidth());
        float blockObjY = bgY + 0.5F * (bgImage.getHeight() - blockObj.getHeight());
        blockObj.setPosition(blockObjX, blockObjY);

        // The tile starts at half size and, after a 0.05 s delay, grows to full size over 0.5 s;
        // swing interpolation overshoots slightly before settling.
        blockObj.setScale(0.5f);
        ParallelAction showAction = new SequenceAction();
        showAction.addAction(new DelayAction(0.05f));
        ScaleToAction stactn = new ScaleToAction();
        stactn.setScale(1f);
        stactn.setDuration(0.5f);
        stactn.setInterpolation(Interpolation.swing);
        showAction.addAction(stactn);
        blockObj.addAction(showAction);

        // idle effect behind the block tile
        Actor iEffect = EffectFactory.getInstance().createIdleEffect(0.3F * bbWidth);
        // The effect is placed at the centre of the tile's unscaled bounds.
        iEffect.setPosition(blockObjX + 0.5F * blockObj.getWidth(),
                blockObjY + 0.5F * blockObj.getHeight());
        addActor(iEffect);

        // Adding the backdrop and tile after the effect makes them draw on top, so the effect
        // shows only around them.
        addActor(bgImage);
        addActor(blockObj);

        // claim button
        Sprite actButton = assets.getAtlasSprite("ClaimButton");
        float btnWidth = 0.48F * bbWidth;
        ImageUtils.fitWidth(actButton, btnWidth);
        Image button = ImageUtils.toImage(actButton, Touchable.enabled);
        float btnX = bbBgX + 0.5F * (bbWidth - button.getWidth());
        float btnY = bbBgY + 0.135F * bbHeight;
        button.setPosition(btnX, btnY);
        button.addListener(new TintClickListener(button) {
            @Override
            public void onActivate() {
                // consume and dismiss
                dismiss();

                // remove block from grid
                long blockId = getBlockId();
                context.destroyBlock(blockId);

                // notify the dispatcher
                RewardDispatcher rd = RewardDispatcher.getInstance();
                // The key joins "block_destroyed_" with the id, so each block asks the dispatcher
                // for its own follow-up.
                rd.showDialog("block_destroyed_" + getBlockId());
            }
        });
        addActor(button);

        BitmapFont style1 = assets.getRumRaisinFontL();
        // The OK text is scaled so one line is 65% of the button's height, using the same
        // line-height ratio as the title.
        float fs = button.getHeight() * 0.65f;
        style1.getData().setScale(fs * style1.getScaleY() / style1.getLineHeight());
        Label label1 = new Label("OK",
                new Label.LabelStyle(style1, Palette.whiteTint));
        label1.setTouchable(Touchable.disabled);
        // The label is centred horizontally on the button, and its bottom is offset by 49% of its
        // height from the button's middle so the text sits near the vertical centre.
        label1.setPosition(btnX + 0.5f * (button.getWidth() - label1.getWidth()),
                btnY + 0.50f * button.getHeight() - 0.49f * label1.getHeight());
        addActor(label1);
    }
}
