/*
 * Callback carried by the video request. It hides the shake button, starts the shake-out in
 * gameContext with the payout fixed at tap time, then bounces the bank with
 * ShakeOutCoinsFinishTask as the follow-up.
 */
package app.ui.dialog;

import action.ActorEffects;

class ShakeOutCoinsTask implements Runnable {
	
	/**
	 * @param dialog
	 */
	ShakeOutCoinsTask(PiggyBankDialog dialog, int value) {
		this.dialog = dialog;
		this.coins = value;
	}

	final PiggyBankDialog dialog;
	
	final int coins;

	@Override
	public void run() {
		dialog.shakeButton.setVisible(false);
		dialog.gameContext.beginShakeOut(coins);
		ShakeOutCoinsFinishTask task = new ShakeOutCoinsFinishTask(this);
		ActorEffects.bounceActor(dialog.bankActor, task);
	}

}
