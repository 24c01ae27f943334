package com.fenvitix.wrapper;

/** What a Twitter login, through the SDK or the web page, answers TwitterAuth with. */
public interface TwitterWrapperCallback {
    void onFailure(int code, String message);

    void onSuccess(TwitterWrapperSession session);
}
