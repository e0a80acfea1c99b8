package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.roboticsAPI.controllerModel.sunrise.IDynamicTransformationProvider;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.ioModel.AbstractIO;
import com.quatelor.roboticsAPI.ioModel.Output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible to store information which are necessary to establish a connection to an external device
 * like another controller or a PC with an external control algorithm. It also allows to register dynamic
 * transformations of existing scenegraph objects and IOs for the communication.
 * 
 * @see ITransformationProvider
 * @see com.quatelor.connectivity.fastRobotInterface.FRIConfiguration#registerTransformationProvider(String, AbstractFrame)
 */
public final class FRIConfiguration {
    private static final Logger LOG = LoggerFactory.getLogger(FRIConfiguration.class);
    /**
     * Upper bound in ms for the send period and for the send period times the receive multiplier.
     */
    private static final int MAX_CONNECTION_PERIOD_MS = 100;

    private String _hostName;
    private Device _device;
    private int _sendPeriod;
    private int _remotePort;
    private int _receiveMultiplier;
    private int _controllerPort;
    private boolean _hasDynamicTransformationProvider;
    /**
     * Joins the IO group and the IO name; for example, group "G" and name "Out1" give "G.Out1".
     */
    private static String _separator = ".";

    /**
     * These registries are static, so all instances share them. Each call to
     * createRemoteConfiguration replaces them with new empty collections.
     */
    private static Map<String, AbstractFrame> _identifierFrameMap;
    private static Map<AbstractFrame, ITransformationProvider> _defaultITransformationProviderMap;
    private static Map<AbstractFrame, FRITransformationProvider> _registeredTrafoProviderMap;
    private static List<String> _registeredInputIOs;
    private static List<String> _registeredOutputIOs;

    private FRIConfiguration(Device device, String hostName) {
        super();
        LOG.info("Create a new " + FRIConfiguration.class.getSimpleName());
        this._hostName = hostName;
        this._device = device;
        // Defaults are a 10 ms send period, remote port 30200, receive multiplier 1 and controller
        // port -1. setPortOnController also accepts -1.
        this._sendPeriod = 10;
        this._remotePort = 30200;
        this._receiveMultiplier = 1;
        this._controllerPort = -1;
        this._hasDynamicTransformationProvider = false;
    }

    /**
     * Gets the Configuration of a remote FRIServer which should be connected
     * 
     * @param device
     *            The device which is connected to the remote controller or PC
     * @param hostName
     *            The IP-Address of the external device
     * @return The FRIConfiguration
     */
    public static FRIConfiguration createRemoteConfiguration(Device device, String hostName) {
        // Both arguments are checked before the shared registries are reset, so a rejected call
        // leaves earlier registrations in place.
        if (hostName == null) {
            throw new IllegalArgumentException("The IP-address cannot be null");
        }
        if (device == null) {
            throw new IllegalArgumentException("Device is null");
        }
        // A new configuration discards every transformation provider and IO registered through
        // earlier instances.
        _registeredTrafoProviderMap = new HashMap<AbstractFrame, FRITransformationProvider>();
        _identifierFrameMap = new HashMap<String, AbstractFrame>();
        _defaultITransformationProviderMap = new HashMap<AbstractFrame, ITransformationProvider>();
        _registeredInputIOs = new LinkedList<String>();
        _registeredOutputIOs = new LinkedList<String>();

        return new FRIConfiguration(device, hostName);
    }

    /**
     * Registers a transformation provider
     * 
     * @param identifier
     *            is the identifier of the transformation provider. Has to be
     *            the same identifier, which is configured on the client side.
     *            May contain at most 32 characters.
     * @param dynamicFrame
     *            Frame of which the transformation is provided by this
     *            transformation provider to the client
     */
    public void registerTransformationProvider(String identifier, AbstractFrame dynamicFrame) {
        if (dynamicFrame == null) {
            throw new IllegalArgumentException("dynamicFrame is null ");
        }
        // The frame's current parent becomes the reference frame. A frame without a parent is
        // rejected in the overload.
        registerTransformationProvider(identifier, dynamicFrame, dynamicFrame.getParent());
    }

    private void registerTransformationProvider(String identifier, AbstractFrame dynamicFrame,
            AbstractFrame referenceFrame) {
        // The identifier must have 1 to 32 characters; 33 characters are rejected.
        if (identifier.isEmpty()) {
            throw new IllegalArgumentException("identifier is empty ");
        }
        if (identifier.length() > 32) {
            throw new IllegalArgumentException("length of identifier has to be less than 33 characters");
        }
        if (referenceFrame == null) {
            throw new IllegalArgumentException("referenceFrame is null ");
        }
        // Only frames below the world root frame can be registered.
        if (!dynamicFrame.isChildOf(World.Current.getRootFrame())) {
            throw new IllegalArgumentException("targetFrame has to be a scenegraph object ");
        }
        // Identifiers are unique across the shared registry. All checks run before any map is
        // touched, so a rejected call changes nothing.
        if (_identifierFrameMap.containsKey(identifier)) {
            throw new IllegalArgumentException("identifier already defined ");
        }
        if (_registeredTrafoProviderMap.containsKey(dynamicFrame)) {
            throw new IllegalArgumentException("dynamicFrame already registered ");
        }
        _identifierFrameMap.put(identifier, dynamicFrame);
        final FRITransformationProvider friTransformationProvider = new FRITransformationProvider(identifier,
                dynamicFrame, referenceFrame);
        _registeredTrafoProviderMap.put(dynamicFrame, friTransformationProvider);
        // Saves the frame's provider as it is now, before activation replaces it, so
        // removeDynamicTransformationProvider can put it back.
        _defaultITransformationProviderMap.put(dynamicFrame, dynamicFrame.getTransformationProvider());
        _hasDynamicTransformationProvider = true;

    }

    /**
     * Installs each FRI provider on its frame. The original providers stay in the default map.
     */
    protected void activateRegisteredTransformationProviders() {
        for (Map.Entry<AbstractFrame, FRITransformationProvider> trafoProvider : _registeredTrafoProviderMap.entrySet()) {
            trafoProvider.getKey().setTransformationProvider(trafoProvider.getValue());
        }
    }

    /**
     * Removes all registered dynamic transformations from the controller
     */
    public void removeDynamicTransformationProvider() {
        // For each registered frame, restores the provider saved at registration. Then it empties
        // all three maps and clears the flag. Registered IOs are kept.
        for (Map.Entry<AbstractFrame, FRITransformationProvider> registeredTrafoProvider : _registeredTrafoProviderMap
                .entrySet()) {

            final AbstractFrame registeredFrame = registeredTrafoProvider.getValue().getTargetFrame();
            for (Map.Entry<AbstractFrame, ITransformationProvider> e : _defaultITransformationProviderMap.entrySet()) {
                if (e.getKey().equals(registeredFrame)) {
                    registeredFrame.setTransformationProvider(e.getValue());
                }

            }

        }
        _registeredTrafoProviderMap.clear();
        _identifierFrameMap.clear();
        _defaultITransformationProviderMap.clear();
        _hasDynamicTransformationProvider = false;
    }

    /**
     * Returns the List of all registered FRITransformationProviders
     * 
     * @return List of type IDynamicTransformationProvider, which contains all
     *         registered FRITransformationProvider
     */
    public List<IDynamicTransformationProvider> getRegisteredFRITransformationProviders() {
        // Returns a new list, so changes to it do not affect the registry. Its order follows the
        // HashMap and is unspecified.
        return new ArrayList<IDynamicTransformationProvider>(_registeredTrafoProviderMap.values());
    }

    /**
     * <b>Should only be used by AdvancedUser!</b>
     * Sets the port which will be used for connection on the controller.
     * 
     * @param controllerPortID
     *            ID of the port to which the communication connection via udp on the controller-side will be
     *            assigned to.
     * @throws IllegalArgumentException
     *             if controllerPortID is <= 0 and not -1
     */
    public void setPortOnController(int controllerPortID) {
        // -1 is accepted as well as positive ports; 0 and other negative values throw.
        if ((controllerPortID > 0) || (controllerPortID == -1))
            this._controllerPort = controllerPortID;
        else
            throw new IllegalArgumentException("ControllerPort ID is required to be '-1' or positive (portID > 0)");
    }

    /**
     * Sets the port which will be used for connection on the remote host.
     * 
     * @param portID
     *            ID of the port to which the communication connection via udp will be assigned to.
     * @throws IllegalArgumentException
     *             if port ID is <= 0
     */
    public void setPortOnRemote(int portID) {
        if (portID > 0)
            this._remotePort = portID;
        else
            throw new IllegalArgumentException("Port ID is required to be positive (portID > 0)");
    }

    /**
     * Sets the update period in milliseconds.
     * 
     * @param sendPeriod
     *            the update period in milliseconds.
     * @throws IllegalArgumentException
     *             if sendPeriod is <= 0 or > 100.
     */
    public void setSendPeriodMilliSec(int sendPeriod) {
        // The range is 1 to 100 ms inclusive.
        if (sendPeriod > 0 && sendPeriod <= MAX_CONNECTION_PERIOD_MS)
            this._sendPeriod = sendPeriod;
        else
            throw new IllegalArgumentException("The value of the sendPeriod have to be > 0 and <= "
                    + MAX_CONNECTION_PERIOD_MS);
    }

    /**
     * Sets Receivemultiplier - with which the receive period is calculated
     * 
     * @param receiveMultiplier
     *            The Receivemultiplier (natural number greater than 0)
     */
    public void setReceiveMultiplier(int receiveMultiplier) {
        if (receiveMultiplier <= 0)
            throw new IllegalArgumentException("The value of the receive multiplier have to be > 0");
        int tempMultiplier = receiveMultiplier;
        // A multiplier that is too large is clamped instead of rejected, using integer division.
        // For example, a 30 ms period with multiplier 5 gives 150 > 100, so 100 / 30 = 3 is
        // stored. The period in effect at call time is used, so set the period first.
        if ((tempMultiplier * getSendPeriodMilliSec()) > MAX_CONNECTION_PERIOD_MS) {
            tempMultiplier = MAX_CONNECTION_PERIOD_MS / getSendPeriodMilliSec();
        }
        this._receiveMultiplier = tempMultiplier;
    }

    /**
     * Gets the host name of the external controller or PC
     * 
     * @return The host name of the external controller or PC
     */
    public String getHostName() {
        return _hostName;
    }

    /**
     * Gets the device which is connected to the external controller or PC
     * 
     * @return The FRIDevice which is connected to the external controller or PC
     */
    public Device getDevice() {
        return _device;
    }

    /**
     * Gets the send period which was set for this connection
     * 
     * @return The send period which was set for this connection
     */
    public int getSendPeriodMilliSec() {
        return _sendPeriod;
    }

    /**
     * Gets the port on remote which is configured for this connection
     * 
     * @return The port on remote which is configured for this connection
     */
    public int getPortOnRemote() {
        return _remotePort;
    }

    /**
     * Gets the receive multiplier for this connection
     * 
     * @return The receive multiplier for this connection
     */
    public int getReceiveMultiplier() {
        return _receiveMultiplier;
    }

    /**
     * <b>Should only be used by AdvancedUser!</b>
     * Gets the port on controller which is configured for this connection
     * 
     * @return The port on controller which is configured for this connection
     */
    public int getPortOnController() {
        return _controllerPort;
    }

    /**
     * Indicates whether there is any registered transformation provider or not.
     * 
     * @return true if there are registered transformation provider.
     * @see FRIConfiguration#registerTransformationProvider(String, AbstractFrame)
     */
    public boolean hasDynamicTransformationProvider() {
        // Set by each registration and cleared only by removeDynamicTransformationProvider.
        return _hasDynamicTransformationProvider;
    }

    /**
     * <b>Should only be used by the AdvancedUser.</b> Registers any digital IO that should be used with a external PC.
     * Up to 10 IOs (either inputs or outputs or any combination of them) can be registered.
     * 
     * @param theIO
     *            The IO to register
     * @throws IllegalArgumentException
     *             if the IO signal name is empty
     *             if this IO is already registered
     *             if the number of IO signal registrations exceeds the limit
     * 
     */
    public void registerIO(AbstractIO theIO) {
        final String IOGroupName;
        final String IOName;

        IOGroupName = theIO.getIOGroupName();

        IOName = theIO.getIOName();
        if (IOName.isEmpty()) {
            throw new IllegalArgumentException("IO Name can't be empty");
        }

        // Duplicates are detected on this full name, so equal IO names in different groups are
        // distinct.
        String fullyQualifiedIOName = IOGroupName + _separator + IOName;

        // Inputs and outputs share one combined limit of 10. The limit is checked before
        // duplicates, so with 10 registered even a duplicate reports the limit.
        if ((_registeredOutputIOs.size() + _registeredInputIOs.size()) < 10) {
            // Anything that is not an Output is stored as an input.
            if (theIO instanceof Output) {
                if (_registeredOutputIOs.contains(fullyQualifiedIOName)) {
                    throw new IllegalArgumentException("Output " + fullyQualifiedIOName
                            + " has already been registered");
                }
                _registeredOutputIOs.add(fullyQualifiedIOName);
            }
            else {
                if (_registeredInputIOs.contains(fullyQualifiedIOName)) {
                    throw new IllegalArgumentException("Input " + fullyQualifiedIOName + " has already been registered");
                }
                _registeredInputIOs.add(fullyQualifiedIOName);
            }
        }
        else {
            throw new IllegalArgumentException("Number of registered IOs exceeds the limit");
        }

    }

    /**
     * Getter for the registered input IOs.
     * 
     * @return all registered inputs
     */
    public List<String> getRegisteredInputIOs() {
        return _registeredInputIOs;
    }

    /**
     * Getter for the registered output IOs.
     * 
     * @return all registered outputs
     */
    public List<String> getRegisteredOutputIOs() {
        return _registeredOutputIOs;
    }
}
