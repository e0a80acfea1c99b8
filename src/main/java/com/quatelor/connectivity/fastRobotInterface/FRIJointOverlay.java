package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;

/**
 * An instance of the class FRIJointOverlay can be used as {@link IMotionOverlay overlay} for motions on the kuka robot
 * controller. It holds the {@link FRISession}, the client command mode, the selected machine protection and the
 * joint acceleration override.
 * 
 * @see IMotionOverlay
 **/
public final class FRIJointOverlay implements IMotionOverlay {

    private FRISession _friSession;
    private ClientCommandMode _clientCommandMode;

    /**
     * Defaults are an acceleration override of 10, within the inclusive range 1 to 20, and ROBUST
     * machine protection.
     */
    private static final double DEFAULT_OVERRIDE = 10.0;
    private static final double MIN_ACC_OVERRIDE = 1;
    private static final double MAX_ACC_OVERRIDE = 20;
    private static final FRIMachineProtection DEFAULT_IPO_SELECTOR = FRIMachineProtection.ROBUST;
    private FRIMachineProtection _friMachineProtection = DEFAULT_IPO_SELECTOR;
    private double _accelerationOverride = DEFAULT_OVERRIDE;

    /**
     * Creates an overlay with the command mode {@link ClientCommandMode#POSITION POSITION}.
     * 
     * @param friSession
     *            the FRI session to use
     * @throws IllegalArgumentException
     *             if the @param friSession is {@code null}.
     */
    public FRIJointOverlay(final FRISession friSession) {
        // Defaults to POSITION. A null session is rejected by the delegated constructor.
        this(friSession, ClientCommandMode.POSITION);
    }

    /**
     * Creates an overlay with the given command mode.
     * 
     * @param friSession
     *            the FRI session to use
     * @param commandMode
     *            the client command mode (e.g. {@link ClientCommandMode#POSITION POSITION})
     * @throws IllegalArgumentException
     *             if @param friSession or the {@link ClientCommandMode} is {@code null}.
     */
    public FRIJointOverlay(final FRISession friSession, final ClientCommandMode commandMode) {
        super();

        // Session and command mode are fixed after construction. Only the machine protection and
        // the acceleration override can change later.
        if (friSession == null) {
            throw new IllegalArgumentException("Parameter 'friSession' must be not null.");
        }
        if (commandMode == null) {
            throw new IllegalArgumentException("Parameter 'commandMode' must be not null.");
        }
        this._friSession = friSession;
        this._clientCommandMode = commandMode;
    }

    /**
     * <b>getFRIClientCommandMode</b>
     * 
     * @return the client command mode {@code TORQUE, WRENCH, POSITION} (default: {@code POSITION}).
     */
    public ClientCommandMode getFRIClientCommandMode() {
        // Never null, because the constructor rejects null.
        return _clientCommandMode;
    }

    /**
     * <b>getFRISessionInformation</b>
     * <p>
     * Method can be used to get the used {@link FRISession}.
     * 
     * @return the FRISession {@code _friSession}.
     */
    public FRISession getFRISessionInformation() {
        // Always the session passed to the constructor, never null.
        return _friSession;
    }

    /**
     * <b>getAccelerationOverride</b>
     * <p>
     * Method can be used to get the acceleration override for the motion of the planned path.
     * Default is 10.
     * 
     * @return the acceleration override (between 1 and 20).
     */
    public double getAccelerationOverride() {
        return _accelerationOverride;
    }

    /**
     * <b>getSelectedFriMachineProtection</b>
     * <p>
     * Method can be used to get the selected IPO type.
     * Default is {@code ROBUST}.
     * 
     * @return the IPO type (State = {@code ROBUST} or {@code STRICT}).
     */
    public FRIMachineProtection getSelectedFriMachineProtection() {
        return this._friMachineProtection;
    }

    /**
     * <b>setFriMachineProtection</b>
     * <p>
     * Method can be used to set the selected IPO type.
     * 
     * @param selectedProtection
     *            (State = {@code ROBUST} or {@code STRICT}).
     */
    public void setFriMachineProtection(FRIMachineProtection selectedProtection) {
        this._friMachineProtection = selectedProtection;
    }

    /**
     * <b>overrideJointAcceleration</b>
     * <p>
     * Method can be used to set the acceleration override for the motion of the planned path.
     * 
     * @param accelerationOverride
     *            is the value of the override. Default: 10, max: 20, min: 1
     * @throws IllegalArgumentException
     *             if accelerationOverride<1 or >20.
     */
    public void overrideJointAcceleration(double accelerationOverride) {

        // The bounds are inclusive: 1.0 and 20.0 are accepted, while 0.5 and 20.5 throw and leave
        // the previous value in place.
        if (accelerationOverride < MIN_ACC_OVERRIDE || accelerationOverride > MAX_ACC_OVERRIDE) {
            throw new IllegalArgumentException("Acceleration override has to be between 1.0 and 20.0");
        }

        this._accelerationOverride = accelerationOverride;
    }

}
