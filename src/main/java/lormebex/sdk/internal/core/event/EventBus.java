/*
 * Keeps one listener list per topic#code key: register adds to it, unregister removes from it and
 * post reads it.
 */
package lormebex.sdk.internal.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers events by topic and code to the listeners registered for them, on the posting thread.
 */
public final class EventBus {
    private static final Map<String, List<BusListener>> listeners = new ConcurrentHashMap<>();

    private static String key(String topic, int code) {
        // For example, topic "record" with code 3 is keyed as "record#3".
        return topic + "#" + code;
    }

    public static void register(BusListener listener, String topic, int... codes) {
        for (int code : codes) {
            // Copy-on-write lists let post iterate while others change them. A listener registered
            // twice for a key is called twice.
            listeners.computeIfAbsent(key(topic, code), k -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    /**
     * Only request.topic picks the key; its filter is not read, and emptied lists stay in the map.
     */
    public static void unregister(BusListener listener, EventRequest request, int... codes) {
        for (int code : codes) {
            List<BusListener> list = listeners.get(key(request.topic, code));
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    public static void post(BusEvent event) {
        List<BusListener> list = listeners.get(key(event.topic, event.code));
        if (list != null) {
            for (BusListener l : list) {
                l.onEvent(event);
            }
        }
    }
}
