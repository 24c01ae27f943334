/*
 * Called for each event posted under a topic and code it registered for.
 */
package lormebex.sdk.internal.core.event;

public interface BusListener {
    void onEvent(BusEvent event);
}
