/*
 * Drives the fire shader each frame: update advances a clock, uploads it scaled by intensity as
 * iGlobalTime and sends the colour mode as uForColByTime, using handles that bindLocations looks
 * up by name.
 */
package app.effects2;

import android.opengl.GLES20;

import engine.RenderContext;
import shader.ShaderProgram;

public class FireEffect extends ShaderProgram {
    public float time = 0f;
    public float speed = 1.0f;
    public float intensity = 0.5f;
    public float offsetX = 0.5f;
    public float offsetY = 0.5f;
    public float heightScale = 1.5f;
    private int colorTimeLocation;
    public int timeLocation;
    private int colorMode;

    public FireEffect(RenderContext renderContext, int colorMode) {
        super(renderContext, "fire");
        this.colorMode = colorMode;
    }

    @Override
    public void update(float[] left, float[] right, float dt) {
        // Checked before the step: with speed 1 and dt 0.02, a time of 30.5 resets to 0 and then
        // becomes 0.02.
        if (time*speed > 30)
            time = 0;
        time = time + speed * dt;
        final float t = time * intensity;

        GLES20.glUniform1f(timeLocation, t);
        // The int colorMode is sent as a float uniform.
        GLES20.glUniform1f(colorTimeLocation, colorMode);
    }

    @Override
    public void bindLocations() {
        positionHandle = getAttribLocation(programHandle, "aPosition");
        textureCoordHandle = getAttribLocation(programHandle, "aTextureCoord");

        baseMapHandle = getUniformLocation(programHandle, "uBaseMap");
        timeLocation = getUniformLocation(programHandle, "iGlobalTime");
        mvpHandle = getUniformLocation(programHandle, "mvp");
        colorTimeLocation = getUniformLocation(programHandle, "uForColByTime");
    }
}
