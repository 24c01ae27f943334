/*
 * An SSL error for a URL, with its certificate and its error codes.
 */
package com.tencent.weg.web.api.webview;

import android.net.http.SslCertificate;

public interface ISslError {
    boolean addError(int error);

    SslCertificate getCertificate();

    int getPrimaryError();

    String getUrl();

    boolean hasError(int error);
}
