/*
 * Submits Runnable or Callable tasks to a Guava ListeningExecutorService and returns each result
 * as a plain Future. The with-result variant makes the future yield the given object once the
 * runnable completes normally.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class ListeningExecutorSubmitters {
    public static Future submitRunnable(ListeningExecutorService receiver, Runnable task) {
        return receiver.submit(task);
    }

    public static Future submitRunnableWithResult(ListeningExecutorService receiver, Runnable task, Object result) {
        return receiver.submit(task, result);
    }

    public static Future submitCallable(ListeningExecutorService receiver, Callable task) {
        return receiver.submit(task);
    }
}
