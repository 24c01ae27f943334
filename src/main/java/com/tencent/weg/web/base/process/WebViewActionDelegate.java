/*
 * Routes calls that arrive through the AIDL stub and the WebActionService interface to web views
 * kept by WebViewPoolService, which are always looked up by an integer webId through findWebView.
 * Most view operations are posted to the UI thread with UIUtil.runOnUiThread, so they return
 * before the work runs and report nothing back. Web views started with ViewStartupParams are
 * changed directly, while the others sit inside a WebViewFragmentContainer that is found in the
 * host activity under the same id. The class keeps no state of its own: every lookup goes to the
 * pool or another service at call time. getScreenshot is the one call that blocks its caller until
 * the UI thread answers.
 */
package com.tencent.weg.web.base.process;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.WebView;
import com.tencent.weg.web.api.IJSCallback;
import com.tencent.weg.web.api.IWebProcessAidlInterface;
import com.tencent.weg.web.api.component.event.WebEventManager;
import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.event.WebPageCloseInvokeEvent;
import com.tencent.weg.web.api.event.WebViewLifecycleEvent;
import com.tencent.weg.web.api.service.WebActionService;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebMonitorService;
import com.tencent.weg.web.api.service.WebMultiLanguageService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.AbsStartupParams;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.startup.PageStartupParams;
import com.tencent.weg.web.api.startup.ViewStartupParams;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.FloatViewManager;
import com.tencent.weg.web.api.util.MonitorUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.api.webview.WebViewFragmentContainer;
import com.tencent.weg.web.base.bridge.PreloadDataInjector;
import com.tencent.weg.web.base.service.WebAttachTracker;
import com.tencent.weg.web.base.ui.WebFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActionDelegate extends IWebProcessAidlInterface.Stub implements WebActionService {

    private static final String TAG = "WebViewActionDelegate";

    @Override
    public void init(InitParams initParams) {
        // not support now
    }

    /**
     * Nothing is opened here: the caller just gets back the id it put into params, so params must
     * be non-null.
     */
    @Override
    public int open(Activity activity, AbsStartupParams params) {
        // not support now
        return params.getId();
    }

    @Override
    public Fragment createFragment(final AbsStartupParams startupParams, Bundle bundle) {
        // The caller's bundle is not copied. It gains the "startup_params" entry and becomes the
        // fragment's arguments, so bundle must be non-null and should not be reused for another
        // fragment.
        Fragment fragment = new WebFragment();
        final Bundle fragmentBundle = bundle;
        fragmentBundle.putParcelable("startup_params", startupParams);
        fragment.setArguments(fragmentBundle);
        return fragment;
    }

    @Override
    public void preCreate(PageStartupParams page) {
        // Pre-creation runs later on the UI thread, so it may not have finished when this call
        // returns.
        UIUtil.runOnUiThread(() -> WebServiceManager.get(WebViewPoolService.class).preCreate(page));
    }

    @Override
    public BaseWEGWebView createWebView(Context context, ViewStartupParams params) {
        // Unlike most calls here, this one is not posted and runs on the calling thread.
        return WebServiceManager.get(WebViewPoolService.class).offerWebView(context, params);
    }

    @Override
    public void executeJavaScript(int webId, String script, IJSCallback callback) {
        // The lookup happens on the calling thread and only the evaluation is posted. A null
        // callback still runs the script, and a RemoteException from a dead remote callback drops
        // the result without any notice.
        BaseWEGWebView webView = findWebView(webId);
        if (webView != null) {
            UIUtil.runOnUiThread(() -> webView.evaluateJavascript(script, value -> {
                if (callback != null) {
                    try {
                        callback.onCallback(value);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
            }));
        }
    }

    @Override
    public void closePage(int webId) {
        // Closing is sent as a WebPageCloseInvokeEvent rather than acting on a view, so the
        // listeners of that event decide what happens to the page.
        UIUtil.runOnUiThread(() -> WebEventManager.get(WebPageCloseInvokeEvent.class).closePage(webId));
    }

    @Override
    public void injectData(String data) {
        // The data is stored once through PreloadDataInjector and is not tied to any webId.
        PreloadDataInjector.setData(data);
    }

    @Override
    public void loadUrl(int webId, String url) {
        UIUtil.runOnUiThread(() -> {
            // The lookup is inside the posted task, so it sees the pool as it is when the task
            // runs. An unknown id is ignored.
            IWebView webView = WebViewActionDelegate.this.findWebView(webId);
            if (webView != null) {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void reload(int webId) {
        UIUtil.runOnUiThread(() -> {
            IWebView webView = WebViewActionDelegate.this.findWebView(webId);
            if (webView != null) {
                webView.reload();
            }
        });
    }

    @Override
    public void resize(int webId, int width, int height) {
        UIUtil.runOnUiThread(() -> {
            View webView = WebViewActionDelegate.this.findWebView(webId);
            if (webView == null) {
                return;
            }
            // When a fragment container exists, it is resized instead of the bare web view, so the
            // whole page area changes. Either view must already have layout params, which means it
            // must have been added to a parent. Example: resize(7, 300, 200) sets 300 px by 200
            // px.
            View fContainer = WebViewActionDelegate.this.findFragmentContainer(webId);
            if (fContainer != null) {
                webView = fContainer;
            }
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            webView.setLayoutParams(layoutParams);
            webView.requestLayout();
        });
    }

    @Override
    public void move(int webId, int left, int top) {
        UIUtil.runOnUiThread(() -> {
            View webView = WebViewActionDelegate.this.findWebView(webId);
            if (webView == null) {
                return;
            }
            View fContainer = WebViewActionDelegate.this.findFragmentContainer(webId);
            if (fContainer != null) {
                webView = fContainer;
            }
            // Only FrameLayout parents are handled; for any other parent, move does nothing. Right
            // and bottom margins are reset to 0, so move(7, 40, 100) places the view 40 px from
            // the parent's left edge and 100 px from its top.
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).setMargins(left, top, 0, 0);
                webView.setLayoutParams(layoutParams);
                webView.requestLayout();
            }
        });
    }

    @Nullable
    @Override
    public int[] getWebPositionAndSize(int webId) {
        // This runs on the calling thread and prefers the container over the web view. The result
        // is {screenX, screenY, width, height}, for example {0, 120, 1080, 600} for a view at
        // screen point (0, 120) that is 1080x600.
        View webView = WebViewActionDelegate.this.findFragmentContainer(webId);
        if (webView == null) {
            webView = WebViewActionDelegate.this.findWebView(webId);
        }
        if (webView == null) {
            return null;
        }
        final int[] ret = new int[4];
        int[] screenInts = new int[2];
        webView.getLocationOnScreen(screenInts);
        ret[0] = screenInts[0];
        ret[1] = screenInts[1];
        ret[2] = webView.getWidth();
        ret[3] = webView.getHeight();
        return ret;
    }

    @Override
    public void show(int webId) {
        UIUtil.runOnUiThread(() -> {
            BaseWEGWebView baseWEGWebView = WebViewActionDelegate.this.findWebView(webId);
            if (baseWEGWebView != null) {
                // View-mode web views are shown directly, while page-mode ones are shown by their
                // container. If the container is missing, the method returns before onResume and
                // before the onShow event.
                if (baseWEGWebView.getStartParams() instanceof ViewStartupParams) {
                    baseWEGWebView.setVisibility(View.VISIBLE);
                    baseWEGWebView.requestLayout();
                } else {
                    View container = WebViewActionDelegate.this.findFragmentContainer(webId);
                    if (container == null) {
                        return;
                    }
                    container.setVisibility(View.VISIBLE);
                    container.requestLayout();
                }
                baseWEGWebView.onResume();
                WebEventManager.get(WebViewLifecycleEvent.class).onShow(baseWEGWebView);
            }
        });
    }

    @Override
    public void hide(int webId) {
        UIUtil.runOnUiThread(() -> {
            BaseWEGWebView baseWEGWebView = WebViewActionDelegate.this.findWebView(webId);
            if (baseWEGWebView == null) {
                return;
            }
            // This mirrors show: visibility changes first, then onPause and the onHide event, and
            // both are skipped when a page-mode container is missing.
            if (baseWEGWebView.getStartParams() instanceof ViewStartupParams) {
                baseWEGWebView.setVisibility(View.GONE);
                baseWEGWebView.requestLayout();
            } else {
                View container = WebViewActionDelegate.this.findFragmentContainer(webId);
                if (container == null) {
                    return;
                }
                container.setVisibility(View.GONE);
                container.requestLayout();
            }
            baseWEGWebView.onPause();
            WebEventManager.get(WebViewLifecycleEvent.class).onHide(baseWEGWebView);
        });
    }

    @Override
    public void remove(int webId) {
        UIUtil.runOnUiThread(() -> {
            // When WebAttachTracker.postRemoveWeb returns true, nothing else happens here, not
            // even the monitor event.
            if (WebAttachTracker.postRemoveWeb(webId)) {
                return;
            }
            BaseWEGWebView baseWEGWebView = WebViewActionDelegate.this.findWebView(webId);
            if (baseWEGWebView == null) {
                return;
            }
            // The monitor event is sent before the view is detached, so its parameters are built
            // while the view is still attached.
            HashMap<String, Object> params = MonitorUtil.buildCommonParams(baseWEGWebView);
            WebServiceManager.get(WebMonitorService.class).event(baseWEGWebView, "remove_web", params);
            Activity activity = UIUtil.getActivityFromView(baseWEGWebView);
            View container = findFragmentContainer(webId);
            // A non-null container means findFragmentContainer found an activity, so activity is
            // non-null inside this branch.
            if (container != null) {
                Fragment target = activity.getFragmentManager().findFragmentById(container.getId());
                if (target != null) {
                    // The fragment is the one hosted in the container's id, which equals webId.
                    // commitAllowingStateLoss lets the removal go ahead even after the activity
                    // has saved its state.
                    activity.getFragmentManager().beginTransaction().remove(target).commitAllowingStateLoss();
                }
                FloatViewManager.removeView(activity, container);
            } else {
                // For view-mode web views, the view is only detached from its parent here; nothing
                // in this method destroys it.
                ViewParent parent =  baseWEGWebView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(baseWEGWebView);
                }
            }
        });
    }

    @Override
    public boolean isDebugEntryVisible(int webId) {
        // This is read on the calling thread without being posted to the UI thread.
        BaseWEGWebView baseWEGWebView = WebViewActionDelegate.this.findWebView(webId);
        if (baseWEGWebView == null) {
            return false;
        }
        return baseWEGWebView.isDebugEntryVisible();
    }

    @Override
    public void toggleDebugEntryVisible(int webId, boolean visible) {
        UIUtil.runOnUiThread(() -> {
            BaseWEGWebView baseWEGWebView = WebViewActionDelegate.this.findWebView(webId);
            if (baseWEGWebView == null) {
                return;
            }
            baseWEGWebView.toggleDebugEntryVisible(visible);
        });
    }

    @Override
    public void sendEventToAllWebView(String type, String param) {
        UIUtil.runOnUiThread(() -> {
            for (BaseWEGWebView webView : WebServiceManager.get(WebViewPoolService.class).getAllAttachedWebView()) {
                try {
                    // param is parsed again for each web view, so each one gets its own
                    // JSONObject. Invalid JSON reaches no view and is logged once for each
                    // attached web view.
                    webView.sendEventToH5(type, new JSONObject(param));
                } catch (JSONException e) {
                    WebLog.e(TAG, "sendEventToH5 invalid json", e);
                }
            }
        });
    }

    @Override
    public void sendEventToTargetWebView(int webId, String type, String param) {
        UIUtil.runOnUiThread(() -> {
            IWebView webView = WebViewActionDelegate.this.findWebView(webId);
            if (webView == null) {
                return;
            }
            try {
                // Invalid JSON is logged and the event is dropped.
                webView.sendEventToH5(type, new JSONObject(param));
            } catch (JSONException e) {
                WebLog.e(TAG, "sendEventToH5 invalid json", e);
            }
        });
    }

    @Override
    public void setWebBackgroundColor(int webId, String color) {
        UIUtil.runOnUiThread(() -> {
            View webView = findWebView(webId);
            if (webView == null) {
                return;
            }
            // How the color string is read, and which formats are accepted, depends on
            // UIUtil.parseColor.
            webView.setBackgroundColor(UIUtil.parseColor(color));
        });
    }

    @Override
    public void setWebBackgroundAlpha(int webId, float alpha) {
        UIUtil.runOnUiThread(() -> {
            IWebView webView = findWebView(webId);
            if (webView != null) {
                webView.setWebBackgroundAlpha(alpha);
            }
        });
    }

    @Override
    public void setMultiLanguageConfig(Map config) {
        // The config is passed on at once on the calling thread and is not tied to a webId.
        WebServiceManager.get(WebMultiLanguageService.class).init(config);
    }

    @Override
    public void enableInnerLog(boolean enable) {
        WebServiceManager.get(WebConfigService.class).enableInnerLog(enable);
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        UIUtil.runOnUiThread(() -> {
            // The init params choose which engine's static switch is set; the X5 and system
            // WebView switches are separate, and each applies to every web view of that engine in
            // the process.
            if (WebServiceManager.get(WebConfigService.class).getInitParams().isUseX5()) {
                com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(enabled);
            } else {
                android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
            }
        });
    }

    @Override
    public void release() {
        // In the main process this does nothing. In any other process, the process ends right
        // away.
        if (!AppUtil.isInMainProcess()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void prepareWebView(int webId, String mockWebId) {
        // Preparing is posted to the UI thread, but clearing below runs at once on the calling
        // thread.
        UIUtil.runOnUiThread(() -> WebServiceManager.get(WebViewPoolService.class).prepare(webId, mockWebId));
    }

    @Override
    public void clearPreparedWebView() {
        WebServiceManager.get(WebViewPoolService.class).reset();        
    }

    @Override
    public BaseWEGWebView findWebView(int webId) {
        // Every caller in this class treats null as meaning there is no web view for this id.
        return WebServiceManager.get(WebViewPoolService.class).getWebView(webId);
    }

    @Nullable
    @Override
    public Bitmap getScreenshot(int webId) {
        // Only page-mode web views have a container, so view-mode ids always return null here.
        final WebViewFragmentContainer container = findFragmentContainer(webId);
        if (container == null) {
            return null;
        }
        final AtomicReference<Bitmap> ref = new AtomicReference<>();
        // The latch makes the calling thread wait until the posted task has stored the bitmap. An
        // interrupt while waiting returns null, and the task may still run afterwards.
        final CountDownLatch latch = new CountDownLatch(1);
        UIUtil.runOnUiThread(() -> {
            ref.set(container.getScreenShot());
            latch.countDown();
        });
        try {
            latch.await();
            return ref.get();
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Returns null when there is no web view or no activity for it, or when the activity has no
     * view whose id equals webId. Any view found under that id is cast to
     * WebViewFragmentContainer.
     */
    private WebViewFragmentContainer findFragmentContainer(int webId) {
        BaseWEGWebView baseWEGWebView = findWebView(webId);
        if (baseWEGWebView == null) {
            return null;
        }
        Activity activity = UIUtil.getActivityFromView(baseWEGWebView);
        if (activity == null) {
            return null;
        }
        return (WebViewFragmentContainer) activity.findViewById(webId);
    }
}
