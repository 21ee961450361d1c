/*
 * Turns an in-memory ByteBuffer into an image source backed by an okio Buffer. The result reports
 * memory as its source and gives no MIME type. The factory casts the data to ByteBuffer and builds
 * the fetcher from it and the request options.
 */
package app.fetch;

import java.nio.ByteBuffer;

import coil.ImageLoader;
import coil.decode.DataSource;
import coil.decode.ImageSources;
import coil.fetch.SourceResult;

import kotlin.coroutines.Continuation;

import lombok.SneakyThrows;

import okio.Buffer;

import request.RequestOptions;

public final class ByteBufferFetcher implements Fetcher {
    private final ByteBuffer buffer;
    private final RequestOptions request;

    /** Factory for the [Fetcher] that fetches [ByteBuffer]s. */
    public static final class ByteBufferFactory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, RequestOptions requestOptions, ImageLoader imageGetter) {
            return createForBuffer((ByteBuffer) data, requestOptions, imageGetter);
        }

        public Fetcher createForBuffer(ByteBuffer buffer, RequestOptions requestOptions, ImageLoader imageGetter) {
            return new ByteBufferFetcher(buffer, requestOptions);
        }
    }

    public ByteBufferFetcher(ByteBuffer buffer, RequestOptions requestOptions) {
        this.buffer = buffer;
        this.request = requestOptions;
    }

    @Override
    @SneakyThrows
    public Object fetch(Continuation continuation) {
        Buffer bufferedSource;
        try {
            bufferedSource = new Buffer();
            // Writing copies the bytes from the ByteBuffer's current position to its limit and
            // leaves the position at the limit; the finally block then sets it back to 0, even if
            // the copy throws.
            bufferedSource.write(this.buffer);
        } finally {
            // Rewind so the ByteBuffer can be read again
            ((java.nio.Buffer) this.buffer).position(0);
        }

        DataSource dataSource = DataSource.MEMORY;
        // No MIME type is passed, so only the copied bytes identify the image format.
        return new SourceResult(ImageSources.create(bufferedSource, this.request.getContext()), null, dataSource);
    }
}
