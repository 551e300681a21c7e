/*
 * Couples a SimulatedDrone, an AutoPilot and a Gui and advances them in fixed Testbed.TIME_STEP
 * frames, each drone step followed by one autopilot update, without waiting for real time. Static
 * helpers find components in the window by type, click buttons by their text and paint components
 * to images. Another helper replays a mouse move and release over a colour.
 */
package RenreVik.autopilot;

import RenreVik.autopilot.UI.Gui;
import RenreVik.autopilot.UI.TargetVisualisationPanel;
import RenreVik.autopilot.controller.phone.CommunicationServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import testbed.SimulatedDrone;
import testbed.Testbed;

/**
 * An AutoPilot and its Gui flying the stand-in testbed's drone, joined as Start's factory joins
 * them, stepped frame by frame without waiting for the wall clock.
 */
public class Flight {

    public final SimulatedDrone drone;
    public final AutoPilot autoPilot;
    public final Gui gui;

    public Flight(SimulatedDrone drone, CommunicationServer server) {
        this.drone = drone;
        autoPilot = new AutoPilot(drone, server);
        gui = new Gui(autoPilot);
        // Gives the autopilot one update before the first drone step.
        autoPilot.timeHasPassed();
    }

    public void fly(float seconds) {
        // The frame count is seconds divided by the time step, rounded, so a duration under half a
        // step runs no frame at all.
        for (int frame = 0; frame < Math.round(seconds / Testbed.TIME_STEP); frame++) {
            step();
        }
    }

    public void step() {
        // Drone physics advance first, then the autopilot reacts to the new state.
        drone.step(Testbed.TIME_STEP);
        autoPilot.timeHasPassed();
    }

    public double distanceTo(double x, double y, double z) {
        double[] p = drone.getPosition();
        return Math.sqrt((p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y) + (p[2] - z) * (p[2] - z));
    }

    /**
     * Clicks the window's button or check box with this text, as a user does.
     */
    public static void click(Gui gui, String text) {
        // Clicks every matching button and does nothing when none match. doClick fires the
        // button's action listeners on this thread.
        for (AbstractButton button : components(gui, AbstractButton.class)) {
            if (button.getText().equals(text)) {
                button.doClick();
            }
        }
    }

    public String infoText() {
        // The second label; the first says "State:".
        return components(gui, JLabel.class).get(1).getText();
    }

    public TargetVisualisationPanel targetPanel() {
        return components(gui, TargetVisualisationPanel.class).get(0);
    }

    /**
     * Releases the mouse over the first pixel of the upper panel in this colour (0xRRGGBB).
     */
    public void releaseMouseOver(int rgb) {
        TargetVisualisationPanel panel = targetPanel();
        BufferedImage image = paint(panel);
        // Scans row by row and stops at the first matching pixel in reading order.
        for (int pixel = 0; pixel < image.getWidth() * image.getHeight(); pixel++) {
            int x = pixel % image.getWidth(), y = pixel / image.getWidth();
            if ((image.getRGB(x, y) & 0xffffff) == rgb) {
                // Points two pixels in from that first pixel, so the pointer lands on the ball
                // rather than its edge. The panel is painted again between the move and the
                // release, so its drawing runs with the pointer at this place.
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x + 2, y + 2, 0, false));
                paint(panel);
                // A release of button 1 with a click count of 1, which the move-to-target test
                // relies on to pick the ball.
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, x + 2, y + 2, 1, false, MouseEvent.BUTTON1));
                return;
            }
        }
        throw new AssertionError("no ball of colour " + Integer.toHexString(rgb) + " in the upper panel");
    }

    public static BufferedImage paint(Component component) {
        // Uses the component's current size; a component of zero width or height makes
        // BufferedImage throw IllegalArgumentException.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    public static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            // Searches depth-first in child order and descends into every container, including
            // matches, so get(0) is the first match in that order.
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }
}
