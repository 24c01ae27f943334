/* Stand-in for the CrashSight SDK's crash attachments (not served by any registry): no native core, so nothing is attached. */
package com.uqm.crashsight.core.api.crash;

public class UQMCrash {
    public static String attachmentMessageForException(int crashType) {
        return "";
    }

    public static byte[] attachmentForException(int crashType) {
        return null;
    }
}
