/*
 * An Image that also carries a reward description: its item kind, amount, and collected and
 * animated flags, set through plain setters. NewBlockDialog fills one with a Gem amount, marked
 * uncollected, before passing it to session.handleEvent.
 */
package app.ui2;

import app.grid.ItemKind;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class RewardIcon extends Image {
	
	private ItemKind rewardType;	
	private int amount;	
	private boolean animated = false;	
	private boolean collected = false;	

	public void setAnimated(boolean flag) {
		this.animated = flag;
	}
	
	public ItemKind getRewardType() {
		return rewardType;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public boolean isCollected() {
		return collected;
	}
	
	public boolean isAnimated() {
		return animated;
	}
	
	/**
	 * @param collected the collected to set
	 */
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	
	public void setRewardType(ItemKind rewardType) {
		this.rewardType = rewardType;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}

}
