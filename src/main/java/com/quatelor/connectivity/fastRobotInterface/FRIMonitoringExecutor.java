/*
 * Builds and runs an observer real-time program (SPR) on the device's controller. In that program
 * a robot observer's joint, torque, drive-state and timestamp outputs, plus safety-stop and
 * operation-mode data, are wired into an FRI manager module configured with the remote host, ports
 * and periods. createFRIMonitorSPR must run first, because it creates the channel-info builder,
 * the SPR and the manager module that friClose, getFRIChannelInformation and the callbacks use.
 * Compound events and synchronous channel queries both update that shared builder. Events are
 * passed on to registered session listeners through a single worker thread that is created lazily
 * and stopped once, guarded by an atomic flag.
 */
package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.NamedSingleThreadFactory;
import com.quatelor.common.ThreadUtil;
import com.quatelor.roboticsAPI.controllerModel.sunrise.IDynamicTransformationProvider;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ICompoundEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same instance is registered as the SPR runtime's async compound-event listener and sync
 * state listener in createFRIMonitorSPR; friClose removes both registrations.
 */
class FRIMonitoringExecutor implements ICompoundEventListener,
        ISPRStateListener {
    private static final Logger LOG = LoggerFactory.getLogger(FRIMonitoringExecutor.class);

    private FRIManagerModule _friManagerModule;

    private Device _device;

    /**
     * Constants from here through CONTROLLER_PORT are parameter names set on the manager module;
     * the keys from JITTER onward are read back from controller messages.
     */
    private static final String HOST_NAME = "RemoteHost";

    private static final String REMOTE_PORT = "RemotePort";

    private static final String SESSION_ID = "SessionId";

    private static final String SEND_PERIOD = "SendPeriod";

    private static final String RECEIVE_PERIOD = "ReceivePeriod";

    private static final String DEVICE_NAME = "DeviceName";

    private static final String CONTROLLER_PORT = "ControllerPort";

    /**
     * Read both from synchronous channel-info replies and from asynchronous compound events, so
     * the two paths parse messages identically.
     */
    private static final String JITTER = "Jitter";

    private static final String QUALITY = "Quality";

    private static final String LATENCY = "Latency";

    private static final String TIMESTAMP = "osTimeStamp";

    private static final String FRI_SESSION_STATE = "FRIState";

    /**
     * Suffixed with a 1-based provider index, so the provider at list index 1 becomes parameter
     * "RequestedTransformation_2".
     */
    private static final String DYNAMIC_TRANSFORMATION = "RequestedTransformation_";

    /**
     * Copy-on-write lets onCompoundEvent iterate over a snapshot while other threads register or
     * unregister listeners, without a ConcurrentModificationException.
     */
    private List<IFRISessionListener> _eventListenerList = new CopyOnWriteArrayList<IFRISessionListener>();

    private ICommandContainer _friMonitoringSPRExecutor;

    private SPR _friMonitoringSPR;

    private FRIChannelInformationBuilder _friChannelInfoBuilder;

    private NamedSingleThreadFactory _namedThreadFactory;

    private ExecutorService _listenerWorker;

    /**
     * Set to true when disposal starts and reset to false when registerFRISessionListener creates
     * a new worker. This makes friClose, unregistering and the state callback stop a given worker
     * only once.
     */
    private final AtomicBoolean _isDisposed = new AtomicBoolean(false);

    /**
     * Overwritten on each provider loop iteration, so after mapping it holds the transformation of
     * the last provider processed.
     */
    private SerializableDouble2DArray _dynamicTransformation;

    private List<IDynamicTransformationProvider> _dynamicTransformationProviders;

    private IFRISessionErrorListener _friErrorListener;

    /**
     * Only stores its arguments; nothing is built until createFRIMonitorSPR. The error listener
     * may be null, which onSPRStateChanged checks.
     */
    FRIMonitoringExecutor(Device device, IFRISessionErrorListener errorListener) {
        this._device = device;
        this._friErrorListener = errorListener;
    }

    /**
     * Returns true or throws IllegalStateException; a false result is never returned, because an
     * inactive SPR after the wait raises the exception instead.
     */
    public boolean createFRIMonitorSPR(String hostName, String sessionId,
            FRIConfiguration friConfiguration) {

        final int remotePort = friConfiguration.getPortOnRemote();
        final int controllerPort = friConfiguration.getPortOnController();
        final int sendTime = friConfiguration.getSendPeriodMilliSec();
        final int receiveMultiplier = friConfiguration.getReceiveMultiplier();
        final boolean isDynamicTransformationProvider = friConfiguration
                .hasDynamicTransformationProvider();

        this._friChannelInfoBuilder = new FRIChannelInformationBuilder();

        // The SPR name includes the device name so that each device gets its own monitoring
        // program.
        this._friMonitoringSPR = new SPR("FRIMonitoringSPR_"
                + _device.getName());
        final RobotObserver lbrObserver = new RobotObserver(
                "LBRExtTorqueObs", this._device.getName(),
                _friMonitoringSPR);

        this._friManagerModule = new FRIManagerModule();
        _friManagerModule.addParameter(DEVICE_NAME, _device.getName());
        _friManagerModule.addParameter(HOST_NAME, hostName);
        _friManagerModule.addParameter(REMOTE_PORT, remotePort);
        _friManagerModule.addParameter(SESSION_ID, sessionId);
        _friManagerModule.addParameter(SEND_PERIOD, sendTime);
        // The receive period is derived from the send period, e.g. a 5 ms send period with
        // multiplier 3 gives 15 ms.
        _friManagerModule.addParameter(RECEIVE_PERIOD, receiveMultiplier
                * sendTime);
        _friManagerModule.addParameter(CONTROLLER_PORT, controllerPort);
        _friManagerModule.setRegisteredInputIOs(friConfiguration
                .getRegisteredInputIOs());
        _friManagerModule.setRegisteredOutputIOs(friConfiguration
                .getRegisteredOutputIOs());

        this._friMonitoringSPR.addModule(lbrObserver);
        this._friMonitoringSPR.addModule(_friManagerModule);
        this._friMonitoringSPR.getRuntime().setObserverSPR(true);

        // Connect Ports from LbrObserver with FRIManager inputs
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getAxisDriveStateMsr(),
                lbrObserver.getOutPort("axisDriveStateMsr"));
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getTimeStamp(), 
                lbrObserver.getOutPort("osTimeStamp"));
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getAxisQCmdT1m(),
                lbrObserver.getCommandedJointOutport());
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getAxisQMsr(),
                lbrObserver.getMeasuredJointOutport());
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getAxisTauCmdT1m(),
                lbrObserver.getAxisTauCmdT1m());
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getExtMsrJointTorque(),
                lbrObserver.getExtMeasuredJointTorqueOutport());
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getAxisTauMsr(),
                lbrObserver.getMeasuredJointTorqueOutport());
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getControleMode(),
                lbrObserver.getAxisCtrlMode());
        // Safety-stop and operation-mode inputs come from the SPR's global data service module
        // rather than from the robot observer.
        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getSafetyStopState(),
                this._friMonitoringSPR.getGlobalDataServiceModule().getSafetyStopRequest());

        this._friMonitoringSPR.addAssignment(
                this._friManagerModule.getOperationMode(),
                this._friMonitoringSPR.getGlobalDataServiceModule()
                        .getOperationMode());

        // Provider mapping adds and publishes out ports on the module, so it has to happen here,
        // before the SPR is handed to the controller for execution.
        if (isDynamicTransformationProvider) {
            LOG.info("Map FRI transformation provider");
            mapFRITransformationProvider(friConfiguration);
        }

        // The listeners are attached before executeSPR, so events and state changes that occur
        // right after start-up reach this object.
        this._friMonitoringSPR.getRuntime().addAsyncCompoundEventListener(this);
        this._friMonitoringSPR.getRuntime().addSyncStateListener(this);

        this._friMonitoringSPRExecutor = getController().executeSPR(
                this._friMonitoringSPR);

        // Blocks for up to 1000 ms until the runtime reports the SPR active.
        boolean sprIsActive = this._friMonitoringSPR.getRuntime()
                .waitForActive(1000, TimeUnit.MILLISECONDS);
        if (!sprIsActive) {
            throw new IllegalStateException(
                    "FRI-Session could not be established.");
        }
        return sprIsActive;
    }

    SunriseController getController() {
        return (SunriseController) getDevice().getController();
    }

    /**
     * For each configured provider it checks the identifier length and, when the target frame's
     * direct parent is the reference frame, creates and publishes the ports "TP_id" and
     * "TP_id_T1m", hands them to the provider, adds "TS_id" and records the identifier as an
     * indexed parameter. It then casts the provider to FRITransformationProvider, registers its
     * requested transformation as the return value of the "TP_id" port and gives it the SPR.
     */
    private void mapFRITransformationProvider(FRIConfiguration friConfiguration) {
        final int size = friConfiguration
                .getRegisteredFRITransformationProviders().size();
        this._dynamicTransformationProviders = friConfiguration
                .getRegisteredFRITransformationProviders();

        for (int i = 0; i < size; i++) {
            OutPort outport = null;
            OutPort outportLast = null;
            final String identifier = this._dynamicTransformationProviders
                    .get(i).getIdentifier();
        	final int maxIdentifierLength = 56;
        	
        	// The limit is inclusive: a 56-character identifier passes and a 57-character one
        	// throws before any port is created for that provider.
        	if (identifier.length() > maxIdentifierLength) {
				throw new IllegalArgumentException("Identifier for dynamic transformation provider is too long. (max. length = "
						+ maxIdentifierLength + ")");
			}

            AbstractFrame targetFrame = this._dynamicTransformationProviders
                    .get(i).getTargetFrame();
            AbstractFrame referenceFrame = this._dynamicTransformationProviders
                    .get(i).getReferenceFrame();
            if (targetFrame.getParent().equals(referenceFrame)) {
                outport = this._friManagerModule.addOutPort("TP_" + identifier);
                outportLast = this._friManagerModule.addOutPort("TP_"
                        + identifier + "_T1m");
                // The previous-cycle port starts with a 3 by 4 array so it holds a value before
                // the first update.
                outportLast.setValue(new SerializableDouble2DArray(3, 4));
                this._friMonitoringSPR.publishPort(outport);
                this._friMonitoringSPR.publishPort(outportLast);
                IDynamicTransformationProvider provider = this._dynamicTransformationProviders
                        .get(i);
                // Only FRITransformationProvider instances can take the port references, so any
                // other provider type aborts the mapping with an exception.
                if (provider instanceof FRITransformationProvider) {
                    ((FRITransformationProvider) provider)
                            .setExpectedSensorValuesOutPort(outport);
                    ((FRITransformationProvider) provider)
                            .setCurrentSensorValuesOutPort(outportLast);
                } else {
                    throw new IllegalArgumentException(
                            "Transformationprovider with ID "
                                    + provider.getIdentifier()
                                    + "is not an instance of"
                                    + FRITransformationProvider.class);
                }
                this._friManagerModule.addOutPort("TS_" + identifier);
                // The index i+1 numbers the parameters from 1, matching the order of the
                // configured provider list.
                this._friManagerModule.addParameter(DYNAMIC_TRANSFORMATION + (i+1), identifier);
            }

            // This cast runs for every provider, including those whose target frame is not
            // directly under the reference frame.
            FRITransformationProvider trans = (FRITransformationProvider) this._dynamicTransformationProviders
                    .get(i);
            this._dynamicTransformation = trans.requestDynamicTransformation();

            this._friMonitoringSPR.registerForReturnValues(_friManagerModule
                    .getOutPort("TP_" + identifier), this._dynamicTransformation);

            trans.setFRISPR(this._friMonitoringSPR);
        }
    }

    private Device getDevice() {
        return this._device;
    }

    /**
     * Precondition: createFRIMonitorSPR has run, since the builder is dereferenced. If the session
     * state is COMMANDING_WAIT or later, the state is checked again after 10 ms. If it is still
     * that far along, the method throws, and the worker, the listeners and the SPR are left
     * untouched.
     */
    void friClose() {
        if (_friChannelInfoBuilder.getFRISessionState().compareTo(
                FRIChannelInformation.FRISessionState.COMMANDING_WAIT) >= 0) {
            ThreadUtil.milliSleep(10);
            if (_friChannelInfoBuilder.getFRISessionState().compareTo(
                    FRIChannelInformation.FRISessionState.COMMANDING_WAIT) >= 0) {
                throw new IllegalStateException(String.format(
                        "Can not close FRI-Session in state '%s'",
                        this._friChannelInfoBuilder.getFRISessionState()));
            }
        }
        // The event worker is stopped before the listeners are detached and the SPR is cancelled.
        disposeListenerThread();
        if (this._friMonitoringSPRExecutor != null) {
            _friMonitoringSPR.getRuntime().removeAsyncCompoundEventListener(
                    this);
            _friMonitoringSPR.getRuntime().removeStateListener(this);
            this._friMonitoringSPRExecutor.cancel();
        }
    }

    /**
     * Sends a synchronous compound request named "GetFRIChannelInfo" to the manager module
     * instance in this SPR. The reply is folded into the same builder that async events update, so
     * the result reflects whichever update came last.
     */
    FRIChannelInformation getFRIChannelInformation() {
        SSR ssr = SSRFactory.createCompoundRequest(
                this._friMonitoringSPR.getRuntime().getId(),
                _friManagerModule.getInstanceName(), "GetFRIChannelInfo");
        Message ssrResponse = getController().sendSynchronousSSR(ssr);

        int quality = ssrResponse.getParamInt(QUALITY);
        double latency = ssrResponse.getParamDouble(LATENCY);
        double jitter = ssrResponse.getParamDouble(JITTER);
        int[] timeStamp = ssrResponse.getParamIntArray(TIMESTAMP);
        int sessionState = ssrResponse.getParamInt(FRI_SESSION_STATE);

        this._friChannelInfoBuilder.updateFRIChannelInformation(quality,
                sessionState, latency, jitter, timeStamp);
        return this._friChannelInfoBuilder.buildFRIChannelInformation();
    }

    /**
     * The worker is created only while the list is empty, that is, for the first listener after
     * construction or after the list emptied. The new executor replaces any earlier one, and the
     * disposed flag is cleared so events are dispatched again.
     */
    void registerFRISessionListener(IFRISessionListener sessionListener) {
        if (this._eventListenerList.isEmpty()) {
            this._namedThreadFactory = new NamedSingleThreadFactory("Event worker for "
                    + this.toString(), false, 5, null);
            this._listenerWorker = Executors
                    .newSingleThreadExecutor(this._namedThreadFactory);
            _isDisposed.set(false);
        }
        // A listener that is already registered is not added a second time, so it receives each
        // event once.
        if (!this._eventListenerList.contains(sessionListener)) {
            this._eventListenerList.add(sessionListener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing to the list. If the list is empty
     * afterwards, the worker is still disposed.
     */
    void unregisterFRISessionEventListener(IFRISessionListener sessionListener) {
        if (this._eventListenerList.contains(sessionListener)) {
            this._eventListenerList.remove(sessionListener);
        }
        if (this._eventListenerList.isEmpty()) {
            disposeListenerThread();
        }
    }

    /**
     * Shuts the worker down, then waits up to 5 seconds for queued listener tasks to finish. On
     * timeout or interrupt it asks the thread factory to kill the worker thread.
     */
    private void disposeListenerThread() {
        // no listener was ever registered, so there is no worker to stop
        if (this._listenerWorker == null) {
            return;
        }
        // Only the first caller after the worker was created gets past this check; later calls
        // from friClose, unregistering or the state callback return here.
        if (!_isDisposed.compareAndSet(false, true)) {
            return;
        }
        this._listenerWorker.shutdown();
        boolean gracefulShutdown = true;
        try {
            LOG.debug("Waiting for Executor Service of FRISessionListener shutdown (5sec)");
            gracefulShutdown = this._listenerWorker.awaitTermination(5,
                    TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            gracefulShutdown = false;
            LOG.warn("Waiting for the termination of FRISessionListener / events was interrupted!");
        }
        if (!gracefulShutdown) {
            LOG.warn("Waiting for the termination of FRISessionListener / events timed out, "
                    + "running and waiting tasks will be terminated!");
            LOG.info("Trying to kill the handler thread!");
            this._namedThreadFactory.killCurrentThread();
        }
    }

    /**
     * Every event first updates the shared builder, even when no listener is registered. One task
     * per listener is then queued on the single worker, so listeners run one at a time in list
     * order, apart from the SPR callback thread. All of them receive the same channel-info
     * snapshot and the event type taken from string parameter index 1.
     */
    @Override
    public void onCompoundEvent(SPR spr, Message msg) {

        int quality = msg.getParamInt(QUALITY);
        double latency = msg.getParamDouble(LATENCY);
        double jitter = msg.getParamDouble(JITTER);
        int[] timeStamp = msg.getParamIntArray(TIMESTAMP);
        int sessionState = msg.getParamInt(FRI_SESSION_STATE);

        this._friChannelInfoBuilder.updateFRIChannelInformation(quality,
                sessionState, latency, jitter, timeStamp);
        String eventType = msg.getParamString(1);

        // A disposed worker takes no more tasks, so its listeners are not called.
        if (!this._eventListenerList.isEmpty() && !_isDisposed.get()) {
            Iterator<IFRISessionListener> it = this._eventListenerList
                    .iterator();
            FRIChannelInformation friChannelInfo = this._friChannelInfoBuilder
                    .buildFRIChannelInformation();
            while (it.hasNext()) {
                final IFRISessionListener listener = it.next();
                FRISessionListenerExecutor executor = new FRISessionListenerExecutor(
                        listener, friChannelInfo, eventType);
                this._listenerWorker.execute(executor);
            }
        }
    }

    /**
     * Runs synchronously on state changes of the monitoring SPR.
     */
    @Override
    public void onSPRStateChanged(SPR spr, SPRState newState) {
        LOG.debug(String.format("SPR State of SPR %s changed to %s ",
                spr.toString(), newState.toString()));
        // On Invalid the controller error is acknowledged first, and then the optional error
        // listener is notified.
        if (newState.equals(SPRState.Invalid)) {
            getController().acknowledgeError();
            if (_friErrorListener != null) {
                _friErrorListener.onFRISessionErrorOccurred();
            }
        }
        // Any state at or after CommandFinished stops the worker. Because the disposed flag then
        // stays true, later compound events still update the builder but are no longer dispatched.
        if (newState.isEqualOrAfter(SPRState.CommandFinished)) {
            LOG.debug("Call dispose of FRIEventlistener thread in onSPRStateChanged callback");
            disposeListenerThread();
        }
    }
}
