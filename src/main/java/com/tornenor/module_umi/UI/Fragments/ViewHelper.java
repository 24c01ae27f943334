/*
 * Finds fragment container views under the root layout and removes them from the view tree. Each
 * successful container removal then checks whether the root is left empty. If it is, the root is
 * taken out of its parent and an EventRootViewRemoved event is posted on EventBus. All lookups
 * start at ROOT_CONTAINER, so once the root is detached no container can be found any more.
 */
package com.tornenor.module_umi.UI.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseActivity;
import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;

import java.lang.ref.WeakReference;

public class ViewHelper {
    /**
     * Weak so this helper does not keep the activity alive; each method returns early once it is
     * gone.
     */
    private final WeakReference<BaseActivity> mActivityRef;

    public ViewHelper(BaseActivity activity) {
        this.mActivityRef = new WeakReference<>(activity);
    }

    public ViewGroup findChildViewGroupInRoot(int containerId) {
        // Returns null when the activity is gone, the root is missing, or the id is not below the
        // root.
        BaseActivity activity = mActivityRef.get();
        if (activity == null) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "ViewHelper: Activity reference is null.");
            return null;
        }

        ViewGroup rootViewGroup = activity.findViewById(FragmentContainerIds.ROOT_CONTAINER);
        if (rootViewGroup == null) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "ViewHelper: rootViewGroup is null for id: " + FragmentContainerIds.ROOT_CONTAINER);
            return null;
        }

        // findViewById searches all descendants, not only direct children.
        return rootViewGroup.findViewById(containerId);
    }

    public void removeViewByTag(@NonNull String tag) {
        // Removes the whole container mapped to the tag, not a single fragment view; an unknown
        // tag is logged and leaves every view in place.
        BaseActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper removeViewByTag : tag - " + tag);

        FragmentNameEnum fragmentEnum;
        try {
            fragmentEnum = FragmentNameEnum.fromTag(tag);
        } catch (IllegalArgumentException e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "ViewHelper: Invalid tag - " + tag + ". No enum constant found.");
            return;
        }

        int targetId = fragmentEnum.getContainerId();
        removeContainerById(targetId);
    }

    public void detachRootView() {
        // Does not switch threads itself; within this class it is only called from inside
        // removeContainerById's UI-thread block.
        BaseActivity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        ViewGroup rootView = activity.findViewById(FragmentContainerIds.ROOT_CONTAINER);
        // The root goes only when empty; with two containers under it, the first removal leaves
        // one child and the root stays, and the second leaves none and the root is detached.
        if (rootView != null && rootView.getChildCount() == 0) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper detachRootView: Root view will be removed.");
            rootView.setVisibility(View.GONE);
            ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
            if (rootViewParent != null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper detachRootView : detachRootView remove.");
                rootViewParent.removeView(rootView);
                // Posted only when the root is actually removed, not when it is missing or has no
                // parent.
                EventBus.getInstance().post(new Event("EventRootViewRemoved", null));
            } else {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "ViewHelper detachRootView : RootView Parent is null for rootView with id: 0x" + Integer.toHexString(rootView.getId()).toUpperCase());
            }
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper detachRootView: Root view is not empty or can't be found.");
            // Reached both when the root still has children and when it was not found;
            // logChildrenInfo returns at once on null.
            logChildrenInfo(rootView); // For each child, log its class name and ID.
        }
    }

    @SuppressLint("DefaultLocale")
    private void logChildrenInfo(ViewGroup viewGroup) {
        if (viewGroup == null) return;

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            String classInfo = String.format("Child %d: Class = %s, ID = 0x%s",
                    i,
                    child.getClass().getSimpleName(),
                    Integer.toHexString(child.getId()).toUpperCase());
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "Child info: " + classInfo);
        }
    }

    public void removeContainerById(int containerId) {
        // Checks only for a null activity, not finishing or destroyed, and posts through
        // runOnUiThread directly, so it still runs after FragmentHelper.onDestroy.
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            ViewGroup targetContainer = findChildViewGroupInRoot(containerId);
            // A missing container is treated as already removed; detachRootView still runs so that
            // an empty root left behind is removed, as on a repeated removeBackgroundContainer.
            if (targetContainer == null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "ViewHelper: removeContainerById — container not found for id=0x"
                                + Integer.toHexString(containerId).toUpperCase()
                                + ", already detached; attempting detachRootView to clean up empty root");
                detachRootView();
                return;
            }

            clearAndRemoveContainer(targetContainer);
        });
    }

    private void clearAndRemoveContainer(ViewGroup container) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper: clearAndRemoveContainer start.");
        if (container == null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper: clearAndRemoveContainer — container is null, skip");
            return;
        }
        // The container is hidden before removal, so it is not shown even in the branch where it
        // has no parent to remove it from.
        container.setVisibility(View.GONE);
        ViewGroup containerParent = (ViewGroup) container.getParent();
        if (containerParent != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper: clearAndRemoveContainer remove.");
            containerParent.removeView(container);
            // Each successful removal checks whether that left the root empty.
            detachRootView();
        } else {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, "ViewHelper: clearAndRemoveContainer — parent already null for container id=0x"
                    + Integer.toHexString(container.getId()).toUpperCase()
                    + ", container already detached, skip removeView");
        }
    }
}
