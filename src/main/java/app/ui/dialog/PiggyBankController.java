/*
 * Callbacks the piggy bank dialogs use to report a dialog, register the screen, request a rewarded
 * video, and look up or consume purchase items.
 */
package app.ui.dialog;

import java.util.List;

import app.purchase.PurchaseItem;
import app.ui.RunnableHolder;
import app.scene.SceneHost;

/**
 * Piggy Bank 相关回调
 */
public interface PiggyBankController {

	public void showDialog(String dialog);
	
	public void registerScreen(SceneHost activity);
	
	public void requestVideo(RunnableHolder runnable, String which);
	
	public PurchaseItem findItem(String productId);
	
	public void consumeItem(String productId);
	
	public List getItems();
	
}
