/*
 * Wraps an animated model in a scene2d actor. Each act advances the AnimationState, applies it to
 * the Transform and updates the transform; draw passes the batch and transform to the EffectLayer.
 * Position, rotation and scale changes on the actor are copied into the transform, so stage moves
 * and actions carry the model with them.
 */
package app.ui2;

import anim.AnimationState;
import anim.EffectLayer;
import anim.Transform;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ModelActor extends Actor {

    private boolean centered = false;
    private final Transform transform;
    private final EffectLayer painter;
    private final AnimationState updater;

    public ModelActor(Transform transform, AnimationState updater, EffectLayer painter) {
        super();
        this.transform = transform;
        this.updater = updater;
        this.painter = painter;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The state is advanced, applied, and then the transform is updated, so draw uses this
        // frame's values.
        updater.update(delta);
        updater.apply(transform);
        transform.update();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch's blend functions are saved before the painter draws and restored afterwards,
        // so actors drawn later use the blending that was set before this one.
        int srcFunc = batch.getBlendSrcFunc();
        int dstFunc = batch.getBlendDstFunc();
        int alphaSrcFunc = batch.getBlendSrcFuncAlpha();
        int alphaDstFunc = batch.getBlendDstFuncAlpha();

        painter.draw(batch, transform);

        // restore funcs
        batch.setBlendFunctionSeparate(srcFunc, dstFunc, alphaSrcFunc, alphaDstFunc);
    }

    @Override
    protected void positionChanged() {
        // When centred, the transform is placed at the actor's middle instead of its bottom-left
        // corner.
        if(centered) {
            float centerX = getX() + getWidth() * 0.5f;
            float centerY = getY() + getHeight() * 0.5f;
            transform.setPosition(centerX, centerY);
        } else {
            transform.setPosition(getX(), getY());
        }
    }

    @Override
    protected void rotationChanged() {
        // Only the transform's root takes the actor's rotation.
        transform.getRoot().setRotation(getRotation());
    }

    @Override
    public void setScale(float scale) {
        // Both scale overloads forward to the transform so it always matches the actor's scale.
        super.setScale(scale);
        transform.setScale(scale, scale);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        transform.setScale(scaleX, scaleY);
    }
}
