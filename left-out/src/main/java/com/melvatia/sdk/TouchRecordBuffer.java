/*
 * Collects header, event and footer strings in three separate lists, ignoring empty strings and
 * any add made while the inherited closed flag is set. Each add and reset catches every Throwable,
 * so callers never see an error. The getters return the live lists rather than copies.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class TouchRecordBuffer extends RecorderBase {
    private List<String> eventList = new Vector<>();
    private List<String> headerList = new Vector<>();
    private List<String> footerList = new Vector<>();
    {
        // Every new instance starts open.
        closed = false;
    }

    @Override
    public void reset() {
        try {
            // super.reset runs first. If it throws, the lists are left uncleared.
            super.reset();
            eventList.clear();
            headerList.clear();
            footerList.clear();
        } catch (Throwable t) {
            // ignore
        }
    }

    public void addEvent(String str) {
        try {
            if (!closed && !TextUtils.isEmpty(str)) {
                eventList.add(str);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public List<String> getEvents() {
        return eventList;
    }

    public void addHeader(String str) {
        try {
            if (!closed && !TextUtils.isEmpty(str)) {
                headerList.add(str);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public List<String> getHeaders() {
        return headerList;
    }

    public void addFooter(String str) {
        try {
            if (!closed && !TextUtils.isEmpty(str)) {
                footerList.add(str);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    public List<String> getFooters() {
        return footerList;
    }
}
