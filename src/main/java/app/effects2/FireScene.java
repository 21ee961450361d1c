/*
 * Scene with a single fire mesh entity: populate runs the base setup first, because the effect is
 * built from the base's renderContext and mesh 1, and advance steps the base, then the camera's
 * view matrix, then the entities.
 */
package app.effects2;

import android.content.Context;

import engine.RenderContext;
import engine.Tool;
import model.Entity;
import model.MeshEntity;
import scene.InputEvent2;
import scene.RenderTarget;
import scene.Scene;
import scene.SceneState;
import touch.gesture.TouchGestureDetector;

public class FireScene extends Scene {
    int variant;

    protected FireScene(InputEvent2 owner, int variant) {
        super(owner);
        this.variant = variant;

    }

    @Override
    public void populate(Context context, RenderTarget renderResult, TouchGestureDetector touchDetector, Tool tool, SceneState state, RenderContext glContext) {
        super.populate(context, renderResult, touchDetector, tool, state, glContext);
        final FireEffect drawable = new FireEffect(renderContext, variant);
        Entity spellEntity = new MeshEntity(meshes.get(1), drawable);
        // A y scale of 0 flattens the mesh; x and z are stretched tenfold.
        spellEntity.setScale(10.0f, 0.0f, 10.0f);
        entities.add(spellEntity);

    }

    @Override
    public void advance(float delta) {
        super.advance(delta);
        camera.update(delta, viewMatrix);
        super.updateEntities(delta);
    }
}
