/*
 * Returns a fresh, not yet completed CompletableFuture as a raw type.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class CompletableFutures {
    public static CompletableFuture newFuture() {
        return new CompletableFuture<>();
    }
}
