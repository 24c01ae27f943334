/*
 * Answers web page file-input requests by opening FileChooseHelper and passing the chosen image
 * URIs to the page's callback. onShowFileChooser forwards every URI, while the older
 * openFileChooser forwards only the first.
 */
package com.tencent.tv.core.web

import android.content.Context
import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.tv.core.log.TVLog

open class FileChooserWebChromeClient(private val context: Context?) : WebChromeClient() {
    private val mTAG = "FileChooserTAG"

    private fun openFileChooserInner(multiple: Boolean = false, callback: (Array<Uri>?) -> Unit) {
        TVLog.e(mTAG, "openFileChooserInner multiple = $multiple")
        // With a null context, no picker opens and the web callback is never called.
        context?.let {
            FileChooseHelper.open(context, multiple,
                object : FileChooseHelper.OnFileChooseCallback {
                    override fun onFileChosen(uris: Array<Uri>?) {
                        uris?.forEach { uri ->
                            TVLog.e(mTAG, "onFileChosen uri = $uri")
                        }
                        // An exception from the web callback is logged rather than thrown into
                        // FileChooseHelper's result handling.
                        runCatching { callback(uris) }
                            .onFailure { TVLog.e(mTAG, "open exception", it) }
                    }
                })
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        valueCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // fileChooserParams is ignored, so selection is always single and limited to images.
        openFileChooserInner {
            valueCallback?.onReceiveValue(it)
        }
        // Returning true tells the WebView that this client will call valueCallback itself.
        return true
    }

    override fun openFileChooser(
        valueCallback: ValueCallback<Uri>?,
        acceptType: String,
        capture: String?
    ) {
        TVLog.e(mTAG, "openFileChooser")
        openFileChooserInner {
            // The legacy callback takes one URI, so only the first is sent. An empty result
            // sends null.
            valueCallback?.onReceiveValue(it?.getOrNull(0))
        }
    }
}
