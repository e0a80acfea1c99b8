/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A real-time program of the controller: modules and the assignments between their ports.
 */
public class SPR {

    private final String _name;
    private final List<Module> _modules = new ArrayList<Module>();
    private final List<Assignment> _assignments = new ArrayList<Assignment>();
    private final GlobalDataServiceModule _globalDataServiceModule = new GlobalDataServiceModule();
    private final ActiveDeviceModule _activeDevice = new ActiveDeviceModule();
    private final SPRRuntime _runtime = new SPRRuntime(this);

    public SPR(String name) {
        this._name = name;
    }

    public void addModule(Module module) {
        _modules.add(module);
    }

    /**
     * @return the first module of that class, or null
     */
    public <T> T getModule(Class<T> moduleClass) {
        for (Module module : _modules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public boolean hasModule(Class<?> moduleClass) {
        return getModule(moduleClass) != null;
    }

    public void addAssignment(InPort inPort, OutPort outPort) {
        addAssignment(new Assignment(inPort, outPort));
    }

    public void addAssignment(Assignment assignment) {
        _assignments.add(assignment);
    }

    /**
     * Assigns each in-port of the target that is still free to the source's out-port of the same name.
     */
    public void addAssignment(Module target, Module source) {
        for (InPort inPort : target.getInPorts()) {
            final OutPort outPort = source.getOutPort(inPort.getName());
            if (outPort != null && SPRUtilities.findAssignment(this, inPort) == null) {
                addAssignment(inPort, outPort);
            }
        }
    }

    public void removeAssignment(Assignment assignment) {
        _assignments.remove(assignment);
    }

    /**
     * Feeds an in-port of this SPR from an out-port of another SPR.
     */
    public void addInterSprAssignment(InPort inPort, OutPort outPort) {
        addAssignment(inPort, outPort);
    }

    /**
     * Makes the port visible outside the controller; the stand-in has no network to publish it on.
     */
    public void publishPort(OutPort outPort) {
    }

    /**
     * Each runtime update copies the port's value into the array.
     */
    public void registerForReturnValues(OutPort outPort, SerializableDouble2DArray returnValues) {
        _runtime.registerForReturnValues(outPort, returnValues);
    }

    public GlobalDataServiceModule getGlobalDataServiceModule() {
        return _globalDataServiceModule;
    }

    public ActiveDeviceModule getActiveDevice() {
        return _activeDevice;
    }

    public SPRRuntime getRuntime() {
        return _runtime;
    }

    /**
     * Host side: the modules added so far.
     */
    public List<Module> getModules() {
        return _modules;
    }

    /**
     * Host side: the assignments made so far.
     */
    public List<Assignment> getAssignments() {
        return _assignments;
    }

    @Override
    public String toString() {
        return _name;
    }
}
