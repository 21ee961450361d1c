/*
 * A single switch; the piggy bank dialog turns it into its closing animation.
 */
package app.ui.dialog;

/**
 * 可开关
 */
public interface Toggleable {
	
	public void setEnabled(boolean enabled);
	
}
