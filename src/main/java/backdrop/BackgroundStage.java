/*
 * Builds a stage holding one full-screen background image: the constructor converts viewport
 * gutters to world units to get bounds covering the whole screen, picks an atlas sprite name from
 * global game settings, sizes the sprite to those bounds and pins its image to the top-left
 * corner.
 */
package backdrop;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.game.AssetCache;
import app.game.GameConfig;
import app.game.ViewportUtils;

public class BackgroundStage extends Stage {
    private static final ViewportUtils.AspectMode defaultAspectRatio = ViewportUtils.AspectMode.AspectRatioPersistBackgroundTop;
    private final Viewport stageViewport;
    private final float topBound;
    private final float bottomBound;
    private final float leftBound;
    private final float rightBound;
    private final float backgroundHeight;
    private final float backgroundWidth;

    public BackgroundStage(final Viewport viewport, Batch stageBatch) {
        // Without a given viewport a default one is created, so there is always one to measure.
        super((null != viewport ? viewport : ViewportUtils.createViewport(defaultAspectRatio)), stageBatch);
        this.stageViewport = viewport;

        final Camera camera = getCamera();
        float cameraWidth = camera.viewportWidth;
        float cameraHeight = camera.viewportHeight;

        // World-space bounds of the whole screen, gutters included
        final float pixelToWorldScale = getHeight() / getViewport().getScreenHeight();
        // Gutters come in screen pixels; with 800 world units over 1600 pixels the scale is 0.5,
        // so a 40-pixel top gutter adds 20 to the top bound.
        topBound = cameraHeight + getViewport().getTopGutterHeight() * pixelToWorldScale;
        bottomBound = -getViewport().getBottomGutterHeight() * pixelToWorldScale;
        final float leftGutterWidth = getViewport().getLeftGutterWidth() * pixelToWorldScale;
        final float rightGutterWidth = getViewport().getRightGutterWidth() * pixelToWorldScale;
        leftBound = -leftGutterWidth;
        rightBound = cameraWidth + rightGutterWidth;

        // The int cast truncates, so a span of 850.6 becomes 850.
        backgroundHeight = (int) (topBound - bottomBound);
        backgroundWidth = (int) (rightBound - leftBound);

        final AssetCache assetCache = AssetCache.getInstance();

        String background = "BackgroundColor1";
        if(GameConfig.sfxOn){
            if(GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_ONE) {
                background = "Field2048Background";
            }
            else if(GameConfig.figureStyle == GameConfig.FigureStyle.WOODEN_TWO) {
                background = "BackgroundColor2";
            }
        }

        // Checked last, so the second UI style overrides any sprite chosen from the sound and
        // figure settings.
        if(GameConfig.uiStyle.equals(GameConfig.UiStyle.UI_2)) {
            background = "BackgroundColor2";
        }

        final Sprite backgroundSprite = assetCache.getAtlasSprite(background);
        // Only this sprite's width goes through the helper, so its height may differ from the full
        // screen span.
        if("Field2048Background".equals(background)) {
            ViewportUtils.setSpriteWidth(backgroundSprite, backgroundWidth);
        }
        else {
            backgroundSprite.setSize(backgroundWidth, backgroundHeight);
        }

        final Actor actor = new Image(backgroundSprite);
        {
            final Actor wrapper = actor;
            wrapper.setSize(backgroundSprite.getWidth(), backgroundSprite.getHeight());
        }
        // The bottom at topBound minus the image height keeps the image's top edge at the screen's
        // top, with leftover height falling below.
        actor.setPosition(leftBound, topBound - actor.getHeight());

        addActor(actor);
    }
}
