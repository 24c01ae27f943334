package lormebex.sdk.internal.core.event;

/**
 * Names a topic, with an optional filter object, when unregistering.
 */
public final class EventRequest {
    public final String topic;
    public final Object filter;

    public EventRequest(String topic, Object filter) {
        this.topic = topic;
        this.filter = filter;
    }
}
