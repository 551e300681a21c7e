/*
 * Reads a binary world description from a file, in the fixed order the generator writes it, and
 * builds a World from it. After skipping a five-byte header, parse reads camera settings, drone
 * physics and six wind point series into the configuration field, then an object count, with each
 * object read by parseObject as vertices and faces and converted to a Polyhedron. Numbers are
 * big-endian, as DataInputStream reads them, and any read failure, including reaching the end of a
 * truncated file, surfaces as InvalidFileException.
 */
package lanrotro;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import testbed.exceptions.InvalidFileException;
import testbed.world.CameraConfiguration;
import testbed.world.World;
import testbed.world.WorldConfiguration;
import testbed.world_objects.Polyhedron;

public class WorldParser {
    /**
     * Filled field by field by parse before the World is built from it.
     */
    private WorldConfiguration configuration;
    /**
     * Collects the converted objects of parse; getPolyhedra hands out a new HashSet, so callers
     * cannot change this one.
     */
    private Set<Polyhedron> polyhedra;

    public WorldParser() {
        configuration = new WorldConfiguration();
        polyhedra = new HashSet<>();
    }

    public World parse(File file) {
        try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
            // Skip the file header
            stream.skipBytes(5);

            CameraConfiguration cameraConfiguration = new CameraConfiguration();
            cameraConfiguration.setHorizontalAngle(stream.readFloat());
            cameraConfiguration.setVerticalAngle(stream.readFloat());
            cameraConfiguration.setImageWidth(stream.readShort());
            cameraConfiguration.setImageHeight(stream.readShort());
            configuration.setCameraConfiguration(cameraConfiguration);

            configuration.setCameraSeparation(stream.readFloat());
            configuration.setWeight(stream.readFloat());
            configuration.setGravity(stream.readFloat());
            configuration.setDrag(stream.readFloat());
            configuration.setMaxThrust(stream.readFloat());
            configuration.setMaxPitchRate(stream.readFloat());
            configuration.setMaxRollRate(stream.readFloat());
            configuration.setMaxYawRate(stream.readFloat());

            // Each count is of (time, value) pairs, so a count of 15 reads 30 floats; the six
            // series come as x, y and z speed, then rotation around x, y and z.
            configuration.setWindSpeedXPoints(readFloatArray(2 * stream.readShort(), stream));
            configuration.setWindSpeedYPoints(readFloatArray(2 * stream.readShort(), stream));
            configuration.setWindSpeedZPoints(readFloatArray(2 * stream.readShort(), stream));
            configuration.setWindRotationAroundXPoints(readFloatArray(2 * stream.readShort(), stream));
            configuration.setWindRotationAroundYPoints(readFloatArray(2 * stream.readShort(), stream));
            configuration.setWindRotationAroundZPoints(readFloatArray(2 * stream.readShort(), stream));

            // Counts are signed shorts, so one file can hold at most 32767 objects, and the same
            // limit holds for vertex and face counts.
            int amount = stream.readShort();
            for (int i = 0; i < amount; i++)
                polyhedra.add(parseObject(stream).toPolyhedron());

            // The World is built only after every object has been read, so a failure partway
            // through yields an exception and no world.
            World world = new World(configuration);
            this.polyhedra.forEach(x -> world.addPolyhedron(x));
            return world;
        } catch (IOException e) {
            e.printStackTrace();
            throw new InvalidFileException();
        }
    }

    private float[] readFloatArray(int size, DataInputStream stream) throws IOException {
        float[] result = new float[size];
        for (int i = 0; i < size; i++)
            result[i] = stream.readFloat();
        return result;
    }

    private ParseObject parseObject(DataInputStream stream) throws IOException {
        ParseVertex[] vertices = new ParseVertex[stream.readShort()];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = parseVertex(stream);
        }
        ParseFace[] faces = new ParseFace[stream.readShort()];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = parseFace(stream);
        }
        return new ParseObject(vertices, faces);
    }

    private ParseVertex parseVertex(DataInputStream stream) throws IOException {
        return new ParseVertex(stream.readFloat(), stream.readFloat(), stream.readFloat());
    }

    private ParseFace parseFace(DataInputStream stream) throws IOException {
        // Three vertex indices, then three colour bytes; masking with 0xff turns each signed byte
        // back into 0..255, so a red of 200 stored as -56 is read as 200.
        return new ParseFace(stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte() & 0xff, stream.readByte() & 0xff, stream.readByte() & 0xff);
    }

    public Set<Polyhedron> getPolyhedra() {
        return new HashSet<>(this.polyhedra);
    }
}
