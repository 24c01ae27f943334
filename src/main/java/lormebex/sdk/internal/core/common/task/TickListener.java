package lormebex.sdk.internal.core.common.task;

/**
 * Called on every tick; returning false ends the ticks.
 */
public interface TickListener {
    boolean onTick(TickEvent event);
}
