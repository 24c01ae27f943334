// Stand-in for Twitter Kit's TwitterCore (com.twitter.sdk.android.core; no registry serves Twitter Kit): keeps the active session.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager sessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {
        /**
         * Kept only in memory here; Twitter Kit persists the active session across restarts.
         */
        private TwitterSession active;

        public TwitterSession getActiveSession() {
            return active;
        }

        public void setActiveSession(TwitterSession session) {
            active = session;
        }

        public void clearActiveSession() {
            active = null;
        }
    }
}
