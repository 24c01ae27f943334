// Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android.core; no registry serves Twitter Kit).
package com.twitter.sdk.android.core;

public class Twitter {
    static TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }
}
