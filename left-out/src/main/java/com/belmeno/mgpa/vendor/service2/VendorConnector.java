/*
 * Keeps one connected vendor service client and forwards config requests to it. connectOiface or
 * connectCosa creates a client and starts its connection. When that client reports success, its
 * callback stores the client in sdk, sets state to the matching service type and then notifies the
 * caller. A disconnect only resets state to NONE, leaving sdk pointing at the old client. The
 * forwarding methods act only while sdk is set and state is not NONE; otherwise the getters return
 * null and the setters do nothing.
 */
package com.belmeno.mgpa.vendor.service2;

import android.content.Context;

import com.belmeno.mgpa.vendor.service.CosaServiceClient;
import com.belmeno.mgpa.vendor.service.OIfaceServiceClient;
import com.belmeno.mgpa.vendor.service.ServiceClientBase;

public class VendorConnector {

     private ServiceClientBase sdk = null;

     /**
      * State, not sdk alone, gates forwarding, because onDisconnected clears state but keeps sdk.
      */
     private ServiceType state = ServiceType.NONE;

     public void connectOiface(Context context, ConnectCallback callback) {
         final OIfaceServiceClient oifaceClient = new OIfaceServiceClient();
         oifaceClient.connect(context, new ConnectCallback() {
 
             @Override
             public void onConnected(ServiceType serviceName) {
                 sdk = oifaceClient;
                 state = ServiceType.OIFACESERVICE;
                 callback.onConnected(state);
             }
 
             @Override
             public void onDisconnected() {
                 state = ServiceType.NONE;
                 callback.onDisconnected();
             }
         });
     }

     public void connectCosa(Context context, ConnectCallback callback) {
         CosaServiceClient temp = new CosaServiceClient();
         // When connect returns false, state is set back to NONE and the caller hears
         // onDisconnected at once.
         if (!temp.connect(context, new ConnectCallback() {
             // The client is copied into a field of the callback so onConnected can store it in
             // sdk.
             final CosaServiceClient cosaClient = temp;
             @Override
             public void onConnected(ServiceType serviceName) {
                 sdk = cosaClient;
                 state = ServiceType.COSASERVICE;
                 callback.onConnected(state);
             }

             @Override
             public void onDisconnected() {
                 state = ServiceType.NONE;
                 callback.onDisconnected();
             }
         })) {
            state = ServiceType.NONE;
            callback.onDisconnected();
        }
    }

     public String getVersion() {
         if (sdk != null && state != ServiceType.NONE) {
             return sdk.getVersion();
         } else {
             return null;
         }
     }

     public void setConfig(String config) {
         if (sdk != null && state != ServiceType.NONE) {
             sdk.setConfig(config);
         }
     }

     public String getConfig() {
         if (sdk != null && state != ServiceType.NONE) {
             return sdk.getConfig();
         } else {
             return null;
         }
     }

     public String queryConfig(String key) {
         if (sdk != null && state != ServiceType.NONE) {
             return sdk.queryConfig(key);
         } else {
             return null;
         }
     }

     public void registerCallback(OppoContentCallback callback) {
         if (sdk != null && state != ServiceType.NONE) {
             sdk.registerCallback(callback);
         }
     }
}
