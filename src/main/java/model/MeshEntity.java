package model;

import android.opengl.Matrix;

import engine.Mesh;
import engine.Tool;
import shader.ShaderProgram;

/**
 * A mesh drawn with one shader program, which gets the time step of each update.
 */
public class MeshEntity extends Entity {
    private final Mesh mesh;
    private final ShaderProgram program;
    private float dt;

    public MeshEntity(Mesh mesh, ShaderProgram program) {
        this.mesh = mesh;
        this.program = program;
    }

    @Override
    public void update(float dt) {
        this.dt = dt;
    }

    @Override
    public void draw(Tool tool) {
        Matrix.multiplyMM(tool.mvp, 0, tool.viewProjection, 0, modelMatrix, 0);
        program.draw(mesh, tool.mvp, modelMatrix, dt);
    }

    @Override
    public void release() {
        program.release();
    }
}
