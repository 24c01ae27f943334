/*
 * Adds a key/value entry with empty metadata to an OpenTelemetry BaggageBuilder and returns that
 * builder for chaining.
 */
package unnamed;

import io.opentelemetry.api.baggage.BaggageBuilder;
import io.opentelemetry.api.baggage.BaggageEntryMetadata;

public final class BaggageEntries {
    public static BaggageBuilder putEntry(BaggageBuilder receiver, String entryKey, String entryValue) {
        return receiver.put(entryKey, entryValue, BaggageEntryMetadata.empty());
    }
}
