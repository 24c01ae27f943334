package com.fenvitix.wrapper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvitix.foundation.INTLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterWebActivity extends AppCompatActivity {

    private TextView mTvTitle;
    private FrameLayout mWebViewLayout;
    private ProgressBar mProgressBar;
    private View mBtnClose;
    private View mBtnBack;
    private WebView mWebView;

    /**
     * These are resource names, not ids; each is resolved through getId at runtime, so a renamed
     * resource only fails at that lookup.
     */
    private String ID_LAYOUT_NAME = "activity_twitter_web";
    private String ID_WEBVIEW_NAME = "twitter_web_view";
    private String ID_WEBVIEW_LAYOUT_NAME = "twitter_web_view_layout";
    private String ID_CLOSE_NAME = "twitter_btn_close";
    private String ID_BACK_NAME = "twitter_btn_back";
    private String ID_TITLE_NAME = "twitter_tv_title";
    private String ID_PROGRESS_NAME = "twitter_bar_progress";

    /**
     * Runs on the main thread when the message scheduled by onReceivedError arrives. It reports
     * failure with RESULT_OK plus a "msg" extra, which TwitterWrapper.onActivityResult passes to
     * onFailure because in web mode any "msg" extra counts as a failure.
     */
    private Handler mSwitchAppHandle =  new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Intent result = new Intent();
            result.putExtra("msg", "switch app fail");
            setResult(RESULT_OK, result);
            finish();
        }
    };

    /**
     * JavaScript has to stay enabled because the login page reports its result through a prompt
     * call. LOAD_NO_CACHE fetches every page from the network, and a text zoom of 100 ignores the
     * system font scale.
     */
    private void setWebSetting(WebSettings webSetting){
        webSetting.setDomStorageEnabled(true);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDatabaseEnabled(true);
        webSetting.setSavePassword(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setTextZoom(100);
    }

     /**
      * Looks up a resource id by type and name in this app's package; getIdentifier returns 0 when
      * no such resource exists.
      */
     public int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name,
                type, context.getPackageName());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(getId(this, "layout", this.ID_LAYOUT_NAME));
        // Stays empty when the launching intent has no "url" extra, and that empty string is what
        // loadUrl receives.
        String url = "";
        // Sets a cancel result, then disables itself and dispatches back again so the default
        // handling finishes the activity; without setEnabled(false) the dispatcher would call this
        // same callback again.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent resultIntent = new Intent();
                // 传递回调
                resultIntent.putExtra("msg","user click back");
                setResult(RESULT_CANCELED, resultIntent);
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }

        this.mWebViewLayout = findViewById(getId(this, "id", this.ID_WEBVIEW_LAYOUT_NAME));
        // If building the WebView throws, the activity finishes with result code 1501 and the
        // exception message before any view is wired up, which is why the lifecycle methods check
        // mWebView for null.
        try {
            mWebView = new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("msg", e.getMessage());
            // 传递回调
            TwitterWebActivity.this.setResult(1501, resultIntent);
            INTLLog.e(e.getMessage());
            TwitterWebActivity.this.finish();
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.mWebViewLayout.addView(this.mWebView, layoutParams);
        WebSettings webSettings = this.mWebView.getSettings();
        setWebSetting(webSettings);
        this.mTvTitle = ((TextView) findViewById(getId(this, "id", this.ID_TITLE_NAME)));
        this.mBtnBack = findViewById(getId(this, "id", this.ID_BACK_NAME));
        // Starts disabled and is turned on in onPageFinished only once the WebView has history to
        // go back to.
        this.mBtnBack.setEnabled(false);
        this.mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        WebViewClient webClient = new TwitterWebClient();
        mWebView.setWebViewClient(webClient);

        this.mProgressBar = ((ProgressBar) findViewById(getId(this, "id", this.ID_PROGRESS_NAME)));

        this.mBtnClose = findViewById(getId(this, "id", this.ID_CLOSE_NAME));
        this.mBtnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("msg","user click close");
                // 传递回调
                TwitterWebActivity.this.setResult(RESULT_CANCELED, resultIntent);
                TwitterWebActivity.this.finish();
            }
        });


        // The anonymous subclass keeps TwitterWebChrome's progress bar handling and adds the
        // prompt handler.
        mWebView.setWebChromeClient(new TwitterWebChrome() {
            @Override
            public boolean onJsPrompt(final WebView view, final String url, final String message, String defaultValue, JsPromptResult result) {
                // The page reports the login result through a JS prompt carrying a JSON message
                try {
                    JSONObject msgData = new JSONObject(message);
                    String INTLMethod = msgData.getString("INTLMethod");
                    String resultWeb = "";
                    // Only the "jsSendResult" method is handled here; other prompts, and any JSON
                    // parse failure, fall back to the default prompt behaviour.
                    if (INTLMethod.equals("jsSendResult")) {
                        String data = msgData.getString("data");
                        String channelAuthResult = new JSONObject(data).getString("channelAuthResult");

                        JSONObject channelAuthResultJSon = new JSONObject(channelAuthResult);
                        int ret_code = channelAuthResultJSon.getInt("ret_code");
                        // On ret_code 0 the page's plugin_data is rewritten as
                        // {"code":0,"msg":{"oauth_token":..,"oauth_token_secret":..}}, with
                        // oauth_secret renamed; any other code becomes
                        // {"code":-2,"msg":{"msg":ret_msg}}. Both are the shape
                        // handleWebLoginResult parses.
                        if(ret_code == 0){
                            String plugin_data = channelAuthResultJSon.getString("plugin_data");
                            JSONObject pluginJSon = new JSONObject(plugin_data);
                            String oauth_token = pluginJSon.getString("oauth_token");
                            String oauth_secret = pluginJSon.getString("oauth_secret");

                            JSONObject msgJSon = new JSONObject();
                            msgJSon.put("oauth_token", oauth_token);
                            msgJSon.put("oauth_token_secret", oauth_secret);

                            JSONObject resultJSon = new JSONObject();
                            resultJSon.put("code",0);
                            resultJSon.put("msg",msgJSon);
                            resultWeb = resultJSon.toString();

                        }else{
                            String ret_msg = channelAuthResultJSon.getString("ret_msg");
                            JSONObject msgJSon = new JSONObject();
                            msgJSon.put("msg",ret_msg);

                            JSONObject resultJSon = new JSONObject();

                            resultJSon.put("code",-2);
                            resultJSon.put("msg",msgJSon);
                            resultWeb = resultJSon.toString();
                        }
                    } else {
                        return super.onJsPrompt(view, url, message, defaultValue, result);
                    }

                    // 创建回调Intent
                    Intent resultIntent = new Intent();
                    // 传递回调
                    TwitterWebActivity.this.setResult(RESULT_OK, resultIntent);
                    // The login outcome travels through handleWebLoginResult, not through the
                    // intent; this RESULT_OK intent has no "msg" extra, so onActivityResult
                    // reports no failure for it.
                    TwitterWrapper.handleWebLoginResult(resultWeb);
                    TwitterWebActivity.this.finish();
                    return true;

                } catch (JSONException e) {
                    Log.e("TwitterWebActivity", "message error " + e.getMessage());
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
            }
        });
        mWebView.loadUrl(url);
    }

    /**
     * Removes any pending switch-app message so its handler cannot finish an activity that is
     * already destroyed, then tears down the WebView.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mSwitchAppHandle != null) {
            mSwitchAppHandle.removeCallbacksAndMessages(null);
            mSwitchAppHandle = null;
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    /**
     * The delay is 15 * 60 = 900, which sendEmptyMessageDelayed reads as milliseconds.
     */
    private static final int SWITCH_APP_ERROR_WHAT = 1;
    private static final long SWITCH_APP_ERROR_KEEP_TIME = 15 * 60;

    public class TwitterWebChrome extends WebChromeClient {

        private TwitterWebChrome() {
        }

        /**
         * The bar is shown while progress is below 100 and hidden once it reaches 100.
         */
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setProgress(progress);
        }
    }

    public class TwitterWebClient extends WebViewClient {

        private TwitterWebClient() {
        }

        /**
         * Titles of 1 to 29 characters replace the header text, while empty or longer titles leave
         * the previous text. The back button is enabled or disabled to match the WebView's history
         * after each page.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();

            if (title != null && title.length() > 0 && title.length() < 30) {
                mTvTitle.setText(title);
            }
            if (view.canGoBack()) {
                mBtnBack.setEnabled(true);
            } else {
                mBtnBack.setEnabled(false);
            }
        }

        @TargetApi(value = 23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.getUrl().toString().contains("twitter://open")){
                mSwitchAppHandle.sendEmptyMessageDelayed(SWITCH_APP_ERROR_WHAT, SWITCH_APP_ERROR_KEEP_TIME);
            }
        }

        /**
         * The version check stops this older overload from scheduling a second message on API 23
         * and later, where the request-based overload above already handles the error.
         */
        public void onReceivedError(WebView webview,int errorCode, String description, String failingUrl) {
            super.onReceivedError(webview, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && failingUrl.contains("twitter://open")){
                mSwitchAppHandle.sendEmptyMessageDelayed(SWITCH_APP_ERROR_WHAT, SWITCH_APP_ERROR_KEEP_TIME);
            }
        }
    }

    public class TwitterJavascript {
        private TwitterJavascript() {
        }

        @JavascriptInterface
        public void onResult(String result) {
            // 创建回调Intent
            Intent resultIntent = new Intent();
            // 传递回调
            setResult(RESULT_OK,resultIntent);
            TwitterWrapper.handleWebLoginResult(result);
            finish();
        }
    }
}
