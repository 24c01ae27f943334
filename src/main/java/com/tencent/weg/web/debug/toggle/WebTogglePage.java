/*
 * A debug panel view that inflates a toggle layout into itself and wires its controls to stored
 * boolean flags and to the webview preload pool. Each switch starts from a value read from the
 * storage service, with a default when the key is unset, and writes the new value back when
 * changed. The preload section shows the pool size, and it shows either the init button or the
 * clean button depending on whether the pool is empty. The clear-cache button acts on the webview
 * handed to the public constructor.
 */
package com.tencent.weg.web.debug.toggle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebConfigService;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.service.WebViewPoolService;
import com.tencent.weg.web.api.startup.InitParams;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.debug.panel.DebugSwitch;
import com.tencent.weg.web.game.bridge.R;

/**
 * 调试页面
 */
public class WebTogglePage extends FrameLayout {
    /**
     * Inflating with this as the parent attaches the layout to the page and returns the page
     * itself, so root is this and every findViewById call searches the inflated children.
     */
    private final View root;
    private IWebView mWebView;

    private WebTogglePage(@NonNull Context context) {
        super(context);
        root = LayoutInflater.from(getContext()).inflate(
            R.layout.weg_web_layout_toggle, this
        );
        init();
    }


    /**
     * The three sections touch separate views and keys, so their order does not matter, but all of
     * them need root to be inflated first.
     */
    private void init() {
        initPreload();
        initInterceptor();
        initDebug();
    }

    private void initDebug() {
        // Unset means off, so Chrome content debugging starts disabled until someone turns it on
        // here.
        DebugSwitch switchOpenDebug = root.findViewById(R.id.switch_open_debug);
        switchOpenDebug.setChecked(WebServiceManager.get(WebStorageService.class)
            .getBooleanOrDefault("open_chrome_debug", false));
        switchOpenDebug.setOnCheckedListener(checked -> {
            WebServiceManager.get(WebStorageService.class).putBoolean("open_chrome_debug", checked);
            // This switch both stores the flag and applies it at once through the static WebView
            // call, which affects every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(checked);
        });
    }

    private void initInterceptor() {
        // Both interception flags count as on when never stored; this page only keeps the switches
        // and the stored values in step.
        boolean defaultUrlOpenStatus = WebServiceManager.get(WebStorageService.class)
            .getBooleanOrDefault("global_intercept_url", true);
        boolean defaultSchemeOpenStatus = WebServiceManager.get(WebStorageService.class)
            .getBooleanOrDefault("global_intercept_scheme", true);
        DebugSwitch switchUrlInterceptor = root.findViewById(R.id.switch_url_interceptor);
        DebugSwitch switchSchemeInterceptor = root.findViewById(R.id.switch_scheme_interceptor);
        switchUrlInterceptor.setChecked(defaultUrlOpenStatus);
        switchSchemeInterceptor.setChecked(defaultSchemeOpenStatus);
        switchUrlInterceptor.setOnCheckedListener(checked ->
            WebServiceManager.get(WebStorageService.class).putBoolean("global_intercept_url",
                checked));
        switchSchemeInterceptor.setOnCheckedListener(checked ->
            WebServiceManager.get(WebStorageService.class).putBoolean("global_intercept_scheme",
                checked));
    }

    @SuppressLint("SetTextI18n")
    private void initPreload() {
        TextView tvPreloadCount = root.findViewById(R.id.tv_preload_count);
        View btnCleanPoolWebView = root.findViewById(R.id.btn_clean_pool_web_view);
        View btnInitPoolWebView = root.findViewById(R.id.btn_init_pool_web_view);
        View btnCleanWebViewCache = root.findViewById(R.id.btn_clean_webview_cache);
        // The lambda reads mWebView when clicked, not when registered, so it uses whatever webview
        // the constructor assigned.
        btnCleanWebViewCache.setOnClickListener(v -> {
            mWebView.clearCache(true);
            Toast.makeText(getContext(), "清除成功", Toast.LENGTH_SHORT).show();
        });
        btnCleanPoolWebView.setOnClickListener(v -> {
            // After reset the pool is counted again, and exactly one of the two buttons stays
            // visible: a count of 0 shows init and hides clean, and a count of 3 shows clean and
            // hides init.
            WebServiceManager.get(WebViewPoolService.class).reset();
            int count = WebServiceManager.get(WebViewPoolService.class).getAllPoolWebView().size();
            tvPreloadCount.setText("当前预热容器个数：" + count);
            btnInitPoolWebView.setVisibility(count == 0 ? VISIBLE : GONE);
            btnCleanPoolWebView.setVisibility(count > 0 ? VISIBLE : GONE);
        });
        // The init params are fetched once when the page is built, and every init click reuses the
        // same size and load link.
        InitParams params = WebServiceManager.get(WebConfigService.class).getInitParams();
        btnInitPoolWebView.setOnClickListener(v -> {
            WebServiceManager.get(WebViewPoolService.class).prepare(
                params.getPrepareWebViewSize(), params.getPrepareWebViewLoadLink());
            // The label and buttons are refreshed from a count taken 1000 ms after the click, so
            // they show the pool as it stands one second after prepare is called.
            root.postDelayed(() -> {
                int count = WebServiceManager.get(WebViewPoolService.class).getAllPoolWebView().size();
                tvPreloadCount.setText("当前预热容器个数：" + count);
                btnInitPoolWebView.setVisibility(count == 0 ? VISIBLE : GONE);
                btnCleanPoolWebView.setVisibility(count > 0 ? VISIBLE : GONE);
            }, 1000);
        });
        // The starting state uses the same visibility rule as both click handlers.
        int count = WebServiceManager.get(WebViewPoolService.class).getAllPoolWebView().size();
        btnInitPoolWebView.setVisibility(count == 0 ? VISIBLE : GONE);
        btnCleanPoolWebView.setVisibility(count > 0 ? VISIBLE : GONE);
        tvPreloadCount.setText("当前预热容器个数：" + count);
        DebugSwitch switchPreloadOpen = root.findViewById(R.id.switch_use_preload);
        DebugSwitch switchPreCreateOpen = root.findViewById(R.id.switch_use_pre_create);
        // Preload and pre-create both count as on when the keys have never been stored.
        boolean defaultPreloadStatus = WebServiceManager.get(WebStorageService.class)
            .getBooleanOrDefault("global_use_preload", true);
        boolean defaultPreCreateStatus = WebServiceManager.get(WebStorageService.class)
            .getBooleanOrDefault("global_use_pre_create", true);
        switchPreloadOpen.setChecked(defaultPreloadStatus);
        switchPreCreateOpen.setChecked(defaultPreCreateStatus);
        switchPreloadOpen.setOnCheckedListener(checked ->
            WebServiceManager.get(WebStorageService.class).putBoolean("global_use_preload", checked));
        switchPreCreateOpen.setOnCheckedListener(checked ->
            WebServiceManager.get(WebStorageService.class).putBoolean("global_use_pre_create", checked));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public WebTogglePage(@NonNull Context context, IWebView webView) {
        super(context);
        root = LayoutInflater.from(getContext()).inflate(
            R.layout.weg_web_layout_toggle, this
        );
        this.mWebView = webView;
        init();
    }
}
