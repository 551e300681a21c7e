/*
 * Stand-in for the host testbed's world classes, which are not rebuilt here (see README,
 * "Stand-ins"). It only keeps what WorldParser hands it.
 */
package testbed.world;

import java.util.ArrayList;
import java.util.List;

import testbed.world_objects.Polyhedron;

public class World {

    private final WorldConfiguration configuration;
    private final List<Polyhedron> polyhedra = new ArrayList<>();

    public World(WorldConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addPolyhedron(Polyhedron polyhedron) {
        polyhedra.add(polyhedron);
    }

    public List<Polyhedron> getPolyhedra() {
        return polyhedra;
    }
}
