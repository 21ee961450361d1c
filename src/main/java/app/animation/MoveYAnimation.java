/*
 * Lifts a model instance 0.1 units up the y axis over one second with swingOut easing. The easing
 * runs as a scene2d MoveToAction on a detached Actor, and each update copies the actor's y back
 * into the node's translation.
 */
package app.animation;

import app.physics.TiledModelInstance;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;

public class MoveYAnimation extends Animation2 {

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
        actor.setPosition(position.x, position.y);
        // The target is fixed when setNode runs, as the start y plus 0.1; for example, a node at y
        // 2.0 ends at 2.1.
        moveAction.setPosition(position.x, position.y + 0.1f);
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
            // Only y comes from the actor, while x and z stay as they were read in setNode, so
            // those values are written back on each update.
            position.y = actor.getY();
            node.transform.setTranslation(position);
        } else {
            finished = true;
        }
    }
}
