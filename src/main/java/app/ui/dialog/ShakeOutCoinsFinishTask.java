/*
 * Callback handed to the bank's bounce. It rewrites the balance label from storage, sends up to 30
 * stars from the dialog's coin origin, and credits the task's coins 1.5 s later.
 */
package app.ui.dialog;

import app.audio.CommonStorage;

class ShakeOutCoinsFinishTask implements Runnable {
	
	/**
	 * @param task
	 */
	ShakeOutCoinsFinishTask(ShakeOutCoinsTask task) {
		this.task = task;
	}

	final ShakeOutCoinsTask task;

	@Override
	public void run() {
		CommonStorage storage = CommonStorage.getInstance();
		int dose = storage.getPigCoinBalance();
		String label = "" + dose + "/500";
		task.dialog.setCoinsText(label);
		task.dialog.spawnStars(task.coins, task.dialog.coinOrigin);
		task.dialog.awardCoins(task.coins, 1.5f);
	}

}
