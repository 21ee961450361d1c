package app.config;

import app.model.Config;

/**
 * A board configuration: its size, style and the smallest group that merges.
 */
public class ConfigImpl implements Config {

	private final int width;
	private final int height;
	private final Object style;
	private final int minGroupSize;
	private final Object mode;

	public ConfigImpl(int width, int height, Object style, int minGroupSize, Object mode) {
		this.width = width;
		this.height = height;
		this.style = style;
		this.minGroupSize = minGroupSize;
		this.mode = mode;
	}
}
