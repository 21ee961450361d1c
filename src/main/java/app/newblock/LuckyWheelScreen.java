/*
 * Shows a full-screen prize wheel over a fog layer, and hands a random reward to the base group's
 * context when a spin ends. Tapping the wheel or the start button calls trySpin. The first spin
 * runs at once, and later ones wait for a rewarded video callback. spin resets the wheel, rotates
 * it for five seconds into a randomly chosen sector, then reports the reward and relabels the
 * button. The fog and the close icon dismiss the screen unless the wheel is turning. init must run
 * before the group is shown, since the handlers use the wheel it creates.
 */
package app.newblock;

import action.ActorEffects;
import app.board2.Bounds;
import app.audio.CommonStorage;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.game.RewardDispatcher;
import app.game.SoundPlayer;
import app.model.RewardType;
import app.ui.RunnableHolder;
import backdrop.HudListener;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import game.board.BaseGameLogic;

public class LuckyWheelScreen extends BaseGroup {
    private Image wheel;
    private Label startLabel;
    /**
     * Set as soon as a spin is requested and cleared only when the rotation ends, so taps made
     * while a video request is pending are ignored as well.
     */
    private boolean spinning = false;
    /**
     * Set after the first completed spin. From then on every spin goes through a rewarded video
     * request first.
     */
    private boolean adWatched = false;
    private final HudListener screen;

    public LuckyWheelScreen(HudListener screen, BaseGameLogic listener, Bounds slot) {
        super(listener, slot);
        this.screen = screen;
    }

    private void trySpin() {
        // hasActions covers a rotation in progress, and spinning also covers the wait for the
        // video.
        if (wheel.hasActions() || spinning) return;
        spinning = true;
        // Later spins call spin only when the dispatcher runs the callback held by the
        // RunnableHolder.
        if (adWatched) {
            RunnableHolder runnableHolder = new RunnableHolder();
            runnableHolder.setCallback(new Runnable() {
                @Override
                public void run() {
                    spin();
                }
            });
            RewardDispatcher.getInstance().requestVideo(runnableHolder, "REWARDED_LUCKY_WHEEL");
        } else {
            spin();
        }
    }

    private void spin() {
        // Resetting to 0 turns the relative rotation into an absolute end angle, so the sector
        // that stops under the arrow depends only on finalAngle.
        wheel.setRotation(0);
        int count = RewardType.values().length;
        final float degParUp = 360f / count;
        // Subtracting one turns the pick from context into a zero-based index into
        // RewardType.values().
        final int chosenIndex = context.randomInt(1, count) - 1;
        final RewardType reward = RewardType.values()[chosenIndex];

        // three full turns, then stop at a random point inside the chosen sector
        final float finalAngle = -(1080f + chosenIndex * degParUp + degParUp * context.randomFloat((float) 0.1, (float) 0.9));
        // The object is a SequenceAction, so the reward runnable starts only after the rotation
        // finishes. fastSlow starts the wheel quickly and eases it to a stop.
        ParallelAction parallelAction = new SequenceAction();
        RotateByAction rotate = new RotateByAction();
        rotate.setAmount(finalAngle);
        rotate.setDuration(5);
        rotate.setInterpolation(Interpolation.fastSlow);
        parallelAction.addAction(rotate);
        RunnableAction runnableAction = new RunnableAction();
        runnableAction.setRunnable(new Runnable() {
            @Override
            public void run() {
                // spinning is cleared before the reward is handed on, and markAdWatched switches
                // the label only after the first win.
                LuckyWheelScreen.this.spinning = false;
                SoundPlayer.getInstance().playSecondClick();
                context.onRewardCollected(reward);
                markAdWatched();
                ActorEffects.showRewardNames(LuckyWheelScreen.this, wheel, reward);
            }
        });
        parallelAction.addAction(runnableAction);
        wheel.addAction(parallelAction);
    }

    public void markAdWatched() {
        if (!adWatched) {
            adWatched = true;
            setLabelText("Watch Video");
        }
    }

    @Override
    public Group asGroup() {
        return this;
    }

    @Override
    public void dismiss() {
        // The screen is notified after the base dismiss has run.
        super.dismiss();
        screen.onDialogClosed();
    }

    public void init() {
        GameAssets cache = GameAssets.getInstance();

        Sprite sFog = cache.getAtlasSprite("Fogging");
        // The fog is enlarged by a tenth of the smaller stage side and shifted back by half that,
        // so it overhangs every edge. A 480 by 800 stage gives a 528 by 848 fog starting 24 units
        // left of and below the stage corner.
        float extraSize = Math.min(stageWidth, stageHeight) * 0.1f;
        float halfExtraSize = extraSize * 0.5f;

        sFog.setSize(stageWidth + extraSize, stageHeight + extraSize);
        Image iFog = ImageUtils.toImage(sFog, Touchable.enabled);
        iFog.addListener(new ClickListener());
        iFog.setPosition(leftEdge - halfExtraSize, bottomEdge - halfExtraSize);
        addActor(iFog);
        // With a null target nothing is tinted; a tap on the fog only closes the screen, and only
        // when the wheel is not turning.
        iFog.addListener(new TintClickListener(null) {
            @Override
            public void onActivate() {
                if (wheel.hasActions()) {
                    return;
                }
                dismiss();
            }
        });

        Sprite sBanner = cache.getAtlasSprite("lucky_wheel_top");
        ImageUtils.fitWidth(sBanner, stageWidth);
        Image iBanner = ImageUtils.toImage(sBanner);
        iBanner.setPosition(leftEdge, topEdge - iBanner.getHeight());
        addActor(iBanner);

        Sprite sTrees = cache.getSprite("ScreenTreesBottom");
        ImageUtils.fitWidth(sTrees, stageWidth);
        Image iTrees = ImageUtils.toImage(sTrees);
        iTrees.setPosition(leftEdge, bottomEdge);
        addActor(iTrees);

        // spaceWidth is the smaller stage side, capped at half the height. A 480 by 800 stage
        // gives 400, making the wheel 360 wide and the start button 200.
        float spaceWidth = Math.min(stageWidth, stageHeight);
        if (spaceWidth * 2f > stageHeight) {
            spaceWidth = stageHeight / 2f;
        }
        Sprite sCloseWheel = cache.getAtlasSprite("CloseBrown");
        ImageUtils.fitHeight(sCloseWheel, iBanner.getHeight() * 0.2f);
        Image iCloseWheel = ImageUtils.toImage(sCloseWheel, Touchable.enabled);
        iCloseWheel.setPosition(iBanner.getX() + iBanner.getWidth() - iCloseWheel.getWidth(),
                iBanner.getY() + iBanner.getHeight() * 0.62f - iCloseWheel.getHeight());
        iCloseWheel.addListener(new TintClickListener(iCloseWheel) {
            @Override
            public void onActivate() {
                if (wheel.hasActions()) {
                    return;
                }
                dismiss();
            }
        });
        addActor(iCloseWheel);

        Sprite sWheel = cache.getAtlasSprite("lucky_wheel_cube3d");
        ImageUtils.fitWidth(sWheel, 0.9f * spaceWidth);
        wheel = ImageUtils.toImage(sWheel, Touchable.enabled);
        wheel.setOrigin(Align.center);
        float wheelX = leftEdge + (stageWidth - wheel.getWidth()) * 0.5f;
        float wheelY = bottomEdge + (stageHeight - wheel.getHeight()) * 0.5f;
        wheel.setPosition(wheelX, wheelY);
        wheel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                trySpin();
            }
        });
        addActor(wheel);

        Sprite sArrow = cache.getAtlasSprite("lucky_wheel_arrow");
        // The arrow is a fifth of the wheel's width and is centred on the wheel, with its width
        // used as the offset on both axes.
        ImageUtils.fitWidth(sArrow, wheel.getWidth() * 0.2f);
        Image iArrow = ImageUtils.toImage(sArrow);
        iArrow.setOrigin(Align.center);
        float arrowSize = iArrow.getWidth();
        iArrow.setPosition(wheelX + (wheel.getWidth() - arrowSize) * 0.5f,
                wheelY + (wheel.getHeight() - arrowSize) * 0.5f);
        addActor(iArrow);

        Sprite sStart = cache.getAtlasSprite("lucky_wheel_start_button");
        ImageUtils.fitWidth(sStart, spaceWidth * 0.5f);
        Image iStart = ImageUtils.toImage(sStart, Touchable.enabled);
        float startX = leftEdge + (stageWidth - iStart.getWidth()) * 0.5f;
        // The start button sits 18% of spaceWidth above the bottom edge, which is 72 units in the
        // 400 example.
        float startY = bottomEdge + spaceWidth * 0.18f;
        iStart.setPosition(startX, startY);
        addActor(iStart);

        BitmapFont font = cache.getRumRaisinFontK();
        float scaleY = iStart.getHeight() * 0.8f * font.getScaleY() / font.getLineHeight();
        font.getData().setScale(scaleY);
        startLabel = new Label("Start", new Label.LabelStyle(font, Palette.accentTint));
        startLabel.setTouchable(Touchable.disabled);
        startLabel.setSize(iStart.getWidth(), iStart.getHeight());
        startLabel.setAlignment(Align.center);
        startLabel.setPosition(startX, startY + iStart.getHeight() * 0.05f);
        addActor(startLabel);

        iStart.addListener(new TintClickListener(iStart) {
            @Override
            public void onActivate() {
                trySpin();
            }
        });
        CommonStorage.getInstance().setLuckWheelShown(true);
    }

    /**
     * Before init, startLabel is null and the change is dropped. A markAdWatched call made earlier
     * still sets the flag but leaves the label reading Start.
     */
    public void setLabelText(String text) {
        if (startLabel != null) {
            startLabel.setText(text);
        }
    }
}
