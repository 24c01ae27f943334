// Stand-in for the INTL SDK core's cutout observer (outside code, not in the tree).
package com.fenvitix.api.cutout;

public interface INTLCutoutObserver {
    /** The display cutout as JSON: {"hasCutout", "left", "top", "right", "bottom"} in pixels. */
    void onCutoutNotify(String cutoutJson);
}
