package unnamed;

import com.tencent.opentelemetry.sdk.common.Clock;
import com.tencent.opentelemetry.sdk.internal.SystemClock;

public final class Clocks {

  public static Clock system() {
    // Returns the SDK's system-backed clock, not one that can be controlled.
    return SystemClock.getInstance();
  }
}
