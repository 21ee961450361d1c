/*
 * Modal shop dialog built as one group over the whole stage. init stacks, top to bottom, a dimming
 * backdrop, a close button, a title with the player's coin balance, then rows of ShopItemButton.
 * The rows are an ad-free row unless the session flag is set, a rewarded-video row and five coin
 * packs. Each pack's buy button starts a coin flight, asks RewardDispatcher to consume the product
 * found for it and dismisses the panel. Products are looked up only after every row exists, and
 * their titles become the price texts. dismiss removes the group and tells the hud listener the
 * dialog closed.
 */
package app.newblock;

import action.ActorEffects;
import app.audio.CommonStorage;
import app.audio.SessionFlags;
import app.board2.Bounds;
import app.core.GameAssets;
import app.core.ImageUtils;
import app.core.Palette;
import app.game.RewardDispatcher;
import app.ui.reward.CoinsLabel;
import app.purchase.PurchaseFormatter;
import app.purchase.PurchaseItem;
import app.ui2.ShopItemButton;
import backdrop.BottomHud;
import backdrop.HudListener;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import game.board.BaseGameLogic;

import java.util.List;

public class ShopPanel extends BaseGroup
{
    private final HudListener    screen;
    /**
     * Filled at the end of init from the dispatcher's item list. It stays null when that list is
     * empty or the id is not found, and purchase then does nothing.
     */
    private       PurchaseItem lifeTimeProduct;
    private       PurchaseItem coins50Product;
    private       PurchaseItem coins100Product;
    private       PurchaseItem coins250Product;
    private       PurchaseItem coins750Product;
    private       PurchaseItem coins10000Product;


    public ShopPanel(HudListener screen, BaseGameLogic context, Bounds model)
    {
        super(context, model);
        this.screen = screen;
    }


    /**
     * Consumes by product id through the dispatcher; with a null product a click only animates and
     * closes.
     */
    private void purchase(PurchaseItem product)
    {
        if (product != null)
        {
            RewardDispatcher.getInstance().consumeItem(product.getProductId());
        }
    }


    /**
     * Prepares the dispatcher's coin flight rather than animating it here. It sets twice the coin
     * label's scale, the hud as stage, and a path from the row's icon to the label's target. A
     * missing actor, hud, overlay or label stops it without effect.
     */
    private void startCoinFlight(Actor buyButton, Image coinImage)
    {
        if (buyButton == null || coinImage == null)
        {
            return;
        }
        BottomHud hud = context.getBoardView();
        if (hud == null)
        {
            return;
        }
        BaseOverlay overlay = context.getOverlay();
        if (overlay == null)
        {
            return;
        }
        CoinsLabel coinsLabel = overlay.getPrimaryModel();
        if (coinsLabel == null)
        {
            return;
        }

        RewardDispatcher rewardDispatcher = RewardDispatcher.getInstance();
        rewardDispatcher.setBonusScale(coinsLabel.getScale() * 2.0f);
        rewardDispatcher.setBonusStage(hud);
        Vector2 source = new Vector2();
        // The icon's x and y are taken as coordinates local to the row actor, then converted to
        // stage coordinates.
        source.x = coinImage.getX();
        source.y = coinImage.getY();
        buyButton.localToStageCoordinates(source);
        rewardDispatcher.setBonusPositions(source, coinsLabel.getTargetPosition());
    }


    /**
     * Flies star sprites from a row's icon to the coin label on the hud; package-visible so the
     * video reward task can call it.
     */
    final void spawnStars(Actor buyButton, int amount, Image coinImage)
    {
        if (buyButton == null || coinImage == null)
        {
            return;
        }
        BottomHud hud = context.getBoardView();
        if (hud == null)
        {
            return;
        }
        BaseOverlay overlay = context.getOverlay();
        if (overlay == null)
        {
            return;
        }
        CoinsLabel coinsLabel = overlay.getPrimaryModel();
        if (coinsLabel == null)
        {
            return;
        }

        // Caps the count at ten: 25 gives 10 stars and 3 gives 3; 0 or a negative amount spawns
        // none.
        int max = ((amount >= 10) ? 10 : amount);
        if (max <= 0)
        {
            return;
        }

        Vector2 source = new Vector2();
        source.x = coinImage.getX();
        source.y = coinImage.getY();
        buyButton.localToStageCoordinates(source);
        Vector2 destination = coinsLabel.getTargetPosition();
        // Stars use twice the label's scale, as the coin flight does.
        ActorEffects.spawnSprites(hud, coinsLabel.getScale() * 2, source, destination, max, 1.0f, 2.0f, "bonus_star2");
    }


    @Override
    public Group asGroup()
    {
        return this;
    }


    @Override
    public void dismiss()
    {
        // Removal is queued first and then the listener is told, so the screen learns of the close
        // while the actor leaves on the next act pass.
        super.dismiss();
        screen.onDialogClosed();
    }


    public void init()
    {
        final GameAssets assets = GameAssets.getInstance();

        // #region Background
        float cellSize = Math.min(stageWidth, stageHeight);
        // A tenth of the shorter side is added to the white backdrop, so once centred it overhangs
        // every edge.
        float backgroundPadding = cellSize * 0.1f;
        Sprite sprite = assets.getAtlasSprite("White");
        sprite.setSize(stageWidth + backgroundPadding, stageHeight + backgroundPadding);

        Actor target;
        target = ImageUtils.toImage(sprite, Touchable.enabled);
        // swallows touches so they do not reach the actors behind the panel
        target.addListener(new ClickListener());
        // Tinted with the dark overlay colour to dim what lies below the panel.
        target.setColor(Palette.darkOverlay);
        target.setPosition(leftEdge + (stageWidth - target.getWidth()) * 0.5f, (bottomEdge + (stageHeight - target.getHeight()) * 0.5f));
        addActor(target);

        cellSize = Math.min(stageWidth, stageHeight);
        // The box is twice as tall as wide and must fit the stage height. For portrait 1080 by
        // 1920, 2160 exceeds 1920, so the box is 960 times 0.95, which is 912 wide and 1824 tall.
        // For landscape 1920 by 1080 it is 540 times 0.95, which is 513 wide.
        float boxWidth = (cellSize * 2.0f > stageHeight ? stageHeight / 2.0f : cellSize) * 0.95f;
        float boxHeight = 2.0f * boxWidth;

        float boxLeft = leftEdge + (stageWidth - boxWidth) * 0.5f;
        float boxBottom = bottomEdge + (stageHeight - boxHeight) * 0.5f;
        float contentWidth = boxWidth * 0.93f;
        // Every row shares this height: a 912 box gives content about 848 wide and rows about 195
        // tall.
        float rowHeight = contentWidth * 0.23f;
        float contentLeft = boxLeft + (boxWidth - contentWidth) * 0.5f;
        // Top edge of the box; the close button and the title hang down from it.
        float contentY = boxBottom + boxHeight;

        // When set, the ad-free row is skipped and the video row moves up into its slot.
        boolean adsRemoved = SessionFlags.getInstance().isEnabled();

        sprite = assets.getAtlasSprite("ShopCloseButton");
        float closeButtonSize = 0.08f * boxWidth;
        ImageUtils.fitWidth(sprite, closeButtonSize);
        final Image closeButton = ImageUtils.toImage(sprite, Touchable.enabled);

        // Right-aligned to the content edge and flush with the top of the box.
        float closeLeft = contentLeft + contentWidth;
        closeLeft = closeLeft - closeButton.getWidth();
        closeButton.setPosition(closeLeft, contentY - closeButton.getHeight());
        closeButton.addListener(new TintClickListener(closeButton)
        {
            @Override
            public void onActivate()
            {
                dismiss();
            }
        });
        addActor(closeButton);

        BitmapFont font = assets.getRumRaisinFontMinor3();
        // Sets the font's scale so one line is 0.12 box widths tall: current scale times wanted
        // height over current line height.
        float targetScale = (0.12f * boxWidth * font.getScaleY()) / font.getLineHeight();
        font.getData().setScale(targetScale);

        final Label label = new Label("Shop", new Label.LabelStyle(font, Palette.pureWhite));
        label.setTouchable(Touchable.disabled);
        label.setAlignment(Align.center);
        // Centred using the label's preferred width at creation.
        float labelLeft = boxLeft + (boxWidth - label.getWidth()) * 0.5f;
        float labelY = contentY - label.getHeight();
        label.setPosition(labelLeft, labelY);
        addActor(label);

        sprite = assets.getAtlasSprite("ShopTitleBackground");
        float spriteScale = 0.35f * boxWidth;
        ImageUtils.fitWidth(sprite, spriteScale);
        Actor imageView = ImageUtils.toImage(sprite);
        float imageViewLeft = boxLeft + (boxWidth - imageView.getWidth()) * 0.5f;
        // The title background sits under the label with a gap of 0.03 box widths.
        float imageViewY = labelY - imageView.getHeight() - 0.03f * boxWidth;
        imageView.setPosition(imageViewLeft, imageViewY);
        addActor(imageView);
        // #endregion

        // #region Coin
        sprite = assets.getAtlasSprite("bonus_star2");
        // The coin icon is 65 percent of the title background's height.
        spriteScale = imageView.getHeight() * 0.65f;
        ImageUtils.fitHeight(sprite, spriteScale);
        Actor coinImageView = ImageUtils.toImage(sprite);

        CommonStorage audioStorage = CommonStorage.getInstance();
        font = assets.getRumRaisinFontMinor4();
        // The balance text's line height is 0.8 of the title background's height.
        float imageViewWidth = imageView.getHeight() * 0.8f;
        targetScale = (imageViewWidth * font.getScaleY()) / font.getLineHeight();
        font.getData().setScale(targetScale);
        final Label coinLabel = new Label(String.valueOf(audioStorage.getCoins()), new Label.LabelStyle(font, Palette.pureWhite));
        // The label also keeps the scale itself, since the same font object is rescaled for the
        // rows below.
        coinLabel.setFontScale(targetScale);
        coinLabel.setTouchable(Touchable.disabled);
        coinLabel.setAlignment(Align.center);
        // paddingY is the horizontal gap between icon and number. offsetX centres icon, gap and
        // number together inside the title background.
        float paddingY = imageView.getWidth() * 0.1f;
        float offsetX = (imageView.getWidth() - paddingY - coinImageView.getWidth() - coinLabel.getWidth()) * 0.5f;
        float alignedLeft = imageViewLeft + offsetX;
        float alignedY = imageViewY + (imageView.getHeight() - coinImageView.getHeight()) * 0.5f;
        coinImageView.setPosition(alignedLeft, alignedY);
        addActor(coinImageView);
        alignedLeft = alignedLeft + coinImageView.getWidth() + paddingY;
        alignedY = imageViewY + (imageView.getHeight() - coinLabel.getHeight()) * 0.5f;
        coinLabel.setPosition(alignedLeft, alignedY);
        addActor(coinLabel);
        // #endregion

        // #region AD Removed
        font = assets.getRumRaisinFontMinor4();
        // Row fonts get the same kind of scaling: 0.3 of a row height for labels and 0.45 for
        // amounts.
        targetScale = (rowHeight * 0.3f * font.getScaleY()) / font.getLineHeight();
        font.getData().setScale(targetScale);

        BitmapFont amountFont = assets.getRumRaisinFontMinor5();
        float amountFontScale = (rowHeight * 0.45f * amountFont.getScaleY()) / amountFont.getLineHeight();
        amountFont.getData().setScale(amountFontScale);

        float gap = boxHeight * 0.01f;
        // The first row slot sits one row plus one close-button size under the title background.
        float bottomY = imageViewY - rowHeight - closeButtonSize;

        ShopItemButton removeAds = null;
        if (!adsRemoved)
        {
            // removeAds keeps the row so its price can be set once products are known, and so it
            // is added only after the separator line.
            ShopItemButton adsFree = removeAds = new ShopItemButton();
            adsFree.setBadgeName("NOADS");
            adsFree.setAmountText("AD Free");
            adsFree.setShowIcon(false);
            adsFree.layout(contentWidth, rowHeight, font, amountFont, assets);
            final Image buyButton = adsFree.getBuyButton();
            buyButton.addListener(new TintClickListener(buyButton)
            {
                @Override
                public void onActivate()
                {
                    purchase(lifeTimeProduct);
                    dismiss();
                }
            });

            adsFree.setPosition(contentLeft, bottomY);
        }

        float lineThickness = Math.max(1.0f, 0.025f * rowHeight);


        sprite = assets.getAtlasSprite("White");
        sprite.setSize(contentWidth, lineThickness);
        target = ImageUtils.toImage(sprite);
        target.setColor(Palette.lightSmoke);
        // The separator lies 0.04 box widths above the top of the first row slot. It is added
        // before the ad-free row so that row draws over it.
        target.setPosition(boxLeft + (boxWidth - target.getWidth()) * 0.5f, (bottomY + rowHeight + 0.04f * boxWidth));
        addActor(target);
        if (removeAds != null)
        {
            addActor(removeAds);
        }
        ShopItemButton watchVideo = new ShopItemButton();
        watchVideo.setBadgeName("IconAD");
        watchVideo.setAmountText(String.valueOf(10));
        watchVideo.setPriceText("video");
        watchVideo.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image buyButton = watchVideo.getBuyButton();
        // The video row rewards through ShopVideoListener rather than a store product, and its
        // price text stays fixed.
        buyButton.addListener(new ShopVideoListener(this, buyButton, watchVideo));

        // With the ad-free row present the video row goes one row lower. A gap is subtracted
        // either way, so without that row the video row takes the first slot less one gap.
        if (!adsRemoved)
        {
            bottomY -= rowHeight;
        }
        bottomY -= gap;
        watchVideo.setPosition(contentLeft, bottomY);
        addActor(watchVideo);

        // #endregion
        final ShopItemButton coins50Button = new ShopItemButton();
        coins50Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins50")));
        coins50Button.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image coins50ImageButton = coins50Button.getBuyButton();
        coins50ImageButton.addListener(new TintClickListener(coins50ImageButton)
        {
            @Override
            public void onActivate()
            {
                startCoinFlight(coins50Button, coins50Button.getIconImage());
                purchase(coins50Product);
                dismiss();
            }
        });
        // Each pack row steps down one row height plus the gap from the row above.
        bottomY -= rowHeight;
        bottomY -= gap;
        coins50Button.setPosition(contentLeft, bottomY);
        addActor(coins50Button);
        final ShopItemButton coins100Button = new ShopItemButton();
        coins100Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins100")));
        coins100Button.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image coins100ImageButton = coins100Button.getBuyButton();
        coins100ImageButton.addListener(new TintClickListener(coins100ImageButton)
        {
            @Override
            public void onActivate()
            {
                startCoinFlight(coins100Button, coins100Button.getIconImage());
                purchase(coins100Product);
                dismiss();
            }
        });
        bottomY -= rowHeight;
        bottomY -= gap;
        coins100Button.setPosition(contentLeft, bottomY);
        addActor(coins100Button);
        final ShopItemButton coins250Button = new ShopItemButton();
        coins250Button.setBadgeName("Coins5000");
        coins250Button.setPadding(0.05f * contentWidth);
        // Badge is 0.7 row heights tall and 1.92 times that wide.
        float s = rowHeight * 0.7f;
        coins250Button.setBadgeSize(s * 1.92f, s);
        coins250Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins250")));
        coins250Button.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image coins250ImageButton = coins250Button.getBuyButton();
        coins250ImageButton.addListener(new TintClickListener(coins250ImageButton)
        {
            @Override
            public void onActivate()
            {
                startCoinFlight(coins250Button, coins250Button.getIconImage());
                purchase(coins250Product);
                dismiss();
            }
        });
        bottomY -= rowHeight;
        bottomY -= gap;
        coins250Button.setPosition(contentLeft, bottomY);
        addActor(coins250Button);
        final ShopItemButton coins10000Button = new ShopItemButton();
        coins10000Button.setBadgeName("Coins10000");
        coins10000Button.setPadding(0.075f * contentWidth);
        // s is raised to 0.85 row heights here and is reused for the next row's badge.
        s = rowHeight * 0.85f;
        coins10000Button.setBadgeSize(s * 1.21f, s);
        // Amount text and product for this row both use the coins750 sku.
        coins10000Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins750")));
        coins10000Button.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image coins10000ImageButton = coins10000Button.getBuyButton();
        coins10000ImageButton.addListener(new TintClickListener(coins10000ImageButton)
        {
            @Override
            public void onActivate()
            {
                startCoinFlight(coins10000Button, coins10000Button.getIconImage());
                purchase(coins750Product);
                dismiss();
            }
        });
        bottomY -= rowHeight;
        bottomY -= gap;
        coins10000Button.setPosition(contentLeft, bottomY);
        addActor(coins10000Button);
        final ShopItemButton coins25000Button = new ShopItemButton();
        coins25000Button.setBadgeName("Coins25000");
        coins25000Button.setPadding(0.07f * contentWidth);
        coins25000Button.setBadgeSize(s * 1.38f, s);
        // This row's amount and product use the coins10000 sku.
        coins25000Button.setAmountText(String.valueOf(PurchaseFormatter.coinsForSku("coins10000")));
        coins25000Button.layout(contentWidth, rowHeight, font, amountFont, assets);
        final Image coins25000ImageButton = coins25000Button.getBuyButton();
        coins25000ImageButton.addListener(new TintClickListener(coins25000ImageButton)
        {
            @Override
            public void onActivate()
            {
                startCoinFlight(coins25000Button, coins25000Button.getIconImage());
                purchase(coins10000Product);
                dismiss();
            }
        });
        bottomY -= rowHeight;
        bottomY -= gap;
        coins25000Button.setPosition(contentLeft, bottomY);
        addActor(coins25000Button);

        RewardDispatcher rewardDispatcher = RewardDispatcher.getInstance();
        // The screen is registered with the dispatcher before its item list is read.
        rewardDispatcher.registerScreen(context);
        List<PurchaseItem> products = rewardDispatcher.getItems();
        // With no items the method returns here, so no price text is set and every product field
        // stays null.
        if (products == null || products.size() == 0)
        {
            return;
        }

        lifeTimeProduct = rewardDispatcher.findItem("life_time");
        // The ad-free price is set only when that row was built.
        if (lifeTimeProduct != null && removeAds != null)
        {
            removeAds.setPriceText(lifeTimeProduct.getTitle());
        }
        coins50Product = rewardDispatcher.findItem("coins50");
        if (coins50Product != null)
        {
            coins50Button.setPriceText(coins50Product.getTitle());
        }
        coins100Product = rewardDispatcher.findItem("coins100");
        if (coins100Product != null)
        {
            coins100Button.setPriceText(coins100Product.getTitle());
        }
        coins250Product = rewardDispatcher.findItem("coins250");
        if (coins250Product != null)
        {
            coins250Button.setPriceText(coins250Product.getTitle());
        }
        coins750Product = rewardDispatcher.findItem("coins750");
        if (coins750Product != null)
        {
            coins10000Button.setPriceText(coins750Product.getTitle());
        }
        coins10000Product = rewardDispatcher.findItem("coins10000");
        if (coins10000Product != null)
        {
            coins25000Button.setPriceText(coins10000Product.getTitle());
        }
    }
}
