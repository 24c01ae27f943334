package app.media.codec;

import java.nio.ByteBuffer;

/**
 * Access to frame data.
 */
public interface FrameSource {
    /**
     * Opens the source; false when it can't supply frames.
     */
    boolean prepare();

    /**
     * Begins supplying frames. isReady tells whether they can be read yet.
     */
    void start();

    /**
     * Check whether the frame source is ready.
     */
    boolean isReady();

    /**
     * Returns the format of frames supplied by this source.
     */
    int getFormat();

    /**
     * Returns the image width in pixels.
     */
    int getWidth();

    /**
     * Returns the image height in pixels.
     */
    int getHeight();

    /**
     * Returns the length of one row in bytes.
     */
    int getStride();

    int getFrameCount();

    int getTimestamp();

    /**
     * read frameData to buffer
     */
    int readFrame(ByteBuffer buffer, int size);

    /**
     * Frees the source; stop only ends the capture.
     */
    void release();

    /**
     * Stops the capture.
     */
    void stop();
}
