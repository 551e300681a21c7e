/*
 * Stand-in for the testbed, the host program that simulates the drone and renders its cameras; it
 * is not rebuilt here (see README, "Stand-ins"). It serves one SimulatedDrone to each autopilot that
 * connects, over the protocol of p_en_o_cw_2016.wireprotocol.TestbedStub.
 */
package testbed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Testbed {

    public static final int PORT = 8000;
    public static final float TIME_STEP = 1 / 30f;

    /**
     * @param args the balls, each "x,y,z,rrggbb", e.g. 0,0,-8,ff0000 (a gray colour such as 808080 makes an obstacle)
     */
    public static void main(String[] args) throws IOException {
        List<Ball> balls = new ArrayList<>();
        for (String arg : args) {
            balls.add(Ball.parse(arg));
        }
        try (ServerSocket server = new ServerSocket(PORT, 1, InetAddress.getLoopbackAddress())) {
            while (true) {
                System.out.println("Testbed: waiting for an autopilot on port " + PORT + " with " + balls.size() + " balls");
                try (Socket socket = server.accept()) {
                    fly(socket, balls, true);
                } catch (IOException e) {
                    System.out.println("Testbed: " + e.getMessage());
                }
                System.out.println("Testbed: the autopilot has gone");
            }
        }
    }

    /**
     * Flies a fresh drone among the balls until the autopilot goes, in steps of TIME_STEP that are
     * kept to the wall clock when paced.
     */
    public static void fly(Socket socket, List<Ball> balls, boolean paced) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        SimulatedDrone drone = new SimulatedDrone(balls);
        for (float constant : new float[]{drone.getDrag(), drone.getWeight(), drone.getGravity(),
                drone.getMaxThrust(), drone.getMaxYawRate(), drone.getCameraSeparation()}) {
            out.writeFloat(constant);
        }
        out.writeInt(SimulatedDrone.IMAGE_SIZE);
        out.writeInt(SimulatedDrone.IMAGE_SIZE);
        out.writeFloat(SimulatedDrone.ANGLE_OF_VIEW);
        out.writeFloat(SimulatedDrone.ANGLE_OF_VIEW);
        long start = System.nanoTime();
        for (long frame = 1; ; frame++) {
            out.writeFloat(drone.getCurrentTime());
            out.writeFloat(drone.getPitch());
            out.writeFloat(drone.getRoll());
            for (int pixel : drone.getLeftCamera().takeImage()) {
                out.writeInt(pixel);
            }
            for (int pixel : drone.getRightCamera().takeImage()) {
                out.writeInt(pixel);
            }
            out.flush();
            try {
                drone.setThrust(in.readFloat());
                drone.setPitchRate(in.readFloat());
                drone.setRollRate(in.readFloat());
                drone.setYawRate(in.readFloat());
            } catch (EOFException e) {
                return;
            }
            drone.step(TIME_STEP);
            long wait = start + (long) (frame * TIME_STEP * 1e9) - System.nanoTime();
            if (paced && wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
