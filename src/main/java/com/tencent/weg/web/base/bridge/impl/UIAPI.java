/*
 * Exposes JavaScript bridge calls that let a page change the native chrome around its WebView: the
 * title bar and its right-hand option buttons, the tab bar, a floating back button, and the
 * WebView's own background, alpha, position and size. Each call gets the calling WebView injected
 * through the binding annotations, reaches the bars through that view's UI presenter, and answers
 * on the bridge callback. When the presenter or a bar is absent, most calls skip the change and
 * still report success. Only addOptionMenu and the three color setters can report an error. The
 * class keeps no state between calls, and every method is declared with MAIN scope.
 */
package com.tencent.weg.web.base.bridge.impl;

import static com.tencent.weg.web.api.bridge.APIScope.MAIN;
import static com.tencent.weg.web.api.bridge.JSAPIScene.SCENE_FLOAT;
import static com.tencent.weg.web.api.bridge.JSAPIScene.SCENE_PAGE;

import android.graphics.Color;
import android.view.View;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingParam;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.bridge.JSAPIScope;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.page.IWebUIPresenter;
import com.tencent.weg.web.api.ui.ITabBar;
import com.tencent.weg.web.api.ui.ITitleBar;
import com.tencent.weg.web.api.ui.IUI;
import com.tencent.weg.web.api.ui.OptionMenu;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.WEGWebSDK;

import org.json.JSONObject;

/**
 * Registered as a bridge module through the annotation; its only field is the log tag constant, so
 * one instance can serve any number of WebViews.
 */
@JSAPIModule(name = "UI模块")
public class UIAPI implements IWebBridge {

    /**
     * Log tag, used only when a background color string fails to parse.
     */
    private static final String TAG = "UIAPI";

    /**
     * Adds a title-bar button and returns its id in the callback; that id is the handle a page
     * must later pass to removeOptionMenu.
     */
    @JSAPI(desc = "顶部导航栏添加右上角自定义按钮", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void addOptionMenu(@BindingWebView BaseWEGWebView webView,
                              @BindingParam(value = "type", defaultValue = "0", desc = "0-文字按钮，1-图片按钮, 默认值0") int type,
                              @BindingParam(value = "text", required = false, desc = "按钮文字") String text,
                              @BindingParam(value = "base64Icon", required = false, defaultValue = "", desc = "图标base64编码") String base64Icon,
                              @BindingParam(value = "clickScript", defaultValue = "", desc = "点击按钮时执行的JS代码") String clickScript,
                              @BindingCallback(desc = @BridgeDoc(type = "number", key = "menuId", desc = "按钮的id，后续根据这个id隐藏按钮")) BridgeCallback callback) {
        // The whole body sits in a try, so any throwable from building the menu, adding it or
        // creating the JSON reply becomes callback.error carrying its cause and does not escape to
        // the bridge.
        try {
            IWebUIPresenter uiPresenter = webView.getUIPresenter();
            if (uiPresenter != null) {
                ITitleBar titleBar = uiPresenter.getTitleBar();
                if (titleBar != null) {
                    OptionMenu optionMenu = new OptionMenu();
                    // Only type 0 gives a text button; any other value, such as 1, 2 or -1, gives
                    // a base64 icon. For example, type=0 with text "Share" ignores base64Icon, and
                    // type=1 ignores text.
                    if (type == 0) {
                        optionMenu.setType(OptionMenu.OptionMenuType.TEXT);
                        optionMenu.setTextContent(text);
                    } else {
                        optionMenu.setType(OptionMenu.OptionMenuType.BASE64_ICON);
                        optionMenu.setBase64Icon(base64Icon);
                    }

                    // The listener captures both the WebView and the script, so each tap runs
                    // clickScript in that page. The null result callback means the script's return
                    // value is discarded. With the default empty clickScript, a tap evaluates an
                    // empty script.
                    optionMenu.setClickListener(view -> {
                        webView.evaluateJavascript(clickScript, null);
                    });

                    // The button is added before the reply is built, so a throw from addOptionMenu
                    // lands in the catch and no success is sent.
                    titleBar.addOptionMenu(optionMenu);

                    // The reply is built by string concatenation and then parsed; for example, an
                    // id of 3 yields {"menuId":3}.
                    callback.success(new JSONObject("{\"menuId\":" + optionMenu.getId() + "}"));
                } else {
                    callback.error("addOptionMenu failed, title bar is null");
                }
            } else {
                // Reached when the view has no UI presenter; no button is created in this case.
                callback.error("WebView doesn't attached to window");
            }
        } catch (Throwable e) {
            callback.error("addOptionMenu failed, cause=" + e);
        }
    }

    /**
     * Switches both bars together: true hides the title bar and the tab bar, and false shows both.
     * Each bar is handled on its own, so a missing bar does not stop the other from changing.
     * Success is reported even when there is no presenter and nothing changed.
     */
    @JSAPI(desc = "全屏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void fullScreen(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "isFullScreen", desc = "是否全屏") boolean isFullScreen, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            // Held as IUI because only show and hide are needed here, although getTitleBar also
            // yields the ITitleBar used by the title setters.
            IUI titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                if (isFullScreen) {
                    titleBar.hide();
                } else {
                    titleBar.show();
                }
            }

            IUI tabBar = uiPresenter.getTabBar();
            if (tabBar != null) {
                if (isFullScreen) {
                    tabBar.hide();
                } else {
                    tabBar.show();
                }
            }
        }

        callback.success();
    }

    /**
     * Hides only the tab bar. A missing presenter or tab bar is a silent no-op that still answers
     * with success.
     */
    @JSAPI(desc = "隐藏底部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void hideTabBar(@BindingWebView BaseWEGWebView webView, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI tabBar = uiPresenter.getTabBar();
            if (tabBar != null) {
                tabBar.hide();
            }
        }

        callback.success();
    }

    /**
     * Hides only the title bar and leaves the tab bar as it is. Success is sent whether or not
     * anything was hidden.
     */
    @JSAPI(desc = "隐藏顶部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void hideTitleBar(@BindingWebView BaseWEGWebView webView, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.hide();
            }
        }

        callback.success();
    }

    /**
     * Passes the id straight to the title bar. Nothing here checks that the id came from
     * addOptionMenu or still exists, and the call always answers with success.
     */
    @JSAPI(desc = "顶部导航栏移除右上角自定义按钮", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void removeOptionMenu(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "menuId", desc = "添加按钮时返回的按钮id") int menuId,
                              @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITitleBar titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.removeOptionMenu(menuId);
            }
        }

        callback.success();
    }

    /**
     * Finds the button as a custom view registered under the key "float_back_button". Hiding uses
     * GONE, so the button also gives up its layout space instead of only turning invisible.
     */
    @JSAPI(desc = "显示/隐藏全局返回按钮", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setFloatBackButtonVisible(@BindingWebView BaseWEGWebView webView,
                                          @BindingParam(value = "visible", desc = "是否要显示") boolean visible,
                                          @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI floatBackButton = uiPresenter.getCustomView("float_back_button");
            if (floatBackButton != null) {
                floatBackButton.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        callback.success();
    }

    /**
     * The alpha value is passed through unchanged. The 0 to 1 range in the description is not
     * enforced here, so clamping, if any, is left to the tab bar.
     */
    @JSAPI(desc = "设置底部导航栏透明度", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTabBarAlpha(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "alpha", desc = "底部导航栏透明度，区间0～1") float alpha, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITabBar tabBar = uiPresenter.getTabBar();
            if (tabBar != null) {
                tabBar.setTabBarAlpha(alpha);
            }
        }

        callback.success();
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws on anything else;
     * for example, "#FFFFFF" becomes opaque white, 0xFFFFFFFF. Parsing runs only when a tab bar
     * exists, so an invalid string on a page without a tab bar still gets success.
     */
    @JSAPI(desc = "设置底部导航栏背景色", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTabBarBackground(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "background", desc = "底部导航栏背景色，16进制，如#FFFFFF") String background, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITabBar tabBar = uiPresenter.getTabBar();
            if (tabBar != null) {
                try {
                    int color = Color.parseColor(background);
                    tabBar.setTabBarBackground(color);
                    callback.success();
                    // Each branch returns so the trailing success below is not sent a second time
                    // after this one, or after an error.
                    return;
                } catch (Throwable e) {
                    WebLog.e(TAG, "setTabBarBackground 无效的背景色，color=" + background);
                    callback.error("无效的背景色，color=" + background);
                    return;
                }
            }
        }

        callback.success();
    }

    /**
     * Delegates the layout change to the presenter. Nothing happens without a presenter, but
     * success is still reported.
     */
    @JSAPI(desc = "设置WebView扩展到底部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTabBarOverWebView(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "isOver", desc = "WebView是否扩展到底部导航栏") boolean isOver, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            uiPresenter.setTabBarOverWebView(isOver);
        }

        callback.success();
    }

    /**
     * Sets the title text as given; a null or empty title is passed through without checks.
     */
    @JSAPI(desc = "设置标题", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTitle(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "title", desc = "标题") String title, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITitleBar titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.setTitle(title);
            }
        }

        callback.success();
    }

    /**
     * Same pass-through as the tab bar alpha: the value is not clamped here.
     */
    @JSAPI(desc = "设置顶部导航栏透明度", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTitleBarAlpha(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "alpha", desc = "顶部导航栏透明度，区间0～1") float alpha, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITitleBar titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.setTitleBarAlpha(alpha);
            }
        }

        callback.success();
    }

    /**
     * Mirrors setTabBarBackground: an invalid color is reported only when a title bar exists, and
     * each branch returns to avoid a second reply.
     */
    @JSAPI(desc = "设置顶部导航栏背景色", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTitleBarBackground(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "background", desc = "顶部导航栏背景色，16进制，如#FFFFFF") String background, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            ITitleBar titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                try {
                    int color = Color.parseColor(background);
                    titleBar.setTitleBarBackground(color);
                    callback.success();
                    return;
                } catch (Throwable e) {
                    WebLog.e(TAG, "setTitleBarBackground: 无效的背景色，color=" + background);
                    callback.error("无效的背景色，color=" + background);
                    return;
                }
            }
        }

        callback.success();
    }

    @JSAPI(desc = "设置WebView扩展到顶部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void setTitleBarOverWebView(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "isOver", desc = "WebView是否扩展到顶部导航栏") boolean isOver, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            uiPresenter.setTitleBarOverWebView(isOver);
        }

        callback.success();
    }

    /**
     * Declares no scene, unlike most calls here, and acts on the WebView directly without a
     * presenter. The alpha value is forwarded unchecked and success always follows.
     */
    @JSAPI(desc = "设置WebView透明度")
    @JSAPIScope(scope = MAIN)
    public void setWebViewAlpha(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "alpha", desc = "WebView透明度") float alpha, @BindingCallback BridgeCallback callback) {
        webView.setWebBackgroundAlpha(alpha);
        callback.success();
    }

    /**
     * Unlike the bar color setters, parsing always runs here, so an invalid string always produces
     * an error. On success, the parsed color is applied as the view's background.
     */
    @JSAPI(desc = "设置WebView背景色")
    @JSAPIScope(scope = MAIN)
    public void setWebViewBackground(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "background", desc = "Webview背景色，16进制，如#FFFFFF") String background, @BindingCallback BridgeCallback callback) {
        try {
            int color = Color.parseColor(background);
            webView.setBackgroundColor(color);
            callback.success();
        } catch (Throwable e) {
            WebLog.e(TAG, "setWebViewBackground: 无效的背景色，color=" + background);
            callback.error("无效的背景色，color=" + background);
        }
    }

    /**
     * A float-scene call. The SDK finds the window by the id in the view's start parameters, and x
     * and y are forwarded unchanged. Success is sent without any result from moveWeb.
     */
    @JSAPI(desc = "设置WebView位置", scene = SCENE_FLOAT)
    @JSAPIScope(scope = MAIN)
    public void setWebViewPosition(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "x", desc = "WebView离屏幕左上角X轴距离") int x, @BindingParam(value = "y", desc = "WebView离屏幕左上角Y轴距离") int y, @BindingCallback BridgeCallback callback) {
        WEGWebSDK.moveWeb(webView.getStartParams().getId(), x, y);
        callback.success();
    }

    /**
     * Like setWebViewPosition, this goes through the SDK by start-parameter id. Width and height
     * are forwarded unchecked.
     */
    @JSAPI(desc = "设置WebView宽高", scene = SCENE_FLOAT)
    @JSAPIScope(scope = MAIN)
    public void setWebViewSize(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "width", desc = "WebView宽度") int width, @BindingParam(value = "height", desc = "WebView高度") int height, @BindingCallback BridgeCallback callback) {
        WEGWebSDK.resizeWeb(webView.getStartParams().getId(), width, height);
        callback.success();
    }

    /**
     * Shows the tab bar if it exists; otherwise it is a no-op that still reports success.
     */
    @JSAPI(desc = "显示底部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void showTabBar(@BindingWebView BaseWEGWebView webView, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI tabBar = uiPresenter.getTabBar();
            if (tabBar != null) {
                tabBar.show();
            }
        }

        callback.success();
    }

    /**
     * Shows the title bar if it exists, with the same always-success reply as the other show and
     * hide calls.
     */
    @JSAPI(desc = "显示顶部导航栏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void showTitleBar(@BindingWebView BaseWEGWebView webView, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI titleBar = uiPresenter.getTitleBar();
            if (titleBar != null) {
                titleBar.show();
            }
        }

        callback.success();
    }

    /**
     * Maps a style code to a visibility pair: 0 shows both bars, 1 hides both, 2 shows only the
     * tab bar, and 3 shows only the title bar. Both bars are fetched before branching, and each is
     * skipped when null.
     */
    @JSAPI(desc = "控制TitleBar/TabBar显示隐藏", scene = SCENE_PAGE)
    @JSAPIScope(scope = MAIN)
    public void toggleBarStyle(@BindingWebView BaseWEGWebView webView, @BindingParam(value = "barStyle", desc = "0-全显示，1-全隐藏，2-只显示TabBar，3-只显示TitleBar") int barStyle, @BindingCallback BridgeCallback callback) {
        IWebUIPresenter uiPresenter = webView.getUIPresenter();
        if (uiPresenter != null) {
            IUI titleBar = uiPresenter.getTitleBar();
            IUI tabBar = uiPresenter.getTabBar();
            if (barStyle == 3) { // 只显示TitleBar
                if (titleBar != null) {
                    titleBar.show();
                }
                if (tabBar != null) {
                    tabBar.hide();
                }
            } else if (barStyle == 2) {// 只显示TabBar
                if (titleBar != null) {
                    titleBar.hide();
                }
                if (tabBar != null) {
                    tabBar.show();
                }
            } else if (barStyle == 1) {
                if (titleBar != null) {
                    titleBar.hide();
                }
                if (tabBar != null) {
                    tabBar.hide();
                }
            } else {// 全显示
                if (titleBar != null) {
                    titleBar.show();
                }
                if (tabBar != null) {
                    tabBar.show();
                }
            }
        }

        callback.success();
    }
}
