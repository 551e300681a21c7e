/*
 * Stand-in for the testbed, the host program that simulates the drone and renders its cameras; it
 * is not rebuilt here (see README, "Stand-ins"). A ball of the stand-in's world.
 */
package testbed;

/**
 * A sphere of radius 0.5 in one flat colour, 0xBBGGRR. A ball whose red, green and blue are equal
 * is gray: an obstacle, never removed.
 */
public class Ball {

    static final double RADIUS = 0.5;

    final double[] center;
    final int color;

    public Ball(double x, double y, double z, int color) {
        this.center = new double[]{x, y, z};
        this.color = color;
    }

    /**
     * @param text "x,y,z,rrggbb", e.g. "0,0,-8,ff0000" for a red ball 8 units ahead
     */
    public static Ball parse(String text) {
        String[] parts = text.split(",");
        return new Ball(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                swapRedAndBlue(Integer.parseInt(parts[3], 16)));
    }

    /**
     * Turns 0xRRGGBB into 0xBBGGRR, and back.
     */
    private static int swapRedAndBlue(int color) {
        return (color & 0xff) << 16 | color & 0xff00 | color >> 16 & 0xff;
    }

    boolean isGray() {
        return (color & 0xff) == (color >> 8 & 0xff) && (color & 0xff) == (color >> 16 & 0xff);
    }

    double distanceTo(double[] point) {
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            sum += (point[i] - center[i]) * (point[i] - center[i]);
        }
        return Math.sqrt(sum);
    }

    /**
     * @return the t of the first point origin + t × direction, t > 0, on this ball, or infinity
     */
    double hit(double[] origin, double[] direction) {
        double a = 0, b = 0, c = -RADIUS * RADIUS;
        for (int i = 0; i < 3; i++) {
            double offset = origin[i] - center[i];
            a += direction[i] * direction[i];
            b += direction[i] * offset;
            c += offset * offset;
        }
        double discriminant = b * b - a * c;
        if (discriminant < 0) {
            return Double.POSITIVE_INFINITY;
        }
        double root = Math.sqrt(discriminant);
        double t = (-b - root) / a > 0 ? (-b - root) / a : (-b + root) / a;
        return t > 0 ? t : Double.POSITIVE_INFINITY;
    }

    @Override
    public String toString() {
        return String.format("the ball %06x at (%.1f, %.1f, %.1f)", swapRedAndBlue(color), center[0], center[1], center[2]);
    }
}
