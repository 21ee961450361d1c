/*
 * Empty abstract scene2d Actor base that adds no state or behaviour of its own.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class BaseActor extends Actor {
}
