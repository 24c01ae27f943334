package sdk.screen.recorder.core.report;

/**
 * The topic a status report goes to, with an optional tag.
 */
public final class SamplingRule {
    public final String topic;
    public final String tag;

    public SamplingRule(String topic, String tag) {
        this.topic = topic;
        this.tag = tag;
    }
}
