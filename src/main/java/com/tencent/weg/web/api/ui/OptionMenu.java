/*
 * Holds one title bar menu item's display type, content and click listener, with an id that is
 * unique in the process and fixed when the item is built.
 */
package com.tencent.weg.web.api.ui;

import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A title bar menu item; each gets its own id, which the page uses to remove it again.
 */
public class OptionMenu {
    /**
     * Shared by every instance and started at 1, so no item gets id 0; getAndIncrement is atomic,
     * so items built on different threads still get distinct ids.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public enum OptionMenuType {
        TEXT,
        ICON,
        BASE64_ICON
    }

    /**
     * Taken once per instance, e.g. the first three items built get 1, 2 and 3.
     */
    private final int id = sNextId.getAndIncrement();
    /**
     * New items are TEXT until setType is called.
     */
    private OptionMenuType type = OptionMenuType.TEXT;
    private String textContent;
    private int iconResource;
    private String base64Icon;
    private View.OnClickListener clickListener;

    public int getId() {
        return id;
    }

    public OptionMenuType getType() {
        return type;
    }

    public void setType(OptionMenuType type) {
        this.type = type;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getBase64Icon() {
        return base64Icon;
    }

    public void setBase64Icon(String base64Icon) {
        this.base64Icon = base64Icon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
