/*
 * Holds Twitter credentials (token, secret, user id and user name), either passed in directly or
 * copied from an SDK TwitterSession. Getters turn a null or empty field into an empty string.
 */
package com.fenvitix.wrapper;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterWrapperSession {
    private String token;
    private String secret;
    private String userId;
    private String userName;


    public TwitterWrapperSession(String token, String secret, String userId, String userName) {
        this.token = token;
        this.secret = secret;
        this.userId = userId;
        this.userName = userName;
    }

    public String getAuthToken() {
        return (token != null && !token.isEmpty()) ? token : "";
    }

    public String getAuthTokenSecret() {
        return (secret != null && !secret.isEmpty()) ? secret : "";
    }

    public String getUserId() {
        return (userId != null && !userId.isEmpty()) ? userId : "";
    }

    public String getUserName() {
        return (userName != null && !userName.isEmpty()) ? userName : "";
    }

    public boolean isExpired() {
        // True when any of token, secret or user id is null or empty; the user name is not
        // checked.
        return (token == null || token.isEmpty()) || (secret == null || secret.isEmpty()) || (userId == null || userId.isEmpty());
    }

    /**
     * With a null session every field stays null, so every getter returns "" and isExpired returns
     * true.
     */
    public TwitterWrapperSession(TwitterSession session) {
        if (session != null) {
            this.token = session.getAuthToken().token;
            this.secret = session.getAuthToken().secret;
            // The numeric user id is stored as its decimal string.
            this.userId = String.valueOf(session.getUserId());
            this.userName = session.getUserName();
        }
    }
}
