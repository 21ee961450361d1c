/*
 * Shows a pick-one-of-three bonus panel. init lays out a fog backdrop, three slot actors each
 * covered by a looping closed effect, a best-prize row, a video icon under each slot, and title
 * and hint labels. Tapping a slot or its icon calls onSlotClicked. The first pick is revealed at
 * once; later picks go through BonusManager.requestVideo before revealReward swaps the closed
 * effect for an open one and pops up the prize sprite. The ready field is false until the first
 * pick and is shared by the click handler, the reveal callback and the fog tap that dismisses the
 * panel.
 */
package app.ui2;

import action.ActorEffects;
import app.board2.Bounds;
import app.core.BonusManager;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.grid.ItemKind;
import app.model.GameBoard;
import app.stage.BaseStage;
import app.ui.RunnableHolder;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class BonusChestPanel extends BaseDialog {

    /**
     * Filled from session.findNeighbors in init. init reads indices 0 to 2, so at least three
     * entries are needed; slotImages holds one video icon per entry at the same index.
     */
    private RewardIcon slots[];
    private Image slotImages[];
    private Label titleLabel;
    private Label hintLabel;

    /**
     * Turns true on the first pick and never goes back. Before that, the fog tap is ignored; after
     * it, every further pick needs the video request.
     */
    private boolean ready = false;

    public BonusChestPanel(BaseStage session, Bounds bounds) {
        super(session, bounds);
    }

    /**
     * Uncollected rewards are ranked by amount. For example, amount 3 gives DiamondRose32, 2 gives
     * DiamondRose22, and 1, 0 or a negative amount gives bonus_star21. Collected rewards use the
     * item button sprite instead.
     */
    private String chooseSpriteName(RewardIcon reward) {
        if (reward.isCollected())
            return buttonSpriteName(reward.getRewardType());
        else if (reward.getAmount() > 2)
            return "DiamondRose32";
        else if (reward.getAmount() > 1)
            return "DiamondRose22";
        else
            return "bonus_star21";
    }

    /**
     * Runs once per pick, either directly or from the video callback. The ready argument is the
     * value the field had before this pick, not its current value, which by now is always true.
     */
    private void revealReward(final Actor effect, final RewardIcon reward, final int index, final boolean ready) {
        if (effect == null)
            return;

        float width = effect.getWidth();
        // Height copies width, so the open effect is square whatever the height of the closed
        // effect.
        float height = width;

        Actor open = EffectFactory.getInstance().createEffect(width, "Open", false);
        open.setSize(width, height);
        open.setPosition(effect.getX(), effect.getY());
        open.setTouchable(Touchable.disabled);
        // The closed effect removes itself on its next act, and the open effect takes its exact
        // place.
        effect.addAction(new RemoveActorAction());
        addActor(open);

        GameAssets assets = GameAssets.getInstance();
        Sprite sprite = assets.getAtlasSprite(chooseSpriteName(reward));

        // 有些を獲得報酬は、描画サイズの指定を調節
        if ("DiamondRose32".equals(chooseSpriteName(reward)))
            ImageUtils.fitWidth(sprite, width * 0.55f);
        else
            ImageUtils.fitWidth(sprite, width * 0.4f);

        Actor child = ImageUtils.toImage(sprite);
        float x = reward.getX() + (reward.getWidth() - child.getWidth()) * 0.5f;
        // The sprite is centred horizontally on the reward. Vertically it sits at 80% of the spare
        // height when collected and 70% otherwise; for example, reward height 100 and sprite
        // height 40 give 48 or 42 above the reward's y.
        float y = reward.getY() + (reward.getHeight() - child.getHeight()) * (reward.isCollected() ? 0.8f : 0.7f);
        child.setPosition(x, y);
        // It starts hidden at one-tenth scale around its centre, and the appear action grows it
        // in.
        child.setScale(0.1f);
        child.setVisible(false);
        child.setOrigin(Align.center);
        ParallelAction action = ActorEffects.createAppearAction();
        RunnableAction runnable = new RunnableAction();
        // Because the runnable is added to the parallel group, it fires when the sprite starts
        // acting, alongside the appear animation rather than after it.
        runnable.setRunnable(new Runnable() {
            @Override
            public void run() {
                session.handleEvent(reward);
                // Only after the first, free pick do the other slots' video icons and the hint
                // appear. The picked slot's icon stays hidden, and later picks change nothing
                // here.
                for (int i = 0; i < slotImages.length; ++i) {
                    Actor slotImage = slotImages[i];
                    if (i == index)
                        ;
                    else if (ready)
                        ;
                    else {
                        slotImage.setVisible(true);
                    }
                }
                if (ready)
                    ;
                else
                    hintLabel.setVisible(true);
            }
        });
        action.addAction(runnable);
        child.addAction(action);
        addActor(child);
    }

    private void onSlotClicked(final Actor effect, final RewardIcon reward, final int index) {
        if (effect == null)
            return;

        // The animated flag makes a second tap on the same reward, from the slot or from its icon,
        // do nothing.
        if (reward.isAnimated())
            return;

        reward.setAnimated(true);
        // The old value is captured before the flip; it chooses between the free and video paths
        // below and is passed on to revealReward.
        final boolean ready = this.ready;
        this.ready = true;

        // The title and the picked slot's icon share the row under the slots, so both are cleared
        // as soon as a pick starts.
        titleLabel.setVisible(false);
        for (int i = 0; i < slotImages.length; ++i) {
            Actor slotImage = slotImages[i];
            if (i == index) {
                slotImage.setVisible(false);
            }
        }

        if (ready) {
            // Every pick after the first goes through the rewarded prize flow
            final RunnableHolder holder = new RunnableHolder();
            holder.setCallback(new Runnable() {
                @Override
                public void run() {
                    revealReward(effect, reward, index, ready);
                }
            });

            BonusManager m = BonusManager.getInstance();
            m.requestVideo(holder, "REWARDED_PRIZE_CHEST");
        } else
            revealReward(effect, reward, index, ready);
    }

    private String buttonSpriteName(ItemKind type) {
        // Back maps to the back button, Hammer to the hammer button, and any other kind, null
        // included, to the rotate button.
        return (ItemKind.Back.equals(type)) ? "bonus_button_back21"
                : (ItemKind.Hammer.equals(type)) ? "bonus_button_hammer21" : "bonus_button_rotate21";
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null)
            listener.dismissScreen();

        // The interstitial is requested only when the board score is non-zero.
        if (GameBoard.getInstance().getScore() == 0)
            ;
        else {
            BonusManager m = BonusManager.getInstance();
            m.showDialog("INTERSTITIAL_CHEST");
        }
    }

    public void init() {
        GameAssets assets = GameAssets.getInstance();
        Sprite fogging = assets.getAtlasSprite("Fogging");
        // The fog is enlarged by 10% of the shorter side and shifted back by half of that, so it
        // overhangs evenly. For example, an 800 by 600 panel gets 60 extra per axis and 30 on each
        // side.
        float fogOffset = Math.min(width,  height) * 0.1f;
        float fogOffsetHalf = fogOffset * 0.5f;
        fogging.setSize(width + fogOffset, height + fogOffset);
        PressFeedbackListener feedback = new PressFeedbackListener(null) {
            @Override
            public void onTapped() {
                // A backdrop tap closes the panel only after at least one pick.
                if (ready)
                    dismiss();
            }
        };
        Actor fogging2 = ImageUtils.toImage(fogging, Touchable.enabled);
        fogging2.setPosition(originX - fogOffsetHalf, originY - fogOffsetHalf);
        addActor(fogging2);
        fogging2.addListener(feedback);
        EffectFactory factory = EffectFactory.getInstance();
        // Sizes follow the shorter side f. For f = 1000: buttons are 280 wide with 25 gaps, the
        // row spans 3*280 + 4*25 = 940, and in a 1000-wide panel the first slot starts 30 + 25 =
        // 55 from originX.
        float f = Math.min(width, height);
        float gap = f * 0.025f;
        // 左、中、右
        float buttonWidth = f * 0.28f;
        float buttonHeight = buttonWidth;
        float buttonOffsetX = buttonWidth * 0.5f;
        // Each closed effect is shifted half a button right and 0.84 of that upward from its slot
        // corner. For a 280 button that is 140 and 117.6.
        float buttonOffsetY = 0.84f * buttonOffsetX;

        factory.setOffset(buttonWidth);
        // 報酬の枠とポジションを用意
        float totalWidth = 3 * buttonWidth + 4 * gap;
        float offsetX = originX + (width - totalWidth) / 2;
        offsetX += gap;
        float offsetY = originY + (height - buttonHeight) / 2;
        offsetY += buttonHeight * 0.2f;
        float offsetX1;

        offsetX1 = offsetX;
        // Both the slots and the best-prize icon come from the session's current grid kind.
        ItemKind blockType = session.getBlockGrid();
        slots = session.findNeighbors(blockType);

        final Actor firstActor;
        final Actor secondActor;
        final Actor thirdActor;

        {
            offsetX = offsetX1;

            Actor left = factory.createTimedEffect(buttonWidth, "IdelClosed", true, 0.5f);
            left.setSize(buttonWidth, buttonHeight);
            left.setPosition(offsetX + buttonOffsetX, offsetY + buttonOffsetY);
            left.setTouchable(Touchable.disabled);

            final Actor slot = slots[0];
            slot.setSize(buttonWidth, buttonHeight);
            slot.setTouchable(Touchable.enabled);
            slot.setPosition(offsetX, offsetY);
            firstActor = left;
            // The listener reads slots[0] at click time, paired with the closed effect captured as
            // firstActor.
            slot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onSlotClicked(firstActor, slots[0], 0);
                }
            });
            addActor(slot);
            addActor(left);

            offsetX += buttonWidth + gap;

        }

        {

            secondActor = factory.createTimedEffect(buttonWidth, "IdelClosed", true, 0.5f);
            secondActor.setSize(buttonWidth, buttonHeight);
            secondActor.setPosition(offsetX + buttonOffsetX, offsetY + buttonOffsetY);
            secondActor.setTouchable(Touchable.disabled);
            final Actor slot = slots[1];
            slot.setSize(buttonWidth, buttonHeight);
            slot.setTouchable(Touchable.enabled);
            slot.setPosition(offsetX, offsetY);
            slot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onSlotClicked(secondActor, slots[1], 1);
                }
            });
            addActor(slot);
            addActor(secondActor);

            offsetX += buttonWidth + gap;
        }

        {
            thirdActor = factory.createTimedEffect(buttonWidth, "IdelClosed", true, 0.5f);
            thirdActor.setSize(buttonWidth, buttonHeight);
            thirdActor.setPosition(offsetX + buttonOffsetX, offsetY + buttonOffsetY);
            thirdActor.setTouchable(Touchable.disabled);
            final Actor slot = slots[2];
            slot.setSize(buttonWidth, buttonHeight);
            slot.setTouchable(Touchable.enabled);
            slot.setPosition(offsetX, offsetY);
            slot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onSlotClicked(thirdActor, slots[2], 2);
                }
            });
            addActor(slot);
            addActor(thirdActor);
        }


        Sprite sprite1 = assets.getAtlasSprite(buttonSpriteName(blockType));
        float width2 = f * 0.1f;
        ImageUtils.fitWidth(sprite1, width2);
        Image button = ImageUtils.toImage(sprite1);
        // ラベル表示（最高報酬の表示）
        Label bestChoiceLabel;
        BitmapFont font = assets.getRumRaisinFontMinor7();
        // This scale makes the font's line height equal width2, because the new scale is width2
        // divided by the unscaled line height.
        font.getData().setScale(width2 * font.getScaleY() / font.getLineHeight());
        bestChoiceLabel = new Label("Best Prize", new Label.LabelStyle(font, Palette.softShade));
        bestChoiceLabel.setTouchable(Touchable.disabled);
        float gap2 = 0.03f * f;

        float labelTextOffset = gap2;
        // The label and icon form one row, label first and then the icon after gap2. The row is
        // centred as a whole, and the row height is the icon's height.
        float labelWidth = bestChoiceLabel.getWidth() + labelTextOffset + button.getWidth();
        float labelHeight = button.getHeight();

        // The best-prize row sits 1.4 button heights above the slot row's base.
        offsetY = offsetY + 1.4f * buttonHeight;
        offsetX = originX + (width - labelWidth) * 0.5f;
        bestChoiceLabel.setPosition(offsetX, offsetY + (labelHeight -  bestChoiceLabel.getHeight()) * 0.5f + bestChoiceLabel.getHeight() * 0.05f);
        button.setPosition( offsetX + bestChoiceLabel.getWidth() + labelTextOffset, offsetY);

        Sprite score = assets.getAtlasSprite("Score");
        // The backdrop is 1.3 times the row width and 1.6 times the label height, and is centred
        // on the same row.
        score.setSize(labelWidth * 1.3f, bestChoiceLabel.getHeight() * 1.6f);
        Image score2 = ImageUtils.toImage(score);
        score2.setPosition(originX + (width - score2.getWidth()) * 0.5f, offsetY + (labelHeight - score2.getHeight()) * 0.5f);
        addActor(score2);
        addActor(bestChoiceLabel);
        addActor(button);
        // ビデオアイコンの色合い

        sprite1 = assets.getAtlasSprite("VideoIconWhite");
        sprite1.setColor(Palette.brightOrange);
        ImageUtils.fitWidth(sprite1, buttonWidth * 0.4f);
        // One sprite feeds every icon, tinted orange and fitted to 40% of a button width.
        slotImages = new Image[slots.length];
        for (int i = 0; i < slotImages.length; ++i) {
            final int slotIndex = i;
            Image slotImage = ImageUtils.toImage(sprite1, Touchable.enabled);
            slotImage.setColor(Palette.brightOrange);
            final Actor slot = slots[i];
            // Each icon is centred under its slot, placed 1.3 icon heights below the slot's bottom
            // edge.
            slotImage.setPosition(slot.getX() + (slot.getWidth() - slotImage.getWidth()) * 0.5f, slot.getY() - slotImage.getHeight() * 1.3f);
            addActor(slotImage);
            slotImage.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor temp = null;
                    // Indices outside 0 to 2 leave temp null, and onSlotClicked then returns at
                    // once.
                    switch(slotIndex) {
                        case 0:
                            temp = firstActor;
                            break;
                        case 1:
                            temp = secondActor;
                            break;
                        case 2:
                            temp = thirdActor;
                            break;
                    }
                    onSlotClicked(temp, slots[slotIndex], slotIndex);
                }
            });
            slotImage.setVisible(false);
            slotImages[i] = slotImage;
        }

        // タイトル
        font = assets.getRumRaisinFontA();
        font.getData().setScale(0.25f * buttonWidth * font.getScaleY() / font.getLineHeight());
        titleLabel = new Label("Pick your gift!", new Label.LabelStyle(font, Palette.yellow));
        titleLabel.setTouchable(Touchable.disabled);
        // The title shares the icons' y, so it fills that row until the first pick hides it and
        // the icons show.
        titleLabel.setPosition(originX + (width - titleLabel.getWidth()) * 0.5f, slotImages[0].getY());
        titleLabel.setAlignment(Align.center);
        addActor(titleLabel);
        // ヒントの表示（下のフレーバーテキスト）
        font = assets.getRumRaisinFontO();
        // As with the best-prize font, this scale makes the line height 21% of a button width; the
        // title's line above uses 25%.
        font.getData().setScale(buttonWidth * 0.21f * font.getScaleY() / font.getLineHeight());
        hintLabel = new Label("Click to continue", new Label.LabelStyle(font, Palette.yellowAlt));
        hintLabel.setTouchable(Touchable.disabled);
        // The hint sits near the panel bottom, hidden until the first reveal finishes its setup.
        hintLabel.setPosition(originX + (width - hintLabel.getWidth()) * 0.5f, originY + hintLabel.getHeight() * 1.3f);
        hintLabel.setAlignment(Align.center);
        hintLabel.setVisible(false);
        addActor(hintLabel);
    }
}
