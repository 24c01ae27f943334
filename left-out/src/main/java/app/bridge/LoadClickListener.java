/*
 * On a click, retries loading the page: shows the loading view, hides the error view, then loads
 * the activity's own url or one from its pay handler.
 */
package app.bridge;

import android.text.TextUtils;
import android.view.View;

import com.vallera.oversea.business.h5.CTIWebActivity;

import app.log.LogHolder;

public final class LoadClickListener implements View.OnClickListener {
    public final CTIWebActivity activity;

    public LoadClickListener(CTIWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.errorView.setVisibility(View.INVISIBLE);
        String url;
        // The activity's url is used only when checkUrl returns a non-empty string for it.
        // Otherwise the pay handler supplies the url, so webPayHandler must be set at this point.
        if (!TextUtils.isEmpty(activity.checkUrl(activity.url))) {
            url = activity.url;
            LogHolder.d("CTIWebActivity", "loadUrl url: " + url);
            activity.webView.loadUrl(activity.url);
        } else {
            activity.getApplicationContext();
            url = activity.webPayHandler.getUrl();
            LogHolder.d("CTIWebActivity", "loadUrl url: " + url);
            activity.webView.loadUrl(url);
        }

    }
}
