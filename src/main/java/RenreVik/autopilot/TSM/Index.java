/*
 * Value key pairing a vertex with a set of vertices; equals and hashCode both use these two
 * fields, so equal pairs share a hash.
 */
package RenreVik.autopilot.TSM;

import java.util.Set;

public class Index{
    int vertex;
    Set<Integer> vertexSet;

    private int primeNumber = 31;

    public Index(int vertex, Set<Integer> vertexSet){
        this.vertex = vertex;
        this.vertexSet = vertexSet;
    }
    
    @Override
	public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        Index index = (Index) other;

        if (vertex != index.vertex) return false;
        return vertexSet != null ? vertexSet.equals(index.vertexSet) : index.vertexSet == null;
    }
    
    @Override
	public int hashCode() {
        int result = vertex;
        // Example: vertex 2 with a set whose hash is 5 gives 31*2+5 = 67; changing the set after
        // use as a map key changes this value.
        result = primeNumber * result + (vertexSet != null ? vertexSet.hashCode() : 0);
        return result;
    }

    public int getVertex() {
        return vertex;
    }

    public Set<Integer> getVertexSet() {
        return vertexSet;
    }
}
