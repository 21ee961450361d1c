package com.badlogic.gdx.backends.android;

import android.os.SystemClock;
import android.view.View;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;

/** Stand-in for libGDX's Android graphics: the game view's size, the GL20 stand-in, frame time and ids. */
class AndroidGraphics extends MockGraphics {
	private final View view;
	private final GL20 gl;
	private final BufferFormat bufferFormat;
	private final GLVersion glVersion = new GLVersion(ApplicationType.Android, "OpenGL ES 2.0", "", "");
	private long lastFrameMillis = -1;
	private float frameDelta;

	AndroidGraphics(View view, GL20 gl, AndroidApplicationConfiguration config) {
		this.view = view;
		this.gl = gl;
		// The format is fixed at 8-bit RGBA, 16-bit depth and no stencil, where libGDX reads these
		// from the EGL config it picked.
		bufferFormat = new BufferFormat(8, 8, 8, 8, 16, 0, config.numSamples, false);
	}

	/** Frame time follows the main looper's clock, which runs the frames. */
	@Override
	public void updateTime() {
		super.updateTime();
		long now = SystemClock.uptimeMillis();
		frameDelta = lastFrameMillis < 0 ? 0 : (now - lastFrameMillis) / 1000f;
		lastFrameMillis = now;
	}

	@Override
	public float getDeltaTime() {
		return frameDelta;
	}

	@Override
	public float getRawDeltaTime() {
		return frameDelta;
	}

	@Override
	public GL20 getGL20() {
		return gl;
	}

	@Override
	public int getWidth() {
		return view.getWidth();
	}

	@Override
	public int getHeight() {
		return view.getHeight();
	}

	@Override
	public int getBackBufferWidth() {
		return view.getWidth();
	}

	@Override
	public int getBackBufferHeight() {
		return view.getHeight();
	}

	@Override
	public GraphicsType getType() {
		return GraphicsType.AndroidGL;
	}

	@Override
	public GLVersion getGLVersion() {
		return glVersion;
	}

	@Override
	public BufferFormat getBufferFormat() {
		return bufferFormat;
	}
}
