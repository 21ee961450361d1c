/*
 * Builds the in-game HUD stage. It lays out an exit button, a square button that opens a
 * SettingsDialog, three item buttons with count labels and badges on the left, and a piggy-bank
 * button on the right, all sized from one scale taken from the world width. The constructor
 * registers the stage as the gameplay controller's HUD listener and measures the world including
 * viewport gutters. It stores those numbers in a HudMetrics object handed to every dialog it
 * builds, and it loads the explosion and smoke frames. Dialogs open at once or after a timer
 * delay, each guarded by its own reference field, which refreshView clears. They are ordered in a
 * stack whose last element is the one shown, and closing pops that top and reveals the next.
 */
package backdrop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.anim.ActorTracker;

import app.game.AssetCache;
import app.game.GameApp;
import app.game.GameConfig;
import app.game.GameContext;
import app.game.RewardDispatcher;
import app.game.SoundPlayer;
import app.game.ViewportUtils;

import app.newblock.BlockDestroyedDialog;
import app.newblock.Bonus;
import app.newblock.BonusScreen;
import app.newblock.DoubleItDialog;
import app.newblock.GameOverDialog;
import app.newblock.LuckyWheelScreen;
import app.newblock.NewBlockDialog;
import app.newblock.SettingsDialog;
import app.newblock.ShopPanel;
import app.newblock.TintClickListener;

import app.ui.dialog.CoinTarget;
import app.ui.dialog.PiggyBankDialog;
import app.ui.dialog.ScreenHost;

import app.ui2.Dismissable;

import app.ui.reward.BonusButton;

import action.ActorEffects;

import app.model.GameBoard;

import app.field.GameListener;


import app.core.GameAssets;

import app.physics.SpawnableObject;

import app.stats.PlayerStats;

import app.audio.CommonStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the scene2d stage that owns the HUD actors and as the host object passed to each
 * dialog's constructor.
 */
public class BottomHud extends Stage implements HudListener, ScreenHost {


    public static final Color goldColor = Color.GOLD;
    /**
     * These are packed RGBA8888 ints, read that way by the libGDX Color(int) constructor; under
     * UI_2, labelColorAlt replaces labelColor for the captions.
     */
    public static final Color blueColor = new Color(0xFED775FF);
    public static final Color shadowColor = new Color(0x887056FF);
    public static final Color whiteColor = new Color(0xFFFFFFFF);
    public static final Color translucentWhite = new Color(0x3D425CFF);
    public static final Color labelColor = new Color(0xFFFFFFFF);
    public static final Color labelColorAlt = new Color(0x887056FF);

    public static final ViewportUtils.AspectMode backgroundAlign = ViewportUtils.AspectMode.AspectRatioPersistBackgroundTop;
    /**
     * Set only by showGiftDialog and cleared by hideDialog or refreshView; while it is non-null,
     * showGiftDialog builds no second coins dialog.
     */
    private Dismissable activeDialogHolder;
    /**
     * Most of these references double as guards: the matching show or schedule method builds its
     * dialog only while the field is null. refreshView resets all of them at once, including the
     * ones still sitting in the stack.
     */
    private app.newblock.Bonus bonusDialog;
    private app.newblock.Bonus rewardDialog;
    private app.newblock.Bonus giftDialog;
    private app.newblock.Bonus luckyDialog;
    private app.newblock.Bonus bonusPopup;
    private app.newblock.Bonus rewardPopup;
    private app.newblock.Bonus promoPopup;
    private app.newblock.Bonus pigPopup;
    private app.newblock.Bonus tutorialPopup;
    private PiggyBankDialog screenPopup;
    /**
     * True from the moment scheduleLuckyDialog arms its timer until that task runs, so repeated
     * calls during the delay schedule only one task.
     */
    private boolean luckyPending = false;
    /**
     * Holds dialog actors in display order. The last element is the one meant to be visible, and
     * earlier ones stay hidden until everything above them has been popped.
     */
    private final List dialogStack = new ArrayList();
    private final Color translucentHighlight = new Color(1, 1, 1, 0.5f);
    private final Color dimHighlight = new Color(1, 1, 1, 0.3f);
    private final int bottomRowIndex = 0;
    private final int middleRowIndex = 1;
    private final int topRowIndex = 2;
    /**
     * Item taps act only when this is 1; it is 0 while the constructor builds the actors and is
     * set to 1 once all of them exist.
     */
    private int currentState = 0;
    /**
     * Keeps the viewport argument as passed; when that was null, the stage runs on the viewport
     * created in the super call, which getViewport returns.
     */
    private final Viewport viewport;


    private final GameContext assets;
    private final game.board.GameplayController gameState;


    /**
     * World-space edges of the visible area including letterbox gutters, so left and bottom can be
     * negative and right and top can pass the camera viewport size.
     */
    private final float top;
    private final float bottom;
    private final float left;
    private final float right;
    /**
     * hudHeight and worldWidth are truncated to whole units in the constructor.
     */
    private final float hudHeight;
    private final float worldWidth;
    /**
     * worldWidth divided by 512; every size and offset in the layout is a design value multiplied
     * by this.
     */
    private final float scale;

    private final float topGutter;
    private final float scaleLimit;
    private final HudMetrics metrics;
    /**
     * Stores the square button's y plus its height, so it is that button's upper edge in world
     * units.
     */
    private final float buttonBottomY;
    private final Group bonusGroup;
    private final Image bonusImage;
    private final Image bonusIcon;
    private final BonusButton bonusCounter;

    private final Label bonusLabel;
    private final Group giftGroup;
    private final Image giftImage;
    private final Image giftIcon;
    private final BonusButton giftCounter;

    private final Label giftLabel;
    private final Group wheelGroup;

    private final Image wheelImage;
    private final Image wheelIcon;
    private final BonusButton wheelCounter;
    private final Label wheelLabel;
    private final Group pigGroup;
    private final Image pigImage;
    private final Image pigIcon;
    private final Label pigLabel;

    private final SpriteDrawable[] explosionFrames;
    private final SpriteDrawable[] smokeFrames;


    public BottomHud(Viewport extViewport, GameContext assetManager,
                     game.board.GameplayController gameState, Batch batch) {
        // Falls back to a freshly created viewport when none is given, so the stage always has one
        // to measure against.
        super((extViewport != null ? extViewport : ViewportUtils.createViewport(backgroundAlign)), batch);
        this.viewport = extViewport;

        this.assets = assetManager;
        this.gameState = gameState;

        // Lets the controller reach this stage through the HudListener callbacks.
        this.gameState.setHudListener(this);

        AssetCache assetRegistry = AssetCache.getInstance();
        Camera cam = getCamera();
        final float vpW = cam.viewportWidth;
        final float vpH = cam.viewportHeight;
        // World units per screen pixel; the Viewport reports gutters in pixels, so each one is
        // multiplied by this. Example: stage height 1024 on a 2048-pixel screen gives 0.5, so a
        // 100-pixel top gutter adds 50 units above vpH.
        float unitScale = (getHeight() / getViewport().getScreenHeight());
        float topMargin = getViewport().getTopGutterHeight() * unitScale;
        top = vpH + (topMargin);
        bottom = -getViewport().getBottomGutterHeight() * unitScale;
        float leftMargin = getViewport().getLeftGutterWidth() * unitScale;
        float rightMargin = getViewport().getRightGutterWidth() * unitScale;
        left = -leftMargin;
        right = vpW + (rightMargin);

        hudHeight = (int) (top - bottom);
        worldWidth = (int) (right - (left));

        final float uiTopMargin = topMargin;

        // Example: a 1024-unit world width gives scale 2, so an 80-unit button is laid out 160
        // units wide.
        scale = worldWidth / (512);

        topGutter = uiTopMargin;


        float baseRatio = 2f;


        // Dropping the ratio to 1.9 once the height reaches 1.99 widths means the first branch
        // below is taken exactly when hudHeight / worldWidth is at least 1.99.
        if (hudHeight / worldWidth >= baseRatio - 0.01f) baseRatio -= 0.1f;


        // Example: 512 wide and 1100 high gives ratio 2.15, baseRatio 1.9, and scaleLimit 0.85 *
        // 512 = 435.2. 512 wide and 900 high keeps baseRatio 2 and gives 900 / 2 * 0.85 = 382.5.
        if (hudHeight >= worldWidth * baseRatio) {

            scaleLimit = 0.85f * (worldWidth);
        } else {

            scaleLimit = (hudHeight / baseRatio) * 0.85f;

        }
        // The same metrics object goes to every dialog built below, so they all lay out against
        // these edges and this scale.
        metrics = new HudMetrics();
        metrics.setTopEdge(top);
        metrics.setBottomEdge(bottom);
        metrics.setLeftEdge(left);
        metrics.setRightEdge(right);
        metrics.setWorldWidth(worldWidth);
        metrics.setHudHeight(hudHeight);
        metrics.setScale(scale);
        metrics.setScaleLimit(scaleLimit);
        // Both values are truncated; example: scale 1.5 and a left edge of -10 give padding 30 and
        // an edgePad of 20, the x of the whole left column.
        float padding = (int) (20.0f * scale);
        int edgePad = (int) (this.left + padding);

        Sprite backIcon = assetRegistry.getBackButtonSprite();
        backIcon.setOriginCenter();
        ViewportUtils.setSpriteWidth(backIcon, 50.0f * scale);
        Image exitButton = ViewportUtils.toTouchableImage(backIcon, Touchable.enabled);
        exitButton.setOrigin(Align.center);
        // Placed 5 units in from the left edge and 55 units down from the top edge, both scaled.
        exitButton.setPosition(this.left + 5.0f * scale, top - 55.0f * scale);
        exitButton.addListener(new TintClickListener(exitButton, goldColor) {
            @Override
            public void onActivate() {

                // The exit is wrapped in a Runnable and handed to the pulse effect rather than
                // called directly from the tap.
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.exit();
                    }
                };
                ActorEffects.pulseScaled(exitButton, 1.2f, action);
            }

        });
        addActor(exitButton);
        // Under the debug flag, every HUD actor built here is hidden, one by one.
        if (GameApp.debugEnabled) exitButton.setVisible(false);

        String frameName = "SquareButton";
        String pressedFrameName = "SquareButton";
        GameConfig.UiStyle style = GameConfig.uiStyle;
        GameConfig.UiStyle uiStyle = GameConfig.UiStyle.UI_2;


        // UI_2 swaps in its own sprite names for the buttons, gear, bomb, heart and item
        // backgrounds.
        if (style.equals(uiStyle)) {

            frameName = "SquareButton2";
            pressedFrameName = "SquareButton2";
        }

        Sprite face = assetRegistry.getAtlasSprite(frameName);
        SpriteDrawable up = new SpriteDrawable(face);

        Sprite active = assetRegistry.getAtlasSprite(pressedFrameName);

        // Tints the pressed-state sprite gold so the button shows its pressed look.
        active.setColor(goldColor);
        SpriteDrawable down = new SpriteDrawable(active);

        Button bombButton = new Button(up, down);
        bombButton.setSize(80.0f * scale, 80.0f * scale);
        // Column rows are measured down from the top edge: this button spans 95 to 175 scaled
        // units below it, and the item rows at 272, 362 and 452 leave gaps of 17, 10 and 10.
        bombButton.setPosition(edgePad, top - 175.0f * scale);
        buttonBottomY = bombButton.getY() + bombButton.getHeight();
        addActor(bombButton);
        bombButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showLuckyDialog();
            }
        });
        if (GameApp.debugEnabled) bombButton.setVisible(false);

        String gearName = "Gear";
        if (style.equals(uiStyle)) gearName = "Gear2";
        Sprite gearSprite = assetRegistry.getAtlasSprite(gearName);
        Image gearImage = new Image(gearSprite);
        gearImage.setSize(50.0f * scale, 50.0f * scale);
        // The gear is drawn over the button but takes no touches, so taps fall through to the
        // button beneath.
        gearImage.setTouchable(Touchable.disabled);
        gearImage.setPosition(bombButton.getX() + 15.0f * scale, bombButton.getY() + 15 * scale);
        addActor(gearImage);
        if (GameApp.debugEnabled) gearImage.setVisible(false);

        Color labelColor = BottomHud.labelColor;
        Sprite backgroundTexture;
        String backgroundName = "SquareButton";
        if (style.equals(uiStyle)) {
            backgroundName = "BonusButton2";
            labelColor = labelColorAlt;
        }
        backgroundTexture = assetRegistry.getAtlasSprite(backgroundName);
        // A group per item lets the background, icon, badge and label move together; the center
        // origin makes scale-based effects grow from the middle.
        bonusGroup = new Group();
        bonusGroup.setSize(80f * scale, 80f * scale);
        bonusGroup.setPosition(edgePad, top - 272.0f * scale);
        bonusGroup.setOrigin(Align.center);
        bonusImage = new Image(backgroundTexture);
        bonusImage.setSize(80 * scale, 80 * scale);
        bonusImage.setPosition(0, 0);
        bonusGroup.addActor(bonusImage);
        addActor(bonusGroup);
        bonusImage.addListener(new TintClickListener(bonusImage, goldColor) {
            @Override
            public void onActivate() {
                // Tap handlers for the three item buttons do nothing until currentState reaches 1.
                if (currentState == 1) gameState.useBomb();
            }
        });
        if (GameApp.debugEnabled) bonusImage.setVisible(false);

        String bombIconName = "Bomb2";
        if (style.equals(uiStyle)) bombIconName = "BombTwo";
        Sprite bombIconSprite = assetRegistry.getAtlasSprite(bombIconName);
        bonusIcon = new Image(bombIconSprite);
        bonusIcon.setSize(50.0f * scale, 50.0f * scale);
        bonusIcon.setTouchable(Touchable.disabled);
        // Positions inside the group are relative to its origin, and the background image sits at
        // 0,0.
        bonusIcon.setPosition(bonusImage.getX() + 10.0f * scale, bonusImage.getY() + 10.0f * scale);
        bonusGroup.addActor(bonusIcon);
        if (GameApp.debugEnabled) bonusIcon.setVisible(false);

        float counterWidth = 50.0f * scale;
        float counterHeight = 0.54f * counterWidth;
        BitmapFont counterFont = assetRegistry.getRumRaisinFont2();

        float counterTextScale = 0.9f * counterHeight * counterFont.getScaleY() / counterFont.getLineHeight();
        counterFont.getData().setScale(counterTextScale);
        bonusCounter = new BonusButton(5);
        bonusCounter.setFont(counterFont);
        bonusCounter.layout(counterWidth, counterHeight);
        // The badge overhangs the image's upper-right corner. At scale 1, x = 80 - 46.5 = 33.5 and
        // y = 80 - 21.6 = 58.4, so it pokes 3.5 units past the right side and 5.4 past the top.
        // These values are reused for all three groups because each image sits at 0,0 in a
        // same-sized group.
        float badgeX = bonusImage.getX() + bonusImage.getWidth() - counterWidth * 0.93f;
        float badgeY = bonusImage.getY() + bonusImage.getHeight() - counterHeight * 0.8f;
        bonusCounter.setPosition(badgeX, badgeY);
        if (GameApp.debugEnabled) bonusCounter.setVisible(false);
        bonusGroup.addActor(bonusCounter);

        final PlayerStats playerStats = PlayerStats.getInstance();

        BitmapFont captionFont = assetRegistry.getRumRaisinFont1();


        // Same technique as the badge font, targeting a line height of 20.48 scaled units.
        float fontScale = 20.48f * scale * captionFont.getScaleY() / captionFont.getLineHeight();
        captionFont.getData().setScale(fontScale);

        Label.LabelStyle labelStyle = new Label.LabelStyle(captionFont, labelColor);
        // The placeholder text is overwritten right after by setBonusCount, which needs the label
        // to exist first.
        bonusLabel = new Label("90", labelStyle);
        bonusLabel.setPosition(bonusImage.getX() + 58 * scale, bonusImage.getY() + 8 * scale);

        setBonusCount(playerStats.getBombs());

        bonusGroup.addActor(bonusLabel);
        if (GameApp.debugEnabled) bonusLabel.setVisible(false);

        giftGroup = new Group();
        giftGroup.setSize(80f * scale, 80f * scale);
        giftGroup.setPosition(edgePad, top - 362.0f * scale);
        giftGroup.setOrigin(Align.center);
        giftImage = new Image(backgroundTexture);
        giftImage.setSize(80 * scale, 80 * scale);
        giftImage.setPosition(0, 0);
        giftGroup.addActor(giftImage);
        addActor(giftGroup);
        giftImage.addListener(new TintClickListener(giftImage, goldColor) {
            @Override
            public void onActivate() {
                if (currentState == 1) gameState.useGem();
            }
        });
        if (GameApp.debugEnabled) giftImage.setVisible(false);
        String heartName = "Heart";
        if (style.equals(uiStyle)) heartName = "Heart2";
        Sprite heartSprite = assetRegistry.getAtlasSprite(heartName);
        giftIcon = new Image(heartSprite);
        giftIcon.setSize(50.0f * scale, 50.0f * scale);
        giftIcon.setTouchable(Touchable.disabled);
        giftIcon.setPosition(giftImage.getX() + 10.0f * scale, giftImage.getY() + 10.0f * scale);
        giftGroup.addActor(giftIcon);
        if (GameApp.debugEnabled) giftIcon.setVisible(false);

        giftCounter = new BonusButton(5);
        giftCounter.setFont(counterFont);
        giftCounter.layout(counterWidth, counterHeight);
        giftCounter.setPosition(badgeX, badgeY);
        if (GameApp.debugEnabled) giftCounter.setVisible(false);
        giftGroup.addActor(giftCounter);

        // A new LabelStyle is made per label, but all of them share the one caption font and
        // color.
        labelStyle = new Label.LabelStyle(captionFont, labelColor);
        giftLabel = new Label("90", labelStyle);
        giftLabel.setPosition(giftImage.getX() + 58 * scale, giftImage.getY() + 8 * scale);
        setGiftCount(playerStats.getGems());
        giftGroup.addActor(giftLabel);
        if (GameApp.debugEnabled) giftLabel.setVisible(false);

        wheelGroup = new Group();
        wheelGroup.setSize(80f * scale, 80f * scale);
        wheelGroup.setPosition(edgePad, top - 452.0f * scale);
        wheelGroup.setOrigin(Align.center);
        wheelImage = new Image(backgroundTexture);
        wheelImage.setSize(80 * scale, 80 * scale);
        wheelImage.setPosition(0, 0);
        wheelGroup.addActor(wheelImage);
        addActor(wheelGroup);
        wheelImage.addListener(new TintClickListener(wheelImage, goldColor) {
            @Override
            public void onActivate() {
                if (currentState == 1) gameState.useLuckyWheel();
            }
        });
        if (GameApp.debugEnabled) wheelImage.setVisible(false);

        Sprite wheelSprite = GameAssets.getInstance().getAtlasSprite("lucky_wheel_icon");
        wheelIcon = new Image(wheelSprite);
        wheelIcon.setSize(50.0f * scale, 50.0f * scale);
        wheelIcon.setTouchable(Touchable.disabled);
        wheelIcon.setPosition(wheelImage.getX() + 10.0f * scale, wheelImage.getY() + 10.0f * scale);
        wheelGroup.addActor(wheelIcon);
        if (GameApp.debugEnabled) wheelIcon.setVisible(false);

        wheelCounter = new BonusButton(10);
        wheelCounter.setFont(counterFont);
        wheelCounter.layout(counterWidth, counterHeight);
        wheelCounter.setPosition(badgeX, badgeY);
        if (GameApp.debugEnabled) wheelCounter.setVisible(false);
        wheelGroup.addActor(wheelCounter);
        labelStyle = new Label.LabelStyle(captionFont, labelColor);
        wheelLabel = new Label("90", labelStyle);
        wheelLabel.setPosition(wheelImage.getX() + 58 * scale, wheelImage.getY() + 8 * scale);
        setWheelCount(playerStats.getLuckyWheels());
        wheelGroup.addActor(wheelLabel);
        if (GameApp.debugEnabled) wheelLabel.setVisible(false);

        pigGroup = new Group();
        pigGroup.setSize(80f * scale, 80f * scale);
        // Right-aligned by the same padding as the left column and placed on the same row as the
        // bomb item.
        pigGroup.setPosition(this.right - padding - pigGroup.getWidth(), bonusGroup.getY());
        pigGroup.setOrigin(Align.center);
        pigImage = new Image(backgroundTexture);
        pigImage.setSize(80 * scale, 80 * scale);
        pigImage.setPosition(0, 0);
        pigGroup.addActor(pigImage);
        addActor(pigGroup);
        pigImage.addListener(new TintClickListener(pigImage, goldColor) {
            @Override
            public void onActivate() {
                showPigDialog();
            }
        });
        if (GameApp.debugEnabled) pigImage.setVisible(false);

        Sprite piggySprite = GameAssets.getInstance().getAtlasSprite("Pig");
        pigIcon = new Image(piggySprite);
        pigIcon.setSize(60.0f * scale, 60.0f * scale);
        pigIcon.setTouchable(Touchable.disabled);
        pigIcon.setPosition(pigImage.getX() + 10.0f * scale, pigImage.getY() + 18.0f * scale);
        pigGroup.addActor(pigIcon);
        if (GameApp.debugEnabled) pigIcon.setVisible(false);
        labelStyle = new Label.LabelStyle(captionFont, labelColor);
        pigLabel = new Label("90", labelStyle);
        pigLabel.setAlignment(Align.center);
        // The x centers the label's current width, taken while it still reads the placeholder, and
        // Align.center centers the text inside that width.
        pigLabel.setPosition(pigImage.getX() + (pigImage.getWidth() - pigLabel.getWidth()) * 0.5f, pigImage.getY() + 5.0f * scale);
        // The pig count comes from CommonStorage, while the other three counts come from
        // PlayerStats.
        setPigCount(CommonStorage.getInstance().getPigCoins());
        pigGroup.addActor(pigLabel);
        if (GameApp.debugEnabled) pigLabel.setVisible(false);
        // Only now do the item tap handlers start acting.
        currentState = 1;
        onLayoutChanged();
        explosionFrames = new SpriteDrawable[9];
        for (int idx = 0; idx < explosionFrames.length; ++idx) {
            // Frame names carry an index suffix, 0 to 8 here and 0 to 4 for smoke.
            Sprite frame = assetRegistry.getAtlasSprite("Explosion1Fr" + idx);
            explosionFrames[idx] = new SpriteDrawable(frame);
        }
        smokeFrames = new SpriteDrawable[5];
        for (int idx = 0; idx < smokeFrames.length; ++idx) {
            Sprite frame = assetRegistry.getAtlasSprite("Smoke1Fr" + idx);
            // Alpha is set on the sprite before wrapping, so every smoke frame draws translucent.
            frame.setAlpha(0.65f);
            smokeFrames[idx] = new SpriteDrawable(frame);
        }
    }

    /**
     * All three bounce methods pass through here, so the item groups bounce with identical
     * parameters.
     */
    private void bounceActor(Actor targetActor) {
        ActorTracker.bounce(targetActor, 1.15f, 0.1f, 0.1f, 1);
    }


    /**
     * Hides every stacked dialog without removing any, so popping later can reveal them again.
     */
    private void hideQueuedDialogs() {
        for (int idx = 0; idx < dialogStack.size(); ++idx) {
            ((Actor) dialogStack.get(idx)).setVisible(false);
        }
    }

    // Returns true when the dialog is the only one queued and is shown right away;
    // otherwise it is hidden and inserted below the current top dialog.
    private boolean queueOrShowDialog(Actor dialogActor) {
        boolean reveal = true;
        if (dialogStack.size() > 0) {
            dialogActor.setVisible(false);
            // Example: with stack [A], adding B gives [B, A]; adding C then gives [B, C, A], so A
            // stays shown and C appears once A is popped.
            dialogStack.add((dialogStack.size() - 1), dialogActor);
            reveal = false;
        } else {
            dialogStack.add(dialogActor);
        }
        return reveal;
    }


    /**
     * All three counter helpers keep the badge hidden under the debug flag, whatever the caller
     * asks.
     */
    private void setBonusCounterVisible(boolean visible) {
        boolean show = visible;
        if (GameApp.debugEnabled) show = false;
        bonusCounter.setVisible(show);
    }


    private void setGiftCounterVisible(boolean visible) {
        boolean show = visible;
        if (GameApp.debugEnabled) show = false;
        giftCounter.setVisible(show);
    }


    private void setWheelCounterVisible(boolean visible) {
        boolean show = visible;
        if (GameApp.debugEnabled) show = false;
        wheelCounter.setVisible(show);
    }


    /**
     * Only cancels a drag in progress on the player board, when there is a board; it does not
     * touch any dialog.
     */
    private void closeOpenDialogs() {
        GameListener boardView = gameState.getPlayerBoard();
        if (boardView != null) {
            boardView.cancelDrag();
        }
    }

    @Override
    public Stage getStage2() {
        return this;
    }

    /**
     * Builds the new-block dialog with multiplier 3 and the given id, queues it and adds it to the
     * stage. The click sound plays only if the dialog became the visible top.
     */
    public void showBonusPopup(long rewardId) {

        if (bonusPopup == null) {
            NewBlockDialog dialog = new NewBlockDialog(this, gameState, metrics);
            bonusPopup = dialog;
            dialog.setMultiplier(3);
            dialog.setBlockNumber(rewardId);
            dialog.init();
            boolean reveal = queueOrShowDialog(dialog);
            addActor(dialog);
            if (reveal) SoundPlayer.getInstance().playSecondClick();
        }
    }

    @Override
    public Stage getStage() {
        return this;
    }

    public void bounceBonusGroup() {
        bounceActor(bonusGroup);
    }

    public void bounceGiftGroup() {
        bounceActor(giftGroup);
    }

    public void bounceWheelGroup() {
        bounceActor(wheelGroup);
    }

    public SpriteDrawable[] getExplosionFrames() {
        return explosionFrames;
    }

    @Override
    public PiggyBankDialog getToggle() {
        // instanceof is false for null, so this returns null whenever no piggy-bank dialog is
        // open.
        if (screenPopup instanceof PiggyBankDialog) {
            return screenPopup;
        }
        return null;
    }

    public SpriteDrawable[] getSmokeFrames() {
        return smokeFrames;
    }

    public HudMetrics getMetrics() {
        return metrics;
    }

    public float getButtonBottomY() {
        return buttonBottomY;
    }

    public void onLayoutChanged() {
    }

    /**
     * True while anything is stacked or any guard reference is set, even after the stack has
     * emptied, until refreshView clears them.
     */
    public boolean hasOpenDialog() {
        if (dialogStack.size() > 0) return true;
        if (bonusDialog != null) return true;
        if (rewardDialog != null) return true;
        if (giftDialog != null) return true;
        if (luckyDialog != null) return true;
        if (bonusPopup != null) return true;
        if (rewardPopup != null) return true;
        if (promoPopup != null) return true;
        if (pigPopup != null) return true;
        if (screenPopup != null) return true;
        if (this.activeDialogHolder != null) return true;
        if (tutorialPopup != null) return true;
        return false;
    }


    /**
     * Shows the new-block popup after 2 seconds; the debug flag or an existing popup skips
     * scheduling.
     */
    public void scheduleBonusPopup(final int blockId) {
        if (GameApp.debugEnabled) {
            return;
        }
        if (this.bonusPopup != null) {
            return;
        }
        float delay = 2.0f;
        Timer.schedule(new Timer.Task() {


            @Override
            public void run() {

                // Drops the popup when the block id changed during the delay, so a stale block
                // never gets its dialog.
                if (blockId != gameState.getBlockId()) {
                    return;
                }

                // Checked again because another call may have opened the popup while this task
                // waited.
                if (bonusPopup == null) {
                    closeOpenDialogs();

                    showBonusPopup(blockId);
                }
            }
        }, delay);
    }

    @Override
    public void hideDialog() {
        // Clears only the coins-dialog guard; the dialog stays in the stack until it is popped.
        this.activeDialogHolder = null;
    }

    /**
     * Shows the double-it dialog for a spawnable after 2 seconds, with the same debug and
     * existing-popup guards as the bonus popup.
     */
    public void scheduleRewardPopup(final SpawnableObject spawnable, final int activeBlockId) {
        if (GameApp.debugEnabled) {
            return;
        }
        if (rewardPopup != null) {
            return;
        }
        Timer.schedule(new Timer.Task() {


            @Override
            public void run() {

                // Both the block type and the block id must still equal activeBlockId when the
                // task runs; otherwise nothing is shown.
                if (activeBlockId != gameState.getBlockType()) {
                    return;
                }

                if (activeBlockId != gameState.getBlockId()) {
                    return;
                }

                if (rewardPopup == null) {
                    closeOpenDialogs();
                    DoubleItDialog rewardPanel = new DoubleItDialog(BottomHud.this, gameState, metrics);
                    rewardPanel.setRewardInfo(spawnable);
                    rewardPopup = rewardPanel;
                    // The id is wrapped in a board cell, and that cell's value is what the dialog
                    // gets as its block id.
                    GameBoard.Cell block = new GameBoard.Cell(activeBlockId);
                    rewardPanel.setBlockType(block);
                    rewardPanel.setBlockId(block.getValue());
                    rewardPanel.init();

                    boolean reveal = queueOrShowDialog(rewardPanel);
                    addActor(rewardPanel);
                    if (reveal) SoundPlayer.getInstance().playSecondClick();
                }
            }
        }, 2.0f);
    }


    /**
     * Unlike the queued dialogs, this hides the whole stack and pushes the coins dialog on top, so
     * it shows at once with a pop-in effect.
     */
    public void showGiftDialog(int rewardAmount) {
        if (this.activeDialogHolder == null) {
            app.ui.dialog.CoinsRewardDialog dialog = new app.ui.dialog.CoinsRewardDialog(gameState, metrics);
            this.activeDialogHolder = dialog;
            dialog.setCoins(rewardAmount);
            dialog.init();

            ActorEffects.popIn(dialog);

            addActor(dialog);
            hideQueuedDialogs();
            dialogStack.add(dialog);
        }
    }

    @Override
    public void refreshView() {
        // Resets every guard and the pending flag but leaves dialogStack as it is, so stacked
        // dialogs remain queued.
        bonusDialog = null;
        rewardDialog = null;
        giftDialog = null;
        luckyDialog = null;
        bonusPopup = null;
        rewardPopup = null;
        promoPopup = null;
        pigPopup = null;
        screenPopup = null;
        this.activeDialogHolder = null;
        tutorialPopup = null;
        luckyPending = false;
    }


    public void setBonusCount(int count) {
        // The badge is shown only when the count is zero or below, and the label always shows the
        // number.
        setBonusCounterVisible(count <= 0);
        bonusLabel.setText(count);
    }

    public void setGiftCount(int count) {
        setGiftCounterVisible(count <= 0);
        giftLabel.setText(count);
    }

    public void showPigDialog() {
        // Builds the piggy-bank dialog once per guard cycle and queues it behind any visible
        // dialog.
        if (screenPopup == null) {
            closeOpenDialogs();


            PiggyBankDialog piggyDialog = new PiggyBankDialog(gameState, metrics, RewardDispatcher.getInstance());
            this.screenPopup = piggyDialog;

            piggyDialog.init();


            boolean reveal = queueOrShowDialog(piggyDialog);

            addActor(piggyDialog);
            if (reveal) SoundPlayer.getInstance().playSecondClick();

        }
    }

    public void showHandHint() {

        AssetCache assetRegistry = AssetCache.getInstance();
        Sprite handSprite = assetRegistry.getAtlasSprite("Hand");
        Image handImage = new Image(handSprite);

        float frameScale = scale;
        // The hand keeps its sprite's proportions, multiplied by the HUD scale.
        float indicatorWidth = handSprite.getWidth() * frameScale;
        float indicatorHeight = handSprite.getHeight() * frameScale;
        handImage.setSize(indicatorWidth, indicatorHeight);

        handImage.setTouchable(Touchable.disabled);

        float hintY = bottom + 190.0f * this.scale;
        // Centered horizontally in the full world width and raised 190 scaled units above the
        // bottom edge.
        float indicatorX = this.left + (this.worldWidth / 2.0f) - handImage.getWidth() / 2.0f;
        handImage.setPosition(indicatorX, hintY);

        ActorTracker.showHint(this, handImage, 2, this.scale);
    }

    /**
     * Opened by the square button; it queues a SettingsDialog's group, and the drop sound plays
     * only when that group is shown at once.
     */
    public void showLuckyDialog() {
        if (bonusDialog == null) {
            Bonus dialog = new SettingsDialog(this, gameState, metrics);
            bonusDialog = dialog;

            boolean reveal = queueOrShowDialog(dialog.asGroup());
            if (reveal) SoundPlayer.getInstance().playDropSound();
        }
    }


    public void setPigCount(int count) {
        // The pig count has no badge, so only the label changes.
        pigLabel.setText(count);
    }

    /**
     * Builds the bonus screen 2 seconds later, unless debug mode is on, one already exists or a
     * task is already pending.
     */
    public void scheduleLuckyDialog() {
        if (GameApp.debugEnabled) return;
        if (luckyDialog != null) return;
        if (luckyPending) return;
        luckyPending = true;
        Timer.schedule(new Timer.Task() {


            @Override
            public void run() {
                if (luckyDialog == null) {
                    closeOpenDialogs();
                    luckyDialog = new BonusScreen(BottomHud.this, BottomHud.this.gameState, metrics);
                    boolean reveal = queueOrShowDialog(luckyDialog.asGroup());
                    if (reveal) SoundPlayer.getInstance().playSecondClick();
                }
                // Cleared whether or not a screen was built, so a later call can schedule again.
                luckyPending = false;
            }
        }, 2f);
    }

    public void showPromoDialog() {
        // The shop panel is guarded by tutorialPopup, so a second call while it is open does
        // nothing.
        if (this.tutorialPopup == null) {
            closeOpenDialogs();
            ShopPanel dialog = new ShopPanel(this, this.gameState, metrics);
            this.tutorialPopup = dialog;

            dialog.init();


            boolean reveal = queueOrShowDialog(dialog);

            addActor(dialog);
            if (reveal) SoundPlayer.getInstance().playSecondClick();

        }
    }


    @Override
    public void dismissScreen() {
        // Pops the top dialog and shows the next one down, without touching any guard reference or
        // playing a sound.
        if (dialogStack.size() > 0) {
            dialogStack.remove(dialogStack.size() - 1);
        }
        if (dialogStack.size() > 0) {
            ((Actor) dialogStack.get(dialogStack.size() - 1)).setVisible(true);
        }
    }


    public void setWheelCount(int count) {
        setWheelCounterVisible(count <= 0);
        wheelLabel.setText(count);
    }

    public void showTutorialDialog(long bonusId) {
        // The block-destroyed dialog is guarded by promoPopup and receives the given id before
        // init.
        if (this.promoPopup == null) {
            closeOpenDialogs();

            BlockDestroyedDialog dialog = new BlockDestroyedDialog(this, this.gameState, metrics);
            this.promoPopup = dialog;
            dialog.setBlockId(bonusId);
            dialog.init();


            boolean reveal = queueOrShowDialog(dialog);

            addActor(dialog);
            if (reveal) SoundPlayer.getInstance().playSecondClick();

        }
    }

    @Override
    public CoinTarget getCoinTarget() {
        // Delegates to the controller's current overlay and gives null when there is none.
        app.newblock.BaseOverlay activeOverlay = gameState.getOverlay();
        if (activeOverlay != null) {
            return activeOverlay.getPrimaryModel();
        }
        return null;
    }

    @Override
    public void onDialogClosed() {
        // Clearing every guard first lets any kind of dialog be opened again, even while others
        // are still stacked; a click sound marks the next dialog being revealed.
        refreshView();
        if (dialogStack.size() > 0) {
            dialogStack.remove(dialogStack.size() - 1);
        }
        if (dialogStack.size() > 0) {
            ((Actor) dialogStack.get(dialogStack.size() - 1)).setVisible(true);
            SoundPlayer.getInstance().playSecondClick();
        }
    }

    @Override
    public void showRewardDialog() {
        // Builds the game-over dialog once, queues its group and plays the slide sound only if it
        // is shown at once.
        if (this.rewardDialog == null) {
            closeOpenDialogs();
            Bonus dialog = new GameOverDialog(this, this.gameState, metrics);
            this.rewardDialog = dialog;


            boolean reveal = queueOrShowDialog(dialog.asGroup());

            if (reveal) SoundPlayer.getInstance().playSlideSound();
        }
    }


    public void scheduleTutorialDialog() {
        if (GameApp.debugEnabled) {
            return;
        }
        if (this.pigPopup != null) {
            return;
        }
        // A zero delay still defers the work to the timer. Example: two calls in one frame
        // schedule two tasks, but the first sets pigPopup, so the second task sees it and builds
        // nothing.
        Timer.schedule(new Timer.Task() {


            @Override
            public void run() {

                if (pigPopup == null) {
                    closeOpenDialogs();


                    LuckyWheelScreen wheelPopup = new LuckyWheelScreen(BottomHud.this, BottomHud.this.gameState, metrics);
                    BottomHud.this.pigPopup = wheelPopup;

                    wheelPopup.init();


                    boolean reveal = queueOrShowDialog(wheelPopup);

                    addActor(wheelPopup);
                    if (reveal) SoundPlayer.getInstance().playSecondClick();

                }
            }
        }, 0.0f);
    }
}
