/*
 * Drives a Flight around a SimulatedDrone with synthetic key events and phone commands, then
 * checks the drone's pitch, yaw, height and position after flying. Each test first shows that
 * input does nothing until the matching box in the window is clicked. The phone test runs a
 * CommunicationServer on a daemon thread and reaches it over loopback, waiting for each command to
 * arrive before flying. The window is disposed after every test, so each test must set flight.
 */
package RenreVik.autopilot.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenreVik.autopilot.Flight;
import RenreVik.autopilot.controller.phone.CommunicationServer;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testbed.SimulatedDrone;

class ControllerTest {

    /**
     * The server is started on this port and connect dials it, so the two must agree.
     */
    private static final int PHONE_PORT = 9899;

    private Flight flight;

    @AfterEach
    void closeWindow() {
        flight.gui.dispose();
    }

    private void key(int id, int keyCode) {
        // Dispatches the event straight to the panel, with time 0 and no modifiers, so no real
        // keyboard or focus is involved.
        flight.targetPanel().dispatchEvent(new KeyEvent(flight.targetPanel(), id, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void manualControlFliesWithTheHeldKeysWhileTicked() {
        flight = new Flight(new SimulatedDrone(List.of()), new CommunicationServer(0));
        SimulatedDrone drone = flight.drone;
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_UP);
        flight.fly(1);
        assertEquals(0, drone.getPitch(), 0.01, "keys do nothing while the box is clear");

        // The Up key pressed earlier is never released, so after the click both Up and D act.
        Flight.click(flight.gui, "Manual Control");
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_D);
        flight.fly(1);
        assertEquals(30, drone.getPitch(), 1, "arrow up pitches forward");
        assertEquals(30, drone.getYaw(), 1.5, "D turns clockwise");
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_UP);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_D);
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_W);
        // One step runs after the key changes and before yaw and height are recorded, so the next
        // second is measured from a state where those changes have already applied.
        flight.step();
        float yaw = drone.getYaw();
        double height = drone.getPosition()[1];
        flight.fly(1);
        assertEquals(0, drone.getPitch(), 0.5, "released, Hover levels out");
        assertEquals(yaw, drone.getYaw(), 0.01);
        assertTrue(drone.getPosition()[1] > height + 1, "W lifts");
    }

    @Test
    void phoneControlFliesWithTheLatestCommandWhileTicked() throws Exception {
        CommunicationServer server = new CommunicationServer(PHONE_PORT);
        // The thread is a daemon, so it never keeps the JVM from exiting after the tests.
        Thread serverThread = new Thread(server::run);
        serverThread.setDaemon(true);
        serverThread.start();
        flight = new Flight(new SimulatedDrone(List.of()), server);
        SimulatedDrone drone = flight.drone;

        try (Socket phone = connect(); PrintWriter out = new PrintWriter(phone.getOutputStream(), true)) {
            send(out, server, "FORWARD");
            flight.fly(1);
            assertEquals(0, drone.getPitch(), 0.01, "commands do nothing while the box is clear");

            Flight.click(flight.gui, "Phone Control");
            // 1.5 seconds gives the forward pitch time to move the drone beyond −1 on z.
            flight.fly(1.5f);
            assertEquals(30, drone.getPitch(), 1);
            assertTrue(drone.getPosition()[2] < -1, "flown forward");
            assertEquals("Phone: FORWARD", flight.infoText());

            send(out, server, "STOP");
            flight.fly(1);
            assertEquals(0, drone.getPitch(), 0.5);
            send(out, server, "JUMP");
            flight.fly(1);
            assertEquals("Phone: STOP", flight.infoText(), "an unknown word changes nothing");
        }

        // The first socket is closed by now, so this checks that a new connection is accepted and
        // its commands are used.
        try (Socket phone = connect(); PrintWriter out = new PrintWriter(phone.getOutputStream(), true)) {
            send(out, server, "COUNTERCLOCKWISE");
            float yaw = drone.getYaw();
            flight.fly(1);
            // COUNTERCLOCKWISE for one second should lower yaw by about 30 degrees, the same rate
            // that D raised it in the key test.
            assertEquals(yaw - 30, drone.getYaw(), 1, "a second phone is served");
        }
    }

    /**
     * Tries up to 51 times with 100 ms pauses, about five seconds, because the server thread may
     * not be listening yet. The last failure is rethrown.
     */
    private static Socket connect() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), PHONE_PORT);
            } catch (IOException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Polls getCommand every 100 ms for up to five seconds, then asserts, so a lost command fails
     * here and not in a later flight check. A command equal to the one the server already holds
     * passes at once.
     */
    private static void send(PrintWriter out, CommunicationServer server, String command) throws InterruptedException {
        out.println(command);
        for (int wait = 0; wait < 50 && !command.equals(server.getCommand()); wait++) {
            Thread.sleep(100);
        }
        assertEquals(command, server.getCommand());
    }
}
