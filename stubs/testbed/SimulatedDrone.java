/*
 * Stand-in for the testbed, the host program that simulates the drone and renders its cameras; it
 * is not rebuilt here (see README, "Stand-ins"). A plain drone among balls, enough for the
 * autopilot to fly.
 */
package testbed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import p_en_o_cw_2016.Camera;
import p_en_o_cw_2016.Drone;

/**
 * One drone among balls. World axes: x right, y up, -z forward at the start. The drone's
 * orientation is Ry(-yaw) × Rx(-pitch) × Rz(-roll), so a positive pitch tips the nose down, a
 * positive roll the right side down, and a positive yaw turns it clockwise seen from above.
 */
public class SimulatedDrone implements Drone {

    static final float DRAG = 0.6f, WEIGHT = 0.4f, GRAVITY = 9.81f, MAX_THRUST = 10, MAX_RATE = 180;
    static final float CAMERA_SEPARATION = 0.5f, ANGLE_OF_VIEW = 120;
    static final int IMAGE_SIZE = 200;
    static final int BACKGROUND = 0xFFFFFF;

    private final List<Ball> balls;
    private float time, pitch, roll, yaw;
    private final double[] position = new double[3], velocity = new double[3];
    // Columns are the drone's x, y and z axes in world coordinates
    private double[][] orientation = rotation(0, 0, 0);
    private float thrust, pitchRate, rollRate, yawRate;
    private final SimulatedCamera left = new SimulatedCamera(-CAMERA_SEPARATION / 2);
    private final SimulatedCamera right = new SimulatedCamera(CAMERA_SEPARATION / 2);

    /**
     * @param balls the balls, copied, so that removing one leaves the caller's list as it is
     */
    public SimulatedDrone(List<Ball> balls) {
        this.balls = new ArrayList<>(balls);
    }

    /**
     * Moves time on by dt: the angles follow their rates, then force = thrust along the drone's up
     * axis - weight × gravity downwards - drag × velocity, and acceleration = force / weight. A
     * coloured ball that the drone's centre comes within is removed.
     */
    public void step(float dt) {
        time += dt;
        pitch += pitchRate * dt;
        roll += rollRate * dt;
        yaw += yawRate * dt;
        orientation = rotation(pitch, roll, yaw);
        for (int i = 0; i < 3; i++) {
            double force = thrust * orientation[i][1] - DRAG * velocity[i] - (i == 1 ? WEIGHT * GRAVITY : 0);
            velocity[i] += force / WEIGHT * dt;
            position[i] += velocity[i] * dt;
        }
        left.image = null;
        right.image = null;

        boolean removed = false;
        for (Iterator<Ball> it = balls.iterator(); it.hasNext(); ) {
            Ball ball = it.next();
            if (!ball.isGray() && ball.distanceTo(position) < Ball.RADIUS) {
                it.remove();
                removed = true;
                System.out.printf("%.2f s: removed %s%n", time, ball);
            }
        }
        if (removed && balls.stream().allMatch(Ball::isGray)) {
            System.out.printf("%.2f s: no coloured ball is left%n", time);
        }
    }

    /**
     * @return the balls that are left
     */
    public List<Ball> getBalls() {
        return balls;
    }

    /**
     * @return the drone's centre (x, y, z) in the world
     */
    public double[] getPosition() {
        return position;
    }

    public float getYaw() {
        return yaw;
    }

    private static double[][] rotation(float pitch, float roll, float yaw) {
        double p = Math.toRadians(-pitch), r = Math.toRadians(-roll), y = Math.toRadians(-yaw);
        double[][] ry = {{Math.cos(y), 0, Math.sin(y)}, {0, 1, 0}, {-Math.sin(y), 0, Math.cos(y)}};
        double[][] rx = {{1, 0, 0}, {0, Math.cos(p), -Math.sin(p)}, {0, Math.sin(p), Math.cos(p)}};
        double[][] rz = {{Math.cos(r), -Math.sin(r), 0}, {Math.sin(r), Math.cos(r), 0}, {0, 0, 1}};
        return multiply(ry, multiply(rx, rz));
    }

    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] result = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    result[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return result;
    }

    /**
     * A camera half the separation to the side of the drone's centre, looking along the drone's -z.
     */
    private class SimulatedCamera implements Camera {
        private final float offset;
        private int[] image;

        SimulatedCamera(float offset) {
            this.offset = offset;
        }

        /**
         * Pixel (c, r) looks along (2(c + 0.5) / width - 1, 2(r + 0.5) / height - 1) through the
         * angles of view; each ball is a flat disc of its colour, the nearest on top, on white.
         */
        @Override
        public int[] takeImage() {
            if (image != null) {
                return image;
            }
            image = new int[IMAGE_SIZE * IMAGE_SIZE];
            double tan = Math.tan(Math.toRadians(ANGLE_OF_VIEW / 2));
            double[] origin = new double[3];
            for (int i = 0; i < 3; i++) {
                origin[i] = position[i] + offset * orientation[i][0];
            }
            double[] direction = new double[3];
            for (int pixel = 0; pixel < image.length; pixel++) {
                double x = (2 * (pixel % IMAGE_SIZE + 0.5) / IMAGE_SIZE - 1) * tan;
                double y = (2 * (pixel / IMAGE_SIZE + 0.5) / IMAGE_SIZE - 1) * tan;
                for (int i = 0; i < 3; i++) {
                    direction[i] = x * orientation[i][0] + y * orientation[i][1] - orientation[i][2];
                }
                image[pixel] = BACKGROUND;
                double nearest = Double.POSITIVE_INFINITY;
                for (Ball ball : balls) {
                    double depth = ball.hit(origin, direction);
                    if (depth < nearest) {
                        nearest = depth;
                        image[pixel] = ball.color;
                    }
                }
            }
            return image;
        }

        @Override
        public int getWidth() {
            return IMAGE_SIZE;
        }

        @Override
        public float getHorizontalAngleOfView() {
            return ANGLE_OF_VIEW;
        }

        @Override
        public float getVerticalAngleOfView() {
            return ANGLE_OF_VIEW;
        }
    }

    @Override
    public float getCurrentTime() {
        return time;
    }

    @Override
    public float getDrag() {
        return DRAG;
    }

    @Override
    public float getWeight() {
        return WEIGHT;
    }

    @Override
    public float getGravity() {
        return GRAVITY;
    }

    @Override
    public float getMaxThrust() {
        return MAX_THRUST;
    }

    @Override
    public float getMaxYawRate() {
        return MAX_RATE;
    }

    @Override
    public float getCameraSeparation() {
        return CAMERA_SEPARATION;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public float getRoll() {
        return roll;
    }

    @Override
    public Camera getLeftCamera() {
        return left;
    }

    @Override
    public Camera getRightCamera() {
        return right;
    }

    @Override
    public void setThrust(float thrust) {
        this.thrust = Math.max(0, Math.min(thrust, MAX_THRUST));
    }

    @Override
    public void setPitchRate(float pitchRate) {
        this.pitchRate = Math.max(-MAX_RATE, Math.min(pitchRate, MAX_RATE));
    }

    @Override
    public void setRollRate(float rollRate) {
        this.rollRate = Math.max(-MAX_RATE, Math.min(rollRate, MAX_RATE));
    }

    @Override
    public void setYawRate(float yawRate) {
        this.yawRate = Math.max(-MAX_RATE, Math.min(yawRate, MAX_RATE));
    }
}
