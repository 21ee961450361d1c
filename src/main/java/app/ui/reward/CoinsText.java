/*
 * Draws a value text over a background, with a crown icon pinned near the right edge. The label
 * fills the space between 10% of the width and the crown. The label starts with fixed text, and
 * setValueText replaces it only after layout has run.
 */
package app.ui.reward;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.AssetCache;
import app.game.ViewportUtils;
import app.theme.Palette;

public class CoinsText extends Group {
    private String backgroundSpriteName = "CoinsBackground";
    private Label valueLabel;

    public void layout(float width, float height) {
        setSize(width, height);
        AssetCache assetCache = AssetCache.getInstance();
        Sprite backgroundSprite = assetCache.getAtlasSprite(backgroundSpriteName);
        backgroundSprite.setSize(width, height);
        Image background = ViewportUtils.toImage(backgroundSprite);
        addActor(background);
        Sprite crownSprite = assetCache.getAtlasSprite("Crown");
        ViewportUtils.setSpriteHeight(crownSprite, height * 0.7f);
        Image crownIcon = ViewportUtils.toImage(crownSprite);
        // This leaves a 7% right margin, so the crown's right edge sits at 93% of the width.
        float iconX = width * 0.93f - crownIcon.getWidth();
        float centerY = height * 0.5f;
        crownIcon.setPosition(iconX, centerY - crownIcon.getHeight() * 0.5f);
        addActor(crownIcon);
        BitmapFont font = assetCache.getNumbersFont2();
        // This scales the font so one line is 65% of the height, by dividing out the current
        // scaleY to get the unscaled line height.
        float scale = height * 0.65f * font.getScaleY() / font.getLineHeight();
        font.getData().setScale(scale);
        valueLabel = new Label("8239", new Label.LabelStyle(font, Palette.plainWhite));
        valueLabel.setTouchable(Touchable.disabled);
        float textX = width * 0.1f;
        float textY = centerY - valueLabel.getHeight() * 0.5f;
        // This simplifies to iconX - textX, so the label ends exactly at the crown. With width 200
        // and a 40-wide crown, iconX is 146, textX is 20 and the label is 126 wide.
        valueLabel.setWidth(width - textX - (width - iconX));
        valueLabel.setAlignment(Align.center);
        valueLabel.setPosition(textX, textY);
        addActor(valueLabel);
    }

    public void setBackgroundSpriteName(String backgroundSpriteName) {
        this.backgroundSpriteName = backgroundSpriteName;
    }

    public void setValueText(String valueText) {
        if (valueLabel != null) {
            valueLabel.setText(valueText);
        }
    }
}
