/*
 * Reward run after a shop video: adds 10 coins through the panel's game logic, refreshes the coin
 * display, then flies ten stars from the row's icon.
 */
package app.newblock;

final class VideoRewardTask implements Runnable
{
    final ShopVideoListener listener;


    VideoRewardTask(ShopVideoListener listener)
    {
        this.listener = listener;
    }


    @Override
    public void run()
    {
        listener.panel.context.addCoins(10);
        listener.panel.context.updateCoinDisplay();
        listener.panel.spawnStars(listener.item, 10, listener.item.getIconImage());
    }
}
