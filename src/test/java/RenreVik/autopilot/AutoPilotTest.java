/*
 * Flies a simulated drone under the AutoPilot and its Gui through the Flight helper. The tests
 * check hovering, the Go search-and-remove run, steering around a gray ball, moving to a clicked
 * ball, target coordinates and what the window paints. Each test builds a fresh Flight, usually
 * through fly, and the after-each hook disposes its window, so every test must assign flight.
 */
package RenreVik.autopilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenreVik.autopilot.UI.DroneCamerasPanel;
import RenreVik.autopilot.controller.phone.CommunicationServer;

import Utilities.Vector4f;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testbed.Ball;
import testbed.SimulatedDrone;

class AutoPilotTest {

    private Flight flight;

    private Flight fly(String... balls) {
        List<Ball> world = new ArrayList<>();
        // Each string gives a ball's x, y, z and hex colour, as the position and colour assertions
        // below use them.
        for (String ball : balls) {
            world.add(Ball.parse(ball));
        }
        flight = new Flight(new SimulatedDrone(world), new CommunicationServer(0));
        return flight;
    }

    @AfterEach
    void closeWindow() {
        flight.gui.dispose();
    }

    @Test
    void hoverLevelsOutStopsTurningAndHoldsHeight() {
        // The drone is tilted, turning and climbing for 0.2 s before the AutoPilot exists, so the
        // test starts from a disturbed state.
        SimulatedDrone drone = new SimulatedDrone(List.of());
        drone.setPitchRate(90);
        drone.setRollRate(-90);
        drone.setYawRate(45);
        drone.setThrust(4);
        drone.step(0.2f);
        flight = new Flight(drone, new CommunicationServer(0));

        // Four seconds to settle, then one more second over which yaw must stay within 0.01 and
        // height within 0.02 of the values measured here.
        flight.fly(4);
        float yaw = drone.getYaw();
        double height = drone.getPosition()[1];
        flight.fly(1);
        assertEquals(0, drone.getPitch(), 0.5);
        assertEquals(0, drone.getRoll(), 0.5);
        assertEquals(yaw, drone.getYaw(), 0.01);
        assertEquals(height, drone.getPosition()[1], 0.02);
    }

    @Test
    void goRemovesEveryColouredBallThenFallsBackToHover() {
        // Three coloured balls and one gray ball. The gray ball must survive, and the info text
        // counts only the three coloured ones.
        Flight f = fly("0,0,-8,ff0000", "3,1,-6,00ff00", "0,0.5,6,0000ff", "-4,0,-3,808080");
        Flight.click(f.gui, "Go");
        f.fly(16);
        assertEquals(1, f.drone.getBalls().size(), "only the gray ball is left");
        assertEquals(100, Flight.components(f.gui, JProgressBar.class).get(0).getValue());
        assertEquals("Detected: 3, removed: 3", f.infoText());
        // Twelve more seconds with nothing left to remove must end in HOVER.
        f.fly(12);
        assertEquals(DroneState.HOVER, f.autoPilot.getDroneState());
    }

    @Test
    void goSearchesBySpinningFlyingForwardAndSpinningAgain() {
        Flight f = fly();
        Flight.click(f.gui, "Go");
        // 1.9 s of spinning at about 180 degrees a second gives 360 × 1.9 / 2 = 342 degrees of
        // yaw, checked within 10, while the position stays within 0.1 of the start.
        f.fly(1.9f);
        assertEquals(0, f.distanceTo(0, 0, 0), 0.1, "spinning in place");
        assertEquals(360 * 1.9 / 2, f.drone.getYaw(), 10);
        f.fly(5);
        assertTrue(f.distanceTo(0, 0, 0) > 5, "flown forward");
        // A second spin of the same length still counts as GO; the state must change to HOVER
        // within the next half second.
        f.fly(1.9f);
        assertEquals(DroneState.GO, f.autoPilot.getDroneState());
        f.fly(0.5f);
        assertEquals(DroneState.HOVER, f.autoPilot.getDroneState());
    }

    @Test
    void goSteersAroundAGrayBallOnItsLineOfFlight() {
        Flight f = fly("0,0,-10,ff0000", "0,0.3,-4,808080");
        Flight.click(f.gui, "Go");
        double closest = Double.MAX_VALUE;
        // Steps 180 frames while tracking the closest approach to the gray ball's centre at (0,
        // 0.3, -4), which lies almost on the straight line to the red ball.
        for (int frame = 0; frame < 30 * 6; frame++) {
            f.step();
            closest = Math.min(closest, f.distanceTo(0, 0.3, -4));
        }
        assertTrue(closest > 0.5, "passed the gray ball at " + closest);
        assertEquals(1, f.drone.getBalls().size(), "the red ball is removed");
    }

    @Test
    void moveToTargetHoldsTheClickedBallThreeUnitsAhead() {
        Flight f = fly("0,0,-4,ff0000", "4,1,-9,00ff00");
        // A short flight first, so the upper panel has drawn the balls that the mouse release
        // needs to hit.
        f.fly(0.2f);
        f.releaseMouseOver(0x00ff00);
        Flight.click(f.gui, "Move to target");
        f.fly(20);
        // Holding 3 units from the green ball with its relative z at -3 means the drone faces it
        // straight on.
        assertEquals(3, f.distanceTo(4, 1, -9), 0.3);
        Vector4f ball = f.autoPilot.getTargetCoordinates();
        assertEquals(-3, ball.z, 0.3, "straight ahead");
        // Expects three signed numbers with two decimals each, separated by "; ".
        assertTrue(f.infoText().matches("-?\\d+\\.\\d\\d; -?\\d+\\.\\d\\d; -?\\d+\\.\\d\\d"), f.infoText());
    }

    @Test
    void moveToTargetWithoutAClickedBallHovers() {
        Flight f = fly("0,0,-4,ff0000");
        Flight.click(f.gui, "Move to target");
        f.fly(2);
        assertEquals("Target not found.", f.infoText());
        assertEquals(0, f.distanceTo(0, 0, 0), 0.1);
    }

    @Test
    void targetCoordinatesFindTheBallLevelAndTilted() {
        Flight f = fly("0.5,0.3,-4,ff0000");
        // At the level start position, with the drone at the origin, the coordinates equal the
        // ball's position.
        assertClose(new double[]{0.5, 0.3, -4}, f.autoPilot.getTargetCoordinates());

        f.drone.setPitchRate(150);
        f.drone.setRollRate(-120);
        f.drone.setThrust(0);
        f.drone.step(0.1f);
        double[] p = f.drone.getPosition();
        // After tilting with no thrust, the coordinates still equal ball minus drone position, so
        // pitch and roll don't rotate the result. An empty world gives null.
        assertClose(new double[]{0.5 - p[0], 0.3 - p[1], -4 - p[2]}, f.autoPilot.getTargetCoordinates());
        assertNull(fly().autoPilot.getTargetCoordinates());
    }

    /**
     * Compares x, y and z within 0.1 each; w is not checked.
     */
    private static void assertClose(double[] expected, Vector4f actual) {
        assertEquals(expected[0], actual.x, 0.1);
        assertEquals(expected[1], actual.y, 0.1);
        assertEquals(expected[2], actual.z, 0.1);
    }

    @Test
    void windowShowsTheBallsWhereTheCamerasSeeThemAndTheTime() {
        Flight f = fly("1.5,1,-5,00ff00", "-1,-0.5,-3,0000ff");
        f.fly(1.5f);
        assertEquals("AutoPilot - 01", f.gui.getTitle());

        BufferedImage upper = Flight.paint(f.targetPanel());
        DroneCamerasPanel camerasPanel = Flight.components(f.gui, DroneCamerasPanel.class).get(0);
        BufferedImage cameras = Flight.paint(camerasPanel);
        // Screen y grows downwards, so green at (1.5, 1) must lie right of and above the panel's
        // centre. Blue at (-1, -0.5) must lie left of green and below the centre.
        int[] green = centre(upper, 0x00ff00), blue = centre(upper, 0x0000ff);
        assertTrue(green[0] > upper.getWidth() / 2 && green[1] < upper.getHeight() / 2, "green up right");
        assertTrue(blue[0] < green[0] && blue[1] > upper.getHeight() / 2, "blue down left");
        // The left half of the cameras panel is taken as one camera's image.
        int[] greenLeftCamera = centre(cameras.getSubimage(0, 0, cameras.getWidth() / 2, cameras.getHeight()), 0x00ff00);
        assertTrue(greenLeftCamera[1] < cameras.getHeight() / 2, "green up in the camera image");
    }

    /**
     * @return the centre of the pixels of this colour
     */
    private static int[] centre(BufferedImage image, int rgb) {
        // Sums in longs so that large images can't overflow. Example: matching pixels at (2, 4)
        // and (4, 6) give the centre (3, 5), with integer division truncating.
        long x = 0, y = 0, n = 0;
        for (int row = 0; row < image.getHeight(); row++) {
            for (int column = 0; column < image.getWidth(); column++) {
                // Masks off the alpha byte, so only the 0xRRGGBB part is compared.
                if ((image.getRGB(column, row) & 0xffffff) == rgb) {
                    x += column;
                    y += row;
                    n++;
                }
            }
        }
        // Asserting at least one match first also rules out dividing by zero below.
        assertTrue(n > 0, "colour " + Integer.toHexString(rgb) + " shown");
        return new int[]{(int) (x / n), (int) (y / n)};
    }
}
