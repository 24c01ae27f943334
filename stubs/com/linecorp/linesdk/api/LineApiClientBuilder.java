// Stand-in for the LINE SDK's client builder (com.linecorp.linesdk.api; no registry serves the
// SDK). The client holds no session: LINE's service is not rebuilt.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    public LineApiClientBuilder(Context context, String channelId) {
    }

    public LineApiClient build() {
        return () -> { };
    }
}
