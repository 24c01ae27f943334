/*
 * Reacts to web view events by copying the page title into the title bar and keeping an is_loading
 * flag in the view's value store.
 */
package com.tencent.weg.web.ui.hok.event;

import com.tencent.weg.web.api.event.impl.DefaultWebViewEvent;
import com.tencent.weg.web.api.ui.ITitleBar;
import com.tencent.weg.web.api.webview.IWebView;

public class WebViewEventImpl implements DefaultWebViewEvent {

	@Override
	public void onReceiveTitle(IWebView view, String title) {
		if(view.getUIPresenter() == null) return ;
		ITitleBar titleBar = view.getUIPresenter().getTitleBar();
		if (titleBar != null) {
			titleBar.setTitle(title);
		}
	}
	
	@Override
	public void onLoadStart(IWebView view, String url) {
		view.getValueStore().put("is_loading", true);
	}
	
	@Override
	public void onProgressChanged(IWebView view, int progress) {
		// Loading counts as finished once progress passes 85, so 86 clears the flag while 85
		// leaves it set.
		if(progress > 85){
			view.getValueStore().put("is_loading", false);
		}
	}
	
	@Override
	public void onReceivedError(IWebView view, int errorCode, String failingUrl) {
		view.getValueStore().put("is_loading", false);
	}
}
