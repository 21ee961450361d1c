/*
 * Builds the first tutorial overlay: a centered title and hint text above two stacked tiles of
 * value 2, a glow marker behind each, an arrow between them and a hidden, untouchable tile of
 * value 4 under the top tile. The tile listeners share the busy flag to form a chain. A touch that
 * starts on the lower tile sets busy, and entering that tile lights its marker. Entering the upper
 * tile then lights its marker and the arrow, and moving back onto the lower tile undoes that step.
 * Each release calls checkComplete, and the tiles go to showRepeatingHand.
 */
package app.tutorial;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import action.ActorEffects;
import analytics.Analytics;
import app.board2.Bounds;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.stage.BaseStage;
import app.ui2.BlockTile;

public class TutorialOneScreen extends TutorialBase {

    private Image hintOne, hintTwo, arrowOne;

    public TutorialOneScreen(BaseStage parent, Bounds bounds) {
        super(parent, bounds);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        session.onTutorialOneClosed();
        Analytics.getInstance().logEvent("tutorail1_close");
    }

    /**
     * Input must not reach the tiles before this returns, because their listeners read hintOne,
     * hintTwo and arrowOne, which are assigned only near the end.
     */
    public void init() {
        addShadow();

        computeScale();

        GameAssets assets = GameAssets.getInstance();

        // Let's start large title
        BitmapFont font;
        Label label;

        font = assets.getRumRaisinFontS();
        // Makes the line height 0.15 unitSize whatever the font's current scale, since lineHeight
        // / scaleY is the unscaled height; e.g. unitSize 400 and line height 40 at scale 1 give
        // scale 1.5 and a 60-unit line.
        font.getData().setScale(unitSize * 0.15f * font.getScaleY() / font.getLineHeight());

        Color blueTintAlt = Palette.whiteTintAlt;
        label = new Label("Let's start!", new Label.LabelStyle(font, blueTintAlt));

        float labelTitleX = originX + (width - label.getWidth()) * 0.5f;
        // Puts the title's bottom edge 0.02 unitSize above the top of a unitSize-tall band
        // centered vertically in the overlay.
        float labelTitleY = originY + (height - unitSize) * 0.5f + unitSize * 1.02f;
        label.setPosition(labelTitleX, labelTitleY);
        addActor(label);

        // Description
        font = assets.getRumRaisinFontR();
        font.getData().setScale(unitSize * 0.11f * font.getScaleY() / font.getLineHeight());

        label = new Label("Connect same blocks", new Label.LabelStyle(font, blueTintAlt));

        float labelDescX = originX + (width - label.getWidth()) * 0.5f;
        float labelDescY = labelTitleY - label.getHeight() - unitSize * 0.01f;
        label.setPosition(labelDescX, labelDescY);
        addActor(label);

        // Create tiles
        BlockTile tileOne = new BlockTile(),
            tileTwo = new BlockTile();
        long valueOne = 2,
            valueTwo = 4;
        tileOne.populate(valueOne, unitSize * 0.2f, assets.getFontForValue(valueOne));

        float tileX = originX + (width - tileOne.getWidth()) * 0.5f;
        float tileOneY = labelDescY - tileOne.getHeight() - unitSize * 0.12f;
        tileOne.setPosition(tileX, tileOneY);

        // Sits exactly over tileOne but starts hidden and ignores touches; being added before
        // tileOne, it also draws beneath it.
        lockedButton = new BlockTile();
        lockedButton.populate(valueTwo, tileOne.getWidth(), assets.getFontForValue(valueTwo));
        lockedButton.setPosition(tileX, tileOneY);
        lockedButton.setTouchable(Touchable.disabled);
        lockedButton.setVisible(false);

        tileOne.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // tileOne joins only after hintTwo is lit and while it is unselected, so this
                // branch always selects it and shows hintOne and arrowOne together.
                if (hintTwo.isVisible() &&
                    !tileOne.isSelected()) {

                    tileOne.setSelected(!tileOne.isSelected());
                    hintOne.setVisible(tileOne.isSelected());
                    arrowOne.setVisible(hintOne.isVisible());

                    if (hintOne.isVisible()) {
                        SoundManager.getInstance().playNextNote();
                    }
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.exit(event, x, y, pointer, fromActor);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A touch that begins on the upper tile clears busy, so entering tileTwo
                // afterwards flips its selection without changing hintTwo.
                setBusy(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // scene2d routes touchUp to the listener that took touchDown, so checkComplete
                // runs for the tile where the touch began.
                checkComplete();
            }
        });

        tileTwo.populate(valueOne, tileOne.getWidth(), assets.getFontForValue(valueOne));
        // Leaves a gap of 0.2 tile heights; e.g. with an 80-unit tile, tileTwo starts 96 units
        // lower, 16 units below tileOne's bottom.
        float tileTwoY = tileOneY - tileTwo.getHeight() * 1.20f;
        tileTwo.setPosition(tileX, tileTwoY);
        tileTwo.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);

                // Re-entering tileTwo during a chain while it is still selected steps back:
                // tileOne is deselected, its marker and arrow are hidden, and the previous note
                // plays.
                if (isBusy() &&
                    tileTwo.isSelected()) {
                    tileOne.setSelected(false);

                    hintOne.setVisible(false);
                    arrowOne.setVisible(false);

                    SoundManager.getInstance().playPreviousNote();
                }
                else {
                    // Otherwise the selection flips, and hintTwo follows it only during a chain;
                    // e.g. the first entry after touchDown selects tileTwo, lights hintTwo and
                    // plays the next note.
                    tileTwo.setSelected(!tileTwo.isSelected());
                    if (isBusy()) {
                        hintTwo.setVisible(tileTwo.isSelected());

                        if (hintTwo.isVisible()) {
                            SoundManager.getInstance().playNextNote();
                        }
                    }
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.exit(event, x, y, pointer, fromActor);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                setBusy(true);

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                checkComplete();
            }
        });

        // Setup hints for touches
        markers.clear();

        Sprite sprite = assets.getAtlasSprite("LightBackground");

        ImageUtils.fitWidth(sprite, tileOne.getWidth() * 1.25f);

        hintOne = ImageUtils.toImage(sprite);
        hintOne.setVisible(false);
        centerOn(hintOne, tileOne);
        addActor(hintOne);
        markers.add(hintOne);

        hintTwo = ImageUtils.toImage(sprite);
        hintTwo.setVisible(false);
        centerOn(hintTwo, tileTwo);
        addActor(hintTwo);
        markers.add(hintTwo);

        arrowOne = createArrow(tileOne.getWidth());
        float arrowW = arrowOne.getWidth();

        arrows.clear();

        arrowOne.setPosition(tileX + (tileOne.getWidth() - arrowW) * 0.5f,
                tileTwoY + tileOne.getWidth() * 0.5f);

        arrows.add(arrowOne);
        addActor(arrowOne);

        // Children draw in the order they are added, so the markers, arrow and lockedButton render
        // behind the two tiles.
        addActor(lockedButton);

        addActor(tileOne);
        addActor(tileTwo);

        toggles.clear();
        // Ordered lower tile first, the tile whose touchDown opens the chain, before the list goes
        // to showRepeatingHand.
        toggles.add(tileTwo);
        toggles.add(tileOne);

        this.hintImage = ActorEffects.showRepeatingHand(this, toggles);

    }

}
