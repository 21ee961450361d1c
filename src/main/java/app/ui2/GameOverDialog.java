/*
 * Shows the game-over screen on top of BaseDialog2. It adds a title, a label with the board's hint
 * count, and magnifier, VIP and replay buttons as separate stage actors. Holding the magnifier
 * hides the whole dialog and the board hint until release. The VIP and replay buttons clear the
 * closed flag and call dismiss(). dismiss() removes these extra actors and then calls
 * game.showResult().
 */
package app.ui2;

import analytics.Analytics;
import app.core.GameAssets;
import app.core.Palette;
import app.model.GameBoard;
import app.stage.BaseStage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

/**
 * Class showing game over dialog.
 *
 */
public class GameOverDialog extends BaseDialog2 {

    /**
     * Only used to hide the board hint while the magnifier is held and to show it again on
     * release.
     */
    private final PuzzleBoard scoreListener;
    private final float offset;
    private final Image title;
    private final Label scoreLabel;
    private final Button magnifierButton, vipButton, replayButton;
    /**
     * Nothing in this class changes it, so every dismiss that removes the dialog also calls
     * game.showResult().
     */
    private boolean exitOnClose = true;

    public GameOverDialog(String bg, Stage stage, BaseStage game, PuzzleBoard scoreListener, float offset) {

        // Uses the base constructor that keeps the close button and adds no deck image, so offset
        // does not position anything in the base.
        super(bg, stage, game, false, offset);

        this.scoreListener = scoreListener;
        this.offset = offset;

        GameAssets gameAssets = GameAssets.getInstance();

        Sprite titleSprite = gameAssets.getAtlasSprite("NiceWork");
        float x = getX() + (getWidth() - titleSprite.getWidth()) * 0.5f;
        // The title is centred horizontally, with its top edge half a title height below the
        // dialog's top (y = top − 1.5h).
        float y = getY() + getHeight() - titleSprite.getHeight() * 1.5f;
        title = new Image(titleSprite);
        title.setSize(titleSprite.getWidth(), titleSprite.getHeight());
        title.setPosition(x, y);
        stage.addActor(title);

        BitmapFont highScoreFont = gameAssets.getRumRaisinFontE();
        float labelHeightPixels = 153.6f;
        float currentScaleY = highScoreFont.getScaleY();
        // getLineHeight() already includes the current scale, so this makes the line height 153.6
        // pixels. For example, scaleY 1 with line height 76.8 gives a scale of 2.
        float scale = (currentScaleY * labelHeightPixels / highScoreFont.getLineHeight());
        highScoreFont.getData().setScale(scale);

        // Unlike the base class, this dereferences game, so game must not be null here.
        GameBoard b = game.getGame();
        Label.LabelStyle style = new Label.LabelStyle(highScoreFont, Palette.yellowHighlight);
        scoreLabel = new Label(String.valueOf(b.getHintCount()), style);
        // Centred from the label's width at creation, with its bottom at the dialog's vertical
        // middle.
        scoreLabel.setPosition(getX() + (getWidth() - scoreLabel.getWidth()) * 0.5f, getY() + getHeight() * 0.5f);
        stage.addActor(scoreLabel);

        Sprite magnifierSprite0 = gameAssets.getAtlasSprite("Magnifier");
        SpriteDrawable magnifierDrawable0 = new SpriteDrawable(magnifierSprite0);
        Sprite magnifierSprite1 = gameAssets.getAtlasSprite("Magnifier");
        magnifierSprite1.setColor(Palette.gold);
        SpriteDrawable magnifierDrawable1 = new SpriteDrawable(magnifierSprite1);
        magnifierButton = new Button(magnifierDrawable0, magnifierDrawable1);
        // The inset is 9% of the dialog width on each side, e.g. 78.3 for an 870-wide dialog. The
        // buttons sit 9% of the height above the bottom.
        float buttonOffset = getWidth() * 0.09f;
        magnifierButton.setPosition(getX() + buttonOffset, getY() + getHeight() * 0.09f);

        magnifierButton.addListener(new ClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            Analytics.getInstance().logEvent("Button magnifier game over");
                                        }

                                        @Override
                                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                            // Hides before passing the touch to ClickListener, so
                                            // the board below the dialog, without its hint, is
                                            // visible while the finger is down.
                                            setButtonsVisible(false);
                                            GameOverDialog.this.scoreListener.setHintVisible(false);
                                            return super.touchDown(event, x, y, pointer, button);
                                        }

                                        @Override
                                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                            // super.touchUp runs first and may fire clicked, which
                                            // logs the event, before everything is shown again.
                                            super.touchUp(event, x, y, pointer, button);
                                            GameOverDialog.this.scoreListener.setHintVisible(true);
                                            setButtonsVisible(true);
                                        }
                                    }
        );
        stage.addActor(magnifierButton);

        Sprite vipSprite0 = gameAssets.getAtlasSprite("VipBtn");
        SpriteDrawable vipDrawable0 = new SpriteDrawable(vipSprite0);
        Sprite vipSprite1 = gameAssets.getAtlasSprite("VipBtn");
        vipSprite1.setColor(Palette.gold);
        SpriteDrawable vipDrawable1 = new SpriteDrawable(vipSprite1);
        vipButton = new Button(vipDrawable0, vipDrawable1);
        // Mirrors the magnifier: same inset from the right edge, same y.
        vipButton.setPosition(getX() + getWidth() - vipButton.getWidth() - buttonOffset, magnifierButton.getY());

        vipButton.addListener(new ClickListener() {
                                  @Override
                                  public void clicked(InputEvent event, float x, float y) {
                                      // Clearing the flag first makes dismiss() take the removal
                                      // path, even if setClosed(true) was called earlier.
                                      setClosed(false);
                                      dismiss();
                                      Analytics.getInstance().logEvent("Button vip game over");
                                  }
                              }
        );

        stage.addActor(vipButton);

        Sprite replaySprite0 = gameAssets.getAtlasSprite("Replay");
        SpriteDrawable replayDrawable0 = new SpriteDrawable(replaySprite0);
        Sprite replaySprite1 = gameAssets.getAtlasSprite("Replay");
        replaySprite1.setColor(Palette.gold);
        SpriteDrawable replayDrawable1 = new SpriteDrawable(replaySprite1);
        replayButton = new Button(replayDrawable0, replayDrawable1);
        // Left-aligned with the dialog and placed below it, with a gap of 0.7 button heights
        // between the dialog's bottom and the button's top.
        replayButton.setPosition(getX(), getY() - replayButton.getHeight() * 1.7f);

        replayButton.addListener(new ClickListener() {
                                     @Override
                                     public void clicked(InputEvent event, float x, float y) {
                                         setClosed(false);
                                         dismiss();
                                         Analytics.getInstance().logEvent("Button reset game over");
                                     }
                                 }
        );
        stage.addActor(replayButton);

        Analytics.getInstance().logEvent("Game over dialog");
    }

    /**
     * Also toggles the base background and close button, so the whole dialog disappears, not just
     * the buttons.
     */
    private void setButtonsVisible(boolean visible) {
        if (backgroundImage != null) {
            backgroundImage.setVisible(visible);
        }
        if (closeButton != null) {
            closeButton.setVisible(visible);
        }
        title.setVisible(visible);
        scoreLabel.setVisible(visible);
        magnifierButton.setVisible(visible);
        vipButton.setVisible(visible);
        replayButton.setVisible(visible);
    }

    @Override
    public void dismiss() {
        // The base runs first: it refreshes the controller, then either removes its own actors or
        // calls tryStart.
        super.dismiss();
        // When closed is true, the game-over actors are kept and showResult() is not called.
        if (!isClosed()) {

            title.addAction(Actions.removeActor());
            scoreLabel.addAction(Actions.removeActor());
            magnifierButton.addAction(Actions.removeActor());
            vipButton.addAction(Actions.removeActor());
            replayButton.addAction(Actions.removeActor());

            if (exitOnClose) {
                game.showResult();
            }
        }
    }

}
