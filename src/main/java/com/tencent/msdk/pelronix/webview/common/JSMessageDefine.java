package com.tencent.msdk.pelronix.webview.common;

/**
 * Message definitions shared with the js library: the lifecycle events that MSDKPIXLifeCycleManager
 * caches, each under the value the library asks for them by.
 */
public class JSMessageDefine {

    public enum LifeCycleMethod {
        onCreate(1),
        onNewIntent(2),
        onReceiveIntent(3),
        onActivityResult(4),
        onRequestPermissionsResult(5),
        onActivityCreated(6),
        onActivityStarted(7),
        onActivityResumed(8),
        onActivityPaused(9),
        onActivityStopped(10),
        onActivitySaveInstanceState(11),
        onActivityDestroyed(12);

        private final long value;

        LifeCycleMethod(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
