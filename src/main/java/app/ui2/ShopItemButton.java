/*
 * Lays out one shop row as a Group: a stretched background, a buy button on the right with the
 * price label over it, an optional icon to its left, a right-aligned amount label, and a badge
 * near the left edge. Badge name and size, icon visibility and padding are read only inside
 * layout, so they must be set before it. Price and amount text can be set before or after layout,
 * because their setters also update an existing label. getBuyButton and getIconImage return null
 * until layout has run, and the icon stays null when showIcon is false.
 */
package app.ui2;

import app.core.ImageUtils;
import app.core.Palette;
import app.core.SpriteProvider;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class ShopItemButton extends Group {

    private Image buyButton;
    private Label priceLabel;
    private Image iconImage;
    private Label amountLabel;
    private float badgeWidth;
    private float badgeHeight;
    private float padding;
    private String backgroundName = "ShopItemBackground";
    private String buttonName = "ShopButtonLink";
    /**
     * Default texts, used when layout runs before the setters replace them.
     */
    private String priceText = "10.09";
    private String iconName = "bonus_star2";
    private boolean showIcon = true;
    private String amountText = "25000";
    private String badgeName = "bonus_star2";

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public Image getBuyButton() {
        return buyButton;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public void layout(float width, float height, BitmapFont priceFont, BitmapFont amountFont,
                       SpriteProvider sprites) {
        setSize(width, height);
        Sprite backgroundSprite = sprites.getAtlasSprite(backgroundName);
        backgroundSprite.setSize(width, height);
        Actor background = ImageUtils.toImage(backgroundSprite);
        addActor(background);
        float buttonWidth = width * 0.25f;
        float buttonHeight = height * 0.45f;
        Sprite buttonSprite = sprites.getAtlasSprite(buttonName);
        buttonSprite.setSize(buttonWidth, buttonHeight);
        buyButton = ImageUtils.toImage(buttonSprite, Touchable.enabled);
        // The button's right edge sits at 95% of the row width, and the button is vertically
        // centered; a 350x80 row gets an 87.5x36 button at (245, 22).
        float buttonX = width * 0.95f - buttonWidth;
        float buttonY = (height - buttonHeight) * 0.5f;
        buyButton.setPosition(buttonX, buttonY);
        addActor(buyButton);
        priceLabel = new Label(priceText, new Label.LabelStyle(priceFont, Palette.pureWhite));
        priceLabel.setTouchable(Touchable.disabled);
        priceLabel.setSize(buttonWidth, buttonHeight);
        priceLabel.setAlignment(Align.center);
        priceLabel.setPosition(buttonX, buttonY + buttonHeight * 0.01f);
        addActor(priceLabel);
        // The icon and the amount label share this height and y, so they line up.
        float iconSize = buttonHeight * 0.75f;
        float iconGap = width * 0.04f;
        if (showIcon) {
            Sprite iconSprite = sprites.getAtlasSprite(iconName);
            ImageUtils.fitHeight(iconSprite, iconSize);
            iconImage = ImageUtils.toImage(iconSprite);
            float iconX = buttonX - iconImage.getWidth() - iconGap;
            float iconY = buttonY + (buttonHeight - iconSize) * 0.5f;
            iconImage.setPosition(iconX, iconY);
            addActor(iconImage);
        }
        amountLabel = new Label(amountText, new Label.LabelStyle(amountFont, Palette.pureWhite));
        amountLabel.setTouchable(Touchable.disabled);
        amountLabel.setSize(width * 0.5f, iconSize);
        amountLabel.setAlignment(Align.right, Align.right);
        float amountX;
        float amountY;
        // With an icon, the amount ends 3% of the width left of it. Without one, it ends half an
        // icon size plus the gap left of the button, which is 13.5 + 14 for a 350x80 row.
        if (iconImage != null) {
            amountX = iconImage.getX() - amountLabel.getWidth() - width * 0.03f;
            amountY = iconImage.getY();
        } else {
            amountX = buttonX - amountLabel.getWidth() - iconSize * 0.5f - iconGap;
            amountY = buttonY + (buttonHeight - iconSize) * 0.5f;
        }
        amountLabel.setPosition(amountX, amountY);
        addActor(amountLabel);
        // Unset padding and badge size fall back to defaults derived from the item size
        if (padding == 0) {
            padding = width * 0.1f;
        }
        Sprite badgeSprite = sprites.getAtlasSprite(badgeName);
        // For an 80-high, 350-wide row, the defaults are a 52x52 badge and 35 padding; both are
        // stored back into the fields.
        if (badgeWidth == 0 || badgeHeight == 0) {
            badgeWidth = badgeHeight = height * 0.65f;
        }
        badgeSprite.setSize(badgeWidth, badgeHeight);
        Actor badge = ImageUtils.toImage(badgeSprite);
        float badgeY = (height - badgeHeight) * 0.5f;
        badge.setPosition(padding, badgeY);
        addActor(badge);
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
        if (priceLabel != null) {
            priceLabel.setText(priceText);
        }
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
        if (amountLabel != null) {
            amountLabel.setText(amountText);
        }
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }


    public void setBadgeSize(float badgeWidth, float badgeHeight) {
        this.badgeWidth = badgeWidth;
        this.badgeHeight = badgeHeight;
    }
}
