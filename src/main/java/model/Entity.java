package model;

import android.opengl.Matrix;

import engine.Tool;

/**
 * Something a scene draws, placed by its model matrix.
 */
public abstract class Entity {
    protected final float[] modelMatrix = new float[16];

    protected Entity() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setScale(float x, float y, float z) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    /**
     * Advances the entity by dt seconds.
     */
    public abstract void update(float dt);

    public abstract void draw(Tool tool);

    public abstract void release();
}
