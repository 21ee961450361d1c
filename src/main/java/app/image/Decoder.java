package app.image;

import coroutines.Continuation;
import fetch.FetchResult;
import loader.ImageLoader;
import request.DecodeOptions;

public interface Decoder {

    public Object decode(Continuation continuation);

    public static interface Factory {

        public Decoder create(FetchResult source, DecodeOptions options, ImageLoader imageLoader);
    }
}
