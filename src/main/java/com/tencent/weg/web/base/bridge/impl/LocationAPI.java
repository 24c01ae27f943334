/*
 * Gives pages the device position plus an address looked up from it when possible. The bridge
 * method resolves the hosting activity, asks for fine location permission if it is not yet
 * granted, and then runs the private lookup. The lookup requests a single fix from each enabled
 * GPS or network provider through one shared listener. A shared AtomicBoolean lets only the first
 * fix or the 10 second timeout answer the callback; later arrivals are dropped.
 */
package com.tencent.weg.web.base.bridge.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tencent.weg.web.api.bridge.BindingCallback;
import com.tencent.weg.web.api.bridge.BindingWebView;
import com.tencent.weg.web.api.bridge.BridgeCallback;
import com.tencent.weg.web.api.bridge.BridgeDoc;
import com.tencent.weg.web.api.bridge.JSAPI;
import com.tencent.weg.web.api.bridge.JSAPIModule;
import com.tencent.weg.web.api.component.bridge.IWebBridge;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.BaseWEGWebView;
import com.tencent.weg.web.base.util.PermissionUtil;
import com.tencent.weg.web.base.util.permission.PermissionRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

@JSAPIModule(name = "位置模块")
public class LocationAPI implements IWebBridge {

    private final static String TAG = "LocationAPI";

    @JSAPI(desc = "获取定位信息")
    public void getLocation(@BindingWebView BaseWEGWebView webView, @BindingCallback(
            desc = {
                    @BridgeDoc(desc = "纬度", key = "latitude", type = "number"),
                    @BridgeDoc(desc = "精度", key = "longitude", type = "number"),
                    @BridgeDoc(desc = "准确度，单位（米）", key = "accuracy", type = "number"),
                    @BridgeDoc(desc = "速度，单位（米/秒）", key = "speed", type = "number"),
                    @BridgeDoc(desc = "国家名", key = "countryName", type = "string"),
                    @BridgeDoc(desc = "国家名Code", key = "countryCode", type = "string"),
                    @BridgeDoc(desc = "省", key = "province", type = "string"),
                    @BridgeDoc(desc = "市", key = "city", type = "string"),
                    @BridgeDoc(desc = "区", key = "district", type = "string"),
                    @BridgeDoc(desc = "街道", key = "street", type = "string")
            }
    ) BridgeCallback callback) {

        final Context context = webView.getContext();
        Activity activity = UIUtil.getActivityFromContext(context);
        // A permission request needs an activity, so without one the call fails at once.
        if (activity == null) {
            callback.error("WebView doesn't attached to window");
            return;
        }
        if (!PermissionUtil.checkPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Permission is requested under the page's start-param id. The outcome either reports
            // an error, with separate messages for denied and denied forever, or runs the lookup.
            PermissionUtil.runWithPermissions(webView.getStartParams().getId(), activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionRequestCallback() {
                @Override
                public void onDenied(ArrayList<String> deniedPermissions) {
                    callback.error("onPermission denied");
                }

                @Override
                public void onAllGranted() {
                    LocationAPI.this.getLocation(context, callback);
                }

                @Override
                public void onDeniedForever(ArrayList<String> deniedForeverPermissions) {
                    callback.error("onPermission denied forever");
                }
            });
        } else {
            getLocation(context, callback);
        }
    }

    @SuppressLint("MissingPermission")
    private void getLocation(Context context, BridgeCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            callback.error("get location failed, location manager is null");
            return;
        }
        // Claimed by whichever of the listener or the timeout runs first. getAndSet checks and
        // claims in one atomic step, so the callback is answered once.
        AtomicBoolean hasSent = new AtomicBoolean(false);

        // Only enabled providers are returned, so a provider switched off in settings is never
        // asked.
        List<String> availableProviders = locationManager.getProviders(true);
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Runs before the guard so every delivery unregisters the listener. A fix arriving
                // after the other provider or the timeout has answered still cancels the remaining
                // request.
                locationManager.removeUpdates(this);
                if (hasSent.getAndSet(true)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("latitude", location.getLatitude());
                    jsonObject.put("longitude", location.getLongitude());
                    jsonObject.put("accuracy", location.getAccuracy());
                    jsonObject.put("speed", location.getSpeed());

                    // A failed address lookup only leaves the address fields out. For example, an
                    // IOException with no network still sends latitude, longitude, accuracy and
                    // speed.
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addressList = null;
                    try {
                        addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException e) {
                        WebLog.e(TAG, "get address failed", e);
                    }
                    // At most one address is requested and only the first is used. Its feature
                    // name is reported as street.
                    if (addressList != null && !addressList.isEmpty()) {
                        Address address = addressList.get(0);
                        jsonObject.put("countryName", address.getCountryName());
                        jsonObject.put("countryCode", address.getCountryCode());
                        jsonObject.put("province", address.getAdminArea());
                        jsonObject.put("city", address.getLocality());
                        jsonObject.put("district", address.getSubLocality());
                        jsonObject.put("street", address.getFeatureName());
                    }
                    callback.success(jsonObject);
                } catch (Throwable e) {
                    WebLog.e(TAG, "get location failed", e);
                    callback.error("get location failed, cause=" + e);
                }
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }
            @Override
            public void onProviderEnabled(@NonNull String provider) {

            }
            @Override
            public void onProviderDisabled(@NonNull String provider) {

            }
        };

        // Fails at once unless GPS or network is enabled. Other enabled providers, such as
        // passive, do not count.
        if (!availableProviders.contains(LocationManager.GPS_PROVIDER)
                && !availableProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            callback.error("location provider is not enabled");
            return;
        }
        if (availableProviders.contains(LocationManager.GPS_PROVIDER)) {
            // Both providers may be asked, and whichever delivers first wins through hasSent. The
            // null looper makes the fix arrive on the calling thread's looper, so that thread must
            // have one.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        }
        if (availableProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
        }

        // Report a timeout if no location has been delivered within 10 seconds
        UIUtil.runDelayOnUiThread(() -> {
            // If a fix already claimed the answer, this does nothing. Otherwise it cancels any
            // pending requests before reporting the timeout.
            if (!hasSent.getAndSet(true)) {
                locationManager.removeUpdates(locationListener);
                callback.error("get location timeout");
            }
        }, 10 * 1000L);
    }
}
