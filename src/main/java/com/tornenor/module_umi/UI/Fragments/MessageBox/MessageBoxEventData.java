/*
 * Immutable carrier of a clicked message box button's integer tag, posted inside click events.
 */
package com.tornenor.module_umi.UI.Fragments.MessageBox;

public class MessageBoxEventData {
    private final int btnTag;

    public MessageBoxEventData(int tag) {
        this.btnTag = tag;
    }
    public int getButtonTag()
    {
        return btnTag;
    }
}
