/*
 * Hands a Drawable to the image loader, first drawing it into a Bitmap when Utils.needsConversion
 * says so. The conversion uses the request's width, height, bitmap config and transformation.
 * Drawables that need no conversion pass through unchanged, and in both cases the result reports
 * memory as its source.
 */
package app.fetch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import coil.ImageLoader;
import coil.decode.DataSource;
import coil.fetch.DrawableResult;

import kotlin.coroutines.Continuation;

import request.RequestOptions;

import util.DrawableConverter;
import util.Utils;

public final class DrawableFetcher implements Fetcher {
    private final Drawable drawable;
    private final RequestOptions request;

    /** Factory for the [Fetcher] that fetches [Drawable]s. */
    public static final class DrawableFactory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, RequestOptions requestOptions, ImageLoader imageGetter) {
            // Data that is not a Drawable throws a ClassCastException here.
            return createForDrawable((Drawable) data, requestOptions, imageGetter);
        }

        public Fetcher createForDrawable(Drawable drawable, RequestOptions requestOptions, ImageLoader imageGetter) {
            return new DrawableFetcher(drawable, requestOptions);
        }
    }

    public DrawableFetcher(Drawable drawable, RequestOptions requestOptions) {
        this.drawable = drawable;
        this.request = requestOptions;
    }

    @Override
    public Object fetch(Continuation continuation) {
        boolean needsConversion = Utils.needsConversion(drawable);

        Drawable realDrawable;
        if (needsConversion) {
            Bitmap bitmap = DrawableConverter.INSTANCE.toBitmap(
                    drawable,
                    request.getWidth(),
                    request.getHeight(),
                    request.getConfig(),
                    request.getTransformation()
            );
            // The new bitmap is wrapped with the request context's resources, so the drawable
            // takes its density from that context.
            realDrawable = new BitmapDrawable(request.getContext().getResources(), bitmap);
        } else {
            realDrawable = drawable;
        }

        DataSource dataSource = DataSource.MEMORY;
        // needsConversion is also used as the sampled flag, so only converted drawables are marked
        // as sampled.
        return new DrawableResult(realDrawable, needsConversion, dataSource);
    }
}
