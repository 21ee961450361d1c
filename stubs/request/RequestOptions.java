package request;

import android.content.Context;
import android.graphics.Bitmap;

import coil.size.Scale;

/** Stand-in for the image loader's options of one request: target size, bitmap config and scale. */
public final class RequestOptions {

	private final Context context;
	private final int width;
	private final int height;
	private final Bitmap.Config config;
	private final Scale transformation;

	public RequestOptions(Context context, int width, int height, Bitmap.Config config, Scale transformation) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.config = config;
		this.transformation = transformation;
	}

	public Context getContext() {
		return context;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap.Config getConfig() {
		return config;
	}

	/** How the image is scaled into the target size. */
	public Scale getTransformation() {
		return transformation;
	}
}
