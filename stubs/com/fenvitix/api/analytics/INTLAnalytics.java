// Stand-in for the INTL SDK core's analytics facade (outside code, not in the tree): the
// analytics back end is not rebuilt; the event is logged.
package com.fenvitix.api.analytics;

import com.fenvitix.foundation.INTLLog;

import java.util.Map;

public class INTLAnalytics {
    public static void reportAFDeepLinkEvent(String event, Map<String, String> params, String extraJson) {
        INTLLog.i("analytics " + event + " " + params + " " + extraJson);
    }
}
