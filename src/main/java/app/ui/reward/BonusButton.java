/*
 * Lays out a fixed-number reward button: a coin background stretched to the full size, a star icon
 * at the left and a centred label showing the value. The star and label are optional. Each is
 * added only when its sprite name or font is non-null, so setFont must be called before layout for
 * the number to appear.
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
import app.game.GameConfig;
import app.game.ViewportUtils;

public class BonusButton extends Group {
    private final int value;
    private BitmapFont font;
    private String coinSpriteName = "bonus_coin_button2";
    private String starSpriteName = "bonus_star21";

    public BonusButton(int value) {
        this.value = value;
    }

    public String getCoinSpriteName() {
        return coinSpriteName;
    }

    public BitmapFont getFont() {
        return font;
    }

    public String getStarSpriteName() {
        return starSpriteName;
    }

    /**
     * Each call adds new actors without removing earlier ones.
     */
    public void layout(float width, float height) {
        setSize(width, height);
        AssetCache assetCache = AssetCache.getInstance();
        String coinSpriteName1 = getCoinSpriteName();
        if (coinSpriteName1 != null) {
            Sprite coinSprite = assetCache.getAtlasSprite(coinSpriteName1);
            coinSprite.setSize(width, height);
            Image coinImage = ViewportUtils.toImage(coinSprite);
            addActor(coinImage);
        }
        String starSpriteName1 = getStarSpriteName();
        float starWidth = 0.0f, starX = 0.0f;
        if (starSpriteName1 != null) {
            Sprite starSprite = assetCache.getAtlasSprite(starSpriteName1);
            ViewportUtils.setSpriteHeight(starSprite, height * 0.85f);
            Image starIcon = ViewportUtils.toImage(starSprite);
            starWidth = starIcon.getWidth();
            // Insets the star by 40% of the leftover height on both axes. For example, height 100
            // with an 85-high star gives (100 - 85) * 0.4 = 6.
            starX = (height - starIcon.getHeight()) * 0.4f;
            starIcon.setPosition(starX, starX);
            addActor(starIcon);
        }
        BitmapFont font = getFont();
        if (font != null) {
            Label scoreLabel = new Label(String.valueOf(value), new Label.LabelStyle(font, GameConfig.labelColor));
            scoreLabel.setTouchable(Touchable.disabled);
            scoreLabel.setSize(width - starX - starWidth, height);
            // The label starts at 85% of the star's width, so it slightly overlaps the star. With
            // starX 6 and starWidth 60 it starts at x 57 and is 234 wide inside a 300-wide button.
            scoreLabel.setPosition(starX + starWidth * 0.85f, 0.0f);
            scoreLabel.setAlignment(Align.center);
            addActor(scoreLabel);
        }
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }
}
