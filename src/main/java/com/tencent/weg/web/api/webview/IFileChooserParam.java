package com.tencent.weg.web.api.webview;

import android.content.Intent;

/**
 * Parameters handed to IWebChromeClient.onShowFileChooser. The chooser mode is a plain int, and no
 * constants for it are defined here.
 */
public interface IFileChooserParam {

    /** Returns an array of acceptable MIME types. */
    String[] getAcceptTypes();

    /** Returns true if user wants to enable media capture. */
    boolean isCaptureEnabled();

    /** Returns the chooser mode. */
    int getMode();

    /** Returns an optional 'title' for the file chooser dialog. */
    CharSequence getTitle();

    /** Returns a filename to be used to store data retrieved from a media capture. */
    String getFilenameHint();

    /** Creates the intent that launches the file picker. */
    Intent createIntent();
}
