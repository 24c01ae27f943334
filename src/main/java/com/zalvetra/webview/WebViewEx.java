/*
 * Shows one WebView over the Unity activity's decor view and drives it from static entry points
 * that Unity calls off the UI thread. Each entry point stores its arguments on the singleton and
 * posts the real work with runOnUiThread. OpenWebJava builds the WebView, bridge and client once
 * per session, records the wanted geometry and loads m_url; AddWebview attaches the view and
 * reveals it 40 ms later. FakeCloseWebUI only hides and pauses the view for reuse, while
 * ForceCloseWebUI detaches and destroys it and clears the session. A global layout listener infers
 * soft keyboard changes and scrolls the page to match.
 */
package com.zalvetra.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewEx {
    private WebView mWebView;
    private Activity m_curActivity;
    private View m_curView;
    private ViewGroup mParentLayout;
    private ZalvetraJsBridge m_JsBridge;
    public String m_url;
    private TextView m_DetailText;
    public int m_TimeoutTime;
    /**
     * True from the first OpenWebJava until ForceCloseWebUI; it gates building the WebView and
     * makes the static GetUserInfo and OnPause calls return early when no session is open.
     */
    boolean m_bInWebView;
    private ZalvetraWebViewClient m_WebViewClient;
    String m_TokeString;
    boolean m_bInUnity;
    /**
     * Geometry and color are staged here by OpenWebEx so the posted runnable can read them later
     * on the UI thread.
     */
    public int m_left = 0;
    public int m_Top = 0;
    public int m_Width = 0;
    public int m_height = 0;
    public boolean m_bShowWeb = false;
    /**
     * Tracks whether mWebView is currently a child of mParentLayout; AddWebview sets it, and it is
     * cleared whenever the view is removed.
     */
    boolean m_bAddWebView = false;
    boolean m_bPause = false;
    /**
     * Geometry from the last OpenWebJava call, used both to attach the view and to detect a size
     * or position change on the next open.
     */
    private FrameLayout.LayoutParams m_layoutParams;
    public int m_backgroundColor = 0;
    /**
     * Set by both close paths and cleared by OpenWebJava; AddWebview and its delayed reveal check
     * it so that a close during the 40 ms delay leaves the view hidden.
     */
    boolean m_bCloseWeb = false;
    static boolean m_bLog = true;
    int m_nlastBatteryLevel = 100;
    // 定义键盘监听器
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Last keyboard state seen by the layout listener, which acts only when the state changes.
     */
    private boolean mIsSoftKeyboardShowing;

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static WebViewEx INSTANCE_EX;
    /**
     * Full display height captured only when the keyboard listener is registered; the listener
     * compares against this value.
     */
    int m_screenHeight;
    /**
     * Scroll amount applied when the keyboard opened, kept so the same distance can be scrolled
     * back when it closes.
     */
    int m_lastHeightDiff = 0;

    private WebViewEx() {
        this.mWebView = null;
        this.m_curActivity = null;
        this.m_curView = null;
        this.mParentLayout = null;
        this.m_JsBridge = null;
        this.m_url = "https://portal.example/";
        this.m_DetailText = null;
        this.m_TimeoutTime = 3500;
        this.m_bInWebView = false;
        this.m_WebViewClient = null;
        this.m_TokeString = "";
        this.m_bInUnity = false;
        // INSTANCE_EX is assigned only after this constructor returns, so the first getInstance
        // call passes this check and any later construction throws.
        if (INSTANCE_EX != null) {
            throw new IllegalStateException("Already instanced");
        }
    }

    /**
     * These static accessors take the instance explicitly; the anonymous listener and timer
     * callbacks below read and write state through them.
     */
    public static boolean isSoftKeyboardShowing(WebViewEx webViewEx) {
        return webViewEx.mIsSoftKeyboardShowing;
    }

    public static WebView getWebView(WebViewEx webViewEx) {
        return webViewEx.mWebView;
    }

    public static ZalvetraJsBridge getJsBridge2(WebViewEx webViewEx) {
        return webViewEx.m_JsBridge;
    }

    public static Activity getCurActivity(WebViewEx webViewEx) {
        return webViewEx.m_curActivity;
    }

    public static void setSoftKeyboardShowing(WebViewEx webViewEx, boolean showing) {
        webViewEx.mIsSoftKeyboardShowing = showing;
    }

    public static WebViewEx getInstance() {
        if (INSTANCE_EX == null) {
            INSTANCE_EX = new WebViewEx();
        }
        return INSTANCE_EX;
    }

    /**
     * Needs mWebView, m_WebViewClient and m_curActivity to be set, as OpenWebJava sets them just
     * before calling this.
     */
    private void initWebView() {
        // Every JavaScript prompt is answered with confirm() and reported as handled, so no native
        // dialog appears; the title and progress callbacks add no behaviour.
        this.mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        this.mWebView.setWebViewClient(this.m_WebViewClient);
        // Removes these interface names from the page's JavaScript scope in case the platform
        // registered them.
        this.mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.mWebView.removeJavascriptInterface("accessibility");
        this.mWebView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDisplayZoomControls(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mode 0 is Context.MODE_PRIVATE, so the database directory lives under the app's private
        // storage.
        settings.setDatabasePath(this.m_curActivity.getDir("smobawebviewcachedatabases", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The token is appended with no separator, so pages see the stock agent string immediately
        // followed by it.
        settings.setUserAgentString(settings.getUserAgentString() + "ZALVETRA");
        // CookieSyncManager.getInstance throws unless createInstance has run first, so the order
        // of these two lines matters.
        CookieSyncManager.createInstance(this.m_curActivity);
        CookieSyncManager.getInstance().sync();
    }

    private void InitToolBar() {
    }

    @TargetApi(14)
    public void UpdateBatteryLevel() {
    }

    /**
     * Starts the client's loading timer before loadUrl so that the timer covers the whole load;
     * each step is skipped when its object is null.
     */
    private void loadUrl() {
        ZalvetraWebViewClient zalvetraWebViewClient = this.m_WebViewClient;
        if (zalvetraWebViewClient != null) {
            zalvetraWebViewClient.StartLaodingUrlTimer();
        }
        WebView webView = this.mWebView;
        if (webView != null) {
            webView.loadUrl(this.m_url);
        }
    }

    /**
     * Does nothing without an activity. Otherwise it first unregisters any earlier listener so
     * that repeated calls never stack several listeners on the decor view.
     */
    public void AddKeyboardWebViewScroll() {
        if (m_curActivity == null) {
            return;
        } else {
            RemoveKeyboardWebViewScroll();
        }
        DisplayMetrics dm = new DisplayMetrics();
        m_curActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        m_screenHeight = dm.heightPixels;
        Log.e("smobawebview", " w" + screenWidth + " h  " + (m_screenHeight));
        mLayoutChangeListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int screenHeight = m_screenHeight;
                        Rect r = new Rect();
                        getCurActivity(WebViewEx.this).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int visibleHeight = r.bottom - r.top;
                        int heightDiff = screenHeight - visibleHeight;
                        // For example, with a screen height of 2400, a visible height of 1500
                        // gives a difference of 900, which is more than 800, so the keyboard
                        // counts as shown; a visible height of 2300 gives 100, so it does not.
                        boolean isSoftKeyboardShowing = heightDiff > screenHeight / 3;
                        // The condition reduces to "new state equals stored state", so the
                        // listener returns unless the keyboard has just opened or closed.
                        if ((!isSoftKeyboardShowing(WebViewEx.this) || isSoftKeyboardShowing) && (isSoftKeyboardShowing(WebViewEx.this) || !isSoftKeyboardShowing)) {
                            return;
                        }
                        // The state is stored even when there is no WebView, so a later transition
                        // is still measured against the right baseline.
                        setSoftKeyboardShowing(WebViewEx.this, isSoftKeyboardShowing);
                        Log.e("smobawebview", " diffheright " + heightDiff);
                        if (getWebView(WebViewEx.this) != null) {
                            if (isSoftKeyboardShowing) {
                                // The page scrolls up by the covered height and then learns
                                // "OpenKeyBoard"=1; on close it scrolls back by the stored amount
                                // and gets 0.
                                WebViewEx.this.m_lastHeightDiff = heightDiff;
                                getWebView(WebViewEx.this).scrollBy(0, WebViewEx.this.m_lastHeightDiff);
                                if (getJsBridge2(WebViewEx.this) != null) {
                                    getJsBridge2(WebViewEx.this).SendToJS("OpenKeyBoard", "1");
                                }
                            } else {
                                getWebView(WebViewEx.this).scrollBy(0, -WebViewEx.this.m_lastHeightDiff);
                                if (getJsBridge2(WebViewEx.this) != null) {
                                    getJsBridge2(WebViewEx.this).SendToJS("OpenKeyBoard", "0");
                                }
                            }
                        }
                    }
                };
        m_curActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16, hence the annotation; this must run while
     * m_curActivity is still set.
     */
    @TargetApi(16)
    public void RemoveKeyboardWebViewScroll() {
        if (m_curActivity == null) {
            return;
        }
        Log.w("smobawebview", "RemoveKeyboardWebViewScroll");
        m_curActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutChangeListener);
    }

    /**
     * Must run on the UI thread. It first hides and pauses any current view, then clears
     * m_bCloseWeb so that a following AddWebview will attach and reveal the view again.
     */
    public void OpenWebJava(Activity activity, int left, int top, int width, int height, int color) {
        FakeCloseWebUI();
        m_bCloseWeb = false;
        m_curActivity = activity;
        MyLog("OpenWebJava  " + this.m_url);
        if (m_bAddWebView) {
            // The view is detached only if it is attached and the geometry changed. For example,
            // going from 0,0 at 800x600 to 0,100 at 800x500 removes it and clears m_bAddWebView,
            // so AddWebview re-adds it with the new params; the same geometry leaves it in place.
            if (!(mWebView == null || mParentLayout == null || (this.m_layoutParams.width == width && this.m_layoutParams.height == height && this.m_layoutParams.leftMargin == left && this.m_layoutParams.topMargin == top))) {
                m_bAddWebView = false;
                mParentLayout.removeView(mWebView);
            }
        }
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearParams.width = width;
        linearParams.height = height;
        linearParams.leftMargin = left;
        linearParams.topMargin = top;
        linearParams.gravity = Gravity.TOP;
        this.m_layoutParams = linearParams;
        // The WebView, bridge and client are built only once per session; later opens reuse them,
        // and the color argument then has no effect.
        if (!m_bInWebView) {
            m_bInWebView = true;
            mParentLayout = (ViewGroup) m_curActivity.getWindow().getDecorView();
            mWebView = new WebView(m_curActivity);
            mWebView.setBackgroundColor(color);
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            // The client must be assigned before initWebView, which installs m_WebViewClient on
            // the view.
            m_JsBridge = new ZalvetraJsBridge();
            m_JsBridge.Init(mWebView, this.m_curActivity, this);
            m_WebViewClient = new ZalvetraWebViewClient();
            m_WebViewClient.InitClient(this);
            initWebView();
        }
        WebView webView = this.mWebView;
        if (webView != null) {
            // Undoes the onPause done by FakeCloseWebUI at the start of this method.
            webView.onResume();
        }
        loadUrl();
    }

    public static void OpenWebEx(String url, int x, int y, int width, int height, int color) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        getInstance().m_url = url.replace("zalvetra://", "https://");
        getInstance().m_left = x;
        getInstance().m_Top = y;
        getInstance().m_Width = width;
        getInstance().m_height = height;
        getInstance().m_bInUnity = true;
        getInstance().m_backgroundColor = color;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads UnityPlayer.currentActivity again at run time instead of the activity
                // checked above.
                getInstance().OpenWebJava(UnityPlayer.currentActivity, getInstance().m_left, getInstance().m_Top, getInstance().m_Width, getInstance().m_height, getInstance().m_backgroundColor);
            }
        });
    }

    /**
     * Only stores the rewritten URL; the posted runnable just logs, so the URL is loaded by the
     * next OpenWebJava.
     */
    public static void OpenX5WebEx(String url) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        getInstance().m_url = url.replace("zalvetra://", "https://");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MyLog("OpenX5WebEx in java");
            }
        });
    }

    /**
     * Hides and pauses the view on the UI thread but keeps it, its bridge and session state for
     * the next open.
     */
    public static void CloseWeb() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MyLog("FakeCloseWebUI in java");
                getInstance().FakeCloseWebUI();
            }
        });
    }

    /**
     * m_bCloseWeb is set first so that a pending reveal from AddWebview sees it and leaves the
     * view hidden; the view stays attached and m_bInWebView stays true.
     */
    public void FakeCloseWebUI() {
        MyLog("FakeCloseWebUI begin java");
        m_bCloseWeb = true;
        if (m_WebViewClient != null) {
            m_WebViewClient.StopLaodingUrlTimer();
        }
        ShowWebInJava(false);
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onPause();
        }
        ShowWebInJava(false);
        SetAppKeepOn();
    }

    /**
     * Posts the full teardown of the view and session to the UI thread.
     */
    public static void ForceCloseWebUI() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                MyLog("ForceCloseWebUI in java");
                getInstance().ForceCloseWebUI(true);
            }
        });
    }

    /**
     * The flag is stored before posting and the runnable reads it at run time, so two quick calls
     * both apply whichever value was stored last.
     */
    public static void ShowWebEx(boolean show) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        getInstance().m_bShowWeb = show;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().ShowWebInJava(getInstance().m_bShowWeb);
            }
        });
    }

    /**
     * Opens the system app-details screen for this package; any exception, such as no activity
     * handling the intent, is printed and ignored.
     */
    public static void OpenPrivateSetting() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyLog("OpenPrivateSetting in java");
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null));
                try {
                    UnityPlayer.currentActivity.startActivity(localIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Does nothing before OpenWebJava or after a force close; INVISIBLE keeps the view's layout
     * space, unlike GONE.
     */
    public void ShowWebInJava(boolean show) {
        if (m_bInWebView && mWebView != null) {
            MyLog("showwebview in java  " + show);
            if (show) {
                mWebView.setVisibility(View.VISIBLE);
            } else {
                mWebView.setVisibility(View.INVISIBLE);
            }
            mWebView.requestLayout();
        }
    }

    /**
     * Ignored unless a session is open. The token is kept on the singleton and handed to the
     * bridge callback on the UI thread.
     */
    public static void GetUserInfo(String token) {
        if (!getInstance().m_bInWebView) {
            return;
        }
        MyLog("GetUserInfo " + token);
        getInstance().m_TokeString = token;
        if (getInstance().m_curActivity != null) {
            getInstance().m_curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog("openwebex in thread");
                    if (getJsBridge2(getInstance()) != null) {
                        getJsBridge2(getInstance()).GetUserInfo_CallBack(getInstance().m_TokeString);
                    }
                }
            });
        }
    }

    public static void IsBgSoundPlay(int isplay) {
    }

    /**
     * Ignored unless a session is open; otherwise the pause state reaches the page as a
     * "ScreenLock" message with "1" or "0".
     */
    public static void OnPause(boolean bPause) {
        if (!getInstance().m_bInWebView) {
            return;
        }
        MyLog(" onpause " + bPause);
        getInstance().m_bPause = bPause;
        if (getInstance().m_curActivity != null) {
            getInstance().m_curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog("openwebex in thread");
                    int nPause;
                    if (getInstance().m_bPause)
                        nPause = 1;
                    else nPause = 0;
                    if (getJsBridge2(getInstance()) != null) {
                        getJsBridge2(getInstance()).SendToJS("ScreenLock", nPause + "");
                    }
                }
            });
        }
    }

    public void SetBackBtnImage(Boolean show) {
    }

    public static void OnInvitedFriend(String url) {
    }

    public void ChangeWifi() {
    }

    public void SetHome() {
    }

    public void SetSubscibe() {
    }

    public void ShowHeadr(boolean show) {
    }

    public void SetLoadingUI(boolean show) {
    }

    /**
     * Returns null before the first open and after a force close.
     */
    public WebView GetCurWebView() {
        return this.mWebView;
    }

    /**
     * From Android Q this returns ANDROID_ID. Earlier versions try getDeviceId, which throws
     * SecurityException without the phone-state permission, and fall back to ANDROID_ID when no id
     * is obtained. Any other exception leaves the value reached so far, at first "".
     */
    public static String GetIMEI() {
        String szImei = "";
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                szImei = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                String deviceId = null;
                try {
                    if (TelephonyMgr != null)
                        deviceId = TelephonyMgr.getDeviceId();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if (deviceId != null)
                    szImei = deviceId;
                else {
                    szImei = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return szImei;
    }

    /**
     * Joins the supported ABIs with a trailing comma, e.g. arm64-v8a and armeabi-v7a give
     * "arm64-v8a,armeabi-v7a,"; an empty array gives "".
     */
    public static String _GetABIS() {
        String result = "";
        for (int i = 0; i < android.os.Build.SUPPORTED_ABIS.length; i++){
            result += (android.os.Build.SUPPORTED_ABIS[i]) + ",";
        }
        return result;
    }

    public ZalvetraJsBridge getJsBridge() {
        return m_JsBridge;
    }

    /**
     * Returns the page's load progress, 0 to 100, or 0 when there is no view.
     */
    public int getWebProgress() {
        if (mWebView != null) {
            return mWebView.getProgress();
        }
        return 0;
    }

    /**
     * Must run on the UI thread. The keyboard listener is removed before m_curActivity is cleared,
     * because removal needs the activity's decor view.
     */
    public void ForceCloseWebUI(boolean isUnityView) {
        SetAppKeepOn();
        MyLog("ForceCloseWebUI begin java");
        m_bAddWebView = false;
        m_bCloseWeb = true;
        RemoveKeyboardWebViewScroll();
        m_bInWebView = false;
        m_bInUnity = false;
        if (m_curView != null && m_curView.getParent() != null) {
            ((ViewGroup) m_curView.getParent()).removeView(m_curView);
        }
        if (m_WebViewClient != null) {
            m_WebViewClient.StopLaodingUrlTimer();
        }
        // Dropping the client means the next OpenWebJava, which finds m_bInWebView false, builds a
        // new client, bridge and view.
        m_WebViewClient = null;
        if (mWebView != null) {
            if (!(mParentLayout == null || mWebView == null)) {
                mParentLayout.removeView(mWebView);
            }
            MyLog("closeWebUIJava");
            mWebView.stopLoading();
            if (this.mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(this.mWebView);
            }
            // The view is detached, blanked, stripped of its history and clients and has
            // JavaScript disabled before destroy(), which has to be the last call on it.
            mWebView.removeAllViews();
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.destroy();
            mWebView = null;
        }
        // Clearing these references makes later static calls return early and stops the delayed
        // reveal in AddWebview, which finds no activity or view.
        m_curActivity = null;
        m_curView = null;
        mParentLayout = null;
        m_JsBridge = null;
        m_TokeString = "";
    }

    /**
     * Gives a virtual-key haptic tap through the decor view on the UI thread.
     */
    public static void _shake() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.currentActivity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        });
    }

    /**
     * While open, this attaches the view once with m_layoutParams, keeps it invisible and reveals
     * it about 40 ms later. The Timer fires on its own thread, so the reveal is posted back to the
     * UI thread, and the view and close flag are checked again there because a close may happen
     * during the delay.
     */
    public void AddWebview() {
        MyLog("AddWebview : " + m_bCloseWeb);
        if (!m_bCloseWeb) {
            if (mWebView != null && mParentLayout != null) {
                if (!m_bAddWebView) {
                    m_bAddWebView = true;
                    mParentLayout.addView(mWebView, m_layoutParams);
                }
                mWebView.setVisibility(View.INVISIBLE);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling ends the Timer's background thread once this one-shot task
                        // has fired.
                        timer.cancel();
                        if (getCurActivity(WebViewEx.this) != null) {
                            if (getWebView(WebViewEx.this) != null) {
                                getCurActivity(WebViewEx.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getWebView(WebViewEx.this) != null) {
                                            if (!m_bCloseWeb) {
                                                getWebView(WebViewEx.this).setVisibility(WebView.VISIBLE);
                                                getWebView(WebViewEx.this).requestLayout();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }, 40);
                mWebView.requestLayout();
                return;
            } else {
                return;
            }
        }
        // When closed, the view is hidden and given an empty URL instead of being attached.
        if (mWebView != null) {
            mWebView.setVisibility(View.INVISIBLE);
            MyLog("AddWebview when close and loadurl");
            mWebView.loadUrl("");
        }
    }

    public static void MyLog(String log) {
    }

    /**
     * Both close paths call this to add FLAG_KEEP_SCREEN_ON; none of the code shown clears it.
     */
    public void SetAppKeepOn() {
        if (m_curActivity != null) {
            m_curActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * A null view is ignored.
     */
    public void SetImage(ImageView icon, int id) {
        if (icon != null) {
            icon.setImageResource(id);
        }
    }

    /**
     * Keeps the listener from being registered twice; both statics are read and written only
     * inside runnables posted to the UI thread.
     */
    static boolean isHasScreenShotListener;
    static ScreenShotListenManager screenShotListenHelper ;

    /**
     * The helper is created once and reused after a stop. Each screenshot path is sent to the
     * Unity object "BootObj/WebViewSys" through its "CallCapture" method.
     */
    public static void startScreenShotListen(){
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isHasScreenShotListener) {
                    if (screenShotListenHelper == null)
                        screenShotListenHelper = ScreenShotListenManager.newInstance(UnityPlayer.currentActivity);
                    screenShotListenHelper.setListener(
                            new ScreenShotListenManager.OnScreenShotListener() {
                                public void onShot(String imagePath) {
                                    UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "CallCapture" , imagePath);
                                }
                            }
                    );
                    screenShotListenHelper.startListen();
                    isHasScreenShotListener = true;
                }
            }
        });
    }

    /**
     * Stops listening but keeps the helper, so the next start reuses it.
     */
    public static void stopScreenShotListen(){
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isHasScreenShotListener && screenShotListenHelper != null){
                    screenShotListenHelper.stopListen();
                    isHasScreenShotListener = false;
                }
            }
        });
    }
}
