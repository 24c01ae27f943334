// Stand-in for Twitter Kit's TwitterConfig (com.twitter.sdk.android.core; no registry serves Twitter Kit).
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * debug(boolean) is ignored in this stub; in Twitter Kit it turns on debug logging.
 */
public class TwitterConfig {
    final TwitterAuthConfig authConfig;

    TwitterConfig(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static class Builder {
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(authConfig);
        }
    }
}
