/*
 * Tweens a model instance's uniform scale from its current value to a target over a given
 * duration, using a scene2d ScaleToAction with swingOut easing. setNode reads the start scale and
 * builds the action. Each update advances the action and writes the actor's scale into the
 * transform's diagonal.
 */
package app.animation;

import app.physics.TiledModelInstance;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

public class ScaleAnimation extends Animation2 {

    private boolean finished = false;
    private ScaleToAction scaleAction;
    private Actor actor;

    private final float targetScale;
    private final float duration;

    public ScaleAnimation(float targetScale, float duration) {
        this.targetScale = targetScale;
        this.duration = duration;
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
        // The start scale is taken from the M00 element, which equals the x scale when the
        // transform carries no rotation.
        actor.setScale(node.transform.val[Matrix4.M00]);
        scaleAction = new ScaleToAction();
        scaleAction.setScale(targetScale);
        scaleAction.setDuration(duration);
        scaleAction.setInterpolation(Interpolation.swingOut);

        actor.addAction(scaleAction);

    }

    @Override
    public void update(float delta) {

        ModelInstance node = getNode();
        if (node == null) return;

        if (scaleAction != null && actor != null) {
            // Actualiza la acción
            finished = scaleAction.act(delta);
            float scale = actor.getScaleX();
            // Only the three diagonal entries change and the translation column is left alone; for
            // example, a scale of 1.5 sets M00, M11 and M22 to 1.5.
            node.transform.val[Matrix4.M00] = scale;
            node.transform.val[Matrix4.M11] = scale;
            node.transform.val[Matrix4.M22] = scale;
        } else {
            finished = true;
        }
    }
}
