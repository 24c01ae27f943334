/*
 * Stand-in for the Play Install Referrer library's client (not served by Maven Central), which the
 * AppsFlyer SDK links against. There is no app store on this host: setup always finishes with
 * FEATURE_NOT_SUPPORTED and no referrer is ever read.
 */
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final int FEATURE_NOT_SUPPORTED = 2;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    public ReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("install referrer service not available");
    }
}
