/*
 * Payload of progress update events: a title, a brief text and a raw progress count.
 * ProgressbarFragment divides the count by 10000 and scales it to a percentage.
 */
package com.tornenor.module_umi.UI.Fragments.Progressbar;

public class ProgressUpdateEventData {
    private String titleText;
    private String briefText;
    private int progress;

    public String getBriefText() {
        return briefText;
    }

    public int getProgress() {
        return progress;
    }

    public String getTitleText() {
        return titleText;
    }

    public ProgressUpdateEventData() {
    }

    /**
     * Overwrites all three fields together, so one instance can be refilled rather than built
     * anew.
     */
    public void set(String titleText, String briefText, int progress) {
        this.titleText = titleText;
        this.briefText = briefText;
        this.progress = progress;
    }

    public ProgressUpdateEventData(String titleText, String briefText, int progress) {
        this.titleText = titleText;
        this.briefText = briefText;
        this.progress = progress;
    }
}
