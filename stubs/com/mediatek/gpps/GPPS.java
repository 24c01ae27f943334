/* Stand-in for MediaTek's game performance SDK (a device service, not served by any registry): no device answers, so every control call returns 0. */
package com.mediatek.gpps;

import java.util.Map;

public class GPPS {
    public static int gameSDKControl(int scenario, Map<String, Object> input) {
        return 0;
    }
}
