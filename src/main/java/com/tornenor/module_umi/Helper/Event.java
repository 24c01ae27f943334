package com.tornenor.module_umi.Helper;

/**
 * One message on the EventBus: its type (an EventNames value) and its data.
 */
public class Event {
    private final String type;
    private final Object data;

    public Event(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
