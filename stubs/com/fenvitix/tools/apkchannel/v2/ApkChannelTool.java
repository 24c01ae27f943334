// Stand-in for the INTL SDK core's v2 APK channel reader (outside code, not in the tree): the
// channel is read from the APK's zip comment, which v2 signing leaves readable.
package com.fenvitix.tools.apkchannel.v2;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.File;
import java.io.IOException;

public class ApkChannelTool {
    public static String readChannel(String apkPath) throws IOException {
        return ApkExternalInfoTool.readChannelId(new File(apkPath));
    }
}
