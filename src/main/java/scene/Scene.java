package scene;

import android.content.Context;
import android.opengl.Matrix;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import engine.Mesh;
import engine.RenderContext;
import engine.Tool;
import model.Entity;
import touch.gesture.TouchGestureDetector;

/**
 * Entities seen through a camera. Built by its pack on the GL thread, populated by the renderer,
 * then advanced and drawn once a frame. Mesh 1 is the unit plane.
 */
public abstract class Scene {
    protected final InputEvent2 owner;
    protected final SparseArray<Mesh> meshes = new SparseArray<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected final float[] viewMatrix = new float[16];
    protected Camera camera;
    protected RenderContext renderContext;
    protected RenderTarget target;
    protected Tool tool;
    protected SceneState state;

    protected Scene(InputEvent2 owner) {
        this.owner = owner;
    }

    public void populate(Context context, RenderTarget renderResult, TouchGestureDetector touchDetector, Tool tool, SceneState state, RenderContext glContext) {
        this.target = renderResult;
        this.tool = tool;
        this.state = state;
        this.renderContext = glContext;
        camera = new Camera(touchDetector);
        meshes.put(1, Mesh.plane());
    }

    /**
     * Subclasses move their camera and entities here.
     */
    public void advance(float delta) {
    }

    protected void updateEntities(float delta) {
        for (Entity entity : entities) {
            entity.update(delta);
        }
    }

    /**
     * Binds the owner's textures and draws every entity.
     */
    public void draw() {
        owner.textures.bind(renderContext.getResources());
        Matrix.multiplyMM(tool.viewProjection, 0, target.projection, 0, viewMatrix, 0);
        for (Entity entity : entities) {
            entity.draw(tool);
        }
    }

    public void destroy() {
        for (Entity entity : entities) {
            entity.release();
        }
        entities.clear();
    }
}
