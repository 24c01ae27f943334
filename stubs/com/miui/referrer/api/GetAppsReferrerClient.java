/*
 * Stand-in for the GetApps store's install-referrer client (not served by any registry), which the
 * AppsFlyer SDK links against. There is no such store on this host: setup always finishes with
 * FEATURE_NOT_SUPPORTED and no referrer is ever read.
 */
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {
    public static final int FEATURE_NOT_SUPPORTED = 2;
    public static final Companion Companion = new Companion();

    public static class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("GetApps referrer service not available");
    }
}
