/*
 * Holds the shared setup for sending HTTP requests: request and response interceptor lists,
 * dispatchers, a retry count, timeouts and a thread-safe pending queue. One Dispatcher is built
 * with this manager and registered first in dispatchers. addListener attaches listeners only to
 * that dispatcher.
 */
package app.net;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.http.Request;

public final class HttpManager {
    public final RequestRouter router;
    public final HttpClient httpClient;

    public final ArrayList<Interceptor2> requestInterceptors = new ArrayList<>();
    public final ArrayList<Dispatcher> dispatchers = new ArrayList<>();
    public final ArrayList<Interceptor2> responseInterceptors = new ArrayList<>();

    /**
     * Defaults are two retries, and 15000 ms (15 seconds) for each of the connect and read
     * timeouts.
     */
    public int maxRetries = 2;
    public int connectTimeoutMs = 15000;
    public int readTimeoutMs = 15000;

    public final ConcurrentLinkedQueue<Request> pendingQueue = new ConcurrentLinkedQueue<>();
    public final Dispatcher dispatcher = new Dispatcher(this);

    public HttpManager() {
        dispatchers.add(dispatcher);
        router = new RequestRouter();
        httpClient = new HttpClient();
    }

    public final void addListener(HttpListener httpListener) {
        dispatcher.listeners.add(httpListener);
    }

    public final synchronized void addRequestInterceptor(Interceptor2 interceptor2) {
        requestInterceptors.add(interceptor2);
    }

    public final synchronized void addResponseInterceptor(Interceptor2 interceptor2) {
        responseInterceptors.add(interceptor2);
    }
}
