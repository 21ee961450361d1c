/*
 * Builds a booster button group: a background sprite with one slot beneath it. The slot shows the
 * owned count, an add badge when coins are short, or a coin price badge with a star icon and price
 * text. build creates every child actor and must run before the other setters have any effect,
 * since each of them skips null children. setCount picks the slot content from the count and, at
 * zero, from the CommonStorage coin balance compared with bonusAmount. setExpanded animates scale
 * about the centre, setActive tints the background, and position caches the background's centre in
 * parent coordinates for getPosition.
 */
package app.ui2;

import app.audio.CommonStorage;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.grid.ItemKind;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class BonusButton extends Group implements BonusButtonView, Activatable {

    /**
     * Atlas name used both for the background and for the optional overlay.
     */
    private final String spriteName;
    private final ItemKind model;
    /**
     * Coin price of one more use; setCount compares it with the coin balance and shows it as the
     * price text.
     */
    private final int bonusAmount;

    /**
     * Centre of the background in the parent's coordinates. It is refreshed by build and
     * positionChanged and returned as this same instance, so holders of it see later moves.
     */
    private final Vector2 position = new Vector2();

    private Image background;
    private Image addButton;
    private Image coinButton;
    private Label bonusLabel;
    private Label bonusLabelShadow;
    private Image numberBackground;
    private Image starIcon;
    private Label hundredLabel;
    private Label oneLabel;
    private Image starOverlay;
    /**
     * Records the requested state at once, even while the scale animation is still running.
     */
    private boolean expanded;
    private boolean active;

    public BonusButton(String spriteName, ItemKind model, int bonusAmount) {
        this.spriteName = spriteName;
        this.model = model;
        this.bonusAmount = bonusAmount;
    }

    private void setVisibleIfPresent(Actor actor, boolean visible) {
        if (actor != null) {
            actor.setVisible(visible);
        }
    }

    /**
     * Both labels get the same number: oneLabel is the dark copy drawn just behind hundredLabel,
     * so they must stay in step.
     */
    private void updateLabels(int bonusValue) {
        if (hundredLabel != null) {
            hundredLabel.setText(bonusValue);
        }
        if (oneLabel != null) {
            oneLabel.setText(bonusValue);
        }
    }

    private void setBonusVisible(boolean visible) {
        setVisibleIfPresent(coinButton, visible);
        setVisibleIfPresent(starIcon, visible);
        setVisibleIfPresent(hundredLabel, visible);
        setVisibleIfPresent(oneLabel, visible);
    }

    /**
     * Needs background to exist. It adds a hidden, touchable copy of the button sprite sized to
     * 1.1 times the background height and centred on it, drawn above the background;
     * setOverlayVisible shows it.
     */
    private void addOverlay() {
        if (background == null) {
            return;
        }

        Sprite sprite = GameAssets.getInstance().getAtlasSprite(spriteName);
        float scaleX = 1.1f;
        ImageUtils.fitHeight(sprite, background.getHeight() * scaleX);

        starOverlay = ImageUtils.toImage(sprite, Touchable.enabled);
        float overlayX = background.getX() + (background.getWidth() - starOverlay.getWidth()) * 0.5f;
        float overlayY = background.getY() + (background.getHeight() - starOverlay.getHeight()) * 0.5f;
        starOverlay.setPosition(overlayX, overlayY);

        starOverlay.setVisible(false);
        addActor(starOverlay);
    }

    public boolean isCoinVisible() {
        return coinButton != null && coinButton.isVisible();
    }

    public boolean isAddButtonVisible() {
        return addButton != null && addButton.isVisible();
    }

    // override methods
    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean active) {
        // A new action is created on every call; it eases the scale over 0.2 s to 1.35 when
        // expanding or back to 1.0, around the centre origin set in build.
        ScaleToAction toAction = new ScaleToAction();
        toAction.setDuration(0.2f);

        if(active) {
            expanded = true;
            toAction.setScale(1.35f);
            toAction.setInterpolation(Interpolation.swingIn);
        } else {
            expanded = false;
            toAction.setScale(1.0f);
            toAction.setInterpolation(Interpolation.swingOut);
        }
        addAction(toAction);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        if (background != null) {
            // Inactive buttons keep their visibility but are drawn with the faint tint.
            Color tint = active ? Color.WHITE : Palette.faintWhite;
            background.setColor(tint);
        }
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        if (starOverlay != null) {
            starOverlay.setVisible(visible);
        }
    }

    // getter / setter
    public ItemKind getModel() {
        return model;
    }

    public Image getBackground() {
        return background;
    }

    public int getBonusAmount() {
        return bonusAmount;
    }

    @Override
    public void setCount(int count) {
        // Any count of zero or less hides the count label, its shadow and its backing.
        boolean shouldShow = count > 0;
        if(bonusLabelShadow != null) {
            bonusLabelShadow.setText(count);
            bonusLabelShadow.setVisible(shouldShow);
        }
        if(bonusLabel != null) {
            bonusLabel.setText(count);
            bonusLabel.setVisible(shouldShow);
        }
        setVisibleIfPresent(numberBackground, shouldShow);

        // With a positive count only the count is shown. With count 0, bonusAmount 100 and a
        // balance of 80, the add badge shows; with a balance of 150, the coin badge priced 100
        // shows instead.
        if (shouldShow) {
            setVisibleIfPresent(addButton, false);
            setBonusVisible(false);
        }
        else {
            // The balance is read only when this is called, so a later coin change does not switch
            // badges until setCount runs again.
            int coinValue = CommonStorage.getInstance().getCoinBalance();
            if (coinValue < bonusAmount) {
                // 코인이 부족한 상태
                setVisibleIfPresent(addButton, true);
                setBonusVisible(false);
            }
            else {
                // 코인 결제 상태가 가능하다
                setVisibleIfPresent(addButton, false);
                updateLabels(bonusAmount);
                setBonusVisible(true);
            }
        }
    }

    /**
     * Same as build without the overlay.
     */
    public void setup(float width, float height, BitmapFont countFont, BitmapFont priceFont) {
        build(width, height, countFont, priceFont, false);
    }

    @Override
    protected void positionChanged() {
        // Skipped until build has created background; after that, moving the group keeps position
        // on the background's centre.
        if(background != null) {
            position.x = getX() + background.getX() + background.getWidth() * 0.5f;
            position.y = getY() + background.getY() + background.getHeight() * 0.5f;
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void build(float width, float height, BitmapFont countFont, BitmapFont priceFont, boolean addsOverlay) {
        GameAssets assets = GameAssets.getInstance();
        Sprite sprite = assets.getAtlasSprite(spriteName);
        sprite.setSize(width, height);

        background = ImageUtils.toImage(sprite, Touchable.enabled);
        // The group takes the background's size, so the centre origin below is the background's
        // centre.
        setSize(background.getWidth(), background.getHeight());

        // A centre origin makes setExpanded scale from the middle instead of the bottom-left
        // corner.
        setOrigin(Align.center);
        addActor(background);
        position.x = getX() + background.getX() + background.getWidth() * 0.5f;
        position.y = getY() + background.getY() + background.getHeight() * 0.5f;

        // add overlay image
        if (addsOverlay) {
            addOverlay();
        }

        // add 버튼을 기준으로 코인 버튼, 별, 라벨을 배치
        Sprite addSprite = assets.getAtlasSprite("bonus_button_add2");
        float addScale = 0.35f;
        ImageUtils.fitHeight(addSprite, background.getHeight() * addScale);
        addButton = ImageUtils.toImage(addSprite);
        float offsetAddY = 1.1f;
        float nX = (background.getWidth() - addButton.getWidth()) * 0.5f;
        // A negative y puts the badge fully below the background with a gap of 10% of its own
        // height; a background 100 high gives a badge 35 high at y = -38.5.
        float nY = -addButton.getHeight() * offsetAddY;
        addButton.setPosition(nX, nY);
        addActor(addButton); // add
        addButton.setVisible(false);

        // number background
        Sprite numberSprite = assets.getAtlasSprite("bonus_number_background2");
        // The count backing shares the add badge's height and bottom-left corner, so both occupy
        // the same slot.
        ImageUtils.fitHeight(numberSprite, addButton.getHeight());
        numberBackground = ImageUtils.toImage(numberSprite);
        float px = addButton.getX();
        float py = addButton.getY();
        numberBackground.setPosition(px, py);
        addActor(numberBackground);

        // coin button
        Sprite coinSprite = assets.getAtlasSprite("bonus_coin_button2");
        ImageUtils.fitHeight(coinSprite, addButton.getHeight());
        coinButton = ImageUtils.toImage(coinSprite);
        // The coin badge is re-centred on its own width but keeps the add badge's y.
        nX = (background.getWidth() - coinButton.getWidth()) * 0.5f;
        nY = addButton.getY();
        coinButton.setPosition(nX, nY);
        coinButton.setVisible(false);
        addActor(coinButton);

        // star icon
        float starOffsetY = 0.4f;
        float starSize = 0.85f;
        Sprite starSprite = assets.getAtlasSprite("bonus_star21");
        ImageUtils.fitHeight(starSprite, coinButton.getHeight() * starSize);
        starIcon = ImageUtils.toImage(starSprite);
        // The star is 85% of the coin badge height, inset by 40% of the leftover height on both
        // axes; with a badge 35 high the star is 29.75 high and sits 2.1 in from the badge's left
        // and bottom.
        nX = coinButton.getX() + (coinButton.getHeight() - starIcon.getHeight()) * starOffsetY;
        nY = coinButton.getY() + (coinButton.getHeight() - starIcon.getHeight()) * starOffsetY;
        starIcon.setPosition(nX, nY);
        starIcon.setVisible(false);
        addActor(starIcon);

        // 100 text
        hundredLabel = new Label("100", new Label.LabelStyle(priceFont, Palette.white));
        hundredLabel.setTouchable(Touchable.disabled);
        // Width is what remains of the coin badge after the star's inset and width, so the price
        // is centred in the space right of the star.
        hundredLabel.setSize(coinButton.getWidth()-(coinButton.getHeight()-starIcon.getHeight())*starOffsetY-starIcon.getWidth()
                , coinButton.getHeight());
        hundredLabel.setPosition(starIcon.getX() + starSize * starIcon.getWidth(), coinButton.getY());
        hundredLabel.setAlignment(Align.center);

        // 1
        oneLabel = new Label("1", new Label.LabelStyle(priceFont, Palette.nearBlack));
        oneLabel.setTouchable(Touchable.disabled);
        // The offset uses the label's width while it still has the preferred size of "1", because
        // setSize comes after; reordering these calls changes the shadow offset.
        oneLabel.setPosition(hundredLabel.getX() + oneLabel.getWidth() * 0.21f, hundredLabel.getY() - oneLabel.getHeight() * 0.04f);
        oneLabel.setSize(hundredLabel.getWidth(), hundredLabel.getHeight());
        oneLabel.setAlignment(Align.center);
        // Placeholder text; updateLabels replaces both price texts with bonusAmount.
        oneLabel.setText(100);
        oneLabel.setVisible(false);
        hundredLabel.setVisible(false);
        // The dark copy is added first so it draws beneath hundredLabel.
        addActor(oneLabel);
        addActor(hundredLabel);

        // bonus count value label
        // 그림자 추가
        bonusLabel = new Label("1", new Label.LabelStyle(countFont, Palette.white));
        bonusLabel.setTouchable(Touchable.disabled);
        bonusLabel.setSize(numberBackground.getWidth(), numberBackground.getHeight());
        bonusLabel.setPosition(numberBackground.getX(), numberBackground.getY());
        bonusLabel.setAlignment(Align.center);

        bonusLabelShadow = new Label("1", new Label.LabelStyle(countFont, Palette.nearBlack));
        bonusLabelShadow.setTouchable(Touchable.disabled);
        // Same shadow offset as the price text, measured from the preferred size of "1" before
        // setSize.
        bonusLabelShadow.setPosition(bonusLabel.getX() + bonusLabelShadow.getWidth() * 0.21f, bonusLabel.getY() - bonusLabelShadow.getHeight() * 0.04f);
        bonusLabelShadow.setSize(numberBackground.getWidth(), numberBackground.getHeight());
        bonusLabelShadow.setAlignment(Align.center);

        // The shadow is added before the white label so it draws underneath.
        addActor(bonusLabelShadow);
        addActor(bonusLabel);
    }

    @Override
    public Vector2 getPosition() {
        return position;
    }
}
