/*
 * Video-reward callback: it hands the session an uncollected 10-gem RewardIcon through the shop,
 * then bursts 10 stars from the video row's icon.
 */
package app.ui2;

import app.grid.ItemKind;

class GemRewardRunnable implements Runnable {
    final ShopVideoListener listener;

    GemRewardRunnable(ShopVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        RewardIcon rewardIcon = new RewardIcon();
        rewardIcon.setCollected(false);
        rewardIcon.setRewardType(ItemKind.Gem);
        rewardIcon.setAmount(10);
        listener.shop.session.handleEvent(rewardIcon);
        listener.shop.burstStars(listener.button, 10, listener.button.getIconImage());
    }
}
