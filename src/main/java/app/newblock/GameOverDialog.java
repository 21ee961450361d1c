/*
 * Builds an end-of-game panel inside one Group sized to the play area: a fog layer, a background
 * panel, a title, three stars, a close button and an OK button. Every child is positioned relative
 * to the panel's corner, using design units multiplied by scale. The star count comes from the
 * game logic when the dialog is built, and setStars can change it later. Both buttons go through
 * close, which dismisses without sound and then restarts the level. dismiss queues the removal of
 * every actor, tells the screen the dialog closed, and asks the reward dispatcher for its
 * game-over dialog.
 */
package app.newblock;

import app.anim.ActorTracker;
import app.game.AssetCache;
import app.game.GameConfig;
import app.game.RewardDispatcher;
import app.game.SoundPlayer;
import backdrop.BottomHud;
import backdrop.HudListener;
import backdrop.HudMetrics;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import game.board.BaseGameLogic;

/**
 * End-of-game dialog showing 0 to 3 stars, built into root over a full-area fog layer.
 */
public class GameOverDialog implements Bonus {
    private final HudListener screen;
    private final BaseGameLogic listener;

    private final float topInset, bottomInset;
    private final float originX, originY;
    private final float areaHeight, areaWidth;
    /**
     * Every size and offset below is multiplied by scale, so the layout is written for a 320 by
     * 342 panel at scale 1 and grows or shrinks with it.
     */
    private final float scale;

    /**
     * Only close clears this flag. A dismiss called from outside therefore plays the place sound,
     * while closing through either button stays silent.
     */
    private boolean playSound = true;

    /**
     * Every actor of the dialog is a child of root, so the positions below are relative to root's
     * corner, and asGroup hands the whole dialog out as one unit.
     */
    private final Group root;
    private final Image fog;
    private final Image background;
    private final Image title;
    private final Image niceWork;
    private final Button closeButton;

    private final Image itemBackground;
    private final Image starsBar;

    private final Image star1, star2, star3;
    private final Image starBg1, starBg2, starBg3;

    private final Button okButton;
    private final Image restartArrow;

    /**
     * Builds and lays out every actor at once. The only value read from the game logic is the star
     * rank. A null listener is allowed: it gives zero stars and makes close skip the restart.
     */
    public GameOverDialog(HudListener screen, BaseGameLogic listener, HudMetrics metrics) {
        this.screen = screen;
        this.listener = listener;
        this.topInset = metrics.getTopEdge();
        this.bottomInset = metrics.getBottomEdge();
        this.originX = metrics.getLeftEdge();
        this.originY = metrics.getRightEdge();
        this.areaHeight = metrics.getStageHeight();
        this.areaWidth = metrics.getStageWidth();
        this.scale = metrics.getScale();

        Stage stage = screen.getStage2();

        root = new Group();
        root.setSize(areaWidth, areaHeight);
        root.setPosition(originX, bottomInset);

        AssetCache cache = AssetCache.getInstance();

        Sprite fogSprite = cache.getAtlasSprite("Fogging");
        fog = new Image(fogSprite);
        fog.setSize(areaWidth, areaHeight);
        // The fog is root's first child, so it draws underneath the dialog and is hidden with it
        // while the dialog waits in the queue. Being touchable and having a listener, it takes
        // taps that would otherwise reach actors below.
        root.addActor(fog);
        fog.setTouchable(Touchable.enabled);
        fog.addListener(new ClickListener());
        stage.addActor(root);
        // This registration is paired with the unregister call at the end of the constructor, so
        // root is registered only while its children are being added.
        ActorTracker.register(root);

        // Each asset name is chosen by GameConfig.uiStyle: UI_2 takes the second set of sprites
        // and any other style takes the default set.
        String backgroundName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "DialogBackground2" : "DialogBackground";
        Sprite backgroundSprite = cache.getAtlasSprite(backgroundName);
        background = new Image(backgroundSprite);
        background.setSize(320 * scale, 342 * scale);
        // The panel is centred horizontally and placed at 60% of the free vertical space, above
        // centre. For areaHeight 800 at scale 1: free space is 458, so bgY is 274.8 within root.
        float bgX = (areaWidth - background.getWidth()) / 2;
        float bgY = (areaHeight - background.getHeight()) * 0.6f;
        background.setTouchable(Touchable.disabled);
        background.setPosition(bgX, bgY);
        root.addActor(background);

        String titleName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "Title3Two" : "Title2";
        Sprite titleSprite = cache.getAtlasSprite(titleName);
        title = new Image(titleSprite);
        float titleW = 260 * scale;
        float titleH = 78 * scale;
        title.setSize(titleW, titleH);
        title.setTouchable(Touchable.disabled);
        // The title offsets are measured from the panel's corner. At scale 1 it spans x 30 to 290
        // and y 236 to 314 inside the 320 by 342 panel.
        float titleX = bgX + 30 * scale;
        float titleY = bgY + 236 * scale;
        title.setPosition(titleX, titleY);
        root.addActor(title);

        String niceName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "NiceWork2" : "NiceWork";
        Sprite niceWorkSprite = cache.getAtlasSprite(niceName);
        niceWork = new Image(niceWorkSprite);
        float niceW = 180 * scale;
        float niceH = 48 * scale;
        niceWork.setSize(niceW, niceH);
        niceWork.setTouchable(Touchable.disabled);
        // The caption overlaps the title band (y 252 to 300 at scale 1) and is added after the
        // title, so it draws on top where they overlap.
        float niceX = bgX + 64 * scale;
        float niceY = bgY + 252 * scale;
        niceWork.setPosition(niceX, niceY);
        root.addActor(niceWork);

        String closeName;
        // The close button size is in design units and is scaled below, but closeDx and closeDy
        // are added to the position without scale. At scale 1 the default 44-unit button is
        // centred at (264, 276) from the panel corner and the UI_2 32-unit one at (262, 278), so
        // the smaller icon sits in nearly the same spot.
        float closeSize = 44;
        float closeDx = 0, closeDy = 0;
        if (GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            closeName = "CloseBrown2";
            closeSize = 32;
            closeDx = 4;
            closeDy = 8;
        } else {
            closeName = "CloseBrown";
        }
        Sprite closeSprite = cache.getAtlasSprite(closeName);
        Drawable closeUp = new SpriteDrawable(closeSprite);
        Sprite closeGoldSprite = cache.getAtlasSprite(closeName);
        // The pressed state uses the gold-coloured sprite, so the button shows gold while held and
        // its plain sprite otherwise.
        closeGoldSprite.setColor(BottomHud.goldColor);
        Drawable closeDown = new SpriteDrawable(closeGoldSprite);

        closeButton = new Button(closeUp, closeDown);
        closeButton.setSize(closeSize * scale, closeSize * scale);
        float closeX = bgX + closeDx + 242 * scale;
        float closeY = bgY + closeDy + 254 * scale;
        closeButton.setPosition(closeX, closeY);
        root.addActor(closeButton);
        // This button closes through close rather than dismiss, so closing is silent and the level
        // restarts afterwards.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        // This wide strip (256 by 100) sits behind the stars, and the narrower bar (220 by 64) is
        // inset 17 and 16 units inside it. The bar is added later, so it draws above the strip.
        String itemBgName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "StarsBar2" : "ItemBackground";
        Sprite itemBgSprite = cache.getAtlasSprite(itemBgName);
        itemBackground = new Image(itemBgSprite);
        itemBackground.setTouchable(Touchable.disabled);
        itemBackground.setSize(256 * scale, 100 * scale);
        itemBackground.setPosition(bgX + 30 * scale, bgY + 120 * scale);
        root.addActor(itemBackground);

        String starsBarName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "ItemBackground2" : "StarsBar";
        Sprite starsBarSprite = cache.getAtlasSprite(starsBarName);
        starsBar = new Image(starsBarSprite);
        starsBar.setSize(220 * scale, 64 * scale);
        starsBar.setTouchable(Touchable.disabled);
        starsBar.setPosition(bgX + 47 * scale, bgY + 136 * scale);
        root.addActor(starsBar);

        // The filled stars share one sprite and the empty backgrounds another. Each star and its
        // background get the same size, position and rotation, so setStars can swap them in place.
        Sprite starSprite = cache.getAtlasSprite("Star");
        Sprite starBgSprite = cache.getAtlasSprite("StarBg");
        star1 = new Image(starSprite);
        star1.setSize(starSprite.getWidth() * scale, starSprite.getHeight() * scale);
        star1.setTouchable(Touchable.disabled);
        star1.setOrigin(Align.center);
        // The left star turns 10 degrees counterclockwise and the right one 10 clockwise, both
        // about their centres. They sit 7 units below the upright middle star, forming a shallow
        // arc.
        star1.setRotation(10);
        star1.setPosition(bgX + 67 * scale, bgY + 140 * scale);
        star1.setVisible(true);
        root.addActor(star1);

        starBg1 = new Image(starBgSprite);
        starBg1.setSize(starBgSprite.getWidth() * scale, starBgSprite.getHeight() * scale);
        starBg1.setTouchable(Touchable.disabled);
        starBg1.setOrigin(Align.center);
        starBg1.setRotation(star1.getRotation());
        starBg1.setPosition(star1.getX(), star1.getY());
        starBg1.setVisible(false);
        root.addActor(starBg1);

        star2 = new Image(starSprite);
        star2.setSize(starSprite.getWidth() * scale, starSprite.getHeight() * scale);
        star2.setTouchable(Touchable.disabled);
        star2.setOrigin(Align.center);
        star2.setPosition(bgX + 131 * scale, bgY + 147 * scale);
        star2.setVisible(true);
        root.addActor(star2);

        starBg2 = new Image(starBgSprite);
        starBg2.setSize(starBgSprite.getWidth() * scale, starBgSprite.getHeight() * scale);
        starBg2.setTouchable(Touchable.disabled);
        starBg2.setOrigin(Align.center);
        starBg2.setPosition(star2.getX(), star2.getY());
        starBg2.setVisible(false);
        root.addActor(starBg2);

        star3 = new Image(starSprite);
        star3.setSize(starSprite.getWidth() * scale, starSprite.getHeight() * scale);
        star3.setTouchable(Touchable.disabled);
        star3.setOrigin(Align.center);
        star3.setRotation(-10);
        star3.setPosition(bgX + 195 * scale, bgY + 140 * scale);
        star3.setVisible(true);
        root.addActor(star3);

        starBg3 = new Image(starBgSprite);
        starBg3.setSize(starBgSprite.getWidth() * scale, starBgSprite.getHeight() * scale);
        starBg3.setTouchable(Touchable.disabled);
        starBg3.setOrigin(Align.center);
        starBg3.setRotation(star3.getRotation());
        starBg3.setPosition(star3.getX(), star3.getY());
        starBg3.setVisible(false);
        root.addActor(starBg3);

        // The visibility set above is overwritten here. With rank 2, star1 and star2 show and only
        // starBg3 shows; without a listener the dialog opens with three empty stars.
        setStars(listener != null ? listener.getStarRank() : 0);

        String okName = GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2) ? "DialogButton2" : "DialogButton";
        Sprite okSprite = cache.getAtlasSprite(okName);
        Drawable okUp = new SpriteDrawable(okSprite);
        Sprite okGoldSprite = cache.getAtlasSprite(okName);
        okGoldSprite.setColor(BottomHud.goldColor);
        Drawable okDown = new SpriteDrawable(okGoldSprite);

        okButton = new Button(okUp, okDown);
        // The OK button is 184 wide at offset 68, so its centre falls at 160, the panel's middle,
        // at any scale.
        okButton.setSize(184 * scale, 52 * scale);
        okButton.setPosition(bgX + 68 * scale, bgY + 40 * scale);
        root.addActor(okButton);
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        // The arrow sits on the OK button, 73 units in from its left edge and 9 up. Because it is
        // not touchable, taps on it reach the button underneath.
        Sprite arrowSprite = cache.getAtlasSprite("RestartArrow2");
        restartArrow = new Image(arrowSprite);
        restartArrow.setSize(arrowSprite.getWidth() * scale, arrowSprite.getHeight() * scale);
        restartArrow.setTouchable(Touchable.disabled);
        restartArrow.setPosition(bgX + 141 * scale, bgY + 49 * scale);
        root.addActor(restartArrow);

        ActorTracker.unregister(root);
    }

    /**
     * playSound must be cleared before dismiss reads it. The level restarts only after the dialog
     * has queued its removal and reported closing to the screen.
     */
    private void close() {
        playSound = false;
        dismiss();
        if (listener != null) {
            listener.restartLevel();
        }
    }

    @Override
    public Group asGroup() {
        return root;
    }

    /**
     * Each RemoveActorAction removes its actor when that actor next acts, not during this call, so
     * the rest of this method runs with the dialog still attached.
     */
    @Override
    public void dismiss() {
        fog.addAction(new RemoveActorAction());
        background.addAction(new RemoveActorAction());
        title.addAction(new RemoveActorAction());
        niceWork.addAction(new RemoveActorAction());
        closeButton.addAction(new RemoveActorAction());

        itemBackground.addAction(new RemoveActorAction());
        starsBar.addAction(new RemoveActorAction());

        star1.addAction(new RemoveActorAction());
        starBg1.addAction(new RemoveActorAction());
        star2.addAction(new RemoveActorAction());
        starBg2.addAction(new RemoveActorAction());
        star3.addAction(new RemoveActorAction());
        starBg3.addAction(new RemoveActorAction());

        okButton.addAction(new RemoveActorAction());
        restartArrow.addAction(new RemoveActorAction());

        // Root gets its own removal, so the group itself leaves the stage and not just its
        // children.
        root.addAction(new RemoveActorAction());

        screen.onDialogClosed();

        if (playSound) {
            SoundPlayer.getInstance().playPlaceSound();
        }
        // This request is made on every dismiss, whether it comes from a button or from an outside
        // call.
        RewardDispatcher.getInstance().showDialog("GAME_OVER");
    }

    /**
     * A count below 1 shows only empty backgrounds, and anything above 3 behaves as 3. Each star
     * and its background always take opposite visibility.
     */
    public void setStars(int count) {
        boolean s1 = count >= 1;
        boolean s2 = count >= 2;
        boolean s3 = count >= 3;

        star1.setVisible(s1);
        starBg1.setVisible(!s1);

        star2.setVisible(s2);
        starBg2.setVisible(!s2);

        star3.setVisible(s3);
        starBg3.setVisible(!s3);
    }
}
