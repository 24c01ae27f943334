package com.calteza.module_launcher.Helper;

import bq.hok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * The {@code EventBus} class is a singleton used for registering and dispatching events to observers.
 * It provides methods to register observers for specific event types, unregister them, and dispatch events.
 * <p>
 * Note: This class is thread-safe for registering and unregistering observers, but the events are dispatched
 * on the calling thread. Observers will be called sequentially based on the order they were registered.
 */
public class EventBus {

    // Volatile instance of the singleton.
    private static volatile EventBus instance = null;

    // Map to store registered observers by event type.
    private final Map<String, List<Observer>> observerMap = new HashMap<>();

    // Private constructor to prevent instantiation.
    private EventBus() {

    }

    /**
     * Returns the singleton instance of the {@code EventBus} class.
     * <p>
     * This method uses double-checked locking to ensure thread safety and lazy initialization.
     *
     * @return The singleton instance of {@code EventBus}.
     */
    public static EventBus getInstance() {
        // Double-checked locking depends on the volatile instance field for safe publication.
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    /**
     * Destroys the singleton instance of {@code EventBus}.
     * <p>
     * This method should be called when the {@code EventBus} is no longer needed to prevent memory leaks.
     * After calling this method, any further attempts to use the {@code EventBus} will retrieve a new
     * instance of the class.
     */
    public static synchronized void destroyInstance() {
        // Static synchronized, so this locks the class, while unregisterAll locks the instance.
        // Observers registered on the old bus are lost; the next getInstance returns a new, empty
        // bus.
        hok.launcher.info(hok.launcher.cat.common, "EventBus destroyInstance");

        if (instance != null) {
            instance.unregisterAll();  // Clean up all observers before destroying the instance.
            instance = null;           // Nullify the instance.
        }
    }

    /**
     * Unregisters all observers for all event types.
     * <p>
     * Note: This method is intended for internal use, and it ensures that all observers are cleared
     * before the instance is destroyed.
     */
    private synchronized void unregisterAll() {
        hok.launcher.info(hok.launcher.cat.common, "EventBus unregisterAll");

        // Clear each list of observers and the observer map.
        for (List<Observer> observers : observerMap.values()) {
            if (observers != null) {
                observers.clear();
            }
        }
        observerMap.clear();
    }

    /**
     * Registers an observer for a specific event type.
     * <p>
     * Observers will be notified in the order they were registered when an event of the specified type
     * is posted.
     *
     * @param eventType The type of event to observe. This should be a unique identifier for the event.
     * @param observer  The observer that will receive updates when the specified event type is posted.
     */
    public synchronized void register(String eventType, Observer observer) {
        // Registration does not check for duplicates. An observer added twice is updated twice per
        // post.
        List<Observer> observers = observerMap.get(eventType);
        if (observers == null) {
            observers = new ArrayList<>();
            observerMap.put(eventType, observers);
        }
        observers.add(observer);
    }

    /**
     * Unregisters an observer from a specific event type.
     * <p>
     * After unregistering, the observer will no longer receive updates for the specified event type.
     *
     * @param eventType The type of event from which to unregister the observer.
     * @param observer  The observer to unregister.
     */
    public synchronized void unregister(String eventType, Observer observer) {
        List<Observer> observers = observerMap.get(eventType);
        if (observers != null) {
            // List.remove drops only the first occurrence. Lists that become empty stay in the
            // map.
            observers.remove(observer);
        }
    }

    /**
     * Dispatches an event to all registered observers for that event type.
     * <p>
     * Observers will be notified of the event through the {@code update} method.
     * <p>
     * Note: This method does not handle exceptions that may occur during observer notification.
     * Ensure that observers handle exceptions internally to avoid crashing the event dispatch.
     *
     * @param event The event to be posted to observers.
     */
    public void post(Event event) {
        // event must not be null, because getType is called on it. Observers run in registration
        // order on the calling thread, and one that throws stops the rest. Registering or
        // unregistering the same type inside update does not affect the current dispatch,
        // which iterates a copy of the list.
        List<Observer> observers;
        synchronized (this) {
            List<Observer> registered = observerMap.get(event.getType());
            observers = registered == null ? null : new ArrayList<>(registered);
        }
        if (observers != null) {
            for (Observer observer : observers) {
                // There is no Observable source, so null is passed and the event arrives as the
                // argument.
                observer.update(null, event);
            }
        }
    }
}
