/*
 * Defines a fetch step that returns a loader result object, plus a factory that builds fetchers
 * from data, request options and the loader.
 */
package app.fetch;

import coil.ImageLoader;
import kotlin.coroutines.Continuation;
import request.RequestOptions;

public interface Fetcher {

    Object fetch(Continuation continuation);

    /** Creates new [Fetcher] instances. */
    interface Factory {
        Fetcher create(Object data, RequestOptions requestOptions, ImageLoader imageGetter);
    }

}
