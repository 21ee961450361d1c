/*
 * The decode method takes a Kotlin Continuation and returns Object, and Factory builds a Decoder
 * from a coil fetch result, options and image loader.
 */
package app.image;

import coil.ImageLoader;
import coil.fetch.FetchResult;
import coil.request.Options;

import kotlin.coroutines.Continuation;

public interface Decoder {

    public Object decode(Continuation continuation);

    public static interface Factory {

        public Decoder create(FetchResult source, Options options, ImageLoader imageLoader);
    }
}
