/*
 * Stand-in for the testbed's course API p_en_o_cw_2016, which belongs to the host and is not
 * rebuilt here (see README, "Stand-ins"): the autopilot's end of the stand-in testbed's protocol.
 */
package p_en_o_cw_2016.wireprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import p_en_o_cw_2016.Autopilot;
import p_en_o_cw_2016.AutopilotFactory;
import p_en_o_cw_2016.Camera;
import p_en_o_cw_2016.Drone;

/**
 * The protocol, all big-endian as DataInput/DataOutput write it:
 * <ul>
 * <li>testbed, once: drag, weight, gravity, max thrust, max yaw rate, camera separation (floats),
 * image width and height (ints), horizontal and vertical angle of view (floats);</li>
 * <li>testbed, each frame: time, pitch, roll (floats), then the left and the right image
 * (width × height ints each);</li>
 * <li>autopilot, after each frame: thrust, pitch rate, roll rate, yaw rate (floats).</li>
 * </ul>
 */
public class TestbedStub {

    /**
     * Flies the testbed's drone with the factory's autopilot until the testbed closes the connection.
     */
    public static void run(DataInputStream in, DataOutputStream out, AutopilotFactory factory) throws IOException {
        RemoteDrone drone = new RemoteDrone(in);
        Autopilot autopilot = null;
        while (true) {
            try {
                drone.readFrame(in);
            } catch (EOFException e) {
                return;
            }
            if (autopilot == null) {
                autopilot = factory.create(drone);
            } else {
                autopilot.timeHasPassed();
            }
            out.writeFloat(drone.thrust);
            out.writeFloat(drone.pitchRate);
            out.writeFloat(drone.rollRate);
            out.writeFloat(drone.yawRate);
            out.flush();
        }
    }

    private static class RemoteCamera implements Camera {
        private final int width;
        private final float horizontalAngle, verticalAngle;
        private int[] image;

        RemoteCamera(int width, float horizontalAngle, float verticalAngle) {
            this.width = width;
            this.horizontalAngle = horizontalAngle;
            this.verticalAngle = verticalAngle;
        }

        @Override
        public int[] takeImage() {
            return image;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public float getHorizontalAngleOfView() {
            return horizontalAngle;
        }

        @Override
        public float getVerticalAngleOfView() {
            return verticalAngle;
        }
    }

    private static class RemoteDrone implements Drone {
        private final float drag, weight, gravity, maxThrust, maxYawRate, cameraSeparation;
        private final int pixels;
        private final RemoteCamera left, right;
        private float time, pitch, roll;
        private float thrust, pitchRate, rollRate, yawRate;

        RemoteDrone(DataInputStream in) throws IOException {
            drag = in.readFloat();
            weight = in.readFloat();
            gravity = in.readFloat();
            maxThrust = in.readFloat();
            maxYawRate = in.readFloat();
            cameraSeparation = in.readFloat();
            int width = in.readInt();
            pixels = width * in.readInt();
            float horizontalAngle = in.readFloat(), verticalAngle = in.readFloat();
            left = new RemoteCamera(width, horizontalAngle, verticalAngle);
            right = new RemoteCamera(width, horizontalAngle, verticalAngle);
        }

        void readFrame(DataInputStream in) throws IOException {
            time = in.readFloat();
            pitch = in.readFloat();
            roll = in.readFloat();
            left.image = readImage(in);
            right.image = readImage(in);
        }

        private int[] readImage(DataInputStream in) throws IOException {
            int[] image = new int[pixels];
            for (int i = 0; i < pixels; i++) {
                image[i] = in.readInt();
            }
            return image;
        }

        @Override
        public float getCurrentTime() {
            return time;
        }

        @Override
        public float getDrag() {
            return drag;
        }

        @Override
        public float getWeight() {
            return weight;
        }

        @Override
        public float getGravity() {
            return gravity;
        }

        @Override
        public float getMaxThrust() {
            return maxThrust;
        }

        @Override
        public float getMaxYawRate() {
            return maxYawRate;
        }

        @Override
        public float getCameraSeparation() {
            return cameraSeparation;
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
            this.thrust = thrust;
        }

        @Override
        public void setPitchRate(float pitchRate) {
            this.pitchRate = pitchRate;
        }

        @Override
        public void setRollRate(float rollRate) {
            this.rollRate = rollRate;
        }

        @Override
        public void setYawRate(float yawRate) {
            this.yawRate = yawRate;
        }
    }
}
