package unnamed;

import com.google.common.graph.Network;

/**
 * Forwards predecessor and successor lookups to a Guava Network; Guava throws
 * IllegalArgumentException for a node it does not contain.
 */
public final class NetworkNeighbors {

  public static Iterable predecessorsOf(Network network, Object node) {
    return network.predecessors(node);
  }

  public static Iterable successorsOf(Network network, Object node) {
    return network.successors(node);
  }
}
