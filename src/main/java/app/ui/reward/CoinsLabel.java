/*
 * Shows the player's coin count from CommonStorage over a background, with a star icon at the
 * left. As a CoinTarget, it reports the icon's bottom-left corner in stage coordinates as the
 * target and the icon height as the scale. Both depend on layout having created the icon. Before
 * that, the position is null and the scale falls back to the group height.
 */
package app.ui.reward;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import app.audio.CommonStorage;
import app.game.AssetCache;
import app.game.ViewportUtils;
import app.theme.Palette;
import app.ui.dialog.CoinTarget;

public class CoinsLabel extends Group implements CoinTarget {
    private String backgroundSpriteName = "CoinsBackground";
    private Image icon;
    private Label valueLabel;

    @Override
    public Vector2 getTargetPosition() {
        if (icon == null) {
            return null;
        }
        Vector2 position = new Vector2();
        position.x = icon.getX();
        position.y = icon.getY();
        localToStageCoordinates(position);
        return position;
    }

    @Override
    public float getScale() {
        return icon != null ? icon.getHeight() : getHeight();
    }

    public void layout(float width, float height) {
        setSize(width, height);
        AssetCache assetCache = AssetCache.getInstance();
        Sprite backgroundSprite = assetCache.getAtlasSprite(backgroundSpriteName);
        backgroundSprite.setSize(width, height);
        Image background = ViewportUtils.toImage(backgroundSprite);
        addActor(background);
        Sprite iconSprite = assetCache.getAtlasSprite("bonus_star2");
        ViewportUtils.setSpriteHeight(iconSprite, height * 0.7f);
        icon = ViewportUtils.toImage(iconSprite);
        float iconX = width * 0.05f;
        float centerY = height * 0.5f;
        float iconY = centerY - icon.getHeight() * 0.5f;
        icon.setPosition(iconX, iconY);
        addActor(icon);
        String valueText = String.valueOf(CommonStorage.getInstance().getCoins());
        BitmapFont font = assetCache.getNumbersFont1();
        float scale = height * 0.75f * font.getScaleY() / font.getLineHeight();
        font.getData().setScale(scale);
        valueLabel = new Label(valueText, new Label.LabelStyle(font, Palette.senaryText));
        valueLabel.setTouchable(Touchable.disabled);
        // The width runs from the icon's right edge, but x starts at 65% of the icon, so the label
        // overlaps the icon and ends 35% of an icon width short of the right edge.
        valueLabel.setWidth(width - (iconX + icon.getWidth()));
        valueLabel.setAlignment(Align.center);
        float textX = iconX + icon.getWidth() * 0.65f;
        float textY = centerY - valueLabel.getHeight() * 0.5f;
        valueLabel.setPosition(textX, textY);
        addActor(valueLabel);
    }

    public void setBackgroundSpriteName(String backgroundSpriteName) {
        this.backgroundSpriteName = backgroundSpriteName;
    }

    /**
     * This does nothing until layout has created the label.
     */
    public void setValue(int value) {
        if (valueLabel != null) {
            valueLabel.setText(value);
        }
    }
}
