/*
 * Writes a random world file in the binary layout the world parser reads: a five-byte header,
 * camera and drone values, six wind series, then 10 to 19 convex objects. generate fixes the
 * top-level order, and each write method must emit its fields in exactly the order the reader
 * consumes them, because the format carries no tags. All randomness comes from the one Random
 * instance, so a seeded Generator reproduces the same file. Objects are convex hulls of random
 * points on spheres placed around the origin, with each sphere kept clear of the earlier ones.
 */
package world_generator;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;
import com.github.quickhull3d.Vector3d;

public class Generator {
    private final Random random;

    public Generator() {
        random = new Random();
    }

    /**
     * A fixed seed makes every generated value, and so the whole file, repeatable.
     */
    public Generator(int seed) {
        random = new Random(seed);
    }

    public static void main(String[] args) throws IOException {
        //noinspection resource
        FileOutputStream fileOutputStream = new FileOutputStream("generated");
        DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);

        Generator generator = new Generator();
        generator.generate(dataOutputStream);

        dataOutputStream.close();
    }

    /**
     * The three parts must be written in this order, because the reader takes the header, then
     * camera and drone values, then wind and objects.
     */
    public void generate(DataOutputStream stream) throws IOException {
        writeFileProperties(stream);
        writeDroneProperties(stream);
        writeWorldProperties(stream);
    }

    private double generateBoundedDouble(double min, double max) {
        // The result lies in [min, max) because nextDouble is below 1, so (30, 150) gives values
        // from 30 up to just under 150.
        return min + random.nextDouble() * (max - min);
    }

    /**
     * Returns a point exactly radius away from the origin, with theta in [0, π) as the angle from
     * the z-axis and phi in [0, 2π) around it; adding a center afterwards moves the point onto a
     * sphere about that center.
     */
    private Point3d generateVertex(double radius) {
        double theta = random.nextDouble() * Math.PI;
        double phi = 2 * random.nextDouble() * Math.PI;

        double x = radius * Math.sin(theta) * Math.cos(phi);
        double y = radius * Math.sin(theta) * Math.sin(phi);
        double z = radius * Math.cos(theta);

        return new Point3d(x, y, z);
    }

    private short generateBoundedShort(int min, int max) {
        // min is inclusive and max exclusive, so (10, 20) yields 10 to 19; max must exceed min or
        // nextInt throws.
        return (short) (min + random.nextInt(max - min));
    }

    private void writeBoundedFloat(DataOutputStream stream, double min, double max) throws IOException {
        stream.writeFloat((float) generateBoundedDouble(min, max));
    }

    private void writeAngleOfView(DataOutputStream stream) throws IOException {
        final double lowerAngleBound = 30.;
        final double upperAngleBound = 150.;

        writeBoundedFloat(stream, lowerAngleBound, upperAngleBound);
    }

    private void writeCameraProperties(DataOutputStream stream) throws IOException {
        writeAngleOfView(stream); // Horizontal angle
        writeAngleOfView(stream); // Vertical angle

        writeImageSize(stream); // Horizontal dimension
        writeImageSize(stream); // Vertical   dimension
    }

    /**
     * The four camera fields must come before the eight physics and propeller floats, matching the
     * reader's order.
     */
    private void writeDroneProperties(DataOutputStream stream) throws IOException {
        writeCameraProperties(stream);
        writePhysicalProperties(stream);
        writePropellerProperties(stream);
    }

    private void writeFileProperties(DataOutputStream stream) throws IOException {
        // writeBytes keeps the low byte of each character, so the four letters plus the version
        // byte make up the five bytes the parser skips.
        stream.writeBytes("WDFF");
        stream.writeByte(2);
    }

    private void writeImageSize(DataOutputStream stream) throws IOException {
        final int lowerBoundPixels = 100;
        final int upperBoundPixels = 1000;

        stream.writeShort(generateBoundedShort(lowerBoundPixels, upperBoundPixels));
    }

    private void writeMaxRotationRate(DataOutputStream stream) throws IOException {
        final double lowerBoundDegreesPerSecond = 360;
        final double upperBoundDegreesPerSecond = 720;

        writeBoundedFloat(stream, lowerBoundDegreesPerSecond, upperBoundDegreesPerSecond);
    }

    private void writePhysicalProperties(DataOutputStream stream) throws IOException {
        final float lowerBoundDrag = 0.1f;
        final float upperBoundDrag = 0.9f;

        final float lowerBoundCameraSeparation = 0.01f;
        final double upperBoundCameraSeparation = 1.;

        final float lowerBoundWeight = 0.1f;
        final double upperBoundWeight = 100;

        final float lowerBoundGravity = 0.1f;
        final double upperBoundGravity = 1;

        // The parser reads camera separation, weight, gravity, then drag.
        writeBoundedFloat(stream, lowerBoundCameraSeparation, upperBoundCameraSeparation);

        writeBoundedFloat(stream, lowerBoundWeight, upperBoundWeight);

        writeBoundedFloat(stream, lowerBoundGravity, upperBoundGravity);
        writeBoundedFloat(stream, lowerBoundDrag, upperBoundDrag);
    }

    /**
     * Thrust, then pitch, roll and yaw rates, matching the reader's order of max thrust and the
     * three max rates.
     */
    private void writePropellerProperties(DataOutputStream stream) throws IOException {
        final double lowerBoundThrust = 70;
        final double upperBoundThrust = 140;

        writeBoundedFloat(stream, lowerBoundThrust, upperBoundThrust); // Thrust

        writeMaxRotationRate(stream); // Pitch max rate
        writeMaxRotationRate(stream); // Roll  max rate
        writeMaxRotationRate(stream); // Yaw   max rate
    }

    private void writeFaces(DataOutputStream stream, int[][] faces) throws IOException {
        stream.writeShort(faces.length);

        // Chosen once per object, so every face of one object falls in the same brightness band.
        boolean isTarget = random.nextBoolean();
        for (int[] face : faces) {
            writeFace(stream, face, isTarget);
        }
    }

    private void writeFace(DataOutputStream stream, int[] face, boolean isTarget) throws IOException {
        stream.writeShort(face[0]);
        stream.writeShort(face[1]);
        stream.writeShort(face[2]);

        // Saturation lies in [0.55, 1.0); brightness lies in [0, 0.45) for ordinary objects and
        // [0.55, 1.0) for targets, so the two kinds never share a brightness value.
        float hue = random.nextFloat();
        float saturation = 0.55f + random.nextFloat() * 0.45f;
        float brightness = random.nextFloat() * 0.45f;
        if (isTarget) {
            brightness += 0.55f;
        }

        Color color = Color.getHSBColor(hue, saturation, brightness);
        // Components 0..255 are cast to signed bytes, e.g. 200 becomes -56, and the reader masks
        // with 0xff to restore 200.
        byte[] components = new byte[]{(byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue()};
        stream.write(components);
    }

    private void writeVertices(DataOutputStream stream, Point3d[] vertices) throws IOException {
        // The count goes out as a short, which the reader takes back as a signed short before
        // reading that many vertices.
        stream.writeShort(vertices.length);

        for (Point3d vertex : vertices) {
            writeVertex(stream, vertex);
        }
    }

    private void writeVertex(DataOutputStream stream, Point3d vertex) throws IOException {
        // Coordinates are narrowed from double to float to match the reader's readFloat.
        stream.writeFloat((float) vertex.x);
        stream.writeFloat((float) vertex.y);
        stream.writeFloat((float) vertex.z);
    }

    private void writeObjects(DataOutputStream stream) throws IOException {
        // centers and radii keep the spheres of earlier objects for the spacing check below.
        short nbOfObjects = generateBoundedShort(10, 20);
        stream.writeShort(nbOfObjects);

        Point3d[] centers = new Point3d[nbOfObjects];
        double[] radii = new double[nbOfObjects];
        for (int i = 0 ; i < nbOfObjects ; i++) {
            short nbOfPoints = generateBoundedShort(5, 15);
            Point3d[] points = new Point3d[nbOfPoints];

            // Retry the center until it keeps a distance of at least 1 from every earlier object
            boolean done;
            double maxRadius;
            do {
                done = true;

                // rho is the center's distance from the origin, and the radius cap rho·tan(30°) is
                // about 0.577·rho, so rho 10 allows a radius up to about 5.77, and the cap is
                // never below about 2.89 since rho is at least 5.
                double rho = generateBoundedDouble(5, 15);
                maxRadius = rho * Math.tan(Math.PI / 6);
                centers[i] = generateVertex(rho);
                Vector3d vector = new Vector3d(centers[i]);

                for (int j = 0 ; j < i ; j++) {
                    Vector3d v = new Vector3d(centers[j]);
                    double length = vector.distance(v);
                    // Gap from the new center to the sphere of object j; centers 8 apart with
                    // radii[j] of 3 give a gap of 5, so the new radius is capped at 5 and the two
                    // spheres can at most touch.
                    double distance = length - radii[j];
                    if (distance < 1) {
                        done = false;
                        break;
                    }
                    maxRadius = Math.min(maxRadius, distance);
                }
            } while (!done);

            // Every accepted gap is at least 1 and rho·tan(30°) exceeds 2.8, so maxRadius is at
            // least 1 and this range is never reversed.
            radii[i] = generateBoundedDouble(1, maxRadius);

            // All points lie on the sphere of radius radii[i] about the center, so the hull stays
            // inside that sphere and clear of earlier objects.
            for (int j = 0 ; j < nbOfPoints ; j++) {
                Point3d vertex = generateVertex(radii[i]);
                vertex.add(centers[i]);
                points[j] = vertex;
            }

            QuickHull3D hull = new QuickHull3D(points);
            // triangulate splits every hull face into triangles, so each face holds exactly three
            // indices, which is all writeFace writes.
            hull.triangulate();

            Point3d[] vertices = hull.getVertices();
            writeVertices(stream, vertices);

            // Face indices refer to positions in the vertices array just written, which is how the
            // reader resolves them.
            int[][] faces = hull.getFaces(1);
            writeFaces(stream, faces);
        }
    }

    private void writeWindPoints(DataOutputStream stream, float lowerBound, float upperBound) throws IOException {
        final short nbOfPoints = generateBoundedShort(15, 30);
        stream.writeShort(nbOfPoints);
        // Time starts at 0 and grows by a random step in [0, 1) per point, so times never
        // decrease, e.g. 0, 0.4, 1.1; each point is a (time, value) pair of floats, which is why
        // the reader reads twice the count.
        float time = 0;

        for (int i = 0 ; i < nbOfPoints ; i++) {
            stream.writeFloat(time);
            writeBoundedFloat(stream, lowerBound, upperBound);
            time += random.nextFloat();
        }
    }

    private void writeWindProperties(DataOutputStream stream) throws IOException {
        writeWindSpeed(stream); // Speed in x direction
        writeWindSpeed(stream); // Speed in y direction
        writeWindSpeed(stream); // Speed in z direction

        writeWindRotation(stream); // Rotation around x-axis
        writeWindRotation(stream); // Rotation around y-axis
        writeWindRotation(stream); // Rotation around z-axis
    }

    private void writeWindRotation(DataOutputStream stream) throws IOException {
        final float lowerBoundDegreesPerSecond = 0.5f;
        final float upperBoundDegreesPerSecond = 5.f;

        writeWindPoints(stream, lowerBoundDegreesPerSecond, upperBoundDegreesPerSecond);
    }

    private void writeWindSpeed(DataOutputStream stream) throws IOException {
        final float lowerBoundMetersPerSecond = -0.05f;
        final float upperBoundMetersPerSecond =  0.05f;

        writeWindPoints(stream, lowerBoundMetersPerSecond, upperBoundMetersPerSecond);
    }

    private void writeWorldProperties(DataOutputStream stream) throws IOException {
        writeWindProperties(stream);
        writeObjects(stream);
    }
}
