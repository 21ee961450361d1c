/*
 * Drives the toy2 shader each frame: update moves an angle and uploads it as scaled time, a pulse,
 * and the center and y-scale fields, using handles that bindLocations looks up by name.
 */
package app.effects2;

import android.opengl.GLES20;

import engine.RenderContext;
import shader.ShaderProgram;

public class ToyEffect extends ShaderProgram {
    public float angle = 0f;
    public float angleSpeed = 1.0f;
    public float brightness = 0.5f;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float yScale = 1.5f;
    private int yScaleLocation;
    private int pulseLocation;
    private int centerLocation;
    public int timeLocation;

    public ToyEffect(RenderContext renderContext) {
        super(renderContext, "toy2");
    }

    @Override
    public void update(float[] left, float[] right, float dt) {
        // The angle decreases by angleSpeed*dt each frame and is never wrapped, so its magnitude
        // keeps growing.
        angle = angle + -angleSpeed * dt;
        // brightness scales only the time value, not the pulse.
        final float t = angle * brightness;

        GLES20.glUniform1f(timeLocation, t);
        // Maps sin(angle) from -1..1 into 0..1; e.g. angle -π/2 gives a pulse of 0.
        GLES20.glUniform1f(pulseLocation, (float) Math.sin(angle)*0.5f + 0.5f);
        GLES20.glUniform2f(centerLocation, centerX, centerY);
        GLES20.glUniform1f(yScaleLocation, yScale);
    }

    @Override
    public void bindLocations() {
        positionHandle = getAttribLocation(programHandle, "aPosition");
        textureCoordHandle = getAttribLocation(programHandle, "aTextureCoord");
        timeLocation = getUniformLocation(programHandle, "iGlobalTime");
        mvpHandle = getUniformLocation(programHandle, "mvp");
        yScaleLocation = getUniformLocation(programHandle, "uYScale");
        centerLocation = getUniformLocation(programHandle, "uCenter");
        pulseLocation = getUniformLocation(programHandle, "uPulse");
    }
}
