/*
 * Checks that WorldParser reads back what Generator writes and what a test writes by hand. A
 * generated world must give convex polyhedra with triangular faces, and each object's colours must
 * all be bright or all dark. The generator's drone floats must sit where the parser reads them,
 * and a handwritten one-object file must come back exactly. A file cut short must raise
 * InvalidFileException. The handwritten test spells out byte by byte the layout that the other
 * tests reach only through the generator.
 */
package lanrotro;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testbed.exceptions.InvalidFileException;
import testbed.world.World;
import testbed.world_objects.Polyhedron;
import world_generator.Generator;

class WorldParserTest {

    @TempDir
    Path folder;

    @Test
    void theGeneratorsFileParsesBackIntoConvexColouredPolyhedra() throws IOException {
        // The test expects Generator.main to leave its world in a file named generated in the
        // working directory, and the finally block deletes it even when an assertion fails.
        File generated = new File("generated");
        try {
            Generator.main(new String[0]);
            List<Polyhedron> polyhedra = new WorldParser().parse(generated).getPolyhedra();
            assertTrue(polyhedra.size() >= 10 && polyhedra.size() <= 19, "" + polyhedra.size());
            for (Polyhedron polyhedron : polyhedra) {
                float[][] vertices = polyhedron.getVertices();
                // A closed solid needs at least four vertices and four faces, as a tetrahedron
                // has.
                assertTrue(vertices.length >= 4 && polyhedron.getFaces().length >= 4);
                for (int[] face : polyhedron.getFaces()) {
                    assertEquals(3, face.length);
                    double[] sides = Arrays.stream(vertices).mapToDouble(vertex -> side(vertex, vertices[face[0]], vertices[face[1]], vertices[face[2]])).toArray();
                    // Convex means no face plane has vertices on both sides, so every signed
                    // distance must share one sign. The 1e-3 slack covers rounding and the face's
                    // own vertices at 0. Either sign passes, so the winding of the faces is not
                    // checked.
                    assertTrue(Arrays.stream(sides).allMatch(d -> d < 1e-3) || Arrays.stream(sides).allMatch(d -> d > -1e-3),
                            "all vertices lie on one side of every face");
                }
                // HSB brightness is the largest channel divided by 255, so 0.5 splits colours at a
                // largest channel of 128: 127 is dark and 128 is bright.
                long bright = Arrays.stream(polyhedron.getColors()).filter(c -> Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[2] >= 0.5f).count();
                assertTrue(bright == 0 || bright == polyhedron.getColors().length, "one brightness band an object");
            }
        } finally {
            generated.delete();
        }
    }

    /**
     * @return the point's signed distance to the plane of the triangle (a, b, c)
     */
    private static double side(float[] point, float[] a, float[] b, float[] c) {
        // u and v span the triangle, and their cross product n is the plane's normal. The dot
        // product of n with point − a, divided by |n|, is the signed distance. For example,
        // a=(0,0,0), b=(1,0,0), c=(0,1,0) gives n=(0,0,1), so (0,0,−1.5) is at −1.5. Collinear
        // corners give n = 0 and 0/0 = NaN, which fails both comparisons in the convexity check.
        double[] u = {b[0] - a[0], b[1] - a[1], b[2] - a[2]}, v = {c[0] - a[0], c[1] - a[1], c[2] - a[2]};
        double[] n = {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
        double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        return (n[0] * (point[0] - a[0]) + n[1] * (point[1] - a[1]) + n[2] * (point[2] - a[2])) / length;
    }

    @Test
    void theGeneratorWritesTheDroneFloatsWhereTheParserReadsThem() throws IOException {
        Path world = folder.resolve("world");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(world))) {
            new Generator(3).generate(out);
        }
        try (DataInputStream in = new DataInputStream(Files.newInputStream(world))) {
            // 17 bytes: the four tag bytes and one byte, two 4-byte floats and two 2-byte shorts,
            // laid out as the handwritten test below writes them.
            in.skipBytes(5 + 4 + 4 + 2 + 2);
            // The parser reads camera separation, weight, gravity and drag here: each lies within
            // the generator's bounds for it.
            float[][] bounds = {{0.01f, 1}, {0.1f, 100}, {0.1f, 1}, {0.1f, 0.9f}};
            for (float[] bound : bounds) {
                float value = in.readFloat();
                // Each bound is half-open: the lower end is included and the upper end is not.
                assertTrue(value >= bound[0] && value < bound[1], value + " in " + Arrays.toString(bound));
            }
        }
    }

    @Test
    void aWrittenObjectComesBackWithItsVerticesAndColours() throws IOException {
        File file = folder.resolve("tetrahedron").toFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The header: the tag, one byte, two floats and two shorts, the same 17 bytes that the
            // previous test skips.
            out.writeBytes("WDFF");
            out.writeByte(2);
            out.writeFloat(120);
            out.writeFloat(90);
            out.writeShort(200);
            out.writeShort(100);
            // Floats 0 to 7. The first four sit where the previous test finds camera separation,
            // weight, gravity and drag, and nothing here checks their values.
            for (int i = 0; i < 8; i++) {
                out.writeFloat(i);
            }
            // Six records of one short and two floats come before the objects, and their values
            // are not checked.
            for (int i = 0; i < 6; i++) {
                out.writeShort(1);
                out.writeFloat(0);
                out.writeFloat(i);
            }
            // The shorts 1 and 4 come before the single object of four vertices, matching the one
            // polyhedron and its vertices asserted below.
            out.writeShort(1);
            out.writeShort(4);
            float[][] vertices = {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 0, -1.5f}};
            for (float[] vertex : vertices) {
                for (float coordinate : vertex) {
                    out.writeFloat(coordinate);
                }
            }
            // Each face is 9 bytes: three big-endian shorts of vertex indices, then red, green and
            // blue. The bytes 0,0 0,1 0,2 give the indices 0, 1 and 2. (byte) 200 and (byte) 255
            // are negative as Java bytes but must come back as 200 and 255, so the parser has to
            // read colour bytes unsigned.
            out.writeShort(2);
            out.write(new byte[]{0, 0, 0, 1, 0, 2, (byte) 200, 10, (byte) 255});
            out.write(new byte[]{0, 1, 0, 2, 0, 3, 1, 2, 3});
        }
        World world = new WorldParser().parse(file);
        Polyhedron polyhedron = world.getPolyhedra().get(0);
        assertEquals(1, world.getPolyhedra().size());
        assertArrayEquals(new float[]{0, 0, -1.5f}, polyhedron.getVertices()[3]);
        assertArrayEquals(new int[][]{{0, 1, 2}, {1, 2, 3}}, polyhedron.getFaces());
        assertArrayEquals(new Color[]{new Color(200, 10, 255), new Color(1, 2, 3)}, polyhedron.getColors());
    }

    @Test
    void aTruncatedFileIsInvalid() throws IOException {
        Path whole = folder.resolve("whole"), truncated = folder.resolve("truncated");
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(whole))) {
            new Generator(3).generate(out);
        }
        byte[] bytes = Files.readAllBytes(whole);
        // Dropping the last 20 bytes leaves the parser short of data it expects, and the test
        // requires that to surface as InvalidFileException.
        Files.write(truncated, Arrays.copyOf(bytes, bytes.length - 20));
        assertThrows(InvalidFileException.class, () -> new WorldParser().parse(truncated.toFile()));
    }
}
