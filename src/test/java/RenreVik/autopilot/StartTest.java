/*
 * Runs the whole program against a testbed served within the test on Testbed.PORT. It waits for
 * the window to show its running title, clicks Go, waits for the single ball's removal, and checks
 * that the phone port accepts a connection.
 */
package RenreVik.autopilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import testbed.Ball;
import testbed.Testbed;

class StartTest {

    @Test
    void startFliesTheTestbedsDroneAndServesThePhone() throws Exception {
        // Bound to loopback with a backlog of 1 before Start runs, so the program's connection
        // attempt finds a listener.
        try (ServerSocket testbed = new ServerSocket(Testbed.PORT, 1, InetAddress.getLoopbackAddress())) {
            Thread testbedThread = new Thread(() -> {
                try (Socket socket = testbed.accept()) {
                    Testbed.fly(socket, List.of(Ball.parse("0,0,-4,ff0000")), true);
                } catch (Exception e) {
                    // the test closes the testbed
                }
            });
            testbedThread.start();
            Start.main(new String[0]);

            // Polls up to 100 times at 100 ms intervals, about 10 s, because gui may still be null
            // or its title unset for a while after main returns.
            for (int wait = 0; wait < 100 && (Start.gui == null || !Start.gui.getTitle().startsWith("AutoPilot - ")); wait++) {
                Thread.sleep(100);
            }
            assertTrue(Start.gui.getTitle().startsWith("AutoPilot - "), Start.gui.getTitle());
            Flight.click(Start.gui, "Go");
            JProgressBar progress = Flight.components(Start.gui, JProgressBar.class).get(0);
            // Up to 150 polls of 100 ms, about 15 s, for the progress bar to reach 100.
            for (int wait = 0; wait < 150 && progress.getValue() < 100; wait++) {
                Thread.sleep(100);
            }
            assertEquals(100, progress.getValue(), "the ball is removed");

            // Connects to port 9898, where the program serves the phone.
            try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), 9898)) {
                assertTrue(phone.isConnected());
            }
            // Closes the testbed's listening socket and interrupts its thread; the thread's catch
            // swallows whatever exception this causes.
            testbed.close();
            testbedThread.interrupt();
        }
        Start.gui.dispose();
    }
}
