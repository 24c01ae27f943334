/*
 * Exposes a native authentication library to Java: each public static method passes its arguments
 * straight to the matching native method and returns its result, with no checking or conversion on
 * the Java side.
 */
package com.pelronix.pxauth;

public class PxAuthAPI {

    private static native int NativePxAuthInit(String config_json);
    private static native int NativePxAuthDestroy(String config_json);
    private static native int NativePxAuthVerify(String config_json);
    private static native int NativePxAuthVerifyComponent(String type, String config_json);
    private static native void NativePxAuthReportComponent(String type, String identifier, int identifier_type_value);
    private static native String NativeGetSdkVersion();

    public static int Init(String config_json) { return NativePxAuthInit(config_json); }
    public static int Destroy(String config_json) { return NativePxAuthDestroy(config_json); }
    public static int Verify(String config_json) { return NativePxAuthVerify(config_json); }
    public static int VerifyComponent(String type, String config_json) { return NativePxAuthVerifyComponent(type, config_json); }
    public static void ReportComponent(String type, String identifier, int identifier_type_value) { NativePxAuthReportComponent(type, identifier, identifier_type_value); }
    public static String GetSdkVersion() { return NativeGetSdkVersion(); }

    static {
        // Both libraries load when the class is initialized, pxauth first; if either cannot load,
        // System.loadLibrary throws UnsatisfiedLinkError and the class is unusable.
        System.loadLibrary("pxauth");
        System.loadLibrary("PxAuthAPI");
    }
}
