/*
 * Inflates layouts ahead of time on one background thread and keeps each finished view in a
 * concurrent map, keyed by layout resource ID, until a caller takes it. preload queues the
 * inflation, isPreloaded reports whether a finished view is waiting, and getPreloadedView hands
 * that view out by removing it from the map. shutdown stops the executor before it clears the map,
 * so it is meant as the last call on the shared instance.
 */
package com.tornenor.module_umi.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import updatelog.AppLoggers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LayoutPreloader {
    private static final String TAG = "LayoutPreloader";
    private static LayoutPreloader instance;
    private final ExecutorService executorService;
    private final ConcurrentHashMap<Integer, View> preloadedViews;
    private final Object lock = new Object();

    private LayoutPreloader() {
        executorService = Executors.newSingleThreadExecutor();
        preloadedViews = new ConcurrentHashMap<>();
    }

    public static LayoutPreloader getInstance() {
        if (instance == null) {
            synchronized (LayoutPreloader.class) {
                if (instance == null) {
                    instance = new LayoutPreloader();
                }
            }
        }
        return instance;
    }

    public void clear() {
        preloadedViews.clear();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LayoutPreloader: Cleared all preloaded views");
    }

    @Nullable
    public View getPreloadedView(@LayoutRes int layoutId) {
        // Removing instead of reading gives each inflated view to one caller only; asking again
        // for the same ID returns null until preload runs again.
        return preloadedViews.remove(layoutId);
    }

    public boolean isPreloaded(@LayoutRes int layoutId) {
        // Reports false while the inflation is still queued or running, and after one that failed,
        // because the map only ever receives finished views.
        return preloadedViews.containsKey(layoutId);
    }

    public void preload(@NonNull final Context context, @LayoutRes final int layoutId) {
        if (preloadedViews.containsKey(layoutId)) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LayoutPreloader: Layout " + layoutId + " already preloaded");
            return;
        }

        executorService.execute(() -> {
            try {
                long startTime = System.currentTimeMillis();

                // Inflating with the application context keeps the cached view from holding the
                // context the caller passed in.
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                View view = inflater.inflate(layoutId, null, false);

                preloadedViews.put(layoutId, view);

                long duration = System.currentTimeMillis() - startTime;
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LayoutPreloader: Preloaded layout " + layoutId + " in " + duration + "ms");
            } catch (Exception e) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "LayoutPreloader: Failed to preload layout " + layoutId + ": " + e.getMessage());
            }
        });
    }

    public void shutdown() {
        executorService.shutdown();
        clear();

        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "LayoutPreloader: Shutdown completed");
    }
}
