package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.World;

import java.util.Map;

/**
 * Plays the controller's part in the tests: a controller with one robot, a frame in the world, and
 * the events of the monitoring SPR.
 */
final class ControllerHost {

    final SunriseController _controller = new SunriseController();
    final Device _device = new Device("LBR", _controller);
    final Frame _frame = new Frame("Tool", World.Current.getRootFrame());

    FRIConfiguration configure() {
        return FRIConfiguration.createRemoteConfiguration(_device, "127.0.0.1");
    }

    SPR monitoringSPR() {
        return _controller.getExecutedSPRs().get(0);
    }

    FRIManagerModule manager() {
        return monitoringSPR().getModule(FRIManagerModule.class);
    }

    Object managerParameter(String name) {
        return parameter(manager(), name);
    }

    /**
     * @return the value of the module's parameter, or null if it has none of that name
     */
    static Object parameter(Module module, String name) {
        final Map.Entry<String, Object> parameter = module.getParameter(name);
        return parameter == null ? null : parameter.getValue();
    }

    /**
     * Sends an FRI event of the manager module, as the controller does.
     */
    void fire(String eventType, int quality, int sessionState) {
        monitoringSPR().getRuntime().fireCompoundEvent(new Message().add("Source", "FRIManager")
                .add("EventType", eventType).add("Quality", quality).add("Latency", 1.5).add("Jitter", 0.25)
                .add("osTimeStamp", new int[] { 1700000000, 250000000 }).add("FRIState", sessionState));
    }
}
