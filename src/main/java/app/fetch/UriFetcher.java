/*
 * Loads images from asset Uris by opening the path inside the app's assets and wrapping the stream
 * as an okio buffered source. The factory returns null for any Uri that Utils.isAssetUri rejects.
 * The result carries the MIME type that Utils.getMimeType gives for the path through MimeTypeMap,
 * and reports disk as its source.
 */
package app.fetch;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import coil.ImageLoader;
import coil.decode.AssetMetadata;
import coil.decode.DataSource;
import coil.decode.ImageSources;
import coil.fetch.SourceResult;

import collect.Lists;

import kotlin.coroutines.Continuation;

import lombok.SneakyThrows;

import okio.BufferedSource;
import okio.Okio;

import request.RequestOptions;

import util.Utils;

public final class UriFetcher implements Fetcher {
    private final Uri uri;
    private final RequestOptions request;

    /**
     * Creates a [UriFetcher] for asset Uris; any other Uri gives null.
     */
    public static final class UriFactory implements Fetcher.Factory {
        @Override
        public Fetcher create(Object data, RequestOptions requestOptions, ImageLoader imageGetter) {
            // Data that is not a Uri throws a ClassCastException before the asset check runs.
            return createIfSupported((Uri) data, requestOptions, imageGetter);
        }

        public Fetcher createIfSupported(Uri data, RequestOptions requestOptions, ImageLoader imageGetter) {
            return !Utils.isAssetUri(data) ? null : new UriFetcher(data, requestOptions);
        }
    }

    public UriFetcher(Uri uri, RequestOptions requestOptions) {
        this.uri = uri;
        this.request = requestOptions;
    }

    @Override
    @SneakyThrows
    public Object fetch(Continuation continuation) {
        // The first path segment is skipped, the rest is the path inside the assets
        String path = Lists.joinToString(
                Lists.drop(uri.getPathSegments(), 1), "/", null, null, 0, null, null, 62, null);

        // For example, path segments [x, icons, a.png] give the asset path icons/a.png. The opened
        // stream then belongs to the returned source. If no asset exists at that path, open throws
        // an IOException, which escapes unchecked through @SneakyThrows.
        BufferedSource source = Okio.buffer(Okio.source(request.getContext().getAssets().open(path)));
        return new SourceResult(
                ImageSources.create(source, request.getContext(), new AssetMetadata(path)),
                Utils.getMimeType(MimeTypeMap.getSingleton(), path),
                DataSource.DISK);
    }
}
