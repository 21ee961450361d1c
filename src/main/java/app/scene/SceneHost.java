package app.scene;

import app.ui.dialog.ScreenHost;
import app.ui2.RewardIcon;

/**
 * The game session as the dialogs and the purchase managers reach it: rewards, coins and the
 * piggy bank.
 */
public interface SceneHost {

	/** The board view that hosts the dialogs, or null before it exists. */
	ScreenHost getScreenHost();

	void addReward(RewardIcon reward);

	void closePiggyBank();

	void openPiggyBank(int coins);

	/** The coins that shaking out a piggy bank of this many coins pays. */
	int calculateCoins(int coins);

	void addCoins(int coins);

	void refreshBalance();

	void beginShakeOut(int coins);
}
