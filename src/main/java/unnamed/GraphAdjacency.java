package unnamed;

import com.google.common.graph.Graph;

public final class GraphAdjacency {

    /**
     * Forwards to the graph's predecessors, with the graph passed explicitly.
     */
    public static Iterable predecessorsOf(Graph graph, Object node) {
        return graph.predecessors(node);
    }

    public static Iterable successorsOf(Graph graph, Object node) {
        return graph.successors(node);
    }
}
