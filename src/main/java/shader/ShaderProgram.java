package shader;

import android.opengl.GLES20;
import android.util.Log;

import engine.Mesh;
import engine.RenderContext;

/**
 * A GLSL program built on the GL thread from the assets shaders/NAME.vert and shaders/NAME.frag.
 * Subclasses look up their locations in bindLocations and set their uniforms in update.
 */
public abstract class ShaderProgram {
    private static final String TAG = "ShaderProgram";

    protected int programHandle;
    protected int positionHandle = -1;
    protected int textureCoordHandle = -1;
    protected int baseMapHandle = -1;
    protected int mvpHandle = -1;

    public ShaderProgram(RenderContext renderContext, String name) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, renderContext.readAsset("shaders/" + name + ".vert"));
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, renderContext.readAsset("shaders/" + name + ".frag"));
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertex);
        GLES20.glAttachShader(programHandle, fragment);
        GLES20.glLinkProgram(programHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, name + ": " + GLES20.glGetProgramInfoLog(programHandle));
        }
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        bindLocations();
    }

    /**
     * Sets the effect's own uniforms; the program is in use. left is the mvp matrix, right the
     * model matrix, dt the time step in seconds.
     */
    public abstract void update(float[] left, float[] right, float dt);

    public abstract void bindLocations();

    protected int getAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    protected int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Draws the mesh with this program; the base map samples texture unit 0.
     */
    public void draw(Mesh mesh, float[] mvp, float[] model, float dt) {
        GLES20.glUseProgram(programHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
        GLES20.glUniform1i(baseMapHandle, 0);
        update(mvp, model, dt);
        mesh.draw(positionHandle, textureCoordHandle);
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = 0;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
