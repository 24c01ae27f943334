/*
 * schedule runs the first tick at once on the main thread, and run reposts itself every periodMs
 * while onTick returns true.
 */
package lormebex.sdk.internal.core.common.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating tick on the main thread, until its listener returns false or it is cancelled.
 */
public final class TaskHandle implements Runnable {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    public final TickListener listener;
    public final long periodMs;
    public volatile boolean cancelled;
    private int count;

    private TaskHandle(TickListener listener, long periodMs) {
        this.listener = listener;
        this.periodMs = periodMs;
    }

    public static TaskHandle schedule(TickListener listener, long periodMs) {
        TaskHandle task = new TaskHandle(listener, periodMs);
        handler.post(task);
        return task;
    }

    public static void cancel(TaskHandle task) {
        if (task != null) {
            task.cancelled = true;
            handler.removeCallbacks(task);
        }
    }

    @Override
    public void run() {
        // A cancel made inside onTick finds nothing posted to remove, so the flag stops the next
        // run instead. count only rises on the main thread: 0, 1, 2.
        if (!cancelled && listener.onTick(new TickEvent(count++, System.currentTimeMillis()))) {
            handler.postDelayed(this, periodMs);
        }
    }
}
