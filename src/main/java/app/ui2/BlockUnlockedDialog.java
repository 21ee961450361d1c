/*
 * Shows a modal that congratulates the player on destroying a block: a dimming overlay, a centered
 * panel with a title and a message, the block's tile popping in over a glow effect, and an OK
 * button. init builds everything and reads blockId, so setBlockId must be called first. The OK
 * handler reads the field again when tapped, so it dispatches whatever id is current at that
 * moment. Tapping OK dismisses the dialog, which also tells the attached ScreenHost to dismiss its
 * screen. It then queues a SetValueAction for the block and asks BonusManager to show the dialog
 * keyed by the block id.
 */
package app.ui2;

import action.DeferredAction;
import action.SetValueAction;
import app.board2.Bounds;
import app.core.BonusManager;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.model.Counter;
import app.stage.BaseStage;
import app.ui.dialog.ScreenHost;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class BlockUnlockedDialog extends BaseDialog {
    /**
     * Id of the destroyed block, used to look up the tile value in the session and passed on when
     * OK is tapped.
     */
    private long blockId;

    public BlockUnlockedDialog(BaseStage screen, Bounds bounds) {
        super(screen, bounds);
    }

    @Override
    public void dismiss() {
        // The base class closes the dialog first; with no listener attached, only the base
        // dismissal happens.
        super.dismiss();
        ScreenHost listener = this.listener;
        if (listener != null) {
            listener.dismissScreen();
        }
    }

    public long getBlockId() {
        return blockId;
    }

    public void setBlockId(long blockId) {
        this.blockId = blockId;
    }

    public void init() {
        GameAssets assets = GameAssets.getInstance();
        Sprite overlaySprite = assets.getAtlasSprite("Fogging");
        float edge = Math.min(width, height);
        // The overlay is larger than the area by 10% of the shorter edge and shifted back by half
        // of that, so it overhangs evenly on every side; 480x800 gives expand 48 and a 24-unit
        // overhang.
        float expand = edge * 0.1f;
        float inset = expand * 0.5f;
        overlaySprite.setSize(width + expand, height + expand);
        Actor overlay = ImageUtils.toImage(overlaySprite, Touchable.enabled);
        overlay.setPosition(originX - inset, originY - inset);
        addActor(overlay);
        float baseSize = Math.min(width, height);
        // Keeps the panel inside both tall and wide areas: 480x800 gives 960 > 800, so the edge is
        // 400, while 480x1200 keeps 480. The background is then fitted to 75% of that edge.
        float dialogEdge = (baseSize * 2.0f > height) ? (height / 2.0f) : baseSize;
        Sprite backgroundSprite = assets.getAtlasSprite("DialogBlockUnlockedBackground");
        ImageUtils.fitWidth(backgroundSprite, dialogEdge * 0.75f);
        Actor background = ImageUtils.toImage(backgroundSprite);
        float dialogX = originX + (width - background.getWidth()) * 0.5f;
        float dialogY = originY + (height - background.getHeight()) * 0.5f;
        background.setPosition(dialogX, dialogY);
        addActor(background);
        float paneWidth = background.getWidth();
        float paneHeight = background.getHeight();
        BitmapFont titleFont = assets.getRumRaisinFontR();
        titleFont.getData().setScale(0.065f * paneHeight * titleFont.getScaleY() / titleFont.getLineHeight());
        Label title = new Label("Great job!", new Label.LabelStyle(titleFont, Palette.whiteTint));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setPosition(dialogX + (paneWidth - title.getWidth()) * 0.5f, dialogY + paneHeight * 0.925f);
        addActor(title);
        BitmapFont bodyFont = assets.getRumRaisinFontQ();
        bodyFont.getData().setScale(0.05f * paneHeight * bodyFont.getScaleY() / bodyFont.getLineHeight());
        Label message = new Label("Block has been destroyed",
                new Label.LabelStyle(bodyFont, Palette.whiteTint));
        message.setTouchable(Touchable.disabled);
        message.setAlignment(Align.center);
        message.setPosition(dialogX + (paneWidth - message.getWidth()) * 0.5f, dialogY + paneHeight * 0.88f);
        addActor(message);
        Sprite blockBackground = assets.getAtlasSprite("UnlockedBlockBackground");
        ImageUtils.fitWidth(blockBackground, paneWidth * 0.28f);
        Actor blockBackgroundImage = ImageUtils.toImage(blockBackground);
        float blockX = dialogX + (paneWidth - blockBackgroundImage.getWidth()) * 0.5f;
        float blockY = dialogY + paneHeight * 0.5f;
        blockBackgroundImage.setPosition(blockX, blockY);
        Counter tile = session.getTileById(blockId);
        // A block missing from the session shows a tile of value 0 instead of failing.
        long value = (tile != null) ? tile.getTotal() : 0L;
        BlockTile blockTile = new BlockTile();
        blockTile.populate(value, blockBackgroundImage.getWidth() * 0.9f, assets.getFontForValue(value));
        float tileX = blockX + (blockBackgroundImage.getWidth() - blockTile.getWidth()) * 0.5f;
        float tileY = blockY + (blockBackgroundImage.getHeight() - blockTile.getHeight()) * 0.5f;
        blockTile.setPosition(tileX, tileY);
        // Starts at half size, waits 0.05 s, then swings up to full size over 0.5 s.
        blockTile.setScale(0.5f);
        SequenceAction popAction = new SequenceAction();
        popAction.addAction(new DelayAction(0.05f));
        ScaleToAction scaleAction = new ScaleToAction();
        scaleAction.setScale(1.0f);
        scaleAction.setDuration(0.5f);
        scaleAction.setInterpolation(Interpolation.swing);
        popAction.addAction(scaleAction);
        blockTile.addAction(popAction);
        Actor glow = EffectFactory.getInstance().createIdleEffect(paneWidth * 0.3f);
        glow.setPosition(tileX + blockTile.getWidth() * 0.5f, tileY + blockTile.getHeight() * 0.5f);
        // Add order is draw order, so the glow is added first and sits behind the block background
        // and the tile.
        addActor(glow);
        addActor(blockBackgroundImage);
        addActor(blockTile);
        Sprite okSprite = assets.getAtlasSprite("ClaimButton");
        ImageUtils.fitWidth(okSprite, paneWidth * 0.48f);
        Image okButton = ImageUtils.toImage(okSprite, Touchable.enabled);
        float okX = dialogX + (paneWidth - okButton.getWidth()) * 0.5f;
        float okY = dialogY + paneHeight * 0.135f;
        okButton.setPosition(okX, okY);
        okButton.addListener(new PressFeedbackListener(okButton) {
            @Override
            public void onTapped() {
                // Dismisses before dispatching. The SetValueAction is queued only when the session
                // has a scene view, but the BonusManager dialog is requested either way.
                dismiss();
                BlockDialogView holder = session.getSceneView();
                if (holder != null) {
                    SetValueAction action = new SetValueAction();
                    action.setBoard(session);
                    action.setValue(blockId);
                    session.dispatchEvent(new DeferredAction(holder.getActor(), action));
                }
                BonusManager.getInstance().showDialog("block_destroyed_" + getBlockId());
            }
        });
        addActor(okButton);
        BitmapFont labelFont = assets.getRumRaisinFontL();
        float okFontSize = 0.65f * okButton.getHeight() * labelFont.getScaleY() / labelFont.getLineHeight();
        labelFont.getData().setScale(okFontSize);
        Label okLabel = new Label("OK", new Label.LabelStyle(labelFont, Palette.whiteTint));
        okLabel.setTouchable(Touchable.disabled);
        float labelX = okX + (okButton.getWidth() - okLabel.getWidth()) * 0.5f;
        // Centers the label on the button, raised by 1% of the label's height compared with exact
        // centering.
        float labelY = okY + okButton.getHeight() * 0.5f - okLabel.getHeight() * 0.49f;
        okLabel.setPosition(labelX, labelY);
        addActor(okLabel);
    }
}
