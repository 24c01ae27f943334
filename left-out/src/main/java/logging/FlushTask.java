/*
 * Runnable that flushes a shared LogBuffer, then re-posts the buffer's flushTask on its handler
 * for another run 15 seconds later.
 */
package logging;

import android.os.Handler;
import android.util.Log;

// Flushes the log buffer and re-schedules itself every 15 seconds.
public final class FlushTask implements Runnable {

    public final LogBuffer logBuffer;

    public FlushTask(LogBuffer logBuffer) {
        this.logBuffer = logBuffer;
    }

    @Override
    public final void run() {
        try {
            this.logBuffer.flush();
            Handler handler = this.logBuffer.handler;
            if (handler != null) {
                // Posting comes after the flush, so if the flush throws, the catch logs it and no
                // further run is queued.
                handler.postDelayed(logBuffer.flushTask, 15000L);
            }
        } catch (Throwable e) {
            Log.e("centauriComm<Log>", "auto flush error: " + e.getMessage());
        }
    }
}
