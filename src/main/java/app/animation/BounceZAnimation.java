package app.animation;

import app.physics.PhysicsModelInstance;
import app.physics.TiledModelInstance;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

/**
 * Lifts the node by offset on z, then drops it back to its starting z with a bounceOut ease after
 * an optional delay.
 */
public class BounceZAnimation extends Animation2 {

    private final float offset;
    private final float duration;
    private final float delay;

    private boolean finished = false;
    private Actor actor;
    private SequenceAction sequence;

    private final Vector3 translation = new Vector3();


    public BounceZAnimation(float duration, float delay, float offset) {
        this.offset = offset;
        this.duration = duration;
        this.delay = delay;

        setType(AnimationType.APPEAR_CUBE_ANIMATION);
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

        // Each non-null node restarts the animation with a fresh actor and sequence.
        finished = false;
        actor = new Actor();

        // SequenceAction para encadenar múltiples acciones
        sequence = new SequenceAction();

        // Agregar retraso si es necesario
        if (delay > 0) {
            // Only a positive delay is added, so zero or negative delays start the drop at once.
            DelayAction delayAction = new DelayAction(delay);
            sequence.addAction(delayAction);
        }

        // Obtener la posición final del cubo
        Vector3 finalPosition = node.transform.getTranslation(new Vector3());

        // Establecer la posición inicial del actor (altura actual del cubo)
        node.transform.translate(0,0,offset);
        // translate works in the node's local axes, so the world z may shift by something other
        // than offset. Example: z 0 with offset 2 starts at 2 and falls back to 0.
        Vector3 pos = node.transform.getTranslation(new Vector3());
        // The actor's y carries the node's z, because an Actor only has x and y.
        actor.setPosition(0, pos.z);

        // MoveToAction para animar la caída del cubo
        MoveToAction moveAction = new MoveToAction();
        moveAction.setDuration(duration);
        moveAction.setInterpolation(Interpolation.bounceOut);
        moveAction.setPosition(0, finalPosition.z); // Mover a la posición final
        sequence.addAction(moveAction);

        // Asignar la secuencia al actor
        actor.addAction(sequence);
    }

    @Override
    public void applyTransform(PhysicsModelInstance physicsModelInstance) {
        if (actor == null) return;
        // Actualizar la posición del cubo según la animación
        physicsModelInstance.transform.getTranslation(translation);
        // The actor's y is written into z. The instance's x and y are kept.
        translation.z = actor.getY();
        physicsModelInstance.transform.setTranslation(translation);
    }

    @Override
    public void update(float delta) {

        // update only advances the sequence and never moves the node. The motion shows up only
        // through applyTransform.
        TiledModelInstance node = getNode();
        if (node == null) return;

        if (sequence != null && actor != null) {
            // Actualiza la acción
            finished = sequence.act(delta);
        } else {
            // With no sequence built, the animation counts as finished.
            finished = true;
        }
    }
}
