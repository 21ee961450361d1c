/*
 * Base for board steps; each subclass implements perform against the activity.
 */
package sudoku.dropnumber.actions;

import dalmelix.karavan.sudoku.dropnumber.DropNumberActivity;

public abstract class DropAction {
	
	public abstract void perform(DropNumberActivity activity);
}
