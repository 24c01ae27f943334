/*
 * Holds the priority levels a status report can carry.
 */
package sdk.screen.recorder.core.report;

public final class ReportOptions {
    public enum Priority { LOW, NORMAL, HIGH }
}
