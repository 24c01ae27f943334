/*
 * Formats event reports into one string and passes it to native code loaded in the static block.
 */
package umi.utils;

public class reporter {

    static {
        try {
            System.loadLibrary("BqCCS");
            System.loadLibrary("UMI");
        } catch (Throwable e) { // link error will throw an error not exception
            log.get().fatal("load library UMI failed");
        }
    }

    /**
     * 调用上级回调接口进行事件上报
     */
    public static void report_event(String event_prefix, Object... pairs) {
        // A null prefix becomes empty; with no pairs, the prefix is sent as is.
        if (event_prefix == null) {
            event_prefix = "";
        }
        if (pairs == null || pairs.length == 0) {
            api_report_event(event_prefix);
            return;
        }

        // Capacity estimate: 7 characters per pair for &extNN=, plus each string's length, or 16
        // for any other value.
        int capacity = event_prefix.length() + pairs.length * 7;
        for (int i = 0; i < pairs.length; i++) {
            Object item = pairs[i];
            if (item instanceof String) {
                capacity += ((String) item).length();
            } else {
                // 给基础类型/对象分配一个足够容纳其字符串表示的初始空间，以减少扩容
                capacity += 16;
            }
        }
        StringBuilder sb = new StringBuilder(capacity);

        sb.append(event_prefix);

        for (int i = 0; i < pairs.length; i++) {
            // Keys are zero-padded up to 09, then run 10 onward. report_event("E", "a", 3) gives
            // E&ext01=a&ext02=3, and a null item appears as null.
            sb.append((i < 9) ? "&ext0" : "&ext").append(i + 1).append('=').append(pairs[i]);
        }
        api_report_event(sb.toString());
    }

    private static native void api_report_event(String params);

    private static native void api_set_report_mark(int params);

    public static void set_report_mark(int report_mark) {
        api_set_report_mark(report_mark);
    }

}
