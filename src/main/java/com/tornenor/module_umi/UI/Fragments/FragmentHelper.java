/*
 * Adds, hides, shows and removes the launcher's fragments by string tag, and tears down the views
 * that contain them. The tag-based calls look up the fragment class and container id in
 * FragmentNameEnum. They build each transaction inside runOnUiThreadSafely and commit it with
 * commitAllowingStateLoss, so it still goes through after state is saved. Removing a container
 * first queues removal of every registered fragment in it, then hands the view to ViewHelper,
 * which may also detach the emptied root. The Activity and FragmentManager are held weakly; after
 * onDestroy clears them, fragment operations are dropped with a log entry and isFragmentExists
 * returns false.
 */
package com.tornenor.module_umi.UI.Fragments;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import updatelog.AppLoggers;

import com.tornenor.module_umi.BaseActivity;
import com.tornenor.module_umi.Helper.ReportHelper;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Helper class for managing Fragments within a BaseActivity context.
 *
 * THREADING MODEL:
 * - add / remove / setVisibility / addHidden: wrapped by runOnUiThreadSafely at MEMBER level.
 *   Caller invocation position is irrelevant — always dispatched to UI thread.
 * - onDestroy: runs synchronously.
 */
public class FragmentHelper {

    /**
     * Holds its own weak Activity reference, which onDestroy does not clear; container lookups and
     * view removal go through it.
     */
    private final ViewHelper viewHelper;
    /**
     * Held weakly so this helper does not keep the FragmentManager alive; each UI action reads it
     * again and aborts when it is gone.
     */
    private final WeakReference<FragmentManager> fragmentManagerRef;

    public FragmentHelper(FragmentManager fragmentManager, BaseActivity activity) {
        this.fragmentManagerRef = new WeakReference<>(fragmentManager);
        this.mActivityRef = new WeakReference<>(activity);
        this.viewHelper = new ViewHelper(activity);
    }

    /**
     * 将指定的 Fragment 实例添加到容器中。
     *
     * @param targetFragment Fragment 实例
     * @param containerId    容器 ID
     * @param tag            Fragment 标签
     */
    public void addFragmentToActivity(@NonNull Fragment targetFragment,
                                      int containerId,
                                      @NonNull String tag) {
        // The caller chooses the instance and the container, so the tag need not be known to
        // FragmentNameEnum; such tags are then missed by the container-wide removals, which only
        // list enum tags.
        commitAddFragment(targetFragment, containerId, tag, false);
    }

    public void addFragmentToActivity(@NonNull String fragmentTag) {
        try {
            // An unknown tag throws IllegalArgumentException and a class without a public
            // no-argument constructor throws from newInstance; both are caught below, logged, and
            // nothing is added.
            FragmentNameEnum fragment = FragmentNameEnum.fromTag(fragmentTag);
            commitAddFragment(fragment.newInstance(),
                    fragment.getContainerId(),
                    fragmentTag, false);
        } catch (Exception e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "FragmentHelper addFragmentToActivity Error creating or identifying Fragment for tag: " + fragmentTag, e);
        }
    }

    public void addFragmentToActivityHidden(@NonNull String fragmentTag) {
        try {
            FragmentNameEnum fragment = FragmentNameEnum.fromTag(fragmentTag);
            // Same path as the shown variant, but the fragment is attached with its view hidden
            // until setFragmentVisibilityByTag(tag, true) shows it.
            commitAddFragment(fragment.newInstance(),
                    fragment.getContainerId(),
                    fragmentTag, true);
        } catch (Exception e) {
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "FragmentHelper addFragmentToActivityHidden Error creating or identifying Fragment for tag: " + fragmentTag, e);
        }
    }

    private void commitAddFragment(Fragment fragment, int containerId,
                                   String tag, boolean hidden) {
        // The fragment instance already exists on the caller's thread; attaching it waits for the
        // UI-thread dispatch, and the action is dropped if the activity is unavailable at that
        // point.
        runOnUiThreadSafely(() -> {
            // The container must still sit under the root layout; after a container removal, adds
            // aimed at that id are dropped here rather than failing inside the transaction.
            ViewGroup containerView = viewHelper.findChildViewGroupInRoot(containerId);
            if (containerView == null) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "FragmentHelper: add [" + tag + "] ABORTED — container not found for id="
                                + containerId + " (view may have been removed or never added)");
                return;
            }

            FragmentManager fm = fragmentManagerRef.get();
            if (fm == null) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "FragmentHelper: add [" + tag + "] ABORTED — fragmentManager already released");
                return;
            }

            try {
                FragmentTransaction t = fm.beginTransaction();
                // No check is made for a fragment already holding this tag; isFragmentExists lets
                // a caller test first.
                t.add(containerId, fragment, tag);
                // Hiding in the same transaction as the add means the fragment is never shown
                // before it is hidden.
                if (hidden) t.hide(fragment);
                // commitAllowingStateLoss does not throw when state is already saved; the
                // transaction runs asynchronously, so the success log below means queued, not yet
                // attached.
                t.commitAllowingStateLoss();
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "FragmentHelper: add [" + tag + "] containerId=" + containerId
                                + " startHidden=" + hidden + " ✓");
            } catch (Exception e) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "FragmentHelper: add [" + tag + "] FAILED containerId=" + containerId, e);
            }
        });
    }

    public boolean isFragmentExists(@NonNull String fragmentTag) {
        // Runs on the caller's thread, unlike the mutating methods, so an add still waiting for
        // the UI thread or for its transaction to execute may not be seen yet.
        FragmentManager fm = fragmentManagerRef.get();
        if (fm == null) return false;
        Fragment frag = fm.findFragmentByTag(fragmentTag);
        // A fragment still known to the manager but no longer attached counts as absent.
        boolean exists = frag != null
                && frag.isAdded();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: isFragmentExists [" + fragmentTag + "] isAdded=" + exists);
        return exists;
    }

    /**
     * Also weak; runOnUiThreadSafely reads it on every call and onDestroy clears it.
     */
    private final WeakReference<BaseActivity> mActivityRef;

    /**
     * Safely runs UI actions on the UI thread if the Activity is available.
     */
    public void runOnUiThreadSafely(Runnable action) {
        // Availability is checked only when the action is dispatched; an action already posted
        // still runs later and relies on its own FragmentManager check.
        BaseActivity activity = mActivityRef.get();
        if (!isActivityAvailable(activity)) {
            // An unavailable activity is both reported as UMI_Fragment_UnsafeUI and logged, and
            // the action is discarded, not kept for later.
            ReportHelper.getInstance().report("UMI_Fragment_UnsafeUI", "reason", "Activity not available");
            AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                    "FragmentHelper: runOnUiThreadSafely FAILED — Activity unavailable");
            return;
        }

        // runOnUiThread runs the action at once when already on the UI thread and posts it
        // otherwise, so actions sent from one thread run in call order.
        activity.runOnUiThread(() -> {
            // Catching here means a failing action is logged instead of propagating out on the UI
            // thread.
            try {
                action.run();
            } catch (Exception e) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common, "FragmentHelper: runOnUiThreadSafely exception in UI action", e);
            }
        });
    }

    /**
     * Checks if the provided Activity is still valid and not finishing/destroyed.
     */
    private boolean isActivityAvailable(Activity activity) {
        // A finishing or destroyed activity counts as unavailable even though the reference is
        // still set.
        boolean available =
                activity != null && !activity.isFinishing() && !activity.isDestroyed();
        if (!available) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                    "FragmentHelper: isActivityAvailable=false (null/finishing/destroyed)");
        }
        return available;
    }

    /**
     * Removes the content container.
     */
    public void removeFragmentContainer() {
        int containerId = FragmentContainerIds.FRAGMENT_CONTAINER;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: removeFragmentContainer containerId=" + containerId + " — dispatching to UI thread");
        // Fragment removals are dispatched before the container removal, both through
        // runOnUiThread, so each remove transaction is committed before the view is taken away.
        removeAllFragmentsInContainer(containerId);
        // May also detach the root layout if this was its last child.
        viewHelper.removeContainerById(containerId);
    }

    /**
     * Removes the splash video container from the Activity.
     */
    public void removeSplashContainer() {
        int containerId = FragmentContainerIds.SPLASH_VIDEO_CONTAINER;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: removeSplashContainer containerId=" + containerId + " — dispatching to UI thread");
        // No FragmentNameEnum constant uses the splash container, so the tag list is empty and
        // only the view is removed.
        removeAllFragmentsInContainer(containerId);
        viewHelper.removeContainerById(containerId);
    }

    public void removeBackgroundContainer() {
        int containerId = FragmentContainerIds.FRAGMENT_BACKGROUND;
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: removeBackgroundContainer containerId=" + containerId + " — dispatching to UI thread");
        // For this id the enum lists Fragment_Background and Fragment_Progressbar, so two removals
        // are queued before the container goes.
        removeAllFragmentsInContainer(containerId);
        viewHelper.removeContainerById(containerId);
    }

    /**
     * Removes only tags registered in FragmentNameEnum for this container; per-tag view removal is
     * off because the caller removes the container once afterwards.
     */
    private void removeAllFragmentsInContainer(int containerId) {
        List<String> fragmentTags = FragmentNameEnum.getTagsByContainerId(containerId);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: removeAllInContainer containerId=" + containerId + " count=" + fragmentTags.size());
        for (String tag : fragmentTags) {
            removeFragmentByTag(tag, false);
        }
    }

    /**
     * Removes a Fragment by its tag.
     */
    public void removeFragmentByTag(@NonNull String tag, boolean removeView) {
        // With removeView true, ViewHelper removes the whole container the tag maps to, taking
        // sibling fragments' views too; removing Fragment_Loading that way drops
        // FRAGMENT_CONTAINER, which also hosts Fragment_MessageBox and Fragment_UpdateTips.
        runOnUiThreadSafely(() -> {
            FragmentManager fm = fragmentManagerRef.get();
            if (fm == null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "FragmentHelper: remove [" + tag + "] — fragmentManager already released, skip");
                return;
            }
            Fragment frag = fm.findFragmentByTag(tag);
            // Only presence is checked here, not isAdded, so any fragment the manager still finds
            // by this tag is put into a remove transaction.
            if (frag != null) {
                try {
                    FragmentTransaction t = fm.beginTransaction();
                    t.remove(frag);
                    t.commitAllowingStateLoss();
                    // The container view is removed right after commit, while the remove
                    // transaction itself is still pending.
                    if (removeView) viewHelper.removeViewByTag(tag);
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            "FragmentHelper: remove [" + tag + "] removeView=" + removeView + " ✓");
                } catch (Exception e) {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            "FragmentHelper: remove [" + tag + "] FAILED", e);
                }
            } else {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "FragmentHelper: remove [" + tag + "] — not added in this session, skip");
            }
        });
    }

    /**
     * Sets the visibility of an existing Fragment using Hide/Show.
     * The Fragment is NOT removed from FragmentManager; only its view is toggled.
     */
    public void setFragmentVisibilityByTag(@NonNull String tag, boolean visible) {
        runOnUiThreadSafely(() -> {
            FragmentManager fm = fragmentManagerRef.get();
            if (fm == null) {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "FragmentHelper: setVisibility [" + tag + "] FAILED — fragmentManager already released");
                return;
            }
            Fragment frag = fm.findFragmentByTag(tag);
            // Unlike removal, the fragment must be added; a tag whose add is still queued is
            // logged as a failure and the request is not retried.
            if (frag != null && frag.isAdded()) {
                try {
                    FragmentTransaction t = fm.beginTransaction();
                    if (visible) {
                        t.show(frag);
                    } else {
                        t.hide(frag);
                    }
                    t.commitAllowingStateLoss();
                    AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                            "FragmentHelper: setVisibility [" + tag + "] visible=" + visible + " ✓");
                } catch (Exception e) {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            "FragmentHelper: setVisibility [" + tag + "] FAILED visible=" + visible, e);
                }
            } else {
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "FragmentHelper: setVisibility [" + tag + "] FAILED — fragment not found or not added");
            }
        });
    }

    /**
     * Releases the held Activity and FragmentManager references.
     */
    public void onDestroy() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "FragmentHelper: onDestroy — resources cleared");
        // After clearing, runOnUiThreadSafely drops every action; ViewHelper keeps its own
        // reference, so container view removal can still act while the activity object is
        // reachable.
        mActivityRef.clear();
        fragmentManagerRef.clear();
    }
}
