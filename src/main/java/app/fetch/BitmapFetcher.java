/*
 * Gives an already decoded Bitmap to the image loader by wrapping it in a BitmapDrawable built
 * with the request context's resources, and reports memory as the data source. The nested factory
 * casts the incoming data to Bitmap and does not use the loader argument.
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

public final class BitmapFetcher implements Fetcher {
    private final Bitmap bitmap;
    private final RequestOptions request;

    public static final class BitmapFactory2 implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, RequestOptions requestOptions, ImageLoader imageGetter) {
            // Data that is not a Bitmap fails here with a ClassCastException.
            return createForBitmap((Bitmap) data, requestOptions, imageGetter);
        }

        public Fetcher createForBitmap(Bitmap bitmap, RequestOptions requestOptions, ImageLoader imageGetter) {
            return new BitmapFetcher(bitmap, requestOptions);
        }
    }


    public BitmapFetcher(Bitmap bitmap, RequestOptions request) {
        this.bitmap = bitmap;
        this.request = request;
    }

    @Override
    public Object fetch(Continuation continuation) {
        Drawable drawable = new BitmapDrawable(request.getContext().getResources(), bitmap);
        DataSource dataSource = DataSource.MEMORY;
        // The false flag marks the drawable as not sampled, because the bitmap is used at the size
        // it was given.
        return new DrawableResult(drawable, false, dataSource);
    }
}
