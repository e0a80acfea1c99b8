/*
 * Tests FRIMotionOverlayMapper by building a motion SPR the way the controller does, mapping an
 * FRIJointOverlay into it and reading the FRICommanderModule it adds. It checks the commander's
 * parameters, its port assignments and the reset flag, and the motions, overlays, control modes,
 * devices and periods the mapper refuses. The map helpers set the control mode and the overlay
 * list on the motion, hand the mapper only the first overlay, and look the commander up in
 * _motionSPR, which newMotionSPR replaces on every call. Sessions come from open, which configures
 * the host's device with the given send period and multiplier.
 */
package com.quatelor.connectivity.fastRobotInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.quatelor.connectivity.fastRobotInterface.ControllerHost.parameter;

import com.quatelor.common.exceptions.NotSupportedException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FRIMotionOverlayMapperTest {

    /**
     * With all three flags false, a position hold keeps Reset at 0.
     */
    private static final DeviceMappingSnapshot NO_RESET = new DeviceMappingSnapshot(false, false, false);

    private final ControllerHost _host = new ControllerHost();
    /**
     * Replaced on every map call, so assertions after a refused mapping see the SPR that this call
     * built.
     */
    private SPR _motionSPR;

    /**
     * Builds a motion SPR as the controller does: the interpolator feeds the axis validator and the
     * stop evaluator; a spline motion has a spline module too.
     */
    private SPR newMotionSPR(Integer splineReset) {
        _motionSPR = new SPR("MotionSPR");
        final Module interpolator = new Module("Interpolator");
        interpolator.addOutPort("axisQCmd");
        interpolator.addOutPort("ipoStopped");
        final AxisValidatorModule validator = new AxisValidatorModule();
        final StopEvaluatorModule stopEvaluator = new StopEvaluatorModule();
        _motionSPR.addModule(new RobotObserver("Observer", "LBR", _motionSPR));
        _motionSPR.addModule(interpolator);
        _motionSPR.addModule(validator);
        _motionSPR.addModule(stopEvaluator);
        // Null builds the SPR without a spline module, as for a position hold; otherwise the value
        // goes to the SplineMotionModule and takes part in the Reset flag.
        if (splineReset != null) {
            _motionSPR.addModule(new SplineMotionModule(splineReset));
        }
        // These two assignments are the ones the mapper reroutes through the commander.
        _motionSPR.addAssignment(validator.getNewValuesInPort(), interpolator.getOutPort("axisQCmd"));
        _motionSPR.addAssignment(stopEvaluator.getIpoStoppedIn(), interpolator.getOutPort("ipoStopped"));
        return _motionSPR;
    }

    private FRISession open(int sendPeriod, int receiveMultiplier) {
        final FRIConfiguration configuration = _host.configure();
        configuration.setSendPeriodMilliSec(sendPeriod);
        configuration.setReceiveMultiplier(receiveMultiplier);
        return new FRISession(configuration);
    }

    /**
     * Maps the first overlay of the motion into a new motion SPR, as the controller's motion mapping does.
     */
    private FRICommanderModule map(IMotion motion, IMotionControlMode mode, DeviceMappingSnapshot snapshot,
            Device device, Integer splineReset, IMotionOverlay... overlays) {
        // The whole overlay list goes on the motion, but only overlays[0] goes into the token, so
        // a list of two reaches the mapper's refusal.
        motion.getParams().setValue(RobotParameterSet.CONTROL_MODE_PARAM, mode)
                .setValue(MotionOverlayParameter.class, List.of(overlays));
        new FRIMotionOverlayMapper().map(new SunriseMappingToken(new SunriseMotionExecutionContainer(motion),
                overlays[0], newMotionSPR(splineReset), device, snapshot), 1);
        // The commander is found through the SPR, because the mapper returns nothing that the test
        // uses.
        return _motionSPR.getModule(FRICommanderModule.class);
    }

    private FRICommanderModule map(IMotionControlMode mode, FRIJointOverlay overlay) {
        // Common case: a position hold, no reset flags, the host's own device and no spline
        // module.
        return map(new PositionHold(), mode, NO_RESET, _host._device, null, overlay);
    }

    @Test
    void jointOverlayIsWiredIntoTheMotionSPR() {
        final FRISession session = open(2, 2);
        final FRIJointOverlay overlay = new FRIJointOverlay(session, ClientCommandMode.WRENCH);
        overlay.setFriMachineProtection(FRIMachineProtection.STRICT);
        // The override is read back as the double 20.0. 20 is accepted, while 0.5 and 20.5 are
        // refused, as the next test shows.
        overlay.overrideJointAcceleration(20);

        final FRICommanderModule commander = map(new CartesianImpedanceControlMode(), overlay);

        assertEquals("FRICommanderModule1", commander.getInstanceName());
        assertEquals(session.getFRISessionId(), parameter(commander, "SessionId"));
        assertEquals("LBR", parameter(commander, "Device"));
        // Cartesian impedance is coded 1; controlModesAreCodedByTheirExactClass shows 0, 2 and 3
        // for the other modes.
        assertEquals(1, parameter(commander, "ControlMode"));
        assertEquals(20.0, parameter(commander, "AccelerationOverride"));
        assertEquals(3, parameter(commander, "SelectAxisInterpolator"));
        assertEquals(0, parameter(commander, "Reset"));
        // WRENCH is coded 2, which matches UsedClientCmdMode 2 in the example's
        // UNNECESSARY_COMMANDDATA event.
        assertEquals(2, parameter(commander, "ClientCommandMode"));
        assertEquals(1, parameter(commander, "OverlayType"));
        final List<String> assignments = new ArrayList<String>();
        for (Assignment assignment : _motionSPR.getAssignments()) {
            assignments.add(assignment.toString());
        }
        // The order is checked as well. The validator wiring comes first. The interpolator's
        // axisQCmd then enters the commander, and the commander's axisQCmd replaces it at the axis
        // validator. ipoStopped takes the same detour. WRENCH adds the wrench feed-forward to the
        // active device last.
        assertEquals(List.of("GlobalDataService.operationMode -> LBRCartVelValidator.operationMode",
                "FRICommanderModule1.axisQCmd -> LBRCartVelValidator.axisQCmd",
                "Observer.axisTauExtMsr -> LBRCartVelValidator.axisTauExtMsr",
                "Interpolator.axisQCmd -> FRICommanderModule1.axisQCmdIPO",
                "FRICommanderModule1.axisQCmd -> AxisValidator.newValues",
                "ApplicationState.stopMotionRequest -> FRICommanderModule1.stopMotionRequest",
                "Interpolator.ipoStopped -> FRICommanderModule1.ipoStoppedIn",
                "FRICommanderModule1.ipoStoppedOut -> StopEvaluator.ipoStoppedIn",
                "FRICommanderModule1.wrenchFeedForw -> ActiveDevice.wrenchFeedForw"), assignments);
        // This Cartesian impedance mapping sets the maintain timeout to 0.1, whereas the
        // position-mode mappings at the end of controlModesAreCodedByTheirExactClass leave 0.0.
        assertEquals(0.1, _motionSPR.getActiveDevice().getMaintainTimeout());
    }

    @Test
    void mapperRefusesOverlaysMotionsAndControlModesItDoesNotSupport() {
        final FRIJointOverlay overlay = new FRIJointOverlay(open(2, 2));
        final IMotionControlMode position = new PositionControlMode();
        // Two overlays on one motion are refused.
        assertThrows(NotSupportedException.class,
                () -> map(new PositionHold(), position, NO_RESET, _host._device, null, overlay, overlay));
        final PositionHold batch = new PositionHold();
        // A batch overlay parameter on the motion is refused, even with a single overlay.
        batch.getParams().setValue(BatchMotionOverlayParameter.class, List.of(overlay));
        assertThrows(NotSupportedException.class, () -> map(batch, position, NO_RESET, _host._device, null, overlay));
        final PositionHold plain = new PositionHold();
        // A motion type the mapper does not know, here a lambda IMotion that shares a position
        // hold's parameters, is refused.
        final IMotion otherMotion = () -> plain.getParams();
        assertThrows(NotSupportedException.class,
                () -> map(otherMotion, position, NO_RESET, _host._device, null, overlay));
        // This anonymous Cartesian impedance subclass is refused, while an anonymous position
        // subclass maps with ControlMode 3 in controlModesAreCodedByTheirExactClass.
        assertThrows(NotSupportedException.class, () -> map(new CartesianImpedanceControlMode() {
        }, overlay));
        // A device other than the session's gives IllegalArgumentException, not
        // NotSupportedException.
        assertThrows(IllegalArgumentException.class,
                () -> map(new PositionHold(), position, NO_RESET, new Device("Other", _host._controller), null, overlay));
        // None of the refused mappings left a commander in the last SPR built.
        assertFalse(_motionSPR.hasModule(FRICommanderModule.class));
        // An overlay that is not an FRIJointOverlay is passed over without error and adds no
        // commander.
        map(new PositionHold(), position, NO_RESET, _host._device, null, new IMotionOverlay() {
        });
        assertFalse(_motionSPR.hasModule(FRICommanderModule.class));
        assertThrows(IllegalArgumentException.class, () -> overlay.overrideJointAcceleration(0.5));
        assertThrows(IllegalArgumentException.class, () -> overlay.overrideJointAcceleration(20.5));
    }

    @Test
    void mapperRefusesLongPeriodsAndClosedSessions() {
        // A 6 ms send period (12 ms receive) is accepted by the configuration but refused by the
        // mapper.
        final FRIJointOverlay slow = new FRIJointOverlay(open(6, 2));
        assertThrows(NotSupportedException.class, () -> map(new PositionControlMode(), slow));
        // A closed session fails with IllegalStateException, a different exception from the one
        // for the period check.
        final FRISession closed = open(2, 5);
        closed.close();
        assertThrows(IllegalStateException.class, () -> map(new PositionControlMode(), new FRIJointOverlay(closed)));
    }

    @Test
    void wrenchAndTorqueNeedTheirControlModeAndAShortPeriod() {
        final FRISession session = open(2, 2);
        final FRIJointOverlay wrench = new FRIJointOverlay(session, ClientCommandMode.WRENCH);
        final FRIJointOverlay torque = new FRIJointOverlay(session, ClientCommandMode.TORQUE);
        // Each command mode needs its own control mode: WRENCH needs Cartesian impedance and
        // TORQUE needs joint impedance.
        assertThrows(NotSupportedException.class, () -> map(new JointImpedanceControlMode(), wrench));
        assertThrows(NotSupportedException.class, () -> map(new CartesianImpedanceControlMode(), torque));

        final FRICommanderModule commander = map(new JointImpedanceControlMode(), torque);
        // With TORQUE the last assignment leaves from the commander's axisTauCtrlCmd port, and the
        // axis validator gets a positionDeltaMax parameter.
        assertEquals(commander.getAxisTauCtrlCmd(), _motionSPR.getAssignments()
                .get(_motionSPR.getAssignments().size() - 1).getOutPort());
        assertNotNull(_motionSPR.getModule(AxisValidatorModule.class).getParameter("positionDeltaMax"));

        // WRENCH also needs a short period: 2 ms passes and 3 ms is refused.
        final FRIJointOverlay slowWrench = new FRIJointOverlay(open(3, 2), ClientCommandMode.WRENCH);
        assertThrows(NotSupportedException.class, () -> map(new CartesianImpedanceControlMode(), slowWrench));
    }

    @Test
    void resetFlagFollowsTheSnapshotAndTheSplineModule() {
        final FRIJointOverlay overlay = new FRIJointOverlay(open(2, 2));
        final IMotionControlMode mode = new PositionControlMode();
        // Reset becomes 1 in two cases: the second and third flags set together, or spline value
        // 1. The second flag alone with spline value 0 gives 0. For a position hold, those two
        // flags give 0 and the first flag alone gives 1.
        final DeviceMappingSnapshot afterOverlay = new DeviceMappingSnapshot(false, true, true);
        assertEquals(1, parameter(map(new SplineMotion(), mode, afterOverlay, _host._device, 0, overlay), "Reset"));
        assertEquals(1, parameter(map(new SplineMotion(), mode, NO_RESET, _host._device, 1, overlay), "Reset"));
        assertEquals(0, parameter(map(new SplineMotion(), mode, new DeviceMappingSnapshot(false, true, false),
                _host._device, 0, overlay), "Reset"));
        assertEquals(0, parameter(map(new PositionHold(), mode, afterOverlay, _host._device, null, overlay), "Reset"));
        assertEquals(1, parameter(map(new PositionHold(), mode, new DeviceMappingSnapshot(true, false, false),
                _host._device, null, overlay), "Reset"));
    }

    @Test
    void controlModesAreCodedByTheirExactClass() {
        final FRIJointOverlay overlay = new FRIJointOverlay(open(2, 2));
        // Position is coded 0 and joint impedance 2. Any subclass of a mode, here an anonymous
        // position mode, is coded 3 because modes are matched by exact class.
        assertEquals(0, parameter(map(new PositionControlMode(), overlay), "ControlMode"));
        assertEquals(2, parameter(map(new JointImpedanceControlMode(), overlay), "ControlMode"));
        assertEquals(3, parameter(map(new PositionControlMode() {
        }, overlay), "ControlMode"));
        // The last mapping here, a position subclass, leaves the maintain timeout at 0.0.
        assertEquals(0.0, _motionSPR.getActiveDevice().getMaintainTimeout());
    }

    @Test
    void unnecessaryCommandDataIsLogged() {
        final FRICommanderModule commander = map(new PositionControlMode(), new FRIJointOverlay(open(2, 2)));
        // System.err is swapped for a buffer to capture the log and restored in finally, so a
        // failing call does not leave later tests writing into the buffer.
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            _motionSPR.getRuntime().fireCompoundEvent(new Message().add("Source", commander.getInstanceName())
                    .add("EventType", "OTHER_EVENT"));
            // Other event types write nothing.
            assertEquals("", log.toString());
            _motionSPR.getRuntime().fireCompoundEvent(new Message().add("Source", commander.getInstanceName())
                    .add("EventType", "UNNECESSARY_COMMANDDATA").add("UsedClientCmdMode", 1)
                    .add("UnnecessaryData", new int[] { 0, 0, 1, 1 }));
        } finally {
            System.setErr(err);
        }
        // The used mode 1 appears as POSITION, and flag positions 2 and 3 appear as WRENCH and
        // TORQUE. Each name is followed by a space, which is why the quoted list ends in a space.
        assertTrue(log.toString().contains("\"WRENCH TORQUE \" for client command mode \"POSITION\""), log.toString());
    }
}
