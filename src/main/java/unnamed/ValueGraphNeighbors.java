/*
 * Forwards neighbor lookups to a Guava ValueGraph; a node absent from the graph makes it throw,
 * and in an undirected graph both methods return every adjacent node.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public final class ValueGraphNeighbors {
  public static Iterable successors(ValueGraph valueGraph, Object node) {
    return valueGraph.successors(node);
  }

  public static Iterable predecessors(ValueGraph valueGraph, Object node) {
    return valueGraph.predecessors(node);
  }
}
