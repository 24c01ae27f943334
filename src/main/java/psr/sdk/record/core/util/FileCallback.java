/*
 * Callback that receives a file path and whether its operation succeeded.
 */
package psr.sdk.record.core.util;

public interface FileCallback {
    void onFinished(String path, boolean success);
}
