/*
 * Reports how many rewards exist and receives each claim by index and message.
 */
package app.ui2;

public interface RewardListener {

    int getRewardCount();
    void onRewardClaimed(int index, String message);
}
