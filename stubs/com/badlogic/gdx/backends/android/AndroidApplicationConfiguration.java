package com.badlogic.gdx.backends.android;

/** Stand-in for libGDX's Android backend configuration: the fields the launchers set. */
public class AndroidApplicationConfiguration {
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public boolean useWakelock = false;
	public boolean useImmersiveMode = false;
	public boolean hideStatusBar = false;
	/** Multisample count reported in Gdx.graphics.getBufferFormat(). */
	public int numSamples = 0;
}
