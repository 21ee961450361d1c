/*
 * Pulses a model instance's scale: after an optional delay it grows from its current scale to a
 * target and then returns to the starting scale. The timing runs as a scene2d SequenceAction on a
 * detached Actor. Each update advances the sequence and passes the actor's x scale to the node
 * through setScale. applyTransform rebuilds a physics instance's transform from its body's world
 * transform and then reapplies that instance's stored scale.
 */
package app.animation;

import app.physics.PhysicsModelInstance;
import app.physics.TiledModelInstance;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class ScalePulseAnimation extends Animation2 {

    private final float targetScale;
    private float startScale;
    private final float delay;
    private final float duration;
    private final float returnDuration;

    private boolean finished = false;
    private Actor actor;
    private SequenceAction sequence;

    public ScalePulseAnimation(float targetScale, float delay, float duration, float returnDuration) {
        this.targetScale = targetScale;
        this.delay = delay;
        this.duration = duration;
        this.returnDuration = returnDuration;
    }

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
        actor = new Actor();
        // startScale is captured when setNode runs, so the return step goes back to the scale the
        // node had at that moment.
        startScale = node.transform.getScaleX();
        actor.setScale(startScale);

        // SequenceAction para encadenar múltiples acciones
        sequence = new SequenceAction();

        // Agregar retraso si es necesario
        if (delay > 0) {
            DelayAction delayAction = new DelayAction();
            delayAction.setDuration(delay);
            sequence.addAction(delayAction);
        }

        // ScaleToAction para escalar hasta el tamaño objetivo
        ScaleToAction scaleAction = new ScaleToAction();
        // Neither ScaleToAction sets an interpolation, so both steps change linearly over their
        // durations.
        scaleAction.setScale(targetScale);
        scaleAction.setDuration(duration);
        sequence.addAction(scaleAction);

        // ScaleToAction para volver al tamaño original
        ScaleToAction returnScaleAction = new ScaleToAction();
        returnScaleAction.setScale(startScale);
        returnScaleAction.setDuration(returnDuration);
        sequence.addAction(returnScaleAction);

        // Asignar la secuencia al actor
        actor.addAction(sequence);

    }

    @Override
    public void applyTransform(PhysicsModelInstance physicsModelInstance) {
        float scale = physicsModelInstance.getScale();
        // getWorldTransform overwrites the whole matrix, so the scale must be applied after it.
        // For example, with getScale() equal to 1.2, the copied matrix is scaled by 1.2 on each
        // axis.
        physicsModelInstance.body.getWorldTransform(physicsModelInstance.transform);
        physicsModelInstance.transform.scale(scale,scale,scale);
    }

    @Override
    public void update(float delta) {

        TiledModelInstance node = getNode();
        if (node == null) {
            return;
        }

        if (sequence != null && actor != null) {
            // Actualiza la acción
            finished = sequence.act(delta);
            float scale = actor.getScaleX();
            node.setScale(scale);
        } else {
            finished = true;
        }

    }
}
