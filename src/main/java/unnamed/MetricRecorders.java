/*
 * Records one double or long value into writeable metric storage by binding a handle for the
 * attributes, recording through it, and then releasing it.
 */
package unnamed;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.context.Context;
import io.opentelemetry.sdk.metrics.internal.state.BoundStorageHandle;
import io.opentelemetry.sdk.metrics.internal.state.WriteableMetricStorage;

public final class MetricRecorders {

  public static void recordDouble(
      WriteableMetricStorage storage, double value, Attributes attrs, Context ctx) {
    // The bound handle is taken per call and owned only by this method.
    BoundStorageHandle handle = storage.bind(attrs);
    try {
      handle.recordDouble(value, attrs, ctx);
    } finally {
      // Release sits in finally, so the handle is released even when recording throws.
      handle.release();
    }
  }

  public static void recordLong(
      WriteableMetricStorage storage, long value, Attributes attrs, Context ctx) {
    BoundStorageHandle handle = storage.bind(attrs);
    try {
      handle.recordLong(value, attrs, ctx);
    } finally {
      handle.release();
    }
  }
}
