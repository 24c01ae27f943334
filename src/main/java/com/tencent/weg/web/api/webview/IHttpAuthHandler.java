/*
 * Answers an HTTP authentication challenge, either by cancelling it or by proceeding with
 * credentials.
 */
package com.tencent.weg.web.api.webview;

public interface IHttpAuthHandler {

    void cancel();

    void proceed(String username, String password);

    boolean useHttpAuthUsernamePassword();
}
