/*
 * Marker interface that declares no methods.
 */
package psr.sdk.record.core.util;

public interface Flag {
}
