/*
 * Builds and runs a three-box bonus pick dialog on the game's second stage. The constructor lays
 * out every actor under one root group, assignPrizes secretly gives one box an item and the other
 * two 100 and 200 coins, and a box click calls revealBox to apply that box's reward. After the
 * first pick, the shared choosing flag blocks further box clicks and the gift prompt gives way to
 * the continue prompt. revealOtherSlots then shows video buttons whose callbacks reveal the
 * remaining boxes. Tapping the background once the continue prompt shows, or pressing the back
 * button, calls dismiss, which queues removal of every actor, including the reveal effects
 * collected in spawnedActors, and then notifies the listener.
 */
package app.newblock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.AssetCache;
import app.game.GameConfig;
import app.game.ViewportUtils;
import app.ui.RunnableHolder;
import app.anim.ActorTracker;
import app.audio.CommonStorage;
import app.stats.PlayerStats;
import backdrop.BottomHud;
import backdrop.HudListener;
import backdrop.HudMetrics;
import game.board.GameplayController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Implements Bonus by exposing root through asGroup and tearing the dialog down through dismiss.
 */
public class BonusScreen implements Bonus {

    private final HudListener game;
    private final Stage stage;
    private final GameplayController profile;
    /**
     * Stage edges and sizes are copied once from HudMetrics in the constructor; unit scales every
     * fixed offset, such as the 15.36 gap between boxes or the 81.92 back button width.
     */
    private final float screenTop, originY, originX, fullHeight, height, width, unit;
    /**
     * Parent of every dialog actor, so fading it in or removing it affects the whole dialog at
     * once.
     */
    private final Group root;
    private final Image background;
    /**
     * Which box holds the item, 100 coins or 200 coins is decided by assignPrizes, not by the
     * box's position in the row.
     */
    private final PrizeBox box1;
    private final Image boxBackground;
    /**
     * Only one member of each image/label pair is built, chosen by GameConfig.uiStyle; the other
     * stays null, which is why every use of these fields null-checks.
     */
    private Image bestPrizeBanner;
    private Label bestPrizeLabel;
    private final Image prizeBanner;
    private final Image prizeIcon;
    private final Image amountImage;
    private Image giftBanner;
    private Label giftLabel;
    private final PrizeBox box2;
    private final PrizeBox box3;
    /**
     * Each slot sits under its box and stays hidden until a box is picked; its callback hides the
     * slot and reveals the box above it.
     */
    private final VideoButton slot1;
    private final VideoButton slot2;
    private final VideoButton slot3;
    private Image continueImage;
    private Label continueLabel;
    private final Button backButton;
    private final Button coinButton;
    private final Label coinLabel;
    /**
     * The same three slots indexed 0 to 2; dismiss sets this to null so that revealOtherSlots does
     * nothing afterwards.
     */
    private VideoButton[] slots;
    /**
     * Set by the first box click and not cleared anywhere in this class, so every later direct box
     * click returns early and further boxes open only through the video slots.
     */
    private boolean choosing = false;

    // Picks the item prize shown in the prize slot
    private final DropItem prizePicker = new DropItem();
    // Random source for the prize picker
    private final Random rng = new Random();

    // FX actors spawned when a box opens (so we can clean them up on dismiss)
    private final List spawnedActors = new ArrayList();

    /**
     * Builds the dialog in drawing order, since scene2d draws children in the order they are
     * added: background, box panel, prize banner, gift prompt, boxes, video slots, continue
     * prompt, then the back and coin buttons. It then assigns prizes and starts staggered appear
     * animations at 0.1, 0.4 and 0.7 seconds while the root fades in.
     */
    public BonusScreen(HudListener game, GameplayController profile, HudMetrics metrics) {
        this.game = game;
        this.stage = game.getStage2();
        this.profile = profile;
        // Seeded from the clock; the prize picker's spawn call later draws from this generator.
        rng.setSeed(System.currentTimeMillis());

        AssetCache assets = AssetCache.getInstance();

        screenTop = metrics.getTopEdge();
        originY = metrics.getBottomEdge();
        originX = metrics.getLeftEdge();
        fullHeight = metrics.getRightEdge();
        height = metrics.getStageHeight();
        width = metrics.getStageWidth();
        unit = metrics.getScale();

        Stage stage = game.getStage2();
        root = new Group();
        root.setSize(width, height);
        root.setPosition(0, 0);
        stage.addActor(root);
        ActorTracker.register(root);

        // background
        String backgroundColor = "BackgroundColor1";
        // A non-default background is chosen only when GameConfig.sfxOn is true and the figure
        // style is one of the two wooden styles; otherwise BackgroundColor1 is used.
        if (GameConfig.sfxOn) {
            // style-dependent background
            if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_ONE) {
                backgroundColor = "Field2048Background";
            } else if (GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO) {
                backgroundColor = "BackgroundColor2";
            }
        }
        Sprite backgroundSprite = assets.getAtlasSprite(backgroundColor);
        // Field2048Background is fitted by width only, so its height may differ from the stage's;
        // the position below aligns its top edge with the stage top, leaving any difference at the
        // bottom.
        if ("Field2048Background".equals(backgroundColor)) {
            ViewportUtils.setSpriteWidth(backgroundSprite, width);
        } else backgroundSprite.setSize(width, height);
        background = new Image(backgroundSprite);
        background.setSize(backgroundSprite.getWidth(), backgroundSprite.getHeight());
        background.setPosition(originX, originY + height - background.getHeight());
        root.addActor(background);

        // Background click = "tap to continue" (only active once a box is opened and continue is visible)
        background.setTouchable(Touchable.enabled);
        // Acts only after the first reveal has shown the continue prompt; before that, taps on the
        // background do nothing.
        background.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (isContinueVisible()) dismiss();
            }
        });

        // ---- Prize boxes ----
        float s = unit * 15.36f;
        // Each box is built with a fifth of the stage width, and s is the gap between boxes.
        float w = width * 0.2f;

        box1 = new PrizeBox(w);
        // The row width is three boxes plus four gaps: one at each end and two between boxes. For
        // example, with 200-wide boxes and s of 15.36, totalW is 661.44; on a 1000-wide stage
        // startX is 169.28 and the first box starts one gap further right, at 184.64 plus originX.
        float totalW = box1.getWidth() * 3 + 4 * s;
        float betweenW = s;
        // The row is centred vertically on the stage and then lifted by a fifth of the box height.
        float box1Y = box1.getHeight() * 0.2f;
        float startX = (width - totalW) / 2 + originX;
        float startX2 = startX + betweenW;
        float startY = originY + (height - box1.getHeight()) / 2 + box1Y;

        box1.setPosition(startX2, startY);
        setBoxOrigin(box1);
        // Each box listener opens its own box and offers the other two through video slots; the
        // shared choosing flag makes only the first click across all three boxes count.
        box1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("MyLogs", "box1 clicked");
                if (choosing) return;
                choosing = true;
                PrizeBox clickedBox = box1;
                revealBox(clickedBox);
                // The argument is 1-based; revealOtherSlots converts it to an array index.
                revealOtherSlots(1);
            }
        });
        float shy = s * 2;
        backgroundColor = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "BoxesBackground2" : "BoxesBackground";
        Sprite boxesBackgroundSprite = assets.getAtlasSprite(backgroundColor);
        // box1 is added to root only later, after the panel and banners, so that it draws on top
        // of them.
        Actor actor = box1;
        boxBackground = new Image(boxesBackgroundSprite);
        boxBackground.setTouchable(Touchable.disabled);
        // The panel spans the full row width and is taller than a box by shy above and shy below,
        // each shy being two gaps.
        boxBackground.setSize(totalW, w + shy * 2);
        boxBackground.setPosition(startX2 - s, startY - shy - box1Y * 0.1f);
        root.addActor(boxBackground);

        // Text colour for the caption and the gift prompt in the default style; UI_2 swaps it
        // together with the banner assets.
        Color amountColor = new Color(0xD86C0BFF);
        String amountShadow, amountBackground;
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            amountColor = new Color(0xFFF8BDFF);
            amountShadow = "PrizeTextBackground2";
            amountBackground = "PrizeBackground2";
        } else {
            amountShadow = "PrizeTextBackground1";
            amountBackground = "PrizeBackground1";
        }
        // Both banner halves are scaled to a height of 60% of a box width; their combined width w2
        // centres them above the panel, 3% of the stage height higher than its top.
        float h = w * 0.6f;
        Sprite amountShadowSprite = assets.getAtlasSprite(amountShadow);
        ViewportUtils.setSpriteHeight(amountShadowSprite, h);
        prizeBanner = new Image(amountShadowSprite);
        prizeBanner.setTouchable(Touchable.disabled);
        prizeBanner.setSize(amountShadowSprite.getWidth(), amountShadowSprite.getHeight());
        float w2 = prizeBanner.getWidth();
        Sprite amountBackgroundSprite = assets.getAtlasSprite(amountBackground);
        ViewportUtils.setSpriteHeight(amountBackgroundSprite, h);
        prizeIcon = new Image(amountBackgroundSprite);
        prizeIcon.setTouchable(Touchable.disabled);
        prizeIcon.setSize(amountBackgroundSprite.getWidth(), amountBackgroundSprite.getHeight());
        w2 += prizeIcon.getWidth();

        float startX3 = boxBackground.getX() + (boxBackground.getWidth() - w2) / 2;
        prizeBanner.setPosition(startX3, boxBackground.getY() + boxBackground.getHeight() + height * 0.03f);
        prizeIcon.setPosition(startX3 + prizeBanner.getWidth(), prizeBanner.getY());
        root.addActor(prizeBanner);
        root.addActor(prizeIcon);

        // "Best Prize" caption on the prize banner
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            Sprite bestPrizeSprite = assets.getAtlasSprite("BestPrize2");
            ViewportUtils.setSpriteWidth(bestPrizeSprite, prizeBanner.getWidth() * 0.9f);
            bestPrizeBanner = new Image(bestPrizeSprite);
            bestPrizeBanner.setSize(bestPrizeSprite.getWidth(), bestPrizeSprite.getHeight());
            bestPrizeBanner.setTouchable(Touchable.disabled);
            float bpY = prizeBanner.getY() + (prizeBanner.getHeight() - bestPrizeBanner.getHeight()) / 2;
            // Placed 70% of the way across the free space of the banner instead of centred.
            float bpX = prizeBanner.getX() + (prizeBanner.getWidth() - bestPrizeBanner.getWidth()) * 0.7f;
            bestPrizeBanner.setPosition(bpX, bpY);
            root.addActor(bestPrizeBanner);
        } else {
            BitmapFont font = assets.getRumRaisinFont3();
            // Setting the scale to target * scaleY / lineHeight makes the new line height equal
            // the target, because line height scales with scaleY. For a 40 line height at scale 1
            // and a target of 20, the scale becomes 0.5.
            font.getData().setScale(prizeBanner.getHeight() * 0.5f * font.getScaleY() / font.getLineHeight());
            bestPrizeLabel = new Label("Best Prize", new Label.LabelStyle(font, amountColor));
            bestPrizeLabel.setAlignment(Align.center);
            bestPrizeLabel.setTouchable(Touchable.disabled);
            float bpY = prizeBanner.getY() + (prizeBanner.getHeight() - bestPrizeLabel.getHeight()) / 2;
            float bpX = prizeBanner.getX() + (prizeBanner.getWidth() - bestPrizeLabel.getWidth()) / 2;
            bestPrizeLabel.setPosition(bpX, bpY);
            root.addActor(bestPrizeLabel);
        }

        // Prize image (placed on prizeIcon)
        prizePicker.spawn(rng, prizeIcon.getWidth() * 0.7f);
        Sprite amountSprite = prizePicker.getSprite();
        amountImage = new Image(amountSprite);
        amountImage.setSize(amountSprite.getWidth(), amountSprite.getHeight());
        float x = prizeIcon.getX() + (prizeIcon.getWidth() - amountImage.getWidth()) / 2;
        float y = prizeIcon.getY() + (prizeIcon.getHeight() - amountImage.getHeight()) / 2;
        amountImage.setPosition(x, y);
        root.addActor(amountImage);

        // ---- Pick your gift prompt ----
        String giftString = "Pick your gift!";
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            Sprite pickYourGiftSprite = assets.getAtlasSprite("PickYourGift2");
            ViewportUtils.setSpriteWidth(pickYourGiftSprite, boxBackground.getWidth() * 0.65f);
            giftBanner = new Image(pickYourGiftSprite);
            giftBanner.setSize(pickYourGiftSprite.getWidth(), pickYourGiftSprite.getHeight());
            giftBanner.setTouchable(Touchable.disabled);
            // The gift prompt sits 20.48 units below the bottom of the panel, centred on it.
            float gY = boxBackground.getY() - giftBanner.getHeight() - unit * 20.48f;
            giftBanner.setPosition(boxBackground.getX() + (boxBackground.getWidth() - giftBanner.getWidth()) / 2, gY);
            root.addActor(giftBanner);
        } else {
            BitmapFont font = assets.getRumRaisinFont4();
            font.getData().setScale(unit * 51.2f * font.getScaleY() / font.getLineHeight());
            giftLabel = new Label(giftString, new Label.LabelStyle(font, amountColor));
            giftLabel.setTouchable(Touchable.disabled);
            float gY = boxBackground.getY() - giftLabel.getHeight() - unit * 20.48f;
            giftLabel.setPosition(boxBackground.getX() + (boxBackground.getWidth() - giftLabel.getWidth()) / 2, gY);
            root.addActor(giftLabel);
        }
        // Shown until the first reveal swaps it for the continue prompt.
        setGiftVisible(true);

        // Other prize boxes
        root.addActor(actor);

        box2 = new PrizeBox(w);
        // Each box starts one gap after the right edge of the box before it.
        float box2X = box1.getX() + actor.getWidth() + betweenW;
        box2.setPosition(box2X, startY);
        setBoxOrigin(box2);
        root.addActor(box2);
        box2.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("MyLogs", "box2 clicked");
                if (choosing) return;
                choosing = true;
                PrizeBox clickedBox = box2;
                revealBox(clickedBox);
                revealOtherSlots(2);
            }
        });

        box3 = new PrizeBox(w);
        float box3X = box2.getX() + box2.getWidth() + betweenW;
        box3.setPosition(box3X, startY);
        setBoxOrigin(box3);
        root.addActor(box3);
        box3.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.app.log("MyLogs", "box3 clicked");
                if (choosing) return;
                choosing = true;
                PrizeBox clickedBox = box3;
                revealBox(clickedBox);
                revealOtherSlots(3);
            }
        });

        // ---- Reward-video slots (other boxes) ----
        float w0 = actor.getWidth() * 0.85f;
        RunnableHolder runnableHolder = new RunnableHolder();
        // When VideoButton runs this callback, the slot is hidden and box1 opens with whatever
        // prize assignPrizes gave it.
        runnableHolder.setCallback(new Runnable() {
            @Override
            public void run() {
                hideActor(slot1);
                revealBox(box1);
            }
        });
        slot1 = new VideoButton(w0, runnableHolder);
        // The slots overlap the bottom edge of the panel, hanging 60% of their height below it.
        float sY = boxBackground.getY() - slot1.getHeight() * 0.6f;
        BitmapFont openFont = assets.getRumRaisinFont5();
        // The open-label font is scaled once, to half a slot's height, and the same font is passed
        // to all three slots.
        openFont.getData().setScale(slot1.getHeight() * 0.5f * openFont.getScaleY() / openFont.getLineHeight());
        slot1.addOpenLabel(openFont);
        slot1.setPosition(actor.getX() + (actor.getWidth() - slot1.getWidth()) / 2, sY);
        slot1.setOrigin(Align.center);
        root.addActor(slot1);
        // Hidden until revealOtherSlots shows the slots for the boxes that were not picked.
        hideActor(slot1);

        runnableHolder = new RunnableHolder();
        runnableHolder.setCallback(new Runnable() {
            @Override
            public void run() {
                hideActor(slot2);
                revealBox(box2);
            }
        });
        slot2 = new VideoButton(w0, runnableHolder);
        slot2.addOpenLabel(openFont);
        slot2.setPosition(box2.getX() + (box2.getWidth() - slot2.getWidth()) / 2, sY);
        slot2.setOrigin(Align.center);
        root.addActor(slot2);
        hideActor(slot2);

        runnableHolder = new RunnableHolder();
        runnableHolder.setCallback(new Runnable() {
            @Override
            public void run() {
                hideActor(slot3);
                revealBox(box3);
            }
        });
        slot3 = new VideoButton(w0, runnableHolder);
        slot3.addOpenLabel(openFont);
        slot3.setPosition(box3.getX() + (box3.getWidth() - slot3.getWidth()) / 2, sY);
        slot3.setOrigin(Align.center);
        root.addActor(slot3);
        hideActor(slot3);

        // ---- Continue prompt ----
        Color textColor = new Color(0xFFAA0FFF);
        String cString = "Tap to continue";
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            Sprite continueSprite = assets.getAtlasSprite("TapToContinue2");
            ViewportUtils.setSpriteWidth(continueSprite, width * 0.5f);
            continueImage = new Image(continueSprite);
            continueImage.setSize(continueSprite.getWidth(), continueSprite.getHeight());
            continueImage.setTouchable(Touchable.disabled);
            // The continue prompt sits 81.92 units above the stage bottom, centred horizontally.
            float y2 = originY + unit * 81.92f;
            float x2 = originX + (width - continueImage.getWidth()) / 2;
            continueImage.setPosition(x2, y2);
            root.addActor(continueImage);
        } else {
            BitmapFont font = assets.getRumRaisinFont6();
            font.getData().setScale(51.2f * unit * font.getScaleY() / font.getLineHeight());
            continueLabel = new Label(cString, new Label.LabelStyle(font, textColor));
            continueLabel.setTouchable(Touchable.disabled);
            float y2 = originY + unit * 81.92f;
            float x2 = originX + (width - continueLabel.getWidth()) / 2;
            continueLabel.setPosition(x2, y2);
            root.addActor(continueLabel);
        }
        // Hidden at the start; its visibility doubles as the record that a box has been opened,
        // both for the background tap and for revealBox.
        setContinueVisible(false);

        // ---- Back button ----
        backgroundColor = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "BackButton2" : "BackButton";
        float backY = originY + 5.12f * unit;
        Sprite btnUpSprite = assets.getAtlasSprite(backgroundColor);

        PrizeBox actor2 = box3;
        // The up and down states use the same atlas sprite at the same width, with the down copy
        // tinted gold for the pressed look.
        ViewportUtils.setSpriteWidth(btnUpSprite, unit * 81.92f);
        SpriteDrawable btnUp = new SpriteDrawable(btnUpSprite);
        Sprite btnDownSprite = assets.getAtlasSprite(backgroundColor);
        ViewportUtils.setSpriteWidth(btnDownSprite, unit * 81.92f);
        btnDownSprite.setColor(BottomHud.goldColor);
        SpriteDrawable btnDown = new SpriteDrawable(btnDownSprite);
        backButton = new Button(btnUp, btnDown);
        float backX = originX + unit * 15.36f;
        // The back button dismisses at any time, even before a box has been picked.
        backButton.setPosition(backX, backY + 8.192f * unit);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                dismiss();
            }
        });
        root.addActor(backButton);

        // ---- Coin button ----
        backgroundColor = "PlusCoins";
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) backgroundColor = "PlusCoins2";
        Sprite coinButtonSprite = assets.getAtlasSprite(backgroundColor);
        ViewportUtils.setSpriteWidth(coinButtonSprite, unit * 143.36f);
        SpriteDrawable coinButtonDrawable = new SpriteDrawable(coinButtonSprite);
        coinButton = new Button(coinButtonDrawable);
        // The coin button sits in the top-left corner, 30.72 units below the top edge and aligned
        // with the back button's x.
        float y2 = screenTop - unit * 30.72f - coinButton.getHeight();
        coinButton.setPosition(backX, y2);
        root.addActor(coinButton);

        // coin count
        BitmapFont coinFont = assets.getRumRaisinFont7();
        coinFont.getData().setScale(coinButton.getHeight() * 0.4f * coinFont.getScaleY() / coinFont.getLineHeight());
        coinLabel = new Label(String.valueOf(CommonStorage.getInstance().getCoins()), new Label.LabelStyle(coinFont, Color.WHITE));
        coinLabel.setAlignment(Align.center);
        // The count is centred in an area that starts a third of the way across the button and
        // spans half its width.
        coinLabel.setPosition(backX + coinButton.getWidth() * 0.33f, y2);
        coinLabel.setSize(coinButton.getWidth() * 0.5f, coinButton.getHeight() * 1.1f);
        coinLabel.setTouchable(Touchable.disabled);
        root.addActor(coinLabel);

        slots = new VideoButton[3];
        slots[0] = slot1;
        slots[1] = slot2;
        slots[2] = slot3;

        // Prizes are assigned only after all three boxes exist, since assignPrizes reads every one
        // of them.
        assignPrizes();

        // Open animations
        ActorTracker.appear(actor, .1f);
        ActorTracker.appear(box2, .4f);
        ActorTracker.appear(actor2, .7f);
        ActorTracker.fadeIn(root, 0.5f);
    }

    /**
     * Clears pending actions first so that only the queued RemoveActorAction runs; the actor
     * leaves its parent the next time the stage acts, not immediately. Null is ignored because the
     * style-specific actors may not exist.
     */
    private void removeActor(Actor actor) {
        if (null == actor) return;
        if (actor.hasActions()) actor.clearActions();
        actor.addAction(new RemoveActorAction());
    }

    /**
     * Shows the new wallet total after a coin prize.
     */
    private void setCoinCount(int coinCount) {
        if (null == coinLabel) return;
        coinLabel.setText(coinCount);
    }

    /**
     * Coins fly on the stage from the box's left edge at half its height to a point 19% across and
     * 40% up the coin button.
     */
    private void animateCoinFlight(PrizeBox fromBox) {
        Vector2 fromVec = new Vector2(fromBox.getX(), fromBox.getY() + fromBox.getHeight() * 0.5f);
        Vector2 coinTarget = new Vector2(coinButton.getX() + coinButton.getWidth() * 0.19f, coinButton.getY() + coinButton.getHeight() * 0.4f);
        ActorTracker.flyCoins(stage, coinButton.getHeight() * 0.5f, fromVec, coinTarget);
    }

    @Override
    public Group asGroup() {
        return root;
    }

    /**
     * Queues removal of each widget, of root itself and of every reveal effect, so nothing from
     * this dialog stays on the stage. onDialogClosed is called last, while those removals are
     * still pending.
     */
    @Override
    public void dismiss() {
        removeActor(backButton);
        removeActor(background);
        removeActor(boxBackground);
        removeActor(prizeBanner);
        removeActor(prizeIcon);
        removeActor(amountImage);
        removeActor(box1);
        removeActor(box2);
        removeActor(box3);
        removeActor(bestPrizeLabel);
        removeActor(bestPrizeBanner);
        removeActor(giftLabel);
        removeActor(giftBanner);
        removeActor(slot1);
        removeActor(slot2);
        removeActor(slot3);
        // Clearing slots stops revealOtherSlots from showing the slots again after dismissal.
        slots = null;
        removeActor(continueLabel);
        removeActor(continueImage);
        removeActor(coinButton);
        removeActor(coinLabel);
        removeActor(root);

        if (spawnedActors.size() > 0) {
            Iterator iter = spawnedActors.iterator();
            while (iter.hasNext()) removeActor((Actor) iter.next());
        }
        // Empties the list so that a second dismiss does not queue the same effects again.
        spawnedActors.clear();

        game.onDialogClosed();
    }

    /**
     * Also stops any running pulse animation, so a hidden slot does not keep animating.
     */
    public void hideActor(Actor actor) {
        if (null == actor) return;
        actor.setVisible(false);
        if (actor.hasActions()) actor.clear();
    }

    /**
     * Resets every box, then gives one box the item flag, one of the other two 100 coins, and the
     * last box 200. For each random pick it draws an index 3 to 12 times and keeps only the last
     * draw; for example, with three boxes left, draws of 2, 0 and 1 pick the box at index 1.
     */
    public void assignPrizes() {
        List boxes = new ArrayList();
        boxes.add(box1);
        boxes.add(box2);
        boxes.add(box3);

        Iterator iter = boxes.iterator();
        while (iter.hasNext()) {
            PrizeBox box = (PrizeBox) iter.next();
            box.setCollected(false);
            box.setAmount(0);
        }

        // Uses its own clock-seeded Random, separate from rng.
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());

        // Item prize
        int bbnd = random.nextInt(10) + 3;
        int index = 0;
        while (bbnd > 0) {
            index = random.nextInt(boxes.size());
            bbnd--;
        }
        PrizeBox box = (PrizeBox) boxes.get(index);
        box.setCollected(true);
        // Removing the chosen box leaves two boxes for the coin prizes, so the next draws pick
        // index 0 or 1.
        boxes.remove(index);

        // 100 coins
        bbnd = random.nextInt(10) + 3;
        while (bbnd > 0) {
            index = random.nextInt(boxes.size());
            bbnd--;
        }
        box = (PrizeBox) boxes.get(index);
        box.setAmount(100);
        boxes.remove(index);

        // 200 coins
        box = (PrizeBox) boxes.get(0);
        // Only one box remains at this point, so it receives the 200 coins.
        box.setAmount(200);

        boxes.clear();
    }

    /**
     * Reads the label in the default style or the image in UI_2, and returns false if neither
     * exists.
     */
    public boolean isContinueVisible() {
        if (null != continueLabel) return continueLabel.isVisible();
        else if (null != continueImage) return continueImage.isVisible();
        else return false;
    }

    /**
     * Opens a box and applies its prize. The item box adds one bomb, gem or magnet to PlayerStats
     * and updates the board; a coin box adds its amount to the wallet, updates the coin label and
     * plays a coin flight. Effects are added to root and recorded in spawnedActors so that dismiss
     * can remove them. Called once from a box click and again from each video slot callback.
     */
    public void revealBox(PrizeBox box) {
        if (null == box) return;

        // Only the first reveal swaps the prompts; later reveals from video slots find the
        // continue prompt already visible.
        if (!isContinueVisible()) {
            setGiftVisible(false);
            setContinueVisible(true);
        }

        // Stops any running animation on the box, such as its appear effect, and resets its
        // rotation so it opens upright.
        if (box.hasActions()) {
            box.clearActions();
            box.setRotation(0);
        }
        box.setOpen(true);

        Sprite amountSprite = prizePicker.getSprite();

        // scale highlight image + rays relative to the prize sprite
        float bigW = amountSprite.getWidth() * 1.2f;

        // Pale rays behind prize image
        float iconSize = bigW * 1.55f;
        String filePale;
        int animate;
        float alpha;
        // UI_2 uses strong, still rays at alpha 0.9; the default style uses faint rays at 0.3 that
        // spin.
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            filePale = "PrizeBoxRays2";
            alpha = 0.9f;
            animate = 0;
        } else {
            filePale = "PrizeBoxRays";
            alpha = 0.3f;
            animate = 1;
        }
        AssetCache assets = AssetCache.getInstance();
        Sprite paleSprite = assets.getAtlasSprite(filePale);
        Image paleImage = new Image(paleSprite);
        paleImage.setTouchable(Touchable.disabled);
        paleImage.setSize(iconSize, iconSize);
        paleImage.setOrigin(Align.center);
        paleImage.setColor(1, 1, 1, alpha);

        PlayerStats ps = PlayerStats.getInstance();

        // Prize content
        if (box.getCollected()) {
            // --- Item prize: show the item picked by DropItem ---
            Image prizeImage = new Image(amountSprite);
            prizeImage.setTouchable(Touchable.disabled);
            // Drawn at 1.2 times the banner preview size, centred on the box and raised by 19.84%
            // of the box height, the same lift used for the coin icon and rays.
            prizeImage.setSize(amountSprite.getWidth() * 1.2f, amountSprite.getHeight() * 1.2f);

            float x = box.getX() + (box.getWidth() - prizeImage.getWidth()) / 2;
            float y = box.getY() + (box.getHeight() - prizeImage.getHeight()) / 2 + box.getHeight() * 0.1984f;
            prizeImage.setPosition(x, y);
            prizeImage.setOrigin(Align.center);

            // The rays are centred on the prize image and sit behind it because they are added to
            // root first.
            paleImage.setPosition(prizeImage.getX() + (prizeImage.getWidth() - paleImage.getWidth()) / 2, prizeImage.getY() + (prizeImage.getHeight() - paleImage.getHeight()) / 2);
            if (animate != 0) ActorTracker.spin(paleImage, -10.0f, 0.18f);
            root.addActor(paleImage);

            root.addActor(prizeImage);
            spawnedActors.add(paleImage);
            spawnedActors.add(prizeImage);
            // Apply to PlayerStats based on which item actually came from DropItem
            DropItem.DropType t = prizePicker.getType();
            if (t == DropItem.DropType.Bomb) {
                ps.setBombs(ps.getBombs() + 1);
                // Bomb and gem counts are copied into the board view; a magnet instead calls
                // profile.useMagnet.
                profile.getBoardView().setBonusCount(ps.getBombs());
            } else if (t == DropItem.DropType.Gem) {
                ps.setGems(ps.getGems() + 1);
                profile.getBoardView().setGiftCount(ps.getGems());
            } else if (t == DropItem.DropType.Magnet) {
                ps.setMagnets(ps.getMagnets() + 1);
                profile.useMagnet();
            }

        } else {
            // --- COINs: show coin asset + +100/+200, add to wallet and animate ---
            CommonStorage wallet = CommonStorage.getInstance();
            // For coin boxes, getAmount is the 100 or 200 set by assignPrizes.
            wallet.setCoins(wallet.getCoins() + box.getAmount());
            setCoinCount(wallet.getCoins());
            animateCoinFlight(box);

            // Pale rays behind coin
            float raysY = box.getY() + (box.getHeight() - paleImage.getHeight()) / 2 + box.getHeight() * 0.1984f;
            paleImage.setPosition(box.getX() + (box.getWidth() - paleImage.getWidth()) / 2, raysY);
            if (animate != 0) ActorTracker.spin(paleImage, -10.0f, 0.18f);
            root.addActor(paleImage);
            spawnedActors.add(paleImage);

            // Coin icon
            String fileCoin = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "ShopCoin2" : "ShopCoin";
            // The coin icon is as wide as 40% of the box height.
            float coinW = box.getHeight() * 0.4f;
            Sprite coinSprite = AssetCache.getInstance().getAtlasSprite(fileCoin);
            ViewportUtils.setSpriteWidth(coinSprite, coinW);

            Image coinImage = new Image(coinSprite);
            coinImage.setSize(coinSprite.getWidth(), coinSprite.getHeight());
            coinImage.setTouchable(Touchable.disabled);

            float coinX = box.getX() + (box.getWidth() - coinImage.getWidth()) / 2;
            float coinY = box.getY() + (box.getHeight() - coinImage.getHeight()) / 2 + box.getHeight() * 0.1984f;
            coinImage.setPosition(coinX, coinY);
            root.addActor(coinImage);
            spawnedActors.add(coinImage);

            // "+100" / "+200"
            BitmapFont font = AssetCache.getInstance().getRumRaisinFont8();
            font.getData().setScale(coinImage.getHeight() * 0.55f * font.getScaleY() / font.getLineHeight());

            Label amountLabel = new Label("+" + box.getAmount(), new Label.LabelStyle(font, GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? new Color(0x65608BFF) : Color.WHITE));
            amountLabel.setAlignment(Align.center);
            amountLabel.setTouchable(Touchable.disabled);
            // The +amount label sits above the coin's bottom edge, at 90% of the coin's height.
            amountLabel.setPosition(coinX + (coinImage.getWidth() - amountLabel.getWidth()) / 2, coinY + coinImage.getHeight() * 0.9f);
            root.addActor(amountLabel);
            spawnedActors.add(amountLabel);
        }
    }

    /**
     * Toggles whichever of the label or the banner this style built.
     */
    public void setGiftVisible(boolean visible) {
        if (null != giftLabel) giftLabel.setVisible(visible);
        if (null != giftBanner) giftBanner.setVisible(visible);
    }

    /**
     * Puts the pivot at the horizontal centre, 40% up the box, so rotation and scaling animations
     * turn about that point.
     */
    public void setBoxOrigin(Group actor) {
        if (null == actor) return;
        actor.setOrigin(actor.getWidth() * 0.5f, actor.getHeight() * 0.4f);
    }

    public void setContinueVisible(boolean visible) {
        if (null != continueLabel) continueLabel.setVisible(visible);
        if (null != continueImage) continueImage.setVisible(visible);
    }

    /**
     * Shows every slot except the one under the picked box and starts a pulse on each shown slot
     * that is not already animating. currentSlot is 1-based: for a pick of box 2, index 1 is
     * skipped and slots 0 and 2 are shown. The counter c gives the first pulsed slot the 1.5 and
     * 2.0 parameters and the second the 0.5 and 3.0 ones.
     */
    public void revealOtherSlots(int currentSlot) {
        if (null == slots) return;
        currentSlot--;

        int c = 1;
        for (int i = 0; i < slots.length; i++) {
            if (i == currentSlot) continue;

            VideoButton slot = slots[i];
            if (null == slot) continue;

            slot.setVisible(true);

            if (!slot.hasActions()) {
                if (c % 2 == 0) ActorTracker.pulse(slot, 1.1f, 0.5f, 3.0f);
                else ActorTracker.pulse(slot, 1.1f, 1.5f, 2.0f);
                c++;
            }
        }
    }


}
