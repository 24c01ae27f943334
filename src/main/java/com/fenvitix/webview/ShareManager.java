package com.fenvitix.webview;

import android.content.Context;
import android.widget.Toast;

import com.fenvitix.tools.IT;

/** Shows the outcome of a share started from a web page. */
public class ShareManager {
    public static void showToast(Context context, int retCode) {
        Toast.makeText(context, retCode == 0 ? "Shared" : "Share failed: " + IT.getRetMsg(retCode), Toast.LENGTH_SHORT).show();
    }
}
