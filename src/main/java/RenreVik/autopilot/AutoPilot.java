package RenreVik.autopilot;

import RenreVik.autopilot.UI.Gui;
import RenreVik.autopilot.controller.manual.ManualController;
import RenreVik.autopilot.controller.phone.CommunicationServer;
import RenreVik.autopilot.controller.phone.PhoneController;

import Utilities.Camera;
import Utilities.Matrix4f;
import Utilities.Vector4f;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import p_en_o_cw_2016.Autopilot;
import p_en_o_cw_2016.Drone;

/**
 * Class to fly to the nearest ball and remove it.
 */
public class AutoPilot implements Autopilot {
    //drone controller
    public Drone drone;
    //time controller
    protected float lastUpdate;

    // For GUI
    private DroneState droneState = DroneState.HOVER;
    /**
     * Must be set through setGui before the first timeHasPassed or setDroneState call, since both
     * use getGui() without a null check.
     */
    private Gui gui;

    // Search target
    private Vector4f closestTarget = null;
    /**
     * Holds the selected ball shifted 3 units along +z. DIRECT's distance error -z is then zero
     * when the ball sits 3 units in front.
     */
    private Vector4f directTarget = null;
    // To keep track of how far away it was at the start
    private float startDistance = -1;
    // How far away the target is
    private float currentDistance;

    // Time passed since previous update
    protected float timePassed;

    // Colored balls found
    private HashSet<Integer> ballsDetected = new HashSet<>();
    // Colored balls removed
    private HashSet<Integer> ballsRemoved = new HashSet<>();
    // Color of the previous target
    private int currentTargetColor = -1;
    // Time that our previous target was seen
    private float lastTimeTargetSeen;
    // Closest gray ball
    private Vector4f closestGrayBall = null;

    // Constants
    private final float MAXPITCHRATE = 90;
    private final float MAXROLLRATE = 90;

    /**
     * Colour to drone-relative position of each coloured ball located in both images this frame.
     * It is cleared at the start of each search.
     */
    private HashMap<Integer, Vector4f> ballsAndPositions = new HashMap<>();
    private ManualController mController;
    private boolean manualControlEnabled = false;
    private PhoneController pController;
    private boolean phoneControlEnabled = false;
    // Yaw rate for rotating in place
    private float constantYawRate;
    // PIDs
    protected PID movePid, extraThrustPid, yawPid, directThrustPid;

    /**
     * @param drone The drone used for this autopilot.
     * @param server The CommunicationServer used for this autopilot.
     */
    public AutoPilot(Drone drone, CommunicationServer server) {
        mController = new ManualController(this);
        pController = new PhoneController(this, server, drone);
        // Save drone and set time
        this.drone = drone;
        // The first frame's timePassed is measured from construction.
        lastUpdate = drone.getCurrentTime();

        // Create the PIDs
        // Basic values for kP, constants are mostly arbitrary
        float factorDrag = drone.getDrag() / 0.6f;
        float factorGravity = ((0.4f * 9.81f) / (drone.getWeight() * drone.getGravity()));
        // With drag 0.6, weight 0.4 and gravity 9.81 the factor is 1. Doubling the drag doubles
        // every move and extra-thrust gain.
        float factor = factorDrag * factorGravity;

        // PID for moving towards the ball
        movePid = new PID(20 * factor, 2 * factor, 1 * factor);
        movePid.setDerivativeCap(100);
        // Pitch output is capped at 30 * factor degrees, then clamped again by the pitch limits in
        // go() and direct().
        movePid.setTotalCap(30 * factor);
        // PID for extra thrust, derived from previous values
        float ku = 20 * factor, tu = 4;
        // With factor 1: ku = 20, so kP = 4, kI = 2 and kD ≈ 5.33.
        extraThrustPid = new PID(0.2f * ku, (0.4f * ku) / tu, 0.0666f * ku * tu);
        extraThrustPid.setDerivativeCap(10);
        // The extra thrust added on top of balance thrust stays within ±2.
        extraThrustPid.setTotalCap(2);
        // Yaw pid
        yawPid = new PID(0.05f, 0.02f, 0.002f);
        directThrustPid = new PID(0.1f, 0.02f, 0.002f);
        // Calculate the yaw rate and limit it, 180 deg/s is probably as fast as we want
        constantYawRate = Math.min(180, drone.getMaxYawRate());
    }

    /**
     * @return The DroneState of this autopilot
     */
    public DroneState getDroneState() {
        return droneState;
    }

    /**
     * @param droneState The DroneState to set this autopilot to
     */
    public void setDroneState(DroneState droneState) {
        this.droneState = droneState;
        // Requires a gui; see setGui.
        getGui().stateUpdated(droneState);
    }

    /**
     * @return True if manual control is enabled
     */
    public boolean getManualControlEnabled() {
        return manualControlEnabled;
    }

    public void setManualControlEnabled(boolean enabled) {
        this.manualControlEnabled = enabled;
    }

    /**
     * @param enabled True if phone control enabled
     */
    public void setPhoneControlEnabled(boolean enabled) {
        phoneControlEnabled = enabled;
    }

    /**
     * @return True if phone control is enabled
     */
    public boolean getPhoneControlEnabled() {
        return phoneControlEnabled;
    }

    /**
     * @return The Gui of this autopilot.
     */
    public Gui getGui() {
        return gui;
    }

    /**
     * @param gui sets passed gui to gui of this autopilot, also sets passed gui to gui of mController and pController
     */
    public void setGui(Gui gui) {
        this.gui = gui;
        mController.setGui(gui);
        pController.setGui(gui);
    }

    /**
     * Method to update the drone controls each frame based on the DroneState.
     */
    @Override
    public void timeHasPassed() {
        // Update time
        timePassed = drone.getCurrentTime() - lastUpdate;
        // timePassed is zero when the clock has not moved since the last call, and PID.getOutput
        // then throws. GO and DIRECT need the clock to advance between calls.
        lastUpdate = drone.getCurrentTime();
        // Get the coordinates of the ball and find the shortest one
        closestTarget = getTargetCoordinates();
        // Set progress
        getGui().setProgress(getProgress());
        // Run different things based on the droneState
        switch (droneState) {
            // Do nothing
            case HOVER:
                hover();
                break;
            // Fly to closest ball and remove it
            case GO:
                // go() reads closestTarget and closestGrayBall, which getTargetCoordinates
                // refreshed above. That is why the search runs before the switch.
                go();
                getGui().setInfoText("Detected: " + ballsDetected.size() + ", removed: " + ballsRemoved.size());
                break;
            // Fly to a selected ball
            case DIRECT:
                direct();
                if (directTarget == null) {
                    getGui().setInfoText("Target not found.");
                } else {
                    getGui().setInfoText(String.format("%.2f; %.2f; %.2f", directTarget.x, directTarget.y, directTarget.z));
                }

                break;
        }

        // If we don't seek a target, set the time it was last seen to the current time
        // so a search started later in GO state counts from that moment
        if (droneState != DroneState.GO) {
            lastTimeTargetSeen = drone.getCurrentTime();
        }
        // Set the title and update the GUI
        getGui().setTitle("AutoPilot - " + getTimeInHHMMSSFormat(drone.getCurrentTime()));
        // Pass the pixels to GUI to display
        getGui().setVisibleBalls(ballsAndPositions);

        // Display projection with the same near 0.1 and far 100 planes as getPosition, tilted by
        // pitch only.
        getGui().setProjection(
                Matrix4f.getRotationMatrix(new Vector4f(1, 0, 0, 0), (float)Math.toRadians(drone.getPitch()))
                .leftMult(Matrix4f.getProjectionMatrixFov(
                        (float)Math.toRadians(drone.getLeftCamera().getHorizontalAngleOfView()),
                        (float)Math.toRadians(drone.getLeftCamera().getVerticalAngleOfView()),
                        0.1f,
                        100
                )));
        getGui().setDroneCamerasPixels(drone.getLeftCamera().takeImage(), drone.getRightCamera().takeImage(), drone.getLeftCamera().getWidth());

        // Update the distance to the target
        if (closestTarget != null) {
            currentDistance = closestTarget.getLength();
            // -1 marks "not yet set". It takes the distance of the first target ever seen and is
            // not changed afterwards.
            if (startDistance == -1) {
                startDistance = currentDistance;
            }
        }
        // Run the manual and phone controllers
        mController.run();
        // These run after the autopilot's own commands, so any drone setting they make this frame
        // is written last.
        pController.run();
    }

    /**
     * Method to stabilize the drone pitch during movement in the Y axis.
     */
    public void stabilizePitch() {
        float currentPitch = drone.getPitch();
        if (Math.abs(currentPitch) > 2) {
            System.out.println("stabilize " + currentPitch);
            goToTargetPitch(0);
        }
    }

    /**
     * Method to stabilize the drone roll during movement in the X axis.
     */
    public void stabilizeRoll() {
        float currentRoll = drone.getRoll();
        if (Math.abs(currentRoll) > 2) {
            System.out.println("stabilize " + currentRoll);
            goToTargetRoll(0);
        }
    }

    /**
     * The drone stops.
     */
    private void hover() {
        // Level out, stop turning, and set thrust to carry the weight at the current tilt.
        goToTargetRoll(0);
        goToTargetPitch(0);
        drone.setYawRate(0);
        balanceThrust();
    }

    /**
     * Go to the target
     */
    private void go() {

        // If we don't see the target, search for it
        if (closestTarget == null) {
            // search() returns true when it already set the controls this frame. It returns false
            // during its fly-forward phase, having replaced closestTarget with a point ahead that
            // the code below steers to.
            if (search()) {
                return;
            }
        } else {
            lastTimeTargetSeen = drone.getCurrentTime();
        }

        // The distance from the drone to the target
        float distanceLeft = (float) Math.sqrt(closestTarget.z * closestTarget.z + closestTarget.y * closestTarget.y);
        // The angle from the drone to the target
        float angle = getAngle(closestTarget.y, -closestTarget.z);

        // The angle is the target's elevation above the forward axis, atan2(y, -z); (0, 1, -1)
        // gives 45. distanceLeft ignores x because sideways offset is handled by yaw. The angle is
        // clamped to ±50 before use.
        angle = Math.max(Math.min(angle, 50), -50);

        // Get the minimum and maximum pitch
        float pitchMax, pitchMin;
        // Vertical view 120, angle 10, margin 5 gives 60 - 10 - 5 = 45. pitchMin 0 means GO never
        // pitches back to brake.
        pitchMax = getMaxPitch(angle, 5);
        pitchMin = 0;


        // The target pitch relative to the drone
        float output = movePid.getOutput(distanceLeft, timePassed);
        // Output is degrees of forward pitch; output 30 with pitchMax 45 gives 30.
        float targetPitch = Math.max(Math.min(output, pitchMax), pitchMin);

        // Set the thrust
        float balanceThrust = (drone.getWeight() * drone.getGravity() * cosine(angle) / cosine(angle + drone.getPitch()));
        // Balance thrust with angle 0 and pitch 30 is Wg / 0.866 ≈ 1.15 Wg. extraThrustPid drives
        // the target's y to 0, i.e. to camera height.
        float extraThrustOutput = extraThrustPid.getOutput(closestTarget.y, timePassed);
        float thrust = balanceThrust + extraThrustOutput;
        // Set yaw to pointing towards a point directly in front of the drone
        float yawDiff = getAngle(closestTarget.x, -closestTarget.z);
        // Horizontal bearing of the target: (1, 0, -1) gives 45 degrees.
        float yawRate = (float)Math.toDegrees(yawPid.getOutput(yawDiff, timePassed));
        drone.setYawRate(yawRate);

        // If a gray ball is near, closer than the target and close to the line of flight
        if (closestGrayBall != null && closestGrayBall.getLength() < 10.0f && closestGrayBall.getLength() < closestTarget.getLength()
                && closestGrayBall.x*closestGrayBall.x + closestGrayBall.y * closestGrayBall.y < 1.5f*1.5f) {

            // Adjust angle to heading to avoid the ball
            // norm is used to scale the x and y positions to compare the pitch and roll
            float norm = closestGrayBall.x*closestGrayBall.x + closestGrayBall.y * closestGrayBall.y;
            // The amount of angle to add
            float factor = ((closestGrayBall.getLength() - 10.0f) * (closestGrayBall.getLength() - 10.0f)) / 100 * 2;
            // Scale the avoidance with the pitch, using at least 10 degrees
            factor *= Math.max(drone.getPitch(), 10) / 30.0f;

            // Apply y-extra thrust to prevent dropping too much
            thrust += (-closestGrayBall.y / norm) * factor * drone.getWeight() * drone.getGravity();
            // Worked case: gray ball at length 5, x = 0.5, y = 0, pitch 30. Then norm = 0.25,
            // factor = 0.5 and roll = -(0.5/0.25) * 0.5 * 60 = -60. norm is the squared offset, so
            // the push grows as the ball nears the flight line.
            goToTargetRoll((-closestGrayBall.x / norm) * factor * 60);
        }
        else {
            // Roll to yawRate / 3.0 to turn towards the target
            goToTargetRoll(yawRate / 3.0f);
        }
        // Pitch and thrust are set on both paths, after the roll choice.
        goToTargetPitch(targetPitch);
        drone.setThrust(thrust);
    }

    /**
     * Hold the selected ball 3 units ahead. Pitch may go negative to back away, roll stays level,
     * and yaw turns to face the ball.
     */
    private void direct() {
        // If we don't see the target, just stop moving
        if (directTarget == null) {
            hover();
            return;
        }

        // Make a ball to keep on screen, change the -3 to a higher number for the drone to stay further away
        Vector4f ballToKeepOnScreen = directTarget.add(new Vector4f(0, 0, -3, 0));
        // The angle from the drone to the ball
        float angle = getAngle(ballToKeepOnScreen.y, -ballToKeepOnScreen.z);

        // Get the minimum and maximum pitch
        float pitchMax, pitchMin;
        // A margin of 20 on both sides keeps the ball farther from the frame edge than GO's 5.
        pitchMax = getMaxPitch(angle, 20);
        pitchMin = getMinPitch(angle, 20);

        // The target pitch relative to the drone
        float targetPitch = Math.max(Math.min(movePid.getOutput(-directTarget.z, timePassed), pitchMax), pitchMin);
        // Balance thrust
        float balanceThrust = (drone.getGravity() * drone.getWeight()) / cosine(drone.getRoll()) / cosine(drone.getPitch());
        // No total cap is set on directThrustPid, so its output is limited only by the PID default
        // of ±100.
        float extraThrustOutput = directThrustPid.getOutput(directTarget.y, timePassed);
        float thrust = balanceThrust + extraThrustOutput;

        goToTargetPitch(targetPitch);
        goToTargetRoll(0);
        drone.setThrust(thrust);
        // Set yaw to pointing towards a point directly in front of the drone
        float yawDiff = getAngle(ballToKeepOnScreen.x, -ballToKeepOnScreen.z);
        float yawRate = (float)Math.toDegrees(yawPid.getOutput(yawDiff, timePassed));
        drone.setYawRate(yawRate);
    }

    /**
     * If the drone can't find an object near it, it will search for it by spinning then moving forward the spinning again
     */
    private boolean search() {
        // 360 degrees, only rotate
        float turnTime = 360.0f / constantYawRate;
        // How long the drone has not seen the target since the last time it did
        float timeSearching = drone.getCurrentTime() - lastTimeTargetSeen;
        // The time it takes for the drone to fly forward
        float flyForwardDuration = 5;

        // Still spinning
        if (timeSearching < turnTime) {
            // With yaw rate 180: spin 0–2 s, fly forward 2–7 s, spin 7–9 s, hover after 9 s. A max
            // yaw rate of 90 doubles each spin to 4 s.
            drone.setYawRate(constantYawRate);
            goToTargetPitch(0);
            goToTargetRoll(0);
            balanceThrust();
            return true;
        }
        // Fly forward
        else if (timeSearching < turnTime + flyForwardDuration) {
            // The 10.0f is to shift the output in range -10, 0 instead of 0, 10
            closestTarget = new Vector4f(0, 0, -10.0f + ((10 * (timeSearching - turnTime)) / flyForwardDuration), 0);
            // The fake target's z moves from -10 to 0 over 5 s, e.g. -5 at 2.5 s. The distance
            // error shrinks and forward pitch eases off.
            return false;
        }
        // Spin again
        else if (timeSearching < 2 * turnTime + flyForwardDuration) {
            drone.setYawRate(constantYawRate);
            // Stabilize
            goToTargetPitch(0);
            goToTargetRoll(0);
            balanceThrust();
            return true;
        }
        // Give up and hover
        else {
            // Leaving GO makes timeHasPassed reset lastTimeTargetSeen every frame. A later GO
            // therefore restarts the pattern from the first spin.
            setDroneState(DroneState.HOVER);
            hover();
            return true;
        }
    }

    /**
     * The drone stears right.
     */
    public void moveRight() {
        goToTargetRoll(30);
    }

    /**
     * The drone stears left.
     */
    public void moveLeft() {
        goToTargetRoll(-30);
    }

    /**
     * The drone moves forward.
     */
    public void moveForward() {
        goToTargetPitch(30);
    }

    /**
     * The drone moves backward.
     */
    public void moveBackwards() {
        goToTargetPitch(-30);
    }

    /**
     * The drone rotates clockwise.
     */
    public void rotateClockwise() {
        drone.setYawRate(30);
    }

    /**
     * The drone rotates counter clockwise.
     */
    public void rotateCounterClockwise() {
        drone.setYawRate(-30);
    }

    /**
     * The drone moves up, with at most the maximum thrust.
     */
    public void moveUp() {
        // 1.5 times balance thrust, but never above the drone's maximum.
        drone.setThrust(Math.min(getBalanceThrust() * 1.5f, drone.getMaxThrust()));
    }


    /**
     * The drone moves down.
     */
    public void moveDown() {
        // Half the balance thrust, never negative.
        drone.setThrust(Math.max(getBalanceThrust() * 0.5f, 0));
    }

    /**
     * Balances the thrust depending on the pitch and the roll
     *
     * @return thrust needed to balance the drone
     */
    public float getBalanceThrust() {
        // Roll 0 and pitch 60 give 2 Wg. The value grows without bound as either angle nears 90.
        return (drone.getGravity() * drone.getWeight()) / cosine(drone.getRoll()) / cosine(drone.getPitch());
    }

    /**
     * Balances the thrust depending on the pitch and the roll
     */
    private void balanceThrust() {
        drone.setThrust(getBalanceThrust());
    }

    /**
     * Converts the target angle to a convenient value and rotates the drone towards that pitch.
     * @param target the targeted angle relative to the drone frame (where 0=level, +90 = front up, -90 = front down) in
     *               excess like (360-361 = 0,0-(-0,5) or (749-750 = 20(-20) = (20-30) = 0,20-0,30)
     */
    public void goToTargetPitch(float target) {

        target = convertPitch(target);

        // ratio between most efficient roll rate  and rate of pitch correction
        float RATIO = 10;

        // max values
        drone.setPitchRate(Math.max(Math.min(RATIO * (target - drone.getPitch()), MAXPITCHRATE), -MAXPITCHRATE));
    }


    /**
     * Method to change the roll of the drone to a certain target angle.
     * @param target the targeted angle relative to the drone frame (where 0=level, +90 = right up, -90 = right down) in
     *               excess like (360-361 = 0,0-(-0,5) or (749-750 = 20(-20) = (20-30) = 0,20-0,30)
     */
    public void goToTargetRoll(float target) {

        // The target is first mapped into -180..180, then driven with the same gain and cap as
        // pitch.
        target = convertRoll(target);
        // ratio between most efficient roll rate  and rate of roll correction
        float RATIO = 10;

        //max Values
        drone.setRollRate(Math.max(Math.min(RATIO * (target - drone.getRoll()), MAXROLLRATE), -MAXROLLRATE));
    }

    /**
     * @return The amount of objects removed in percent of the objects detected
     */
    public int getProgress() {
        if (ballsDetected.size() == 0) {
            return 0;
        }
        // Integer division: 2 removed of 3 detected gives 66.
        return 100 * ballsRemoved.size() / ballsDetected.size();
    }

    /**
     * Gets the coordinates to the nearest ball.
     * The coordinates of the object are given in a relative reference frame, from the top of the camera, with
     * respect to the drone.
     * E.g. a ball directly in front of the drone with coordinates (0, 0, -1), a ball in the upper right: (1, 1, -1),
     * a ball behind the drone: (0, 0, 1).
     * @return a vector relative to the plane of the camera where +x is on the right and +y is up in the image.
     */
    public Vector4f getTargetCoordinates() {
        int[] left = drone.getLeftCamera().takeImage();
        int[] right = drone.getRightCamera().takeImage();

        // Find the balls in the image
        Set<Integer> ballsFound = findBalls(false);
        // Accumulates every colour ever seen; entries are never removed.
        ballsDetected.addAll(ballsFound);

        // If our previous target is no longer visible, count it as removed
        if (currentTargetColor >= 0 && !ballsFound.contains(currentTargetColor)) {
            // Only the left image decides visibility, since findBalls reads the left camera.
            ballsRemoved.add(currentTargetColor);
        }
        // A colour counted as removed that shows up again is taken back out.
        ballsRemoved.removeAll(ballsFound);

        // Used to output the balls found to the gui
        ballsAndPositions.clear();

        // Stays null unless the selected colour is located in both images this frame.
        directTarget = null;

        // Find the closest ball and return that
        Vector4f closest = null;
        float closestCost = 0;
        // Stays -1 when no coloured ball is located, which skips the removal check next frame.
        int closestColor = -1;
        for (int b : ballsFound) {
            Vector4f position = getPosition(left, right, b);
            // Null when the ball is missing from the right image, the two rays are parallel, or
            // they miss by more than 0.1.
            if (position == null) {
                continue;
            }
            ballsAndPositions.put(b, position);
            // Requires a gui; see setGui.
            if (b == getGui().getDirectTargetColor()) {
                directTarget = position.add(new Vector4f(0, 0, 3, 0));
            }
            // Calculate the cost, the current target gets a bias
            float cost = position.getLength() * ((currentTargetColor == b) ? 0.75f : 1.0f);
            // The candidate's cost is compared to the stored ball's cost. A current target at 4
            // (cost 3) beats a ball at 3.5, in either order.
            if (closest == null || closestCost > cost) {
                closest = position;
                closestColor = b;
                closestCost = cost;
            }
        }
        // We are currently aiming at closestColor
        currentTargetColor = closestColor;

        // Find the closest gray ball to avoid it
        closestGrayBall = null;
        for (int b : findBalls(true)) {
            Vector4f position = getPosition(left, right, b);
            if (position == null) {
                continue;
            }
            // Gray balls get no bias; plain nearest wins.
            if (closestGrayBall == null || closestGrayBall.getLength() > position.getLength()) {
                closestGrayBall = position;
            }
        }

        return closest;
    }

    /**
     * Gets the 3D coordinates from the coordinates in the 2D images from the left and right camera
     *
     * @param left  An array of pixel integers, known as the left image
     * @param right An array of pixel integers, known as the right image
     * @param color The color of the given object
     * @return Returns a 4D vector or null if no such location exists or if location is out of bounds
     */
    private Vector4f getPosition(int[] left, int[] right, int color){
        int leftWidth = drone.getLeftCamera().getWidth();
        int leftHeight = left.length / leftWidth;
        int rightWidth = drone.getRightCamera().getWidth();
        int rightHeight = right.length / rightWidth;

        // Get pixel(s) middle(left) and middle(right) of the object
        Point2D.Float leftPoint = getMiddleOfBall(left, drone.getLeftCamera().getWidth(), color);
        Point2D.Float rightPoint = getMiddleOfBall(right, drone.getRightCamera().getWidth(), color);
        // -1 is getMiddleOfBall's "not found" marker.
        if (leftPoint.getX() < 0 || rightPoint.getX() < 0) {
            return null;
        }

        // Transformation from camera to world coords
        Matrix4f cameraRotation = Matrix4f.getRotationMatrix(
                new Vector4f(0,0,1,0),
                (float)- Math.toRadians(drone.getRoll())).leftMult(Matrix4f.getRotationMatrix(
                        new Vector4f(1,0,0,0),
                        (float)- Math.toRadians(drone.getPitch())));
        // Should always be de same for both
        Camera cam = new Camera();
        // Unprojecting depths 0 and 1 through the inverse matrix gives two points on each camera's
        // viewing ray.
        cam.setProjection(Matrix4f.getProjectionMatrixFov(
                (float)Math.toRadians(drone.getRightCamera().getHorizontalAngleOfView()),
                (float)Math.toRadians(drone.getRightCamera().getVerticalAngleOfView()),
                0.1f, 100f
        ));
        cam.setRotation(new Vector4f(
                (float) -Math.toRadians(drone.getPitch()),
                0,
                (float)-Math.toRadians(drone.getRoll()),
                0
        ));
        // The positions differ for the left and right camera
        cam.setPosition(new Vector4f(-drone.getCameraSeparation()/2f,0,0,0).leftMult(cameraRotation));
        // Each camera sits half the separation to its side, rotated with pitch and roll. The point
        // is measured from midway between the cameras.
        Matrix4f leftVPInverted = cam.getInverseMatrix();
        cam.setPosition(new Vector4f(drone.getCameraSeparation()/2f,0,0,0).leftMult(cameraRotation));
        Matrix4f rightVPInverted = cam.getInverseMatrix();

        // Pixel to normalised coordinates, using the pixel centre: width 200 maps pixel 0 to
        // -0.995 and pixel 199 to 0.995.
        Vector4f P0, P1, Q0, Q1;

        // Calculate the line of eminence:
        P0 = new Vector4f(
                (leftPoint.x+0.5f)/(leftWidth/2) -1,
                (leftPoint.y+0.5f)/(leftHeight/2)-1,
                0,
                1
        ).leftMult(leftVPInverted);
        // Divide by w to leave homogeneous coordinates.
        P0 = P0.multiply(1/P0.w);
        P1 = new Vector4f(
                (leftPoint.x+0.5f)/(leftWidth/2) - 1,
                (leftPoint.y+0.5f)/(leftHeight/2) - 1,
                1,
                1
        ).leftMult(leftVPInverted);
        P1 = P1.multiply(1/P1.w);

        // Calculate the line of eminence for the right camera
        Q0 = new Vector4f(
                (rightPoint.x+0.5f)/(rightWidth/2)-1,
                (rightPoint.y+0.5f)/(rightHeight/2)-1,
                0,
                1
        ).leftMult(rightVPInverted);
        Q0 = Q0.multiply(1/Q0.w);
        Q1 = new Vector4f(
                (rightPoint.x+0.5f)/(rightWidth/2)-1,
                (rightPoint.y+0.5f)/(rightHeight/2)-1,
                1,
                1
        ).leftMult(rightVPInverted);
        Q1 = Q1.multiply(1/Q1.w);

        // Approximation of the intersection of the 2 lines of eminence (closest points of both lines).

        Vector4f u = P1.add(P0.getInverted()),
                v = Q1.add(Q0.getInverted()),
                w0 = P0.add(Q0.getInverted());
        // Closest points of lines P0 + s·u and Q0 + t·v, using the standard dot-product terms.
        float a = u.dotProduct(u), b = u.dotProduct(v), c = v.dotProduct(v),
                d = u.dotProduct(w0), e = v.dotProduct(w0);

        float denom = a*c-b*b;
        // Zero when u and v are parallel; there is then no unique closest pair.
        if (denom == 0) {
            return null;
        }
        float s = (b*e-c*d)/denom;
        float t = (a*e-b*d)/denom;

        // Closest points on the left and right line
        Vector4f sol1 = P0.add(u.multiply(s));
        Vector4f sol2 = Q0.add(v.multiply(t));
        // Average, we'll use this
        Vector4f solAvg = sol1.add(sol2).multiply(0.5f);
        // The error
        float error = sol2.add(sol1.getInverted()).getLength();

        // Rays passing more than 0.1 apart are taken as a mismatch between the two images and
        // dropped.
        if (error > 0.1f) {
            return null;
        }

        return solAvg;
    }

    /**
     * Gets the 2D coordinates of a ball in the image from an array of pixel integers
     *
     * @param image An array of pixel integers
     * @param width Horizontal size of the image
     * @param color Color of the ball
     * @return Point2D.Float: x-coordinate, y-coordinate, or (-1, -1) if the ball is not found
     */
    private static Point2D.Float getMiddleOfBall(int[] image, int width, int color) {
        int height = (image.length/width);
        int amount = 0,
                xTot = 0,
                yTot = 0;
        // Pixel i is at column i % width, row i / width. A trailing partial row is ignored.
        for (int i = 0; i < width*height; i++) {
            if (image[i] == color) {
                amount++;
                xTot += i%width;
                yTot += i/width;
            }
        }
        if (amount == 0) {
            return new Point2D.Float(-1,-1);
        }
        // Centroid of matching pixels: pixels at (2, 3) and (4, 5) give (3, 4).
        return new Point2D.Float(xTot/(float)amount, yTot/(float)amount);
    }

    /**
     * Method to detect the distinct balls in the image of the left camera.
     *
     * @param gray True for gray balls, false for colored ones
     * @return A Set containing the colors of every gray or colored ball found
     */
    private Set<Integer> findBalls(boolean gray) {

        HashSet<Integer> ballsFound = new HashSet<>();
        int[] image = drone.getLeftCamera().takeImage();
        int width = drone.getLeftCamera().getWidth();
        int height = (image.length/width);
        Color color;

        // 0xFFFFFF is the white background
        for (int i = 0; i < width*height; i++) {
            if (image[i] != 0xFFFFFF) {
                // Check whether the pixel is gray
                color = new Color(image[i]&0xff, (image[i]&0xff00)>>8, (image[i]&0xff0000)>>16);
                if (((color.getRed() == color.getGreen() && color.getGreen() == color.getBlue()) ? gray : !gray)
                        && !ballsFound.contains(image[i])) {
                    // Each distinct non-background pixel value counts as one ball, identified by
                    // that value.
                    ballsFound.add(image[i]);
                }
            }
        }

        return ballsFound;
    }

    /**
     * Gets the angle defined by the points (b, a) and (0, 0)
     * @param a vertical coordinate
     * @param b horizontal coordinate
     * @return angle defined in degrees
     */
    protected static float getAngle(double a, double b) {
        // Returns atan2(a, b) in degrees: (1, 1) gives 45 and (1, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(a, b));
    }

    /**
     * Get the maximum pitch angle before the object leaves the frame.
     *
     * @param angle Angle to the object to keep on screen
     * @return The maximum pitch to keep the object on screen
     */
    protected float getMaxPitch(float angle, float safetyMargin) {
        // Vertical view 120, angle 10, margin 5 gives 45. The result is never above 80.
        return Math.min((drone.getLeftCamera().getVerticalAngleOfView() / 2.0f) - angle - safetyMargin, 80);
    }

    /**
     * Get the minimum pitch angle before the object leaves the frame.
     *
     * @param angle Angle to the object to keep on screen
     * @return The minimum pitch to keep the object on screen
     */
    protected float getMinPitch(float angle, float safetyMargin) {
        // Vertical view 120, angle 10, margin 20 gives -60 - 10 + 20 = -50. The result is never
        // below -90 + margin.
        return Math.max((-drone.getLeftCamera().getVerticalAngleOfView() / 2.0f) - angle + safetyMargin, -90 + safetyMargin);
    }

    /**
     * Fake sawtooth wave
     *
     * @param time     Time passed
     * @param maxAngle The amplitude of the sawtooth wave
     * @param period   The time it takes for the wave to run finish a cycle
     * @return The value of the sawtooth wave
     */
    private float sawTooth(float time, float maxAngle, float period) {
        time %= period;
        if (time < period / 2) {
            return -maxAngle + ((4 * maxAngle * time) / period);
        } else {
            return maxAngle - ((4 * maxAngle * time) / period);
        }
    }

    /**
     * Is short for cos(toRadians(angle)).
     *
     * @param angle Angle to get cosine of (in degrees)
     * @return Result of cosine
     */
    protected float cosine(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    /**
     * Is short for sin(toRadians(angle))
     *
     * @param angle Angle to get sine of (in degrees)
     * @return Result of sine
     */
    private float sine(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    /**
     * Give the string that represents time in hh:mm:ss format.
     * @param seconds time in seconds to be printed in hh:mm:ss format
     * @return String in hh:mm:ss or mm:ss or ss format
     */
    public String getTimeInHHMMSSFormat(float seconds) {
        String time = "00";
        // 3725 s gives "01:02:05" and 90 s gives "01:30". Hours wrap after 24.
        long second = (long)(seconds % 60);
        long minute = (long)((seconds / 60) % 60);
        long hour = (long)((seconds / (60 * 60)) % 24);

        // hh:mm:ss format
        if(seconds > 3600) {
            time = String.format("%02d:%02d:%02d", hour, minute, second);
        }
        // mm:ss format
        else if(seconds > 60) {
            time = String.format("%02d:%02d", minute, second);
        }
        // ss format
        else{
            time = String.format("%02d", second);
        }
        return time;
    }

    /**
     * Makes sure that the pitch is between -90 and 90 degrees by converting it.
     * @param pitch given pitch
     * @return converted pitch between -90 and 90
     */
    public float convertPitch(float pitch) {
        pitch = pitch%360;
        if(pitch < 0) {
            pitch += 360;
        }
        float convertedPitch = pitch;

        // Past vertical folds back: 100 gives 80, 300 gives -60, and -30 becomes 330 and then -30.
        if(90 <= pitch && pitch<= 270) {
            convertedPitch = 180 - pitch;
        }
        if(270 <= pitch && pitch<= 360) {
            convertedPitch = pitch - 360;
        }
        return convertedPitch;
    }

    /**
     * Makes sure that the roll is between -180 and 180 degrees by converting it.
     * @param roll given roll
     * @return converted roll between -180 and 180
     */
    public float convertRoll(float roll) {
        // Java's % keeps the sign: 370 gives 10, 200 gives -160, -190 gives 170.
        roll = roll%360;

        float convertedRoll = roll;

        if(-180 > roll) {
            convertedRoll = 360 + roll;
        }
        if(180 < roll){
            convertedRoll = roll - 360;
        }
        return convertedRoll;
    }

}
