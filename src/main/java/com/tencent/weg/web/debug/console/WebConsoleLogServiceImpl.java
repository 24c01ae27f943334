/*
 * Keeps console messages in memory for each web view, capped at the latest 100 per view, and
 * returns or clears them by web view.
 */
package com.tencent.weg.web.debug.console;

import android.webkit.ConsoleMessage;

import com.tencent.weg.web.api.service.WebConsoleLogService;
import com.tencent.weg.web.api.webview.IWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebConsoleLogServiceImpl implements WebConsoleLogService {
    /**
     * Keyed by the web view instance, with one growing list of messages per view.
     */
    private final HashMap<IWebView, ArrayList<ConsoleMessage>> messagesMap = new HashMap<>();

    @Override
    public void cleanMessage(IWebView webView) {
        messagesMap.remove(webView);
    }

    @Override
    public List<ConsoleMessage> getMessage(IWebView webView) {
        // Returns the stored list itself, so callers see later additions; a web view with no entry
        // gets a fresh empty list that is not stored.
        ArrayList<ConsoleMessage> consoleMessages = messagesMap.get(webView);
        if (consoleMessages != null) {
            return consoleMessages;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onConsoleMessage(IWebView webView, ConsoleMessage consoleMessage) {
        ArrayList<ConsoleMessage> consoleMessages = messagesMap.containsKey(webView) ? messagesMap.get(webView) : new ArrayList<>();
        // Covers a key that is present but mapped to null, which would otherwise fail on add.
        if (consoleMessages == null) {
            consoleMessages = new ArrayList<>();
        }
        consoleMessages.add(consoleMessage);
        // Caps each list at 100: adding a 101st message makes the size 101, then the oldest entry
        // at index 0 is dropped, leaving 100.
        if (consoleMessages.size() > 100) {
            consoleMessages.remove(0);
        }
        // The put is needed to store a newly created list; for an existing list it rewrites the
        // same reference.
        messagesMap.put(webView, consoleMessages);
    }
}
