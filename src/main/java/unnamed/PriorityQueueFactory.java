/*
 * Creates an empty priority queue ordered by the given comparator, starting at the default initial
 * capacity.
 */
package unnamed;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class PriorityQueueFactory {
  public static <T> PriorityQueue<T> createPriorityQueue(Comparator<? super T> comparator) {
    return new PriorityQueue<>(comparator);
  }
}
