/*
 * Scene with a single mesh entity drawn by ToyEffect on mesh 1, scaled 10 by 0 by 10. populate
 * runs the base setup first because the effect uses the base's renderContext and meshes; advance
 * steps the base, the camera's view matrix, then the entities.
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

public class ToyScene extends Scene {

    protected ToyScene(InputEvent2 owner) {
        super(owner);

    }

    @Override
    public void populate(Context context, RenderTarget renderResult, TouchGestureDetector touchDetector, Tool tool, SceneState state, RenderContext glContext) {
        super.populate(context, renderResult, touchDetector, tool, state, glContext);
        final ToyEffect drawable = new ToyEffect(renderContext);
        Entity spellEntity = new MeshEntity(meshes.get(1), drawable);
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
