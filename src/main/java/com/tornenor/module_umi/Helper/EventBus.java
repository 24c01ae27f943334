/*
 * Routes events between components by type string: each type maps to one MutableLiveData that
 * holds the latest Event, and to the set of observers registered for it. register, post and both
 * unregister methods do their work in runnables posted to one main-thread Handler, so map and
 * LiveData changes run on the main thread in call order. A register followed by a post from the
 * same thread therefore reaches the new observer. An event whose type has no LiveData when its
 * runnable runs is dropped. getInstance hands out the shared bus, and destroyInstance tears it
 * down.
 */
package com.tornenor.module_umi.Helper;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import updatelog.hok;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 事件总线
public class EventBus {
    /**
     * Bound to the main looper because LiveData.setValue and observe must be called on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static volatile EventBus instance;

    private final Map<String, MutableLiveData<Event>> observerMap;
    /**
     * Keeps track of who observes each type, so that unregister(eventType) can detach every one of
     * them from the LiveData. The inner HashSets are only touched inside main-thread runnables.
     */
    private final Map<String, Set<Observer<Event>>> observers;

    private EventBus() {
        observerMap = new ConcurrentHashMap<>();
        observers = new ConcurrentHashMap<>();
    }

    private void addObserver(String eventType, Observer<Event> observer) {
        Set<Observer<Event>> observerSet = observers.get(eventType);
        if (observerSet == null) {
            observerSet = new HashSet<>();
            observers.put(eventType, observerSet);
        }

        observerSet.add(observer);
    }

    /**
     * Queues removal of every registration but drops the instance at once. The queued runnables
     * still act on the old instance's maps, while the next getInstance builds a new, empty bus.
     */
    public static synchronized void destroyInstance() {
        hok.launcher.info(hok.launcher.cat.common, "EventBus destroyInstance");
        if (instance != null) {
            instance.unregisterAll();
            instance = null;
        }
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    private LiveData<Event> getLiveData(String eventType) {
        MutableLiveData<Event> liveData = observerMap.get(eventType);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            observerMap.put(eventType, liveData);
        }

        return liveData;
    }

    /**
     * A LiveData keeps the value it is given, so an observer registered later for this type still
     * receives the event once its owner is active.
     */
    public void post(final Event event) {
        mainHandler.post(() -> {
            MutableLiveData<Event> liveData = observerMap.get(event.getType());
            if (liveData != null) {
                liveData.setValue(event);
            }
        });
    }

    public void register(String eventType, LifecycleOwner owner, Observer<Event> observer) {
        mainHandler.post(() -> {
            Set<Observer<Event>> observerSet = observers.get(eventType);
            // LiveData rejects the same observer under a second owner, so an observer that is
            // already registered is detached first and then observed again under the new owner.
            if (observerSet != null && observerSet.contains(observer)) {
                try {
                    hok.launcher.error(hok.launcher.cat.common, "EventBus register, remove eventType first : " + eventType);

                    getLiveData(eventType).removeObserver(observer);
                    observerSet.remove(observer);

                } catch (Exception e) {
                    hok.launcher.error(hok.launcher.cat.common, "EventBus register, Error while removing observer for eventType: " + eventType + "  " +  e.getMessage());
                }
            }

            getLiveData(eventType).observe(owner, observer);

            addObserver(eventType, observer);
        });
    }

    public synchronized void unregister(String eventType) {
        mainHandler.post(() -> {
            MutableLiveData<Event> liveData = observerMap.get(eventType);
            Set<Observer<Event>>   observerSet = observers.get(eventType);

            if (liveData != null && observerSet != null) {
                for (Observer<Event> observer : observerSet) {
                    liveData.removeObserver(observer);
                }

                observers.remove(eventType);
                observerMap.remove(eventType);
            }
        });
    }

    public synchronized void unregisterAll() {
        hok.launcher.info(hok.launcher.cat.common, "EventBus unregisterAll");

        // The snapshot is taken on the calling thread. Types added afterwards by still-queued
        // register runnables are missing from it, but the clear posted below runs after those
        // runnables and drops them from the maps.
        Set<String> eventTypes = new HashSet<>(observerMap.keySet());
        for (String eventType : eventTypes) {
            unregister(eventType);
        }

        mainHandler.post(() -> {
            observerMap.clear();
            observers.clear();
        });
    }

    public synchronized void unregister(String eventType, Observer<Event> observer) {
        mainHandler.post(() -> {
            MutableLiveData<Event> liveData = observerMap.get(eventType);
            if (liveData != null) {
                liveData.removeObserver(observer);
            }

            Set<Observer<Event>> observerSet = observers.get(eventType);
            if (observerSet != null) {
                observerSet.remove(observer);
                // When the last observer leaves, the LiveData goes too, along with its stored
                // event. Posts to this type are then discarded until the type is registered again.
                if (observerSet.isEmpty()) {
                    observers.remove(eventType);
                    observerMap.remove(eventType); // 释放资源
                }
            }
        });
    }
}
