/*
 * Runs a lucky-wheel prize dialog on BaseDialog. init() must run after construction to build the
 * actors, since every listener and the spin logic use wheelImage. A tap on the wheel or start
 * button goes through onSpinPressed(). That method either spins at once or requests a rewarded
 * video whose callback spins. spinWheel() picks a random RewardType and rotates the wheel for five
 * seconds, then shows the reward and switches the button to "Watch Video". While the wheel has
 * actions, the fog and close taps do not dismiss.
 */
package app.ui2;

import action.ActorEffects;
import app.audio.CommonStorage;
import app.board2.Bounds;
import app.core.BonusManager;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.model.RewardType;
import app.stage.BaseStage;
import app.ui.RunnableHolder;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * width, height, originX, originY, topEdge, session and listener come from BaseDialog.
 */
public class LuckyWheelDialog extends BaseDialog {

    private Image wheelImage;
    private Label startLabel;
    /**
     * Set when a spin is accepted and cleared only in the reward runnable at the end of the spin.
     */
    private boolean spinning = false;
    /**
     * Starts false, so the first spin needs no video unless refreshButtonLabel() draws otherwise.
     */
    private boolean needsVideo = false;

    public LuckyWheelDialog(BaseStage game, Bounds bounds) {
        super(game, bounds);
    }

    private void refreshButtonLabel() {
        double randChance = session.randomDouble();
        double currentMultiplier = BonusManager.getInstance().getMultiplier();

        // A free spin is offered when the random draw does not exceed the bonus multiplier. With
        // multiplier 0.3, a draw of 0.25 gives "Start" and a draw of 0.6 gives "Watch Video".
        if (randChance <= currentMultiplier) {
            needsVideo = false;
            setButtonText("Start");
        } else {
            needsVideo = true;
            setButtonText("Watch Video");
        }
    }

    private void onSpinPressed() {
        // Blocks a second press while the wheel is turning or a video spin is pending.
        if (wheelImage.hasActions() || spinning) {
            return;
        }
        spinning = true;

        if (needsVideo) {
            RunnableHolder videoCallback = new RunnableHolder();

            videoCallback.setCallback(new Runnable() {
                @Override
                public void run() {
                    spinWheel();
                }
            });

            BonusManager.getInstance().requestVideo(
                videoCallback,
                "REWARDED_LUCKY_WHEEL"
            );
            // The spin waits for the video callback instead of starting now.
            return;
        }

        spinWheel();
    }

    private void spinWheel() {
        // Resetting to 0 makes the relative RotateBy amount land at an absolute angle.
        wheelImage.setRotation(0);

        int rewardCount = RewardType.values().length;
        float sectorAngle = 360f / rewardCount;
        int halfTurns = 3;
        int fullTurns = halfTurns * 2;

        // The draw between 1 and rewardCount is shifted down by one to index RewardType.values().
        int rewardIndex = session.randomInt(1, rewardCount) - 1;
        // Keeping the stop point between 10% and 90% of the sector keeps it off the sector
        // borders.
        float offsetInSector = session.randomFloat(0.1f, 0.9f);
        final RewardType reward = RewardType.values()[rewardIndex];

        // The angle is negative, so the wheel turns clockwise. With 8 rewards (45° sectors), index
        // 2 and offset 0.5, the amount is −(90 + 1080 + 22.5) = −1192.5°: three full turns plus
        // 112.5°.
        float targetRotation =
            -(
                rewardIndex * sectorAngle
                    + (180f * fullTurns)
                    + sectorAngle * offsetInSector
            );

        // SequenceAction extends ParallelAction but runs its actions in order, so the reward runs
        // only after the spin ends.
        ParallelAction spinAndPrize = new SequenceAction();

        RotateByAction spin = new RotateByAction();
        spin.setAmount(targetRotation);
        spin.setDuration(5f);
        spin.setInterpolation(Interpolation.fastSlow);
        spinAndPrize.addAction(spin);

        RunnableAction rewardPopup = new RunnableAction();
        rewardPopup.setRunnable(new Runnable() {
            @Override
            public void run() {
                spinning = false;
                SoundManager.getInstance().playNextNoteIfEnabled();
                session.showEffect(reward);
                // From here on the button asks for a video; only init() calls refreshButtonLabel()
                // to offer a free spin again.
                resetToVideo();
                ActorEffects.showRewardIcons(
                    LuckyWheelDialog.this,
                    wheelImage,
                    reward
                );
            }
        });
        spinAndPrize.addAction(rewardPopup);

        SoundManager.getInstance().playClearRow();
        // While this action runs, wheelImage.hasActions() is true, which blocks new spins and the
        // fog and close dismissals.
        wheelImage.addAction(spinAndPrize);
    }

    public void resetToVideo() {
        if (!needsVideo) {
            needsVideo = true;
            setButtonText("Watch Video");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is notified only after the base dismissal has run.
        if (listener != null) {
            listener.dismissScreen();
        }
    }

    public void init() {
        // The order of addActor calls sets draw order, from the fog at the bottom to the start
        // label on top.
        GameAssets assets = GameAssets.getInstance();

        Sprite fogging = assets.getAtlasSprite("Fogging");
        // The fog is enlarged by 10% of the smaller side and shifted by half of that, so it
        // overhangs every edge equally. For 1024 by 2048 it grows by 102.4 and shifts by 51.2.
        float scaleOutsideDialog = Math.min(width, height) * 0.10f;
        float extraAroundDialog = scaleOutsideDialog * 0.5f;
        fogging.setSize(width + scaleOutsideDialog, height + scaleOutsideDialog);
        Actor fog = ImageUtils.toImage(fogging, Touchable.enabled);
        fog.setPosition(originX - extraAroundDialog, originY - extraAroundDialog);
        addActor(fog);
        // With a null target there is no tint; the touchable fog catches taps outside the other
        // actors and dismisses.
        fog.addListener(new PressFeedbackListener(null) {
            @Override
            public void onTapped() {
                if (wheelImage.hasActions()) {
                    return;
                }
                dismiss();
            }
        });

        Sprite dialog = assets.getAtlasSprite("lucky_wheel_top");
        ImageUtils.fitWidth(dialog, width);
        Actor dialogActor = ImageUtils.toImage(dialog);
        // Placed so its top edge sits at topEdge.
        dialogActor.setPosition(originX, topEdge - dialogActor.getHeight());
        addActor(dialogActor);

        Sprite screenBottom = assets.getSprite("ScreenTreesBottom");
        ImageUtils.fitWidth(screenBottom, width);
        Actor bottomActor = ImageUtils.toImage(screenBottom);
        bottomActor.setPosition(originX, originY);
        addActor(bottomActor);

        float dialogContainer = Math.min(width, height);
        // The size is capped at half the height. For 1024 by 1600, min is 1024; 2048 > 1600, so it
        // becomes 800. That makes the wheel 720 wide and the start button 400 wide, placed 144
        // above originY.
        if (dialogContainer * 2 > height) {
            dialogContainer = height / 2;
        }

        Sprite close = assets.getAtlasSprite("CloseBrown");
        // The close image is 20% of the top panel's height, flush with its right edge, with its
        // top at 62% of the panel's height.
        ImageUtils.fitHeight(close, dialogActor.getHeight() * 0.20f);
        Image closeImage = ImageUtils.toImage(close, Touchable.enabled);

        float dialogCloseRight =
            dialogActor.getX() + dialogActor.getWidth() - closeImage.getWidth();
        float dialogCloseTop =
            dialogActor.getY() + dialogActor.getHeight() * 0.62f - closeImage.getHeight();

        closeImage.setPosition(dialogCloseRight, dialogCloseTop);
        closeImage.addListener(new PressFeedbackListener(closeImage) {
            @Override
            public void onTapped() {
                if (wheelImage.hasActions()) {
                    return;
                }
                dismiss();
            }
        });
        addActor(closeImage);

        Sprite buttonSprite = assets.getAtlasSprite("lucky_wheel");
        ImageUtils.fitWidth(buttonSprite, dialogContainer * 0.9f);
        wheelImage = ImageUtils.toImage(buttonSprite, Touchable.enabled);
        // A centred origin makes the rotation spin the wheel in place.
        wheelImage.setOrigin(Align.center);

        float wheelX = originX + (width - wheelImage.getWidth()) * 0.5f;
        float wheelY = originY + (height - wheelImage.getHeight()) * 0.5f;

        wheelImage.setPosition(wheelX, wheelY);
        wheelImage.addListener(new ClickListener() {
                                   @Override
                                   public void clicked(InputEvent event, float x, float y) {
                                       onSpinPressed();
                                   }
                               }
        );
        addActor(wheelImage);

        Sprite centerSprite = assets.getAtlasSprite("lucky_wheel_arrow");
        // The arrow is 20% of the wheel's width and centred on the wheel. It is added after the
        // wheel so it stays on top and does not rotate.
        ImageUtils.fitWidth(centerSprite, wheelImage.getWidth() * 0.2f);
        Actor centerPiece = ImageUtils.toImage(centerSprite);
        centerPiece.setOrigin(Align.center);

        float centerSize = centerPiece.getWidth();
        float centerX = wheelX + (wheelImage.getWidth() - centerSize) * 0.5f;
        float centerY = wheelY + (wheelImage.getHeight() - centerSize) * 0.5f;

        centerPiece.setPosition(centerX, centerY);
        addActor(centerPiece);

        Sprite buttonSprite2 = assets.getAtlasSprite("lucky_wheel_start_button");
        ImageUtils.fitWidth(buttonSprite2, dialogContainer * 0.5f);
        Image startButton = ImageUtils.toImage(buttonSprite2, Touchable.enabled);

        float buttonX = originX + (width - startButton.getWidth()) * 0.5f;
        float buttonY = originY + dialogContainer * 0.18f;

        startButton.setPosition(buttonX, buttonY);
        addActor(startButton);

        BitmapFont startLabelFont = assets.getRumRaisinFontK();

        float targetLabelHeight = startButton.getHeight() * 0.8f;
        // Sets the label's line height to 80% of the button height. A 100-high button and a
        // 50-pixel line at scale 1 give a scale of 1.6.
        float scale = targetLabelHeight * startLabelFont.getScaleY() / startLabelFont.getLineHeight();
        startLabelFont.getData().setScale(scale);
        Label.LabelStyle labelStyle = new Label.LabelStyle(startLabelFont, Palette.accentTint);
        startLabel = new Label("Start", labelStyle);
        // Disabled so taps fall through to the start button below it.
        startLabel.setTouchable(Touchable.disabled);
        startLabel.setSize(startButton.getWidth(), startButton.getHeight());
        startLabel.setAlignment(Align.center);
        // Sized to the button and centred, then raised by 5% of the button height.
        startLabel.setPosition(buttonX, buttonY + startButton.getHeight() * 0.05f);
        addActor(startLabel);
        startButton.addListener(new PressFeedbackListener(startButton) {
            @Override
            public void onTapped() {
                onSpinPressed();
            }
        });

        // On first show the label stays "Start" with no video, and the flag is stored. Later shows
        // draw a random roll through refreshButtonLabel().
        if (CommonStorage.getInstance().isLuckWheelShown()) {
            refreshButtonLabel();
        } else {
            CommonStorage.getInstance().setLuckWheelShown(true);
        }
    }

    public void setButtonText(String str) {
        // Guards calls made before init() has created the label.
        if (startLabel != null) {
            startLabel.setText(str);
        }
    }

}
