/*
 * Shows a single centred text that fills the whole group. The font is scaled so one line takes 90%
 * of the height.
 */
package app.ui.reward;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.game.AssetCache;
import app.theme.Palette;

public class LifeText extends Group {
    private Label valueLabel;

    public void layout(float width, float height) {
        setSize(width, height);
        AssetCache assetCache = AssetCache.getInstance();
        BitmapFont font = assetCache.getNumbersFont3();
        // This divides out the current scaleY so repeated layouts do not compound the scale.
        float scale = height * 0.9f * font.getScaleY() / font.getLineHeight();
        font.getData().setScale(scale);
        valueLabel = new Label("8239", new Label.LabelStyle(font, Palette.plainWhite));
        valueLabel.setTouchable(Touchable.disabled);
        valueLabel.setSize(width, height);
        valueLabel.setAlignment(Align.center);
        valueLabel.setPosition(0.0f, 0.0f);
        addActor(valueLabel);
    }

    /**
     * Text set before layout is dropped, because the label does not exist yet.
     */
    public void setValueText(String valueText) {
        if (valueLabel != null) {
            valueLabel.setText(valueText);
        }
    }
}
