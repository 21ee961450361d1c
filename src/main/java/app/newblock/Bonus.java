/*
 * Contract for reward dialogs: dismissable and exposable as a scene2d Group.
 */
package app.newblock;

import app.ui2.Dismissable;
import com.badlogic.gdx.scenes.scene2d.Group;

public interface Bonus extends Dismissable {
    
    Group asGroup();
    
}
