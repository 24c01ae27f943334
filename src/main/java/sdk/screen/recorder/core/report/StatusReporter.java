package sdk.screen.recorder.core.report;

import com.rallaria.pandora.srp.util.log.LogUtil;

import lormebex.sdk.internal.core.event.BusEvent;
import lormebex.sdk.internal.core.event.EventBus;

/**
 * Posts the recorder's status codes on the event bus under the rule's topic.
 */
public final class StatusReporter {
    public static void report(SamplingRule rule, int code, ReportOptions.Priority priority, Object[] args) {
        LogUtil.i("PSR StatusReporter", rule.topic + " " + code + " " + priority);
        EventBus.post(new BusEvent(rule.topic, code, args));
    }
}
