/*
 * An empty abstract scene2d Group base with no fields or behaviour.
 */
package ui.score;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class AbstractWidgetGroup extends Group {
}
