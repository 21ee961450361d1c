/*
 * Builds the second tutorial overlay: a title and three lines of centered text above a column of
 * tiles valued 4, 2 and 2 from top to bottom. Each tile has a glow marker behind it, an arrow
 * joins each neighboring pair, and a hidden, untouchable tile of value 8 lies under the top tile.
 * A touch beginning on the bottom tile sets the busy flag, and the enter handlers then light
 * markers from bottom to top, showing the arrows as tileTwo and tileOne join. During that chain,
 * re-entering an earlier selected tile clears every later step. Each release calls checkComplete.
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
import com.badlogic.gdx.utils.Align;

import action.ActorEffects;
import analytics.Analytics;
import app.board2.Bounds;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.stage.BaseStage;
import app.ui2.BlockTile;

public class TutorialTwoScreen extends TutorialBase {

    private Image hintOne, hintTwo, hintThree, arrowOne, arrowTwo;

    public TutorialTwoScreen(BaseStage parent, Bounds bounds) {
        super(parent, bounds);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        session.onTutorialTwoClosed();
        Analytics.getInstance().logEvent("tutorail2_close");
    }

    /**
     * Input must not reach the tiles before this returns, because their listeners read hint and
     * arrow images that are assigned only near the end.
     */
    public void init() {
        addShadow();

        computeScale();

        GameAssets assets = GameAssets.getInstance();

        // Large title
        BitmapFont font;
        Label label;

        font = assets.getRumRaisinFontS();
        // Sets the line height to 0.15 unitSize no matter what scale the font already carries,
        // since lineHeight / scaleY is its unscaled height; the description font below gets 0.11.
        font.getData().setScale(unitSize * 0.15f * font.getScaleY() / font.getLineHeight());

        Color blueTintAlt = Palette.whiteTintAlt;
        label = new Label("Good!", new Label.LabelStyle(font, blueTintAlt));

        float labelTitleX = originX + (width - label.getWidth()) * 0.5f;
        // The title's bottom edge sits 0.15 unitSize above the top of a unitSize-tall band
        // centered in the overlay.
        float labelTitleY = originY + (height - unitSize) * 0.5f + unitSize * 1.15f;
        label.setPosition(labelTitleX, labelTitleY);
        addActor(label);

        // Description
        font = assets.getRumRaisinFontR();
        font.getData().setScale(unitSize * 0.11f * font.getScaleY() / font.getLineHeight());

        label = new Label("Once you double them,\nyou can continue\ndoubling.", new Label.LabelStyle(font, blueTintAlt));

        float labelDescX = originX + (width - label.getWidth()) * 0.5f;
        float labelDescY = labelTitleY - label.getHeight() - unitSize * 0.01f;
        // Centers each line inside the label, while labelDescX centers the label box itself;
        // getHeight already spans all three lines, so the gap under the title holds.
        label.setAlignment(Align.center);
        label.setPosition(labelDescX, labelDescY);
        addActor(label);

        // Determine block positioning
        BlockTile tileOne = new BlockTile(),
            tileTwo = new BlockTile(),
            tileThree = new BlockTile();

        // The top tile's 4 is twice the 2 on each tile below, and lockedButton's 8 is twice 4.
        tileOne.populate(4L, unitSize * 0.2f, assets.getFontForValue(4L));

        float tilesX = originX + (width - tileOne.getWidth()) * 0.5f;
        float tileOneY = labelDescY - tileOne.getHeight() - unitSize * 0.05f;
        tileOne.setPosition(tilesX, tileOneY);

        // Hidden and untouchable over tileOne, and added before the tiles so it draws beneath
        // them.
        lockedButton = new BlockTile();
        lockedButton.populate(8L, tileOne.getWidth(), assets.getFontForValue(8L));
        lockedButton.setPosition(tilesX, tileOneY);
        lockedButton.setTouchable(Touchable.disabled);
        lockedButton.setVisible(false);

        // Setup listeners for tiles
        tileOne.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // tileOne is the last link: it joins only once hintTwo is lit, then selects itself
                // and shows hintOne with arrowOne.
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
                // A touch beginning on tileOne clears busy, so neither tileTwo nor tileThree takes
                // its step-back branch during that gesture.
                setBusy(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                checkComplete();
            }
        });

        tileTwo.populate(2L, tileOne.getWidth(), assets.getFontForValue(2L));
        float tileTwoY = tileOneY - tileTwo.getHeight() * 1.20f;
        tileTwo.setPosition(tilesX, tileTwoY);
        tileTwo.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);

                // Steps back from tileOne: while the chain is live and tileTwo is still selected,
                // tileOne is deselected and its marker and arrow are hidden.
                if (isBusy() &&
                    tileTwo.isSelected()) {
                    tileOne.setSelected(false);

                    hintOne.setVisible(false);
                    arrowOne.setVisible(false);

                    SoundManager.getInstance().playPreviousNote();
                }

                // This is a separate test, not an else. The two conditions need tileTwo selected
                // and unselected respectively, and the block above leaves that flag unchanged, so
                // at most one of them runs per entry.
                if (hintThree.isVisible() &&
                    !tileTwo.isSelected()) {

                    tileTwo.setSelected(!tileTwo.isSelected());
                    hintTwo.setVisible(tileTwo.isSelected());
                    arrowTwo.setVisible(hintTwo.isVisible());

                    if (hintTwo.isVisible()) {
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
                setBusy(false);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                checkComplete();
            }
        });

        tileThree.populate(2L, tileOne.getWidth(), assets.getFontForValue(2L));
        // Each tile sits 1.2 of its own heights below the one above; e.g. 80-unit tiles step down
        // 96 units, leaving a 16-unit gap.
        float tileThreeY = tileTwoY - tileThree.getHeight() * 1.20f;
        tileThree.setPosition(tilesX, tileThreeY);
        tileThree.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);

                // Re-entering the selected bottom tile during a chain resets both later steps:
                // tileOne and tileTwo are deselected, and hintOne, hintTwo and both arrows are
                // hidden.
                if (isBusy() &&
                    tileThree.isSelected()) {
                    tileOne.setSelected(false);

                    hintOne.setVisible(false);
                    arrowOne.setVisible(false);

                    tileTwo.setSelected(false);

                    hintTwo.setVisible(false);
                    arrowTwo.setVisible(false);

                    SoundManager.getInstance().playPreviousNote();
                }
                else {
                    // Otherwise the selection flips; during a chain the first entry selects
                    // tileThree, lights hintThree and plays the next note, and a lit hintThree is
                    // what tileTwo's joining branch checks.
                    tileThree.setSelected(!tileThree.isSelected());

                    if (isBusy()) {
                        hintThree.setVisible(tileThree.isSelected());

                        if (hintThree.isVisible()) {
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
                // In this screen only this tile's touchDown sets busy, opening the chain that runs
                // bottom to top over the values 2, 2 and 4.
                setBusy(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // Runs when the tile that took touchDown is released, since scene2d routes touchUp
                // to that listener.
                checkComplete();
            }
        });

        // Setup hints for touches
        markers.clear();

        Sprite sprite = assets.getAtlasSprite("LightBackground");

        // One sprite, fitted to 1.25 tile widths, backs all three markers, and each marker is
        // centered on its own tile.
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

        hintThree = ImageUtils.toImage(sprite);
        hintThree.setVisible(false);
        centerOn(hintThree, tileThree);
        addActor(hintThree);
        markers.add(hintThree);

        arrowOne = createArrow(tileOne.getWidth());
        arrowTwo = createArrow(tileOne.getWidth());
        float arrowW = arrowOne.getWidth();

        arrows.clear();

        // Each arrow is centered on the tile column with its bottom half a tile width above the
        // lower tile of its pair: tileTwo for arrowOne, tileThree for arrowTwo.
        arrowOne.setPosition(tilesX + (tileOne.getWidth() - arrowW) * 0.5f,
                tileTwoY + tileOne.getWidth() * 0.5f);
        arrowTwo.setPosition(tilesX + (tileOne.getWidth() - arrowW) * 0.5f,
                tileThreeY + tileOne.getWidth() * 0.5f);

        arrows.add(arrowOne);
        arrows.add(arrowTwo);

        addActor(arrowOne);
        addActor(arrowTwo);

        addActor(lockedButton);

        addActor(tileOne);
        addActor(tileTwo);
        addActor(tileThree);

        // Refilled bottom tile first, matching the chain order, before showRepeatingHand receives
        // the list.
        toggles.clear();
        toggles.add(tileThree);
        toggles.add(tileTwo);
        toggles.add(tileOne);

        this.hintImage = ActorEffects.showRepeatingHand(this, toggles);

    }
}
