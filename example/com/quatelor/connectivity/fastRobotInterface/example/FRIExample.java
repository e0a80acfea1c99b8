/*
 * Runs one FRI session end to end on a single controller object. It builds the robot and a frame,
 * configures the connection and opens the session. It then plays both sides: it fires the manager
 * module's channel events and writes the client's transformation to the manager's out port. Next
 * it maps a joint overlay into a hand-built motion SPR and prints the resulting commander module,
 * and finally it closes the session. The steps depend on their order: the monitoring SPR is read
 * only after the session is opened, the TP_ port exists for a provider registered before opening,
 * and the last check compares against the provider saved before registration.
 */
package com.quatelor.connectivity.fastRobotInterface.example;

import com.quatelor.connectivity.fastRobotInterface.ClientCommandMode;
import com.quatelor.connectivity.fastRobotInterface.FRIChannelInformation;
import com.quatelor.connectivity.fastRobotInterface.FRIConfiguration;
import com.quatelor.connectivity.fastRobotInterface.FRIJointOverlay;
import com.quatelor.connectivity.fastRobotInterface.FRIManagerModule;
import com.quatelor.connectivity.fastRobotInterface.FRIMotionOverlayMapper;
import com.quatelor.connectivity.fastRobotInterface.FRISession;
import com.quatelor.connectivity.fastRobotInterface.IFRISessionListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.DeviceMappingSnapshot;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseMotionExecutionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.AxisValidatorModule;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.StopEvaluatorModule;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.ioModel.Output;
import com.quatelor.roboticsAPI.motionModel.PositionHold;
import com.quatelor.roboticsAPI.motionModel.controlModeModel.CartesianImpedanceControlMode;
import com.quatelor.roboticsAPI.params.MotionOverlayParameter;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens an FRI session on the controller stand-in of stubs/, plays the controller's and the
 * client's part and prints what the FRI package computed. Optional argument: the client's address.
 */
public final class FRIExample {

    public static void main(String[] args) throws Exception {
        // Without arguments the client is assumed to be on the local loopback address.
        final String clientAddress = args.length > 0 ? args[0] : "127.0.0.1";

        // 1. The controller, a robot on it and a frame whose transformation the client provides
        final SunriseController controller = new SunriseController();
        final Device robot = new Device("LBR", controller);
        final Frame tool = new Frame("Tool", World.Current.getRootFrame());
        // Kept so that step 7 can check by identity that closing the session restores this very
        // provider object.
        final ITransformationProvider ownProvider = tool.getTransformationProvider();

        // 2. The connection, one input and one output, a transformation provider for the frame
        final FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(robot, clientAddress);
        // A 2 ms send period with multiplier 2 gives a receive period of 2 × 2 = 4 ms, computed
        // like the 5 × 3 = 15 of the configuration test. 2 ms is also short enough for the WRENCH
        // overlay of step 6, which the mapper refuses at 3 ms.
        configuration.setSendPeriodMilliSec(2);
        configuration.setReceiveMultiplier(2);
        // Registered IOs reach the manager as "group.name" strings, here "Gripper.Closed" in
        // IOINPUT and "Gripper.Close" in IOOUTPUT.
        configuration.registerIO(new Input("Gripper", "Closed"));
        configuration.registerIO(new Output("Gripper", "Close"));
        // The identifier "Tool" also names the manager out port TP_Tool that step 5 writes.
        configuration.registerTransformationProvider("Tool", tool);

        // 3. The session, with a listener that prints each event
        final FRISession session = new FRISession(configuration, new IFRISessionListener() {
            @Override
            public void onFRISessionStateChanged(FRIChannelInformation info) {
                System.out.println("Listener: session state " + info.getFRISessionState());
            }

            @Override
            public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
                System.out.println("Listener: connection quality " + info.getQuality());
            }
        });
        // The first executed SPR is the monitoring SPR started by opening the session, and its
        // FRIManagerModule holds the connection parameters.
        final SPR monitoringSPR = controller.getExecutedSPRs().get(0);
        final FRIManagerModule manager = monitoringSPR.getModule(FRIManagerModule.class);
        System.out.println("Monitoring SPR " + monitoringSPR + " runs with:");
        printParameters(manager, "RemoteHost", "SendPeriod", "ReceivePeriod", "IOINPUT", "IOOUTPUT",
                "RequestedTransformation_1");

        // 4. The controller reports the session state, then a GOOD quality
        monitoringSPR.getRuntime().fireCompoundEvent(channelEvent("FRIStateChangeEvent", 1, 2));
        monitoringSPR.getRuntime().fireCompoundEvent(channelEvent("FRIQualityChangeEvent", 2, 2));
        // Gives the session up to one second before its channel information is read back.
        session.await(1, TimeUnit.SECONDS);
        final FRIChannelInformation info = session.getFRIChannelInformation();
        // The latency 1.5 and jitter 0.25 sent by channelEvent are printed back here as
        // milliseconds.
        System.out.println("Channel: quality " + info.getQuality() + ", state " + info.getFRISessionState()
                + ", latency " + info.getLatency() + " ms, jitter " + info.getJitter() + " ms, time stamp "
                + info.getTimeStampMillis() + " ms");

        // 5. The client sends the frame's transformation on the provider's TP_ port
        final SerializableDouble2DArray sent = new SerializableDouble2DArray(3, 4);
        // Read as a homogeneous transform without its last row: the first three columns rotate by
        // 90 degrees about z and the last column is the translation. format should then show
        // translation (10.0, 20.0, 30.0) and rotation first row (0.0, -1.0, 0.0).
        final double[][] rows = { { 0, -1, 0, 10 }, { 1, 0, 0, 20 }, { 0, 0, 1, 30 } };
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                sent.set(r, c, rows[r][c]);
            }
        }
        // The FRI provider that replaced the frame's own one takes this value, so the next line
        // reads it through the frame rather than from sent.
        manager.getOutPort("TP_Tool").setValue(sent);
        System.out.println("Frame Tool from the client: " + format(tool.getTransformationProvider().getTransformation()));

        // 6. A position hold with a WRENCH joint overlay, mapped into a motion SPR as the controller builds it
        final SPR motionSPR = new SPR("MotionSPR");
        // Built like the mapper test's motion SPR: axisQCmd feeds the axis validator and
        // ipoStopped feeds the stop evaluator, and the mapper reroutes both of these through the
        // commander.
        final Module interpolator = new Module("Interpolator");
        interpolator.addOutPort("axisQCmd");
        interpolator.addOutPort("ipoStopped");
        final AxisValidatorModule validator = new AxisValidatorModule();
        final StopEvaluatorModule stopEvaluator = new StopEvaluatorModule();
        motionSPR.addModule(new RobotObserver("Observer", robot.getName(), motionSPR));
        motionSPR.addModule(interpolator);
        motionSPR.addModule(validator);
        motionSPR.addModule(stopEvaluator);
        motionSPR.addAssignment(validator.getNewValuesInPort(), interpolator.getOutPort("axisQCmd"));
        motionSPR.addAssignment(stopEvaluator.getIpoStoppedIn(), interpolator.getOutPort("ipoStopped"));

        final PositionHold hold = new PositionHold();
        // WRENCH needs the Cartesian impedance mode set below and a short send period; with a
        // joint impedance mode or a 3 ms period the mapper throws NotSupportedException.
        final FRIJointOverlay overlay = new FRIJointOverlay(session, ClientCommandMode.WRENCH);
        // The overlay must be the only entry of MotionOverlayParameter, because the mapper refuses
        // a list of two.
        hold.getParams().setValue(RobotParameterSet.CONTROL_MODE_PARAM, new CartesianImpedanceControlMode())
                .setValue(MotionOverlayParameter.class, List.of(overlay));
        // For a position hold, a snapshot with all three flags false leaves the commander's Reset
        // parameter at 0.
        new FRIMotionOverlayMapper().map(new SunriseMappingToken(new SunriseMotionExecutionContainer(hold), overlay,
                motionSPR, robot, new DeviceMappingSnapshot(false, false, false)), 1);
        // The four modules added above hold indices 0 to 3, so the commander lands at index 4;
        // adding another module before mapping would shift it.
        final Module commander = motionSPR.getModules().get(4);
        System.out.println("Motion SPR: " + commander + " added with:");
        printParameters(commander, "SessionId", "Device", "ControlMode", "AccelerationOverride",
                "SelectAxisInterpolator", "Reset", "ClientCommandMode", "OverlayType");
        System.out.println("Motion SPR assignments:");
        motionSPR.getAssignments().forEach(assignment -> System.out.println("  " + assignment));
        // Imitates the commander's own event. The mapper test shows such an event logged to
        // standard error, with mode 1 named POSITION and flag positions 2 and 3 named WRENCH and
        // TORQUE.
        motionSPR.getRuntime().fireCompoundEvent(new Message().add("Source", commander.getInstanceName())
                .add("EventType", "UNNECESSARY_COMMANDDATA").add("UsedClientCmdMode", 2)
                .add("UnnecessaryData", new int[] { 0, 1, 0, 1 }));

        // 7. Closing gives the frame its own provider back
        session.close();
        // The == test is true only if the very object saved in step 1 is back, not an equal one.
        System.out.println("Frame Tool after close has its own provider back: "
                + (tool.getTransformationProvider() == ownProvider) + ", "
                + format(tool.getTransformationProvider().getTransformation()));
    }

    private static Message channelEvent(String eventType, int quality, int sessionState) {
        return new Message().add("Source", "FRIManager").add("EventType", eventType).add("Quality", quality)
                .add("Latency", 1.5).add("Jitter", 0.25).add("osTimeStamp", new int[] { 1700000000, 250000000 })
                .add("FRIState", sessionState);
    }

    /**
     * getParameter gives null for a name the module lacks, so such a name prints "null" instead of
     * failing.
     */
    private static void printParameters(Module module, String... names) {
        for (String name : names) {
            System.out.println("  " + module.getParameter(name));
        }
    }

    /**
     * One decimal place of the translation and of the rotation matrix's first row is enough to
     * tell the client's transform from the frame's own.
     */
    private static String format(ITransformation transformation) {
        return String.format("translation (%.1f, %.1f, %.1f), rotation first row (%.1f, %.1f, %.1f)",
                transformation.getTranslation().getX(), transformation.getTranslation().getY(),
                transformation.getTranslation().getZ(), transformation.getRotationMatrix().get(0, 0),
                transformation.getRotationMatrix().get(0, 1), transformation.getRotationMatrix().get(0, 2));
    }
}
