/*
 * Maps the phone's latest command word to AutoPilot calls once per frame, reading it from the
 * CommunicationServer and echoing recognised words to the Gui's info text. The same word keeps
 * acting every frame until the phone sends another word or disconnects.
 */
package RenreVik.autopilot.controller.phone;

import RenreVik.autopilot.AutoPilot;
import RenreVik.autopilot.UI.Gui;

import p_en_o_cw_2016.Drone;

/**
 * Flies the drone with the latest command the phone sent, while phone control is enabled.
 */
public class PhoneController {

    private final AutoPilot autoPilot;
    private final CommunicationServer server;
    private final Drone drone;
    private Gui gui;

    public PhoneController(AutoPilot autoPilot, CommunicationServer server, Drone drone) {
        this.autoPilot = autoPilot;
        this.server = server;
        this.drone = drone;
    }

    public void setGui(Gui gui) {
        this.gui = gui;
    }

    /**
     * Runs last each frame, so the phone's command overrides the others. Unknown words change nothing.
     */
    public void run() {
        // Read once into a local, because the server thread may change or clear the command while
        // this method runs.
        String command = server.getCommand();
        if (!autoPilot.getPhoneControlEnabled() || command == null) {
            return;
        }
        switch (command) {
            case "FORWARD":
                autoPilot.moveForward();
                break;
            case "BACKWARD":
                autoPilot.moveBackwards();
                break;
            case "LEFT":
                autoPilot.moveLeft();
                break;
            case "RIGHT":
                autoPilot.moveRight();
                break;
            case "UP":
                autoPilot.moveUp();
                break;
            case "DOWN":
                autoPilot.moveDown();
                break;
            case "CLOCKWISE":
                autoPilot.rotateClockwise();
                break;
            case "COUNTERCLOCKWISE":
                autoPilot.rotateCounterClockwise();
                break;
            case "STOP":
                // STOP levels pitch and roll through the AutoPilot, but sets yaw rate and thrust
                // directly on the drone, using the thrust the AutoPilot reports for balance.
                autoPilot.goToTargetPitch(0);
                autoPilot.goToTargetRoll(0);
                drone.setYawRate(0);
                drone.setThrust(autoPilot.getBalanceThrust());
                break;
            default:
                // Returns before the info text, so an unknown word leaves the Gui as it was.
                return;
        }
        // gui must be set by now. If it is null, this throws after the command has already been
        // applied.
        gui.setInfoText("Phone: " + command);
    }
}
