// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android.core; no registry serves Twitter Kit).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey;
    }
}
