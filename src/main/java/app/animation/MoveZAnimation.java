/*
 * Pushes a model instance 0.2 units along the z axis over one second with swingOut easing. The
 * easing runs as a scene2d MoveToAction on a detached Actor, and each update writes the animated
 * value back into the node's translation.
 */
package app.animation;

import app.physics.TiledModelInstance;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class MoveZAnimation extends Animation2 {

    private boolean finished = false;
    private MoveToAction moveAction;
    private Actor actor;

    private final Vector3 position = new Vector3();


    @Override
    public boolean isFinished() {
        return finished;
    }


    @Override
    public void setNode(TiledModelInstance node) {
        super.setNode(node);

        if (node == null) {
            return;
        }

        finished = false;
        moveAction = new MoveToAction();

        actor = new Actor();
        node.transform.getTranslation(position);
        // The actor's y carries the node's z
        actor.setPosition(position.x, position.z);
        // The target is fixed when setNode runs, as the start z plus 0.2; for example, a node at z
        // 1.0 ends at 1.2.
        moveAction.setPosition(position.x, position.z + 0.2f);
        moveAction.setDuration(1f);
        moveAction.setInterpolation(Interpolation.swingOut);

        actor.addAction(moveAction);
    }

    @Override
    public void update(float delta) {

        ModelInstance node = getNode();
        if (node == null) return;

        if (moveAction != null && actor != null) {
            // Actualiza la acción
            finished = moveAction.act(delta);
            // Only z is replaced, while x and y stay as they were read in setNode, so each update
            // writes those stored values back into the transform.
            position.z = actor.getY();
            node.transform.setTranslation(position);
        } else {
            finished = true;
        }
    }
}
