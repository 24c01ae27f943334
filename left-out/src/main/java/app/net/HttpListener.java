/*
 * Callbacks for a request's start, its response, and errors that carry a type and a code.
 */
package app.net;

import app.http.Request;

public interface HttpListener {
    void onResponse(Request request, HttpResponse response);

    void onRequest(Request request);

    void onError(int type, int code, Request request, HttpResponse response);
}
