/*
 * Keeps one shared manager that owns at most one ToolBarWebView shown over the host activity.
 * openUrl tracks the current activity in a weak reference and, on that activity's UI thread,
 * builds the view and its EmbedJsProcessor on first use. It then shows the view in a dialog or in
 * the activity, reapplies any stored position and loads the URL. setPosition, reached from a page
 * command, keeps a static layout template that is copied onto the view and reused on later opens,
 * and close discards it. The toolbar listener's onClose drops the view, bridge and activity
 * reference so the next openUrl builds afresh, while lifecycle methods forward to whichever of
 * those still exist.
 */
package com.tencent.msdk.pixui.webview.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.msdk.pixui.webview.base.MSDKWebViewReqInfo;
import com.tencent.msdk.pixui.webview.base.WebViewInterface;
import com.tencent.msdk.pixui.webview.common.IT;
import com.tencent.msdk.pixui.webview.common.MSDKLog;
import com.tencent.msdk.pixui.webview.common.MSDKPlatform;
import com.tencent.msdk.pixui.webview.view.ToolBarWebView;
import com.tencent.msdk.pixui.webview.view.ToolBarWebViewSetting;
import com.tencent.msdk.pixui.webview.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;

public class EmbedWebViewManager implements WebViewInterface {
    /**
     * Keys read from the request's extraJson here: withDialog picks dialog or activity display,
     * bgColor the background color, bgPath the background image path.
     */
    public static final String WEBVIEW_TOOL_BAR_ENABLE = "isToolBarEnabled";
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";

    /**
     * volatile is what lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile EmbedWebViewManager instance;
    private int mObserverId = -1;
    private ToolBarWebView toolBarWebView = null;
    private EmbedJsProcessor mJsBridge = null;
    private String backgroundImagePath;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Held weakly so the manager does not keep a finished activity alive; openUrl also compares it
     * with the platform's current activity to detect a switch.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Static position template filled by setPosition; null means the view keeps its default
     * layout, and close resets it to null.
     */
    private static FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Each use gets a fresh copy, so later edits to the template never change a view's live
     * params.
     */
    public FrameLayout.LayoutParams copyFrameLayoutParams(FrameLayout.LayoutParams origion) {
        return new FrameLayout.LayoutParams(origion);
    }

    private EmbedWebViewManager() {
    }

    public static EmbedWebViewManager getInstance() {
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads config with fallbacks, e.g. a missing WEBVIEW_SHARE_CHANNEL gives "333333" and a
     * missing loading color gives "010C0F". Called only from openUrl's UI-thread runnable, it then
     * sets the toolbar from extraJson, binds a new bridge to this view and attaches the listener.
     */
    private void initToolBarWebView(final MSDKWebViewReqInfo wbInfo, String configJsonFromINI) {
        String channel = IT.getJsonString(configJsonFromINI, "WEBVIEW_SHARE_CHANNEL", "333333");
        boolean isX5Close = IT.getJsonBoolean(configJsonFromINI, "WEBVIEW_X5_CLOSE_ANDROID", false);
        boolean isX5UploadFile = IT.getJsonBoolean(configJsonFromINI, "WEBVIEW_X5_UPLOAD_ANDROID", false);
        boolean isPortraitHidable = IT.getJsonBoolean(configJsonFromINI, "WEBVIEW_PORTRAIT_BAR_HIDEABLE", false);
        boolean isLandcapeHidable = IT.getJsonBoolean(configJsonFromINI, "WEBVIEW_LANDSCAPE_BAR_HIDEABLE", false);
        String backgroundColor = IT.getJsonString(configJsonFromINI, "WEBVIEW_LOADING_BACKGROUND_COLOR", "010C0F");
        String qqAppid = IT.getJsonString(configJsonFromINI, "QQ_APP_ID", "");
        String wechatAppid = IT.getJsonString(configJsonFromINI, "WECHAT_APP_ID", "");
        String MSDKGameId = IT.getJsonString(configJsonFromINI, "MSDK_GAME_ID", "");
        toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity()
                , channel
                , isX5Close
                , isX5UploadFile
                , isPortraitHidable
                , isLandcapeHidable
                , backgroundColor
                , qqAppid
                , wechatAppid
                , MSDKGameId);
        boolean enableToolBar = ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson);
        toolBarWebView.setToolBarEnable(enableToolBar);
        // A new bridge per view keeps sendToJs aimed at the current view rather than an earlier
        // one.
        mJsBridge = new EmbedJsProcessor(toolBarWebView);
        toolBarWebView.setToolBarListener(new EmbedToolBarListener());
    }

    public class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        @Override
        public void onClose() {
            MSDKLog.d("event from embed tool bar, onClose");
            // Clearing these makes openUrl rebuild the view next time; mFrameLayoutParams is left
            // as is here, so a stored position survives unless close() ran.
            toolBarWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            System.gc();
        }

        @Override
        public boolean onJsPrompt(String message) {
            MSDKLog.d("event from embed tool bar, onJsPrompt:" + message);
            // Once the bridge is cleared, prompts report false, meaning unhandled.
            if (mJsBridge == null) {
                return false;
            }
            return mJsBridge.processJsMessage(message);
        }

        @Override
        public void onShare(String shareData) {

        }

        @Override
        public void onProgress(int webViewProgress) {
        }
    }

    /**
     * Launches WebViewIPCActivity carrying the message type, JSON payload, observer id and an
     * empty sequence id; it needs a non-null platform activity.
     */
    private void sendMessageToGame(int what, String parasJsonMsg) {
        MSDKLog.d("what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        Intent notifyIntent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        notifyIntent.putExtra("ipc_webview_msg_type", what);
        notifyIntent.putExtra("ipc_webview_msg", parasJsonMsg);
        notifyIntent.putExtra("webview_key_observer_id", mObserverId);
        notifyIntent.putExtra("webview_key_seq_id", "");

        MSDKPlatform.getActivity().startActivity(notifyIntent);
    }

    @Override
    public void callJS(final String key, final String message) {

    }

    /**
     * Returns early when no live activity is tracked; otherwise it clears the stored position on
     * the UI thread so the next open uses the default layout, and leaves the field resets to the
     * listener's onClose.
     */
    @Override
    public void close(String seqId) {
        MSDKLog.d("close web view");
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("EmbedWebView is already destroyed");
            return;
        }
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView == null) {
                    return;
                }
                mFrameLayoutParams = null;
                toolBarWebView.close();
            }
        });
    }

    /**
     * Unlike close(), this calls the view directly on the calling thread and keeps the stored
     * position.
     */
    public void onDestroy() {
        if (toolBarWebView  != null) {
            toolBarWebView.close();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (toolBarWebView != null) {
            toolBarWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPause() {
        if (toolBarWebView != null) {
            toolBarWebView.onPause();
        }
    }

    /**
     * The view resumes first, then the page is told through OnEnterForeground.
     */
    public void onResume() {
        if (toolBarWebView != null) {
            toolBarWebView.onResume();
        }
        if (mJsBridge != null) {
            mJsBridge.onResume();
        }
    }

    public void onStop() {
        if (mJsBridge != null) {
            mJsBridge.onStop();
        }
    }

    @Override
    public void onShareCallback(String callbackMsg) {

    }

    @Override
    public void openUrl(final MSDKWebViewReqInfo wbInfo, String seqId, final String configJsonFromINI) {
        MSDKLog.d("openUrl with url: " + wbInfo.url + " screenType: " + wbInfo.screenType + " isBrowser: " + wbInfo.isBrowser
                + " isX5Close: " + wbInfo.isX5Close+ " isFullScreen: " + wbInfo.isFullScreen+ " isUseURLEncode: " + wbInfo.isUseURLEncode+ " extraJson: " + wbInfo.extraJson+ " configJsonFromINI: " + configJsonFromINI);

        // Both guards return before any activity tracking, so a bad request leaves an open view
        // untouched.
        if (IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("url can not be null");
            return;
        }
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("activity can not be null");
            return;
        }
        // When no activity is tracked, the old one has been collected, or the platform now has a
        // different one, any view on the old activity is closed (a no-op if none) and the current
        // activity is tracked.
        if (currentActivity == null
                || currentActivity.get() == null
                || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (MSDKPlatform.getActivity() != null) {
                close(seqId);
                currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
            }
        }
        if (currentActivity != null && currentActivity.get() != null) {
            MSDKLog.d("start " + currentActivity.get());
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Built lazily, so repeated opens on the same activity reuse the existing view
                    // and only load a new URL.
                    if (toolBarWebView == null) {
                        initToolBarWebView(wbInfo, configJsonFromINI);
                        if (toolBarWebView == null) {
                            return;
                        }
                    }
                    boolean isPop = IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG, false);
                    if (isPop) {
                        MSDKLog.d("open with dialog");
                        boolean canBackPressed = ToolBarWebViewSetting.isBackpressEnable(configJsonFromINI);
                        boolean isfullScreen = IT.getJsonBoolean(configJsonFromINI, "WEBVIEW_IS_FULLSCREEN", false);
                        // Full screen applies if either the request or the config asks for it.
                        isfullScreen = wbInfo.isFullScreen ? true : isfullScreen;
                        toolBarWebView.showWithDialog(canBackPressed, isfullScreen);
                    } else {
                        MSDKLog.d("open in activity");
                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }
                    // A position set earlier by the page is reapplied as a copy.
                    if (mFrameLayoutParams != null && toolBarWebView != null) {
                        FrameLayout.LayoutParams copyForWebView = copyFrameLayoutParams(mFrameLayoutParams);
                        toolBarWebView.setLayoutParams(copyForWebView);
                    }
                    // Default is the ARGB color 0xE6FFFFFF: white with alpha 230 of 255.
                    toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, 0xe6ffffff));
                    toolBarWebView.loadUrl(wbInfo.url);

                }

            });
        }
        // Runs on the calling thread right away, not after the UI-thread runnable has shown the
        // view.
        String backgroundImagePath = IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, "");
        setWebViewBackground(backgroundImagePath);
    }


    /**
     * On the first call after startup or close, builds full-screen params from the display
     * metrics, then overwrites them from the message. For example, {"x":10,"y":20,"width":300} on
     * a 1080x1920 display gives margins 10 and 20 and a size of 300x1920.
     */
    public void setPosition(final String message) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("activity can not be null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutParams == null) {
                    mDisplayMetrics = new DisplayMetrics();
                    if (MSDKPlatform.getActivity() != null) {
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    }
                }
                // Both stay null when no activity was available to measure the display.
                if (mFrameLayoutParams == null || mDisplayMetrics == null) {
                    MSDKLog.d("embedwebview mFrameLayoutParams initialization failed");
                    return;
                }

                int x = IT.getJsonInt(message, "x", 0);
                int y = IT.getJsonInt(message, "y", 0);
                int width = IT.getJsonInt(message, "width", mDisplayMetrics.widthPixels);
                int height = IT.getJsonInt(message, "height", mDisplayMetrics.heightPixels);

                MSDKLog.d("set position : " + x + ", " + y + ", " + width + ", " + height);
                // TOP|START makes the margins count from the top-left corner, or the top-right in
                // right-to-left layouts.
                mFrameLayoutParams.gravity = Gravity.TOP | Gravity.START;
                mFrameLayoutParams.leftMargin = x;
                mFrameLayoutParams.topMargin = y;
                mFrameLayoutParams.width = width;
                mFrameLayoutParams.height = height;

                // With no view yet, the stored template is applied at the next openUrl instead.
                if(toolBarWebView != null) {
                    FrameLayout.LayoutParams copyForWebView = copyFrameLayoutParams(mFrameLayoutParams);
                    toolBarWebView.setLayoutParams(copyForWebView);
                }
            }
        });

    }

    /**
     * Passed straight to the view on the calling thread, with no UI-thread posting.
     */
    public void setVisibility(boolean isVisible) {
        if (toolBarWebView  != null) {
            toolBarWebView.setVisibility(isVisible);
        }
    }

    private void setWebViewBackground(String backgroundImagePath) {

    }

    public void sendJsToGame(String message) {
    }
}
