/*
 * Abstract scene2d Actor base that adds no state or behaviour beyond Actor itself.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class BaseActor2 extends Actor {

    public BaseActor2() {
        super();
    }
}
