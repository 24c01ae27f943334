/*
 * Holds one mutable stage number that is sent as event data to the background screen, which shows
 * it in its info text.
 */
package com.tornenor.module_umi.UI.Fragments.Background;

/**
 * 背景事件数据传递类
 */
public class BackgroundEventData {
    private int stage;

    public BackgroundEventData(int stage) {
        this.stage = stage;
    }
    public int getStage() {
        return stage;
    }
    public void setState(int stage) {
        this.stage = stage;
    }
}
