/*
 * One posted event: topic and code choose the listeners, and args reach them unchanged.
 */
package lormebex.sdk.internal.core.event;

public final class BusEvent {
    public final String topic;
    public final int code;
    public final Object[] args;

    public BusEvent(String topic, int code, Object[] args) {
        this.topic = topic;
        this.code = code;
        this.args = args;
    }
}
