package com.ixvevik.player.misc;

import java.io.IOException;

/**
 * Media bytes the caller supplies instead of a url.
 */
public interface IMediaDataSource {

    /**
     * Reads up to size bytes at position into buffer from offset.
     * @return the bytes read, or -1 at the end of the media
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /** The media's size in bytes, or -1 if unknown. */
    long getSize() throws IOException;

    void close() throws IOException;
}
