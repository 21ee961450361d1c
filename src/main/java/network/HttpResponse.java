/*
 * A response that can be closed, giving its URL, success status, content type and a body stream.
 */
package network;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface HttpResponse extends Closeable {
  String getUrl();

  InputStream openStream() throws IOException;

  boolean isSuccessful();

  String getContentType();
}
