/*
 * Click handler for the shop's video row. It closes the panel, then asks RewardDispatcher for a
 * video under the "SHOP_VIDEO_10" key with a VideoRewardTask as callback; the task reads the panel
 * and the row back from this listener.
 */
package app.newblock;

import app.game.RewardDispatcher;
import app.ui.RunnableHolder;
import app.ui2.ShopItemButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

final class ShopVideoListener extends TintClickListener
{
    final ShopPanel panel;
    final ShopItemButton item;


    ShopVideoListener(ShopPanel panel, Image button, ShopItemButton item)
    {
        super(button);
        this.panel = panel;
        this.item = item;
    }


    @Override
    public void onActivate()
    {
        panel.dismiss();
        RunnableHolder holder = new RunnableHolder();
        holder.setCallback(new VideoRewardTask(this));
        RewardDispatcher.getInstance().requestVideo(holder, "SHOP_VIDEO_10");
    }
}
