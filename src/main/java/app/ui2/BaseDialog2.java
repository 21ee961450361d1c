/*
 * Builds a modal dialog directly on a scene2d Stage, adding separate stage actors rather than
 * children. The constructor picks a background sprite by name, sizes it, centres it in a 1024 by
 * 2048 area, then adds itself, an optional deck image, the background image and a close button in
 * that order. The close button and subclasses call dismiss(), which refreshes the shared
 * ControlPanel. If the closed flag is set, dismiss() hands control to the game's tryStart.
 * Otherwise it queues removal of every actor the dialog added. Subclasses add their own stage
 * actors and override dismiss() to remove them too.
 */
package app.ui2;

import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.stage.BaseStage;
import app.theme.SpriteUtils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public abstract class BaseDialog2 extends Actor implements Dismissable {

    /**
     * When true, dismiss() removes nothing and calls game.tryStart() instead; it stays false
     * unless setClosed(true) is called.
     */
    private boolean closed;

    protected Stage stage;
    protected BaseStage game;
    protected ControlPanel controller;
    protected Sprite background;
    protected Image backgroundImage;
    protected Button closeButton;
    /**
     * Set only when a deck background is requested, so dismiss() null-checks it.
     */
    private Image deckImage;

    /**
     * Delegates with the close button on and no deck background, so deckY is passed through but no
     * deck image is built.
     */
    public BaseDialog2(String s, Stage stage, BaseStage game, float deckY) {
        this(s, true, stage, game, false, deckY);
    }

    public BaseDialog2(String imageName, Stage stage, BaseStage game, boolean openInstantlyOrLater, float deckY) {
        // Same delegation as the four-argument constructor, so no deck image is added here either.
        this(imageName, true, stage, game, false, deckY);
    }

    public BaseDialog2(String bgName, boolean showCloseButton, Stage stage, BaseStage game, boolean withDeckBg, float deckY) {

        this.stage = stage;
        this.game = game;
        // game may be null; controller then stays null, and every later use of it is null-checked.
        if (game != null) {
            this.controller = game.getSceneView();
        }

        GameAssets assets = GameAssets.getInstance();
        // pick background
        String sName = (bgName != null) ? bgName : "DialogBackgroundShine";
        // A null name falls back to "DialogBackgroundShine". The three names in this branch load
        // through getSprite, the three wood names through getAtlasSpriteCopy, and any other name
        // through getAtlasSprite.
        if ("ShopDialogBackground".equals(sName) || "ShopDialogBackground2".equals(sName) || "DialogBackgroundRound".equals(sName)) {
            background = assets.getSprite(sName);
        } else if ("WoodDialogBackground1".equals(sName) || "WoodDialogBackground2".equals(sName) || "WoodBackground".equals(sName)) {
            background = assets.getAtlasSpriteCopy(sName);
        } else {
            background = assets.getAtlasSprite(sName);
        }

        // size policy + centering inside screen

        int bgWidth, bgHeight;
        // This tests bgName, not sName, so only the null-name default is forced to 870 wide. An
        // explicit name keeps its own size, except "SettingsBackground", which is scaled to 608
        // wide with its aspect kept.
        if ("SettingsBackground".equals(bgName)) {
            SpriteUtils.setWidthKeepAspect(background, 608f);
            bgWidth = (int) background.getWidth();
        } else if (bgName == null) {
            ImageUtils.fitWidth(background, 870);
            bgWidth = 870;
        } else {
            bgWidth = (int) background.getWidth();
        }
        bgHeight = (int) background.getHeight();

        // Integer centring in the 1024 by 2048 layout: a default 870-wide background gives X = 77;
        // a 600-high one gives Y = 724.
        int X = (1024 - bgWidth) / 2;
        int Y = (2048 - bgHeight) / 2;


        // Position this group & self
        setPosition(X, Y);
        setBounds(X, Y, bgWidth, bgHeight);
        // Stage order sets draw order, so the deck image sits behind the background image and the
        // close button, added last, is drawn on top.
        stage.addActor(this);

        // deck background (optional)
        if (withDeckBg) {
            addDeckBackground(stage, deckY);
        }

        // background image
        this.backgroundImage = new Image(background);
        this.backgroundImage.setSize(background.getWidth(), background.getHeight());
        this.backgroundImage.setPosition(X, Y);
        stage.addActor(backgroundImage);

        // Two separate sprites are fetched so the gold tint on the pressed state does not also
        // tint the normal state.
        Sprite level0 = assets.getAtlasSprite("CloseBrown");
        if (bgName == null) {
            ImageUtils.fitWidth(level0, 133.12f);
        }
        SpriteDrawable level1Drawable = new SpriteDrawable(level0);
        Sprite level2 = assets.getAtlasSprite("CloseBrown");
        if (bgName == null) {
            ImageUtils.fitWidth(level2, 133.12f);
        }
        level2.setColor(Palette.gold);
        SpriteDrawable level2Drawable = new SpriteDrawable(level2);
        closeButton = new HitPaddedButton(level1Drawable, level2Drawable);

        // position close at true right/top inset inside bg
        float w = closeButton.getWidth(), h = closeButton.getHeight();
        ((HitPaddedButton) closeButton).setHitPadding(w);
        // The inset is 6% of the width for named backgrounds and 9.5% for the default, e.g. 870 ×
        // 0.095 = 82.65. The button's top-right corner sits that far in from the background's
        // top-right corner.
        float inset = bgWidth * (bgName != null ? 0.06f : 0.095f);
        float bx = (X + bgWidth) - w - inset;
        float by = (Y + bgHeight) - h - inset;
        closeButton.setPosition(bx, by);
        closeButton.setBounds(bx, by, w, h);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A virtual call, so a subclass override of dismiss() also runs from the close
                // button.
                dismiss();
            }
        });

        stage.addActor(closeButton);
    }

    @Override
    public void dismiss() {

        if (controller != null) {
            // Runs on both paths, before the closed check.
            controller.refreshView();
        }

        if (closed) {
            if (game != null) {
                game.tryStart();
            }
        } else {
            // Actions.removeActor() detaches each actor when the stage next acts, not at once, so
            // the actors are still present for the rest of this frame.
            addAction(Actions.removeActor());
            if (backgroundImage != null) {
                backgroundImage.addAction(Actions.removeActor());
            }
            if (deckImage != null) {
                deckImage.addAction(Actions.removeActor());
            }
            if (closeButton != null) {
                closeButton.addAction(Actions.removeActor());
            }
            if (controller != null) {
                // After removal the controller is locked and its hint hidden; nothing here unlocks
                // it.
                controller.setLocked(true);
                controller.setHintVisible(false);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    protected void addDeckBackground(Stage stage, float deckY) {
        // The deck image spans the full 1024 width at x 0 and height deckY. It is stored so
        // dismiss() can remove it.
        Sprite backGround = GameAssets.getInstance().getSprite("ShipDeck");

        ImageUtils.fitWidth(backGround, 1024f);
        deckImage = new Image(backGround);
        deckImage.setSize(backGround.getWidth(), backGround.getHeight());
        deckImage.setPosition(0, deckY);
        stage.addActor(deckImage);
    }
}
