/*
 * Buy listener for the shop's video row: a tap closes the shop, then requests the "SHOP_VIDEO_10"
 * video from BonusManager with a GemRewardRunnable, wrapped in a RunnableHolder, as the callback.
 * That runnable reads shop and button from this listener.
 */
package app.ui2;

import app.core.BonusManager;
import app.ui.RunnableHolder;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

class ShopVideoListener extends PressFeedbackListener {
    final ShopDialog shop;
    final ShopItemButton button;

    ShopVideoListener(ShopDialog shop, Image image, ShopItemButton button) {
        super(image);
        this.shop = shop;
        this.button = button;
    }

    @Override
    public void onTapped() {
        shop.dismiss();
        RunnableHolder analyticsRunnable = new RunnableHolder();
        analyticsRunnable.setCallback(new GemRewardRunnable(this));
        BonusManager.getInstance().requestVideo(analyticsRunnable, "SHOP_VIDEO_10");
    }

}
