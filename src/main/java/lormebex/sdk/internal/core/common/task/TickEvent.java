/*
 * One tick: its zero-based index and the wall-clock time it ran.
 */
package lormebex.sdk.internal.core.common.task;

public final class TickEvent {
    public final int count;
    public final long timeMillis;

    public TickEvent(int count, long timeMillis) {
        this.count = count;
        this.timeMillis = timeMillis;
    }
}
