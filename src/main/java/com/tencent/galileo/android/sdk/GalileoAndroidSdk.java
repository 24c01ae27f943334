/*
 * Wraps an OpenTelemetry instance together with the tracer, meter and log providers that the
 * builder creates. The tracer lookup and propagator methods of the interface are passed through to
 * the wrapped instance, while the provider getters return the objects passed to the constructor.
 * The silent-mode methods forward to the static SilentModeManager, so that state is shared by
 * every instance in the process. A static helper reports whether the device currently has a
 * connected network.
 */
package com.tencent.galileo.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.galileo.android.sdk.logger.GalileoLogger;
import io.opentelemetry.api.OpenTelemetry;
import io.opentelemetry.api.trace.Tracer;
import io.opentelemetry.api.trace.TracerBuilder;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.sdk.logs.SdkLogEmitterProvider;
import io.opentelemetry.sdk.metrics.SdkMeterProvider;
import io.opentelemetry.sdk.trace.SdkTracerProvider;

public class GalileoAndroidSdk implements OpenTelemetry {

    private static final String TAG = "GalileoAndroidSdk";

    /**
     * This is the only field that is not final. setOpenTelemetry can replace it, and after that
     * getTracer, tracerBuilder and getPropagators use the new instance, while getTracerProvider
     * still returns the provider given at construction.
     */
    private OpenTelemetry openTelemetry;

    private final SdkTracerProvider tracerProvider;

    private final SdkMeterProvider meterProvider;

    private final SdkLogEmitterProvider logProvider;

    public GalileoAndroidSdk(OpenTelemetry openTelemetry, SdkTracerProvider tracerProvider,
        SdkMeterProvider meterProvider, SdkLogEmitterProvider logProvider) {
        this.openTelemetry = openTelemetry;
        this.tracerProvider = tracerProvider;
        this.meterProvider = meterProvider;
        this.logProvider = logProvider;
    }

    public static GalileoAndroidSdkBuilder builder() {
        return new GalileoAndroidSdkBuilder();
    }

    /**
     * Network Conditions Monitoring
     *
     * @param context Context
     * @return true if there is connection, false otherwise
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        // A null context is logged and reported as having no network, and no system service is
        // requested.
        if (context == null) {
            GalileoLogger.i(TAG, "network available is false");
            return available;
        }
        // Any exception raised while querying the connectivity service is caught and its stack
        // trace printed, and the result stays false.
        try {
            ConnectivityManager connMgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // The network counts as available only when there is an active network that is
                // both connected and available. A null active network, meaning none, gives false.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    available = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GalileoLogger.i(TAG, "network available is " + available);
        return available;
    }

    /**
     * Forwards to static state, so entering silent mode through any instance affects all of them.
     */
    public void enterSilentMode() {
        SilentModeManager.enterSilentMode();
    }

    /**
     * Exit silent mode
     */
    public void exitSilentMode() {
        SilentModeManager.exitSilentMode();
    }

    public SdkLogEmitterProvider getLogProvider() {
        return logProvider;
    }

    public SdkMeterProvider getMeterProvider() {
        return meterProvider;
    }

    public OpenTelemetry getOpenTelemetry() {
        return openTelemetry;
    }

    /**
     * Passes through to the wrapped instance, so that instance must not be null when this is
     * called.
     */
    @Override
    public ContextPropagators getPropagators() {
        return openTelemetry.getPropagators();
    }

    @Override
    public Tracer getTracer(String instrumentationScopeName) {
        return openTelemetry.getTracer(instrumentationScopeName);
    }

    /**
     * Whether the silent mode is open
     */
    public boolean isSilentMode() {
        return SilentModeManager.isSilentMode();
    }

    public void setOpenTelemetry(OpenTelemetry openTelemetry) {
        this.openTelemetry = openTelemetry;
    }

    /**
     * set monitor callback.
     */
    public void setSilentModeListener(SilentModeManager.SilentModeListener listener) {
        SilentModeManager.setSilentModeListener(listener);
    }

    @Override
    public TracerBuilder tracerBuilder(String instrumentationScopeName) {
        return openTelemetry.tracerBuilder(instrumentationScopeName);
    }

    @Override
    public Tracer getTracer(String instrumentationScopeName, String instrumentationVersion) {
        return openTelemetry.getTracer(instrumentationScopeName, instrumentationVersion);
    }

    /**
     * Returns the provider given to the constructor, not the wrapped instance's provider, so the
     * two can differ once setOpenTelemetry has been called.
     */
    @Override
    public SdkTracerProvider getTracerProvider() {
        return tracerProvider;
    }
}
