// Stand-in for Twitter Kit's TwitterException (com.twitter.sdk.android.core; no registry serves Twitter Kit).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
