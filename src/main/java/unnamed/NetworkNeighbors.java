package unnamed;

import com.google.common.graph.Network;

public final class NetworkNeighbors {

  public static Iterable predecessorsOf(Network network, Object obj) {
    // Same forwarding as GraphAdjacency, but for a Network instead of a Graph.
    return network.predecessors(obj);
  }

  public static Iterable successorsOf(Network network, Object obj) {
    return network.successors(obj);
  }
}
