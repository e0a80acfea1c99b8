package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.exceptions.NotSupportedException;
import com.quatelor.common.params.ParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.AbstractSunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.AbstractMotionOverlayMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.ApplicationStateModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.LBRCartVelValidator;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.SplineMotionModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionOverlay;
import com.quatelor.roboticsAPI.motionModel.PositionHold;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.IMotionControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.JointImpedanceControlMode;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.PositionControlMode;
import com.quatelor.roboticsAPI.params.BatchMotionOverlayParameter;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Mapper for motion overlays. Supported overlays: {@link FRIJointOverlay}
 */
public class FRIMotionOverlayMapper extends AbstractMotionOverlayMapper {

    /** Name of Parameter "device" of the FRICommanderModule */
    private static final String PARAM_DEVICE = "Device";

    /** Name of Parameter "SessionId" of the FRICommanderModule */
    private static final String PARAM_SESSION_ID = "SessionId";

    /** Name of Parameter "Reset" of the FRICommanderModule */
    private static final String PARAM_RESET = "Reset";

    /** Name of Parameter "ControlMode" of the FRICommanderModule */
    private static final String PARAM_CONTROLMODE = "ControlMode";

    /** Name of Parameter "ClientCommandMode" of the FRICommanderModule */
    private static final String PARAM_CLIENT_COMMAND_MODE = "ClientCommandMode";

    /** Name of Parameter "OverlayType" of the FRICommanderModule */
    private static final String PARAM_OVERLAY_TYPE = "OverlayType";

    /** Name of Parameter "AccelerationOverride" of the FRICommanderModule */
    private static final String PARAM_ACC_OVERRIDE = "AccelerationOverride";

    /** Name of Parameter "SelectAxisInterpolator" of the FRICommanderModule */
    private static final String PARAM_FRI_IPO_SELECTOR = "SelectAxisInterpolator";

    /** Name of Wrench InPort (Feed forward) of the FRICommanderModule */
    private static final String WRENCH_INPORT = "wrenchFeedForw";

    /** Name of JointTorque InPort (Feed forward) of the FRICommanderModule */
    private static String JOINT_TORQUE_INPORT = "axisTauCtrlCmd";

    /** Name of the FRICommanderModule */
    private static final String MODULE_INSTANZ_NAME = "FRICommanderModule";

    /** Maintain Timeout of JointOverlay Motion */
    private static final double MAINTAINING_TIMEOUT = 0.1;

    /** Name of Parameter "Reset" of the SplineMotionModule */
    private static final String SPLINE_MODULE_RESET_PARAM = "Reset";

    /** Max Joint Delta of one ms */
    private static final double[] MAX_AX_DELTA = { 0.175, 0.175, 0.175, 0.175, 0.175, 0.175, 0.175 };

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return Arrays.asList(FRIJointOverlay.class);
    }

    @Override
    protected void mapMotionOverlay(final SunriseMappingToken info, final int instance) {
        // The container is cast without a check, so this mapper expects a
        // SunriseMotionExecutionContainer.
        final SunriseMotionExecutionContainer motionEC = (SunriseMotionExecutionContainer) info.getContainer();
        final IMotion motion = motionEC.getCommand().getAction();

        final ParameterSet overlayParams = info.getCombinedParameters(motion.getParams());
        final List<IMotionOverlay> motionOverlay = overlayParams
                .optionalValue(MotionOverlayParameter.class, new ArrayList<>());
        final List<IMotionOverlay> batchMotionOverlay = overlayParams.optionalValue(BatchMotionOverlayParameter.class,
                new ArrayList<>());

        // Only one overlay per motion is accepted. An empty list passes this check.
        if (motionOverlay.size() > 1) {
            throw new NotSupportedException("Currently only one FRI Joint Overlay is allowed");
        }

        // Any batch overlay rejects the whole mapping, even when the single overlay list is valid.
        if (!batchMotionOverlay.isEmpty()) {
            throw new NotSupportedException("Motion Batch is currently not supported by FRI Joint Overlay´s");
        }

        // Objects other than FRIJointOverlay pass through without mapping and without error.
        if (info.getObjectToMap() instanceof FRIJointOverlay) {
            if (motion instanceof SplineMotion || motion instanceof PositionHold) {
                splineOrHoldOverlayMapping(info, instance, motion);
            }
            else {
                throw new NotSupportedException("The motion type is not supported: " + motion.toString());
            }
        }
    }

    /**
     * JointOverlay mapping for a SplineMotion or a PositionHold motion.
     *
     * @param info
     * @param instance
     * @param motion
     */
    private void splineOrHoldOverlayMapping(final SunriseMappingToken info, final int instance, final IMotion motion) {
        final ParameterSet currentParams = info.getCombinedParameters(motion.getParams());
        final IMotionControlMode mode = currentParams.optionalValue(RobotParameterSet.CONTROL_MODE_PARAM, null);

        // Position control is matched with instanceof, so its subclasses are accepted. The
        // impedance modes are matched by exact class, so their subclasses reach the exception.
        // Only the impedance branch sets the maintain timeout.
        if (mode instanceof PositionControlMode) {
            doJointOverlayMapping(info, instance, mode, false);
        }
        else if (mode != null && (mode.getClass().equals(CartesianImpedanceControlMode.class)
                || mode.getClass().equals(JointImpedanceControlMode.class))) {
            doJointOverlayMapping(info, instance, mode, true);
        }
        else {
            throw new NotSupportedException("The control mode is not supported: " + mode);
        }
    }

    /**
     * Create and insert the FRICommanderModule into the jointoverlays SPR. The
     * FRICommanderModule is the control module of jointoverlays.
     *
     * @param info
     * @param instance
     * @param mode
     * @param setMaintainingTimeout
     */
    private void doJointOverlayMapping(final SunriseMappingToken info, final int instance,
            final IMotionControlMode mode,
            final boolean setMaintainingTimeout) {

        final SPR motionSPR = info.getCurrentSPR();
        final Device device = info.getCurrentDevice();
        final RobotObserver lbrExtTorqueObs = motionSPR.getModule(RobotObserver.class);

        FRIJointOverlay friJointOverlay = (FRIJointOverlay) info.getObjectToMap();
        Device sessionDevice = friJointOverlay.getFRISessionInformation().getFRIConfiguration().getDevice();
        int sendPeriod = friJointOverlay.getFRISessionInformation().getFRIConfiguration().getSendPeriodMilliSec();
        final int recMultipl = friJointOverlay.getFRISessionInformation().getFRIConfiguration().getReceiveMultiplier();
        // The effective command period is the send period times the receive multiplier. For
        // example, 2 ms × 3 = 6 ms passes the 10 ms limit but fails the 5 ms limit for wrench and
        // torque.
        final int cmdPeriod = sendPeriod * recMultipl;

        ClientCommandMode clientCmdMode = friJointOverlay.getFRIClientCommandMode();

        // All checks run before any module is created, so a rejected overlay leaves the SPR
        // unchanged.
        checkCmdPeriodSessionJointOverlay(device, friJointOverlay, sessionDevice, cmdPeriod);

        // Create new FRICommanderModule
        final FRICommanderModule friCommanderModule = new FRICommanderModule();

        // Set Instancename and Parameters
        friCommanderModule.setInstanceName(MODULE_INSTANZ_NAME + instance);
        friCommanderModule.addParameter(PARAM_SESSION_ID,
                friJointOverlay.getFRISessionInformation().getFRISessionId());
        friCommanderModule.addParameter(PARAM_DEVICE, device.getName());
        friCommanderModule.addParameter(PARAM_CONTROLMODE, convertControlMode(mode));
        friCommanderModule.addParameter(PARAM_ACC_OVERRIDE, friJointOverlay.getAccelerationOverride());
        friCommanderModule.addParameter(PARAM_FRI_IPO_SELECTOR,
                friJointOverlay.getSelectedFriMachineProtection().toInt());
        friCommanderModule.addParameter(PARAM_RESET, extractResetFlag(info));
        friCommanderModule.addParameter(PARAM_CLIENT_COMMAND_MODE, clientCmdMode.getId());
        // The value 1 selects the joint overlay type.
        friCommanderModule.addParameter(PARAM_OVERLAY_TYPE, 1); // joint overlay

        // Assignment of the FRICommanderModule
        motionSPR.addModule(friCommanderModule);

        // Remove Assignment and IEs: AxisValidatorModule->Source, AxisValidatorModule.ipoM1mOut -> FRMCtrl.newInPosData
        final InPort inport = motionSPR.getModule(AxisValidatorModule.class).getNewValuesInPort();
        // The commander is spliced in ahead of the AxisValidator's new-values input. The old
        // source now feeds the commander's T1m input, and the commander's AxisQCmd output feeds
        // the validator. The removed assignment is kept only to reuse its two ports.
        final Assignment assignmentToKill = SPRUtilities.findAssignment(motionSPR, inport);

        motionSPR.removeAssignment(assignmentToKill);

        // Add the LBRCartVelValidator
        final LBRCartVelValidator theT1Validator = new LBRCartVelValidator();
        motionSPR.addModule(theT1Validator);

        // Add assignments for the CartVelValidator: AxisVelObserver.oper; <InterpolationModuleName>.operationMode;
        // <InterpolationModuleName>.AxisQcmd; GlobalStateDataModule.OperationMode, <InterpolationModuleName>.A1ExtTau
        // (LBRT1Model.robotObserver
        motionSPR.addAssignment(theT1Validator.getOperationMode(),
                motionSPR.getGlobalDataServiceModule().getOperationMode());
        // The T1 validator checks the overlaid command, the commander's output, not the
        // interpolator's original output.
        motionSPR.addAssignment(theT1Validator.getAxisQCmd(), friCommanderModule.getAxisQCmdOutPort());
        motionSPR.addAssignment(theT1Validator, lbrExtTorqueObs);

        final Assignment newAssignment = new Assignment(friCommanderModule.getAxisQCmdT1m(), assignmentToKill.getOutPort());
        motionSPR.addAssignment(newAssignment);

        final Assignment newAssignmentOut = new Assignment(assignmentToKill.getInPort(), friCommanderModule.getAxisQCmdOutPort());
        motionSPR.addAssignment(newAssignmentOut);

        // Extract ApplicationState of Sunrise safety stuff
        final SPR appStateSPR = ((AbstractSunriseController) device.getController()).getApplicationStateSPR();
        // This fails before the inter-SPR assignment, so a missing application-state SPR never
        // leaves a half-wired stop request.
        checkAppStateSPR(appStateSPR);

        // add assignments for ApplicationStateModule. Will be used to stop jointOverlay if physical safety has
        // activated
        motionSPR.addInterSprAssignment(friCommanderModule.getStopMotionRequestInPort(),
                appStateSPR.getModule(ApplicationStateModule.class).getStopMotionRequestOut());

        // add assignments for OverlayMotionStoppedSignal (needed from StopEvaluator)
        final StopEvaluatorModule stopEvaluator = motionSPR.getModule(StopEvaluatorModule.class);
        final InPort inportIpoStopped = stopEvaluator.getIpoStoppedIn();
        // The ipoStopped signal is rerouted the same way. The old source goes into the commander,
        // and the StopEvaluator sees stopped only when the commander reports it.
        final Assignment assignmentToKillIpoStopped = SPRUtilities.findAssignment(motionSPR, inportIpoStopped);
        motionSPR.removeAssignment(assignmentToKillIpoStopped);

        // Uebliche ipoStopped Assignments anlegen
        motionSPR.addAssignment(friCommanderModule.getOverlayedMotionStoppedInPort(),
                assignmentToKillIpoStopped.getOutPort());
        motionSPR.addAssignment(stopEvaluator.getIpoStoppedIn(), friCommanderModule.getIpoStoppedOutPort());

        // Client command modes other than WRENCH and TORQUE add no extra input ports.
        if (clientCmdMode.equals(ClientCommandMode.WRENCH)) {
            mapClientCommandModeWrench(mode, motionSPR, cmdPeriod, friCommanderModule);
        }

        else if (clientCmdMode.equals(ClientCommandMode.TORQUE)) {
            mapClientCommandModeTorque(mode, motionSPR, cmdPeriod, friCommanderModule);
        }

        if (setMaintainingTimeout) {
            // Only for impedance modes, the active device's maintain timeout is set to 0.1.
            motionSPR.getActiveDevice().setMaintainTimeout(MAINTAINING_TIMEOUT);
        }

        // The listener is registered last, after all module wiring is in place.
        motionSPR.getRuntime().addAsyncCompoundEventListener(friCommanderModule);
    }

    /**
     * Mapping for client command mode torque and an activated joint overlay
     *
     * @param mode
     *            Control mode
     * @param motionSPR
     *            Current motion SPR
     * @param cmdPeriod
     *            Command period
     * @param friCommanderModule
     *            FRI commander module
     */
    private void mapClientCommandModeTorque(final IMotionControlMode mode, final SPR motionSPR, final int cmdPeriod,
            final FRICommanderModule friCommanderModule) {
        // Check if the control mode is joint impedance and if cmdPeriod <= 5
        if (mode.getClass().equals(JointImpedanceControlMode.class) && cmdPeriod <= 5) {
            motionSPR.addAssignment(motionSPR.getActiveDevice().addInPort(JOINT_TORQUE_INPORT),
                    friCommanderModule.getAxisTauCtrlCmd());
            final AxisValidatorModule axisQValidatorModule = motionSPR.getModule(AxisValidatorModule.class);
            // This caps the per-cycle position delta to 0.175 for each of the seven axes.
            axisQValidatorModule.addParameter("positionDeltaMax", new SerializableDoubleArray(MAX_AX_DELTA));
        }
        else {
            throw new NotSupportedException("FRI joint overlay with client command mode Joint_Torque is only "
                    + "supported for sendPeriod <= 5 ms and in joint impedance control mode");
        }
    }

    /**
     * Mapping for client command mode wrench and an activated joint overlay
     *
     * @param mode
     *            Control mode
     * @param motionSPR
     *            Current motion SPR
     * @param cmdPeriod
     *            Command period
     * @param friCommanderModule
     *            FRI commander module
     */
    private void mapClientCommandModeWrench(final IMotionControlMode mode, final SPR motionSPR, final int cmdPeriod,
            final FRICommanderModule friCommanderModule) {
        // Check if the control mode is cartesian impedance and if cmdPeriod <= 5
        if (mode.getClass().equals(CartesianImpedanceControlMode.class) && cmdPeriod <= 5) {
            motionSPR.addAssignment(motionSPR.getActiveDevice().addInPort(WRENCH_INPORT),
                    friCommanderModule.getWrenchOutPort());
        }
        else {
            throw new NotSupportedException("FRI joint overlay with client command mode WRENCH is only "
                    + "supported for sendPeriod <= 5 ms and in cartesian impedance control mode");
        }
    }

    /**
     * Check if the application state SPR exists
     *
     * @param appStateSPR
     *            The SPR to check
     */
    private void checkAppStateSPR(final SPR appStateSPR) {
        if (appStateSPR == null) {
            throw new IllegalStateException("ApplicationStateSPR does not exists!");
        }
    }

    /**
     * Check if the command period of the joint overlay is correct and if the connection is open
     *
     * @param device
     *            Device of the motion
     * @param friJointOverlay
     *            Joint overlay to activate
     * @param sessionDevice
     *            Device of the FRI Session
     * @param cmdPeriod
     *            The command period
     */
    private void checkCmdPeriodSessionJointOverlay(final Device device, final FRIJointOverlay friJointOverlay,
            final Device sessionDevice, final int cmdPeriod) {
        // The order is period limit, then device match, then open session. The first failing check
        // decides the exception type.
        if (cmdPeriod > 10) {
            throw new NotSupportedException("FRI joint overlay is not supported for sendPeriod > 10 ms");
        }
        if (!sessionDevice.equals(device)) {
            throw new IllegalArgumentException("Device of the FRI - Session don´t equal device of motion");
        }
        if (!friJointOverlay.getFRISessionInformation().isOpened()) {
            throw new IllegalStateException("FRISession is not open ");
        }
    }

    /**
     * This function extracts the reset flag from the snapshot. If we the last motion was synchronous
     * and the last motion had an overlay is should be implied that we have to tell
     * the spline module that is should reset its internal state.
     * The use case is to enable the optimization of merging in the spline module.
     * Enabling the Reset flag and assuming that the last queue is finished is a very good assumption since
     * we don't have any async motions or feedback running.
     *
     * @param info
     *            MappingToken
     * @return 1 / 0 Reset or NoReset
     */
    private int extractResetFlag(final SunriseMappingToken info) {
        final SPR motionSPR = info.getCurrentSPR();
        final DeviceMappingSnapshot snapshot = info.getDeviceMappingSnapshot();

        // A set snapshot flag always yields 1. Without a SplineMotionModule this flag alone
        // decides the result.
        int reset = snapshot.isReset() ? 1 : 0;

        if (motionSPR.hasModule(SplineMotionModule.class)) {
            final SplineMotionModule splineModule = motionSPR.getModule(SplineMotionModule.class);
            // The flag is forced to 1 after a synchronous motion that carried an overlay.
            if (snapshot.wasLastMotionSync() && snapshot.hasLastMotionAnOverlay()) {
                reset = 1;
            }
            final int resetSplineModule = (int) splineModule.getParameter(SPLINE_MODULE_RESET_PARAM).getValue();
            // This keeps the larger of the two values, so a Reset of 1 on the spline module wins
            // over 0.
            reset = reset > resetSplineModule ? reset : resetSplineModule;
        }

        return reset;
    }

    /**
     * Converts the FRI control modes into integers
     *
     * @param mode
     *            FRI control mode
     * @return FRI control mode as integer
     */
    private int convertControlMode(final IMotionControlMode mode) {
        int retval;
        // Classes are matched exactly: 0 for position, 1 for Cartesian impedance, 2 for joint
        // impedance. Any other class, including subclasses, becomes 3.
        if (mode.getClass().equals(PositionControlMode.class)) {
            retval = 0; // control mode position
        }
        else if (mode.getClass().equals(CartesianImpedanceControlMode.class)) {
            retval = 1; // control mode cartesian impedance
        }
        else if (mode.getClass().equals(JointImpedanceControlMode.class)) {
            retval = 2; //joint impedance
        }
        else {
            retval = 3; // no control mode (fall back)
        }
        return retval;
    }

}
