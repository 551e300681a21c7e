package RenreVik.autopilot.UI;

import RenreVik.autopilot.AutoPilot;
import RenreVik.autopilot.DroneState;
import RenreVik.autopilot.controller.manual.ManualControlKeyListener;

import Utilities.Matrix4f;
import Utilities.Vector4f;

import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class Gui extends JFrame {

    /**
     * Gui that visualises the state of the autopilot.
     *
     * To communicate with the gui, use the public methods below.
     * Reference to the gui can be found in AutoPilot.java
     */


    private JProgressBar progressBar;

    private TargetVisualisationPanel tvPanel;
    private DroneCamerasPanel droneCamerasPanel;
    private JCheckBox manualControlEnabled;
    private JRadioButton rbHover, rbGo, rbDirect;
    private JCheckBox phoneControlEnabled;
    private JLabel infoLabel;
    private ManualControlKeyListener keyListener;


    /**
     * The Gui registers itself with the autopilot first, then builds and shows the window before
     * returning.
     */
    public Gui(AutoPilot autoPilot) {
        // sets gui field in autopilot
        autoPilot.setGui(this);

        // Closing this window ends the whole JVM, including the testbed loop and the phone server
        // thread.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The group keeps the three state buttons mutually exclusive. Hover starts selected
        // without reading the autopilot's current state.
        ButtonGroup states = new ButtonGroup();

        rbHover = new JRadioButton("Hover");
        rbHover.addActionListener((e) -> autoPilot.setDroneState(DroneState.HOVER));
        rbHover.setSelected(true);
        // Controls refuse focus so keyboard focus stays on the target panel, which holds the
        // manual control key listener.
        rbHover.setFocusable(false);
        states.add(rbHover);

        rbGo = new JRadioButton("Go");
        rbGo.addActionListener((e) -> autoPilot.setDroneState(DroneState.GO));
        rbGo.setFocusable(false);
        states.add(rbGo);

        // Both check boxes start from the autopilot's current flags.
        manualControlEnabled = new JCheckBox("Manual Control", autoPilot.getManualControlEnabled());
        manualControlEnabled.setFocusable(false);
        manualControlEnabled.addActionListener((e) -> autoPilot.setManualControlEnabled(manualControlEnabled.isSelected()));

        rbDirect = new JRadioButton("Move to target");
        rbDirect.setFocusable(false);
        rbDirect.addActionListener((e) -> autoPilot.setDroneState(DroneState.DIRECT));
        states.add(rbDirect);

        phoneControlEnabled = new JCheckBox("Phone Control", autoPilot.getPhoneControlEnabled());
        phoneControlEnabled.setFocusable(false);
        phoneControlEnabled.addActionListener((e) -> autoPilot.setPhoneControlEnabled(phoneControlEnabled.isSelected()));

        // The panel on the right hand side that shows the buttons, check boxes, labels and the progressbar.
        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        panel.add(manualControlEnabled);
        panel.add(phoneControlEnabled);

        panel.add(Box.createRigidArea(new Dimension(0, 20)));
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        progressBar.setSize(160, 20);

        infoLabel = new JLabel();

        JLabel stateLabel = new JLabel("State:");

        panel.add(stateLabel);
        panel.add(rbHover);
        panel.add(rbGo);
        panel.add(rbDirect);
        panel.add(progressBar);
        panel.add(infoLabel);
        panel.setFocusable(false);

        panel.setPreferredSize(new Dimension(200, 300));

        // The panel on the upper left that shows the moving targets.
        tvPanel = new TargetVisualisationPanel();
        tvPanel.setPreferredSize(new Dimension(300, 300));

        // Split panel for the regions mentioned above.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tvPanel, panel);
        // A resize weight of 1 gives all extra width to the target panel; the control panel keeps
        // its size.
        splitPane.setResizeWeight(1);

        // creates the key listener for manual control.
        keyListener = new ManualControlKeyListener();
        // the target panel takes keyboard focus so it receives the manual control keys
        tvPanel.setFocusable(true);
        tvPanel.requestFocus();
        tvPanel.addKeyListener(keyListener);

        droneCamerasPanel = new DroneCamerasPanel();
        droneCamerasPanel.setPreferredSize(new Dimension(400, 200));

        // Main splitPane that splits the window between moving targets and images of the dronecameras.
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPane, droneCamerasPanel);
        // All extra height goes to the upper half; the camera strip keeps its size.
        mainSplitPane.setResizeWeight(1);

        setTitle("Autopilot");
        setContentPane(mainSplitPane);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setVisible(true);
    }

    public ManualControlKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * function that can be called to set the value on the progress bar.
     *
     * @param progress an integer value between 0 and 100 that represents the percentage of the progressbar filled
     */
    public void setProgress(int progress) {
        // JProgressBar clamps values outside 0 to 100 into that range.
        progressBar.setValue(progress);
    }

    /**
     * @param ballsAndPositions dictionary that holds a key, value set of balls in view and a corresponding world coordinate
     */
    public void setVisibleBalls(HashMap<Integer, Vector4f> ballsAndPositions) {
        tvPanel.setVisibleBalls(ballsAndPositions);
        // Repaint follows the update so the new set is drawn.
        tvPanel.repaint();
    }

    /**
     * @param projection the dronecameras world to frustum coordinate matrix
     */
    public void setProjection(Matrix4f projection) {
        // No repaint here; the new projection appears on the next repaint, for example after
        // setVisibleBalls.
        tvPanel.setProjection(projection);
    }

    /**
     * function that sets the image of the droneCameras
     *
     * @param leftPixels image of the droneVision's left camera
     * @param rightPixels image of the droneVision's right camera
     * @param width width of the camera images in pixels
     */
    public void setDroneCamerasPixels(int[] leftPixels, int[] rightPixels, int width) {
        droneCamerasPanel.setPixels(leftPixels, rightPixels, width);
        droneCamerasPanel.repaint();
    }

    /**
     * Mirrors state changes made by the autopilot. setSelected fires no action event, so this
     * never calls setDroneState back. Any other state leaves the selection as it is.
     */
    public void stateUpdated(DroneState newState) {
        switch (newState) {
            case HOVER:
                rbHover.setSelected(true);
                break;
            case GO:
                rbGo.setSelected(true);
                break;
            case DIRECT:
                rbDirect.setSelected(true);
                break;
        }
    }

    /**
     * functions that sets the text on the info label.
     *
     * @param infoText message that will be shown to the user on the top right of the application screen.
     */
    public void setInfoText(String infoText) {
        infoLabel.setText(infoText);
    }

    /**
     * This is -1 until the user releases the mouse over a ball.
     */
    public int getDirectTargetColor() {
        return tvPanel.getDirectTargetColor();
    }
}
