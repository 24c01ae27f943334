/*
 * Static logEvent entry point; its body does nothing with its arguments.
 */
package unnamed;

import com.fenvitix.core.analytics.AnalyticsInterface;

public final class AnalyticsLoggers {

  public static void logEvent(AnalyticsInterface analyticsInterface, String name) {}
}
