/*
 * Declares a channel that allocates byte buffers by size and writes them.
 */
package app.io;

import java.nio.ByteBuffer;

public interface BufferChannel {
    void write(ByteBuffer byteBuffer);
    ByteBuffer allocate(int size);
}
