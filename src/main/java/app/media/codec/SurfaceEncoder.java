/*
 * prepare builds a SurfaceDataSource on the encoder's input surface, starts its thread, and blocks
 * until the thread reports ready. It then sends message 2 and waits up to a second on syncLock;
 * release sends 3 and 4 only to a ready thread.
 */
package app.media.codec;

import java.io.IOException;

/**
 * Encodes what the engine draws into the SurfaceDataSource's surface, scaled to the video size.
 */
public class SurfaceEncoder extends Encoder {
    public SurfaceDataSource source;

    public SurfaceEncoder(MuxerWrapper muxer, AudioEncoderCallback callback, int width, int height, int bitRate) {
        super(muxer, callback, width, height, bitRate);
    }

    @Override
    public void prepare() throws IOException {
        super.prepare();
        source = new SurfaceDataSource(width, height, inputSurface, callback);
        SurfaceDataSource.SurfaceDataThread thread = source.thread;
        synchronized (thread.lock) {
            thread.start();
            // The loop checks ready again after each wake-up, and an interrupt makes prepare fail
            // with an IOException.
            while (!thread.ready) {
                try {
                    thread.lock.wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        synchronized (SurfaceDataSource.syncLock) {
            thread.getHandler().sendEmptyMessage(2);
            try {
                // The wait is bounded: prepare goes on after a second whether or not syncLock was
                // notified, and an interrupt is ignored.
                SurfaceDataSource.syncLock.wait(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void release() {
        if (source != null && source.thread.ready) {
            source.thread.getHandler().sendEmptyMessage(3);
            source.thread.getHandler().sendEmptyMessage(4);
        }
        super.release();
    }
}
