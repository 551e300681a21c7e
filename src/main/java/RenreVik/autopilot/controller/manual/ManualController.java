/*
 * Turns held keys into drone commands each frame. run checks the AutoPilot's manual flag, then
 * reads the live held-key set from the Gui's key listener and calls one AutoPilot movement method
 * per recognised key. setGui must be called before run while manual control is enabled, otherwise
 * the Gui lookup throws a NullPointerException.
 */
package RenreVik.autopilot.controller.manual;

import RenreVik.autopilot.AutoPilot;
import RenreVik.autopilot.UI.Gui;

import java.awt.event.KeyEvent;

/**
 * Flies the drone with the keys held in the Gui's target panel, while manual control is enabled:
 * the arrows move it, W and S lift and lower it, A and D turn it.
 */
public class ManualController {

    private final AutoPilot autoPilot;
    private Gui gui;

    public ManualController(AutoPilot autoPilot) {
        this.autoPilot = autoPilot;
    }

    public void setGui(Gui gui) {
        this.gui = gui;
    }

    /**
     * Runs after the autopilot's own commands each frame, so the held keys override them.
     */
    public void run() {
        if (!autoPilot.getManualControlEnabled()) {
            return;
        }
        // Every held key acts in the same frame, so holding UP and A moves and turns together.
        // Opposite keys such as UP and DOWN both call their methods. Keys not listed match no case
        // and have no effect.
        for (int key : gui.getKeyListener().getHeldKeys()) {
            switch (key) {
                case KeyEvent.VK_UP:
                    autoPilot.moveForward();
                    break;
                case KeyEvent.VK_DOWN:
                    autoPilot.moveBackwards();
                    break;
                case KeyEvent.VK_LEFT:
                    autoPilot.moveLeft();
                    break;
                case KeyEvent.VK_RIGHT:
                    autoPilot.moveRight();
                    break;
                case KeyEvent.VK_W:
                    autoPilot.moveUp();
                    break;
                case KeyEvent.VK_S:
                    autoPilot.moveDown();
                    break;
                case KeyEvent.VK_A:
                    autoPilot.rotateCounterClockwise();
                    break;
                case KeyEvent.VK_D:
                    autoPilot.rotateClockwise();
                    break;
            }
        }
    }
}
