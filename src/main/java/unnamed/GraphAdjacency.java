package unnamed;

import com.google.common.graph.Graph;

public final class GraphAdjacency {

    /**
     * Forwards to the graph's predecessors_2, with the graph passed explicitly.
     */
    public static Iterable predecessorsOf(Graph graph, Object obj) {
        return graph.predecessors(obj);
    }

    public static Iterable successorsOf(Graph graph, Object obj) {
        return graph.successors(obj);
    }
}
