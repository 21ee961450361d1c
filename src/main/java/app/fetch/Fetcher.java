package app.fetch;

import async.Box;
import loader.Closable;
import request.RequestOptions;

public interface Fetcher {

    /**
     * None of the fetchers here read the continuation; each returns its result directly.
     */
    Object fetch(Box continuation);

    /** Creates new [Fetcher] instances. */
    interface Factory {
        /**
         * Implementations cast data to their own type, so passing the wrong type throws
         * ClassCastException.
         */
        Fetcher create(Object data, RequestOptions requestOptions, Closable imageGetter);
    }

}
