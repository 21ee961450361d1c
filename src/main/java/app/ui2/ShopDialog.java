/*
 * Builds the shop modal: a dark full-area overlay, a close button, a title over the player's coin
 * balance, and a column of ShopItemButton rows (an optional ad-free purchase, a rewarded video and
 * five coin packs). Coin rows set up stars toward the coin target through flyRewardIcon. Every
 * paid row then consumes its PurchaseItem through BonusManager and dismisses. The video row defers
 * to ShopVideoListener, which reaches back into burstStars through GemRewardRunnable. The
 * PurchaseItem fields are filled only at the end of init, once BonusManager has a product list, so
 * taps before that only animate and close.
 */
package app.ui2;

import action.ActorEffects;
import app.audio.CommonStorage;
import app.audio.SessionFlags;
import app.board2.Bounds;
import app.core.BonusManager;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.purchase.PurchaseFormatter;
import app.purchase.PurchaseItem;
import app.stage.BaseStage;
import app.ui.dialog.CoinTarget;
import app.ui.dialog.ScreenHost;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class ShopDialog extends BaseDialog {

    /**
     * Product records looked up in init. Each stays null if the product list is empty or its id is
     * not found, and claimReward then does nothing for it.
     */
    private PurchaseItem lifeTimeItem;
    private PurchaseItem coins50Item;
    private PurchaseItem coins100Item;
    private PurchaseItem coins250Item;
    private PurchaseItem coins750Item;
    private PurchaseItem coins10000Item;

    public ShopDialog(BaseStage screen, Bounds bounds) {
        super(screen, bounds);
    }

    /**
     * Consumption goes by product id; a null item is ignored.
     */
    private void claimReward(PurchaseItem item) {
        if (item != null) {
            BonusManager.getInstance().consumeItem(item.getProductId());
        }
    }

    /**
     * Only configures BonusManager's star scale, stage and start and end points. It returns
     * without changes when either actor is missing, the session has no scene view, or that view
     * has no coin target.
     */
    private void flyRewardIcon(Actor buyButton, Image iconImage) {
        if (buyButton == null || iconImage == null) {
            return;
        }
        ScreenHost screen = session.getSceneView();
        if (screen == null) {
            return;
        }
        CoinTarget target = screen.getCoinTarget();
        if (target == null) {
            return;
        }
        BonusManager manager = BonusManager.getInstance();
        // Stars use twice the coin target's scale.
        manager.setStarScale(target.getScale() * 2);
        manager.setStage(screen.getStage());
        Vector2 start = new Vector2();
        start.x = iconImage.getX();
        start.y = iconImage.getY();
        // The icon's position is relative to its row group, so it is converted to stage
        // coordinates to match the target position.
        buyButton.localToStageCoordinates(start);
        manager.setStarPositions(start,target.getTargetPosition());
    }
    final void burstStars(Actor buyButton, int count, Image iconImage) {
        if (buyButton == null || iconImage == null) {
            return;
        }
        ScreenHost screen = session.getSceneView();
        if (screen == null) {
            return;
        }
        CoinTarget target = screen.getCoinTarget();
        if (target == null) {
            return;
        }
        // At most 10 sprites: a count of 25 spawns 10, and a count of 0 or less spawns nothing.
        int effectiveCount = Math.min(count, 10);
        if (effectiveCount <= 0) {
            return;
        }
        Vector2 start = new Vector2();
        start.x = iconImage.getX();
        start.y = iconImage.getY();
        buyButton.localToStageCoordinates(start);
        Vector2 end = target.getTargetPosition();
        ActorEffects.spawnSprites(
                screen.getStage(),
                target.getScale() * 2,
                start,
                end,
                effectiveCount,
                1.0f,
                2.0f,
                "bonus_star2"
        );
    }

    @Override
    public void dismiss() {
        // The base class dismisses first; the host is notified only when a listener is attached.
        super.dismiss();
        ScreenHost listener = this.listener;
        if (listener != null) {
            listener.dismissScreen();
        }
    }

    public void init() {
        GameAssets assets = GameAssets.getInstance();
        float edge = Math.min(width, height);
        float paddingFactor = 0.1f;
        float expand = edge * paddingFactor;
        Sprite overlaySprite = assets.getAtlasSprite("White");
        overlaySprite.setSize(width + expand, height + expand);
        Actor overlay = ImageUtils.toImage(overlaySprite, Touchable.enabled);
        overlay.setColor(Palette.darkOverlay);
        // The overlay is larger than the area by 10% of the shorter edge and centered on it, so it
        // overhangs by 5% of that edge on each side; being touchable, it catches taps that miss
        // the rows.
        overlay.setPosition(
                originX + (width - overlay.getWidth()) * 0.5f,
                originY + (height - overlay.getHeight()) * 0.5f
        );
        addActor(overlay);
        // The panel is half as wide as it is tall. For 480x800, 960 > 800, so rawSize is 400,
        // dialogSize 380, dialogHeight 760, contentWidth about 353 and itemHeight about 81.
        float rawSize = Math.min(width, height) * 2.0f > height ? height / 2.0f : Math.min(width, height);
        float dialogSize = rawSize * 0.95f;
        float dialogHeight = 2.0f * dialogSize;
        float left = originX + (width - dialogSize) * 0.5f;
        // top holds the panel's lower y because scene2d y grows upward; items near the upper edge
        // are placed at top + dialogHeight minus their own height.
        float top = originY + (height - dialogHeight) * 0.5f;
        float contentWidth = dialogSize * 0.93f;
        float itemHeight = contentWidth * 0.23f;
        float contentX = left + (dialogSize - contentWidth) * 0.5f;
        // When this flag is on, the ad-free row is not built and the video row moves up into its
        // slot.
        boolean noAds = SessionFlags.getInstance().isEnabled();
        Sprite closeSprite = assets.getAtlasSprite("ShopCloseButton");
        float closeSize = dialogSize * 0.08f;
        ImageUtils.fitWidth(closeSprite, closeSize);
        Image closeButton = ImageUtils.toImage(closeSprite, Touchable.enabled);
        closeButton.setPosition(
                contentX + contentWidth - closeButton.getWidth(),
                top + dialogHeight - closeButton.getHeight()
        );
        closeButton.addListener(new PressFeedbackListener(closeButton) {
            @Override
            public void onTapped() {
                dismiss();
            }
        });
        addActor(closeButton);
        BitmapFont titleFont = assets.getRumRaisinFontMinor3();
        // Scaled so that one line is 12% of dialogSize. Dividing by line height over the current
        // scale gives the unscaled line height, so any earlier scaling of the font does not
        // matter.
        titleFont.getData().setScale(0.12f * dialogSize * titleFont.getScaleY() / titleFont.getLineHeight());
        Label title = new Label("Shop", new Label.LabelStyle(titleFont, Palette.pureWhite));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setPosition(
                left + (dialogSize - title.getWidth()) * 0.5f,
                top + dialogHeight - title.getHeight()
        );
        addActor(title);
        Sprite titleBgSprite = assets.getAtlasSprite("ShopTitleBackground");
        ImageUtils.fitWidth(titleBgSprite, dialogSize * 0.35f);
        Actor titleBg = ImageUtils.toImage(titleBgSprite);
        float titleBgX = left + (dialogSize - titleBg.getWidth()) * 0.5f;
        // The title background sits below the title, with a gap of 3% of dialogSize.
        float titleBgY = top + dialogHeight - title.getHeight() - titleBg.getHeight() - dialogSize * 0.03f;
        titleBg.setPosition(titleBgX, titleBgY);
        addActor(titleBg);
        Sprite coinSprite = assets.getAtlasSprite("bonus_star2");
        ImageUtils.fitHeight(coinSprite, titleBg.getHeight() * 0.65f);
        Actor coinIcon = ImageUtils.toImage(coinSprite);
        CommonStorage storage = CommonStorage.getInstance();
        BitmapFont coinFont = assets.getRumRaisinFontMinor4();
        coinFont.getData().setScale(titleBg.getHeight() * 0.8f * coinFont.getScaleY() / coinFont.getLineHeight());
        // The balance is read once here, and nothing in this dialog updates the label afterwards.
        Label coinLabel = new Label(String.valueOf(storage.getCoins()), new Label.LabelStyle(coinFont, Palette.pureWhite));
        coinLabel.setTouchable(Touchable.disabled);
        coinLabel.setAlignment(Align.center);
        // Label applies its own font scale when it lays out, so this keeps the coin text at this
        // size even if the same font data is rescaled for prices below.
        coinLabel.setFontScale(coinFont.getScaleX(), coinFont.getScaleY());
        float coinGap = titleBg.getWidth() * 0.1f;
        float coinGroupWidth = coinIcon.getWidth() + coinLabel.getWidth() + coinGap;
        // Icon, gap and amount are centered together as one group inside the title background; the
        // gap is 10% of its width.
        float coinGroupX = titleBgX + (titleBg.getWidth() - coinGroupWidth) * 0.5f;
        coinIcon.setPosition(coinGroupX, titleBgY + (titleBg.getHeight() - coinIcon.getHeight()) * 0.5f);
        addActor(coinIcon);
        coinLabel.setPosition(
                coinGroupX + coinIcon.getWidth() + coinGap,
                titleBgY + (titleBg.getHeight() - coinLabel.getHeight()) * 0.5f
        );
        addActor(coinLabel);
        BitmapFont priceFont = assets.getRumRaisinFontMinor4();
        priceFont.getData().setScale(0.3f * itemHeight * priceFont.getScaleY() / priceFont.getLineHeight());
        BitmapFont amountFont = assets.getRumRaisinFontMinor5();
        amountFont.getData().setScale(0.45f * itemHeight * amountFont.getScaleY() / amountFont.getLineHeight());
        float spacing = dialogHeight * 0.01f;
        // The first row starts one row height plus the close-button size below the title
        // background.
        float nextY = titleBgY - itemHeight - closeSize;
        ShopItemButton adsButton = null;
        if (!noAds) {
            final ShopItemButton button = new ShopItemButton();
            adsButton = button;
            button.setBadgeName("NOADS");
            button.setAmountText("AD Free");
            button.setShowIcon(false);
            button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
            Image buyImage = button.getBuyButton();
            buyImage.addListener(new PressFeedbackListener(buyImage) {
                @Override
                public void onTapped() {
                    // No stars here, because this row is built with showIcon false and has no icon
                    // to start from.
                    claimReward(lifeTimeItem);
                    dismiss();
                }
            });
            button.setPosition(contentX, nextY);
        }
        // At least 1 unit thick; itemHeight 81 gives about 2.
        float dividerHeight = Math.max(1.0f, itemHeight * 0.025f);
        Sprite dividerSprite = assets.getAtlasSprite("White");
        dividerSprite.setSize(contentWidth, dividerHeight);
        Actor divider = ImageUtils.toImage(dividerSprite);
        divider.setColor(Palette.lightSmoke);
        // Placed above the first row's slot whether or not the ad-free row exists.
        divider.setPosition(
                left + (dialogSize - divider.getWidth()) * 0.5f,
                nextY + itemHeight + dialogSize * 0.04f
        );
        addActor(divider);
        // Added after the divider, so the row draws over it.
        if (adsButton != null) {
            addActor(adsButton);
        }
        final ShopItemButton shopItemButton = new ShopItemButton();
        shopItemButton.setBadgeName("IconAD");
        shopItemButton.setAmountText(String.valueOf(10));
        shopItemButton.setPriceText("video");
        shopItemButton.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image adButton = shopItemButton.getBuyButton();
        // This row's reward comes through ShopVideoListener instead of a purchase.
        adButton.addListener(new ShopVideoListener(this, adButton, shopItemButton));
        float currentY = nextY;
        if (!noAds) {
            // The video row goes below the ad-free row when that row exists; otherwise it takes
            // the row's place at nextY.
            currentY = nextY - itemHeight;
        }
        currentY -= spacing;
        shopItemButton.setPosition(contentX, currentY);
        addActor(shopItemButton);
        // Each further row is one row height plus 1% of dialogHeight lower, about 81 + 7.6 in the
        // 480x800 example.
        currentY -= itemHeight + spacing;
        final ShopItemButton coins50Button = new ShopItemButton();
        coins50Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins50")));
        coins50Button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image coins50Image = coins50Button.getBuyButton();
        coins50Image.addListener(new PressFeedbackListener(coins50Image) {
            @Override
            public void onTapped() {
                // Order is: set up the stars, consume the product (skipped if it never loaded),
                // then close.
                flyRewardIcon(coins50Button, coins50Button.getIconImage());
                claimReward(coins50Item);
                dismiss();
            }
        });
        coins50Button.setPosition(contentX, currentY);
        addActor(coins50Button);
        currentY -= itemHeight + spacing;
        final ShopItemButton coins100Button = new ShopItemButton();
        coins100Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins100")));
        coins100Button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image coins100Image = coins100Button.getBuyButton();
        coins100Image.addListener(new PressFeedbackListener(coins100Image) {
            @Override
            public void onTapped() {
                flyRewardIcon(coins100Button, coins100Button.getIconImage());
                claimReward(coins100Item);
                dismiss();
            }
        });
        coins100Button.setPosition(contentX, currentY);
        addActor(coins100Button);
        currentY -= itemHeight + spacing;
        final ShopItemButton coins250Button = new ShopItemButton();
        coins250Button.setBadgeName("Coins5000");
        coins250Button.setPadding(contentWidth * 0.05f);
        // Badge size must be set before layout, which reads it. Here it is 70% of itemHeight high
        // and 1.92 times that wide: 56 by about 107.5 for itemHeight 80.
        float badge250Size = itemHeight * 0.7f;
        coins250Button.setBadgeSize(badge250Size * 1.92f, badge250Size);
        coins250Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins250")));
        coins250Button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image coins250Image = coins250Button.getBuyButton();
        coins250Image.addListener(new PressFeedbackListener(coins250Image) {
            @Override
            public void onTapped() {
                flyRewardIcon(coins250Button, coins250Button.getIconImage());
                claimReward(coins250Item);
                dismiss();
            }
        });
        coins250Button.setPosition(contentX, currentY);
        addActor(coins250Button);
        currentY -= itemHeight + spacing;
        final ShopItemButton coins750Button = new ShopItemButton();
        coins750Button.setBadgeName("Coins10000");
        coins750Button.setPadding(contentWidth * 0.075f);
        // 85% of itemHeight high and 1.21 times that wide.
        float badge750Size = itemHeight * 0.85f;
        coins750Button.setBadgeSize(badge750Size * 1.21f, badge750Size);
        coins750Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins750")));
        coins750Button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image coins750Image = coins750Button.getBuyButton();
        coins750Image.addListener(new PressFeedbackListener(coins750Image) {
            @Override
            public void onTapped() {
                flyRewardIcon(coins750Button, coins750Button.getIconImage());
                claimReward(coins750Item);
                dismiss();
            }
        });
        coins750Button.setPosition(contentX, currentY);
        addActor(coins750Button);
        currentY -= itemHeight + spacing;
        final ShopItemButton coins10000Button = new ShopItemButton();
        coins10000Button.setBadgeName("Coins25000");
        coins10000Button.setPadding(contentWidth * 0.07f);
        // 85% of itemHeight high and 1.38 times that wide.
        float badge10000Size = itemHeight * 0.85f;
        coins10000Button.setBadgeSize(badge10000Size * 1.38f, badge10000Size);
        coins10000Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins10000")));
        coins10000Button.layout(contentWidth, itemHeight, priceFont, amountFont, assets);
        Image coins10000Image = coins10000Button.getBuyButton();
        coins10000Image.addListener(new PressFeedbackListener(coins10000Image) {
            @Override
            public void onTapped() {
                flyRewardIcon(coins10000Button, coins10000Button.getIconImage());
                claimReward(coins10000Item);
                dismiss();
            }
        });
        coins10000Button.setPosition(contentX, currentY);
        addActor(coins10000Button);
        BonusManager bonusManager = BonusManager.getInstance();
        // The session is registered with BonusManager before the product list is read.
        bonusManager.registerScreen(session);
        // Store prices are shown only once the product list has been loaded
        List<?> items = bonusManager.getItems();
        // An empty or missing list leaves every PurchaseItem null, and the rows keep
        // ShopItemButton's default price text.
        if (items == null || items.size() == 0) {
            return;
        }
        lifeTimeItem = bonusManager.findItem("life_time");
        // Needs both the product and the ad-free row. setPriceText updates the label that layout
        // has already built.
        if (lifeTimeItem != null && adsButton != null) {
            adsButton.setPriceText(lifeTimeItem.getTitle());
        }
        coins50Item = bonusManager.findItem("coins50");
        if (coins50Item != null) {
            coins50Button.setPriceText(coins50Item.getTitle());
        }
        coins100Item = bonusManager.findItem("coins100");
        if (coins100Item != null) {
            coins100Button.setPriceText(coins100Item.getTitle());
        }
        coins250Item = bonusManager.findItem("coins250");
        if (coins250Item != null) {
            coins250Button.setPriceText(coins250Item.getTitle());
        }
        coins750Item = bonusManager.findItem("coins750");
        if (coins750Item != null) {
            coins750Button.setPriceText(coins750Item.getTitle());
        }
        coins10000Item = bonusManager.findItem("coins10000");
        if (coins10000Item != null) {
            coins10000Button.setPriceText(coins10000Item.getTitle());
        }
    }
}
