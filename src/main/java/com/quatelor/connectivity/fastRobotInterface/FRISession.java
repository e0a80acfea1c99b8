package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.IDynamicTransformationProvider;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for creating a communication session between the client and the KUKA Sunrise Controller. A Session object is
 * associated with one Device and represents the connectivity of the FRI (FastRobotInterface) system.
 */
public final class FRISession {

    /** Logger object. */
    private static final Logger LOG = LoggerFactory.getLogger(FRISession.class);

    private FRIMonitoringExecutor _monitoringExecutor;

    /**
     * The field is volatile because await() writes it and the listener thread reads it.
     */
    private volatile CountDownLatch _latchFRIQualityGoodOrExcellent = null;

    private volatile boolean _sessionIsActive = false;

    private final FRIConfiguration _configuration;

    private boolean _hasDynamicTransformationProvider = false;

    /**
     * The ID is a random UUID with dashes removed, giving 32 hex characters that are fixed for the
     * life of the session.
     */
    private String _friSessionId = UUID.randomUUID().toString().replace("-", "");

    private static final String ERR_STR_FRI_SESSION_LISTENER_IS_NULL = "FRI-Session listener is null";

    private static final String CONFIGURATION_IS_NULL = "Configuration ist null";

    /**
     * Creates a new communication session between a client and a remote system according to the network parameters
     * given through a {@link FRIConfiguration} object. The communication session is opened when calling this
     * constructor. Note: This constructor blocks until the new communication session is opened.
     *
     * @param configuration
     *            The configuration object containing all relevant information for the connection, such as IP address,
     *            port and receive timeout.
     *
     * @throws IllegalArgumentException
     *             if the configuration is null.
     */
    public FRISession(final FRIConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(CONFIGURATION_IS_NULL);
        }
        // The provider flag is cached at construction. close() queries the configuration again
        // instead.
        _hasDynamicTransformationProvider = configuration.hasDynamicTransformationProvider();
        _configuration = configuration;
        _monitoringExecutor = new FRIMonitoringExecutor(configuration.getDevice(), new FRIErrorListener());
        // The constructor blocks inside open() until the connection opens or times out.
        open();
    }

    /**
     * Creates a new communication session between a client and a remote system according to the network parameters
     * given through a {@link FRIConfiguration} object. The communication session is opened when calling this
     * constructor.
     *
     * @param configuration
     *            The configuration object containing all relevant information for the connection, such as IP address,
     *            port and receive timeout.
     * @param friSessionListener
     *            listener which listening on changes for the current created FRI-Session. Note: This constructor blocks
     *            until the new communication session is opened.
     *
     * @throws IllegalArgumentException
     *             if the configuration or the listener is null.
     *
     */
    public FRISession(final FRIConfiguration configuration, final IFRISessionListener friSessionListener) {
        if (configuration == null) {
            throw new IllegalArgumentException(CONFIGURATION_IS_NULL);
        }
        if (friSessionListener == null) {
            throw new IllegalArgumentException(ERR_STR_FRI_SESSION_LISTENER_IS_NULL);
        }
        _hasDynamicTransformationProvider = configuration.hasDynamicTransformationProvider();
        _configuration = configuration;
        _monitoringExecutor = new FRIMonitoringExecutor(configuration.getDevice(), new FRIErrorListener());
        // The listener is registered before open(), so it also receives events raised during
        // opening.
        addFRISessionListener(friSessionListener);
        open();
    }

    /**
     * Add listener to listening on changes for the current opened FRI-Session.
     *
     * @param friSessionListener
     */
    public void addFRISessionListener(final IFRISessionListener friSessionListener) {
        if (friSessionListener == null) {
            throw new IllegalArgumentException(ERR_STR_FRI_SESSION_LISTENER_IS_NULL);
        }
        _monitoringExecutor.registerFRISessionListener(friSessionListener);
    }

    /**
     *
     * Remove/unregister listener from list of all registered listeners.
     *
     * @param friSessionListener
     */
    public void removeFRISessionListener(final IFRISessionListener friSessionListener) {
        if (friSessionListener == null) {
            throw new IllegalArgumentException(ERR_STR_FRI_SESSION_LISTENER_IS_NULL);
        }
        _monitoringExecutor.unregisterFRISessionEventListener(friSessionListener);
    }

    /**
     * Opens the communication session to the remote system according to the network parameters given through the
     * {@link FRIConfiguration} object.
     */
    private void open() {
        String hostName;
        // The host name is validated before any SPR is created, so a bad address fails without
        // side effects.
        hostName = FRIUtilities.checkIPAdress(_configuration.getHostName());

        LOG.info("Opening connection to the configured remote system");

        // activate registered rotation matrix from FRITransformationProviders.
        if (_hasDynamicTransformationProvider) {
            // Providers are activated before SPR creation. Their active flag is set afterwards
            // from the actual result.
            _configuration.activateRegisteredTransformationProviders();
        }
        // Creates the SPR and waits until the connection is OPENED or the first TIMEOUT occurs.
        // Other exceptions are thrown immediately.
        _sessionIsActive = _monitoringExecutor.createFRIMonitorSPR(hostName, _friSessionId, _configuration);
        //If you have FRITransformationProvider, they need to know, if they can produce a transformation matrix.
        // If the SPR creation was successful the transformations can be calculated.
        if (_hasDynamicTransformationProvider) {
            for (IDynamicTransformationProvider trafoProvider : _configuration
                    .getRegisteredFRITransformationProviders()) {
                ((FRITransformationProvider) trafoProvider).setActiveFlag(_sessionIsActive);
            }
        }
        // The quality listener is added once per session. It reads the outer latch field at each
        // event, so it counts down whichever latch await() has current.
        addFRISessionListener(new CountDownOnFRIQualityChangeListener(_latchFRIQualityGoodOrExcellent));
    }

    /**
     * Closes the connection to the remote system for this session. A session that has been closed cannot be
     * reopened. To start a new session, a new Session object has to be created.
     */
    public void close() {
        LOG.debug("Close the connection to the configured remote system");
        // A refused close throws here, before the frames lose their FRI providers.
        _monitoringExecutor.friClose();
        // if there are registered FRITransformationProvider, they will be removed.
        if (_configuration.hasDynamicTransformationProvider()) {
            _configuration.removeDynamicTransformationProvider();
        }
        // After close the session is inactive for good. getFRIChannelInformation() and await()
        // then throw.
        _sessionIsActive = false;
    }

    /**
     * @return the FRIChannelInformation for this session.
     *
     */
    public FRIChannelInformation getFRIChannelInformation() {
        if (!_sessionIsActive) {
            throw new IllegalStateException("FRISession ist not active.");
        }
        return _monitoringExecutor.getFRIChannelInformation();
    }

    /**
     * Gets the FRIConfiguration of this session.
     *
     * @return the configuration of this session.
     */
    FRIConfiguration getFRIConfiguration() {
        return _configuration;
    }

    /**
     * Gets the FRI-Session-ID of this session.
     *
     * @return the FRI-Session-ID of this session.
     */
    public String getFRISessionId() {
        return _friSessionId;
    }

    /**
     * Gets the status of the session. Will be true, if the FRI-Session was successfully opened.
     *
     * @return true, if the FRI-Session was successfully opened.
     */
    boolean isOpened() {
        return _sessionIsActive;
    }

    /**
     * Blocking wait until the FRI connection quality reaches 'good' or 'excellent'.
     *
     * @param timeout
     *            duration of timeout
     * @param timeUnit
     *            unit of timeout
     * @throws TimeoutException
     *             if the timeout is expired and the quality has not reached 'good' or 'excellent' state.
     */
    public synchronized void await(final long timeout, final TimeUnit timeUnit) throws TimeoutException {
        // A zero or negative timeout is rejected before any state check.
        if (timeout <= 0) {
            throw new IllegalArgumentException("Timeout has to be a positive value.");
        }

        if (!_sessionIsActive) {
            throw new IllegalStateException("FRI-Session is not opened");
        }
        // The latch is set before the quality is read, so a quality event between the two counts it down.
        _latchFRIQualityGoodOrExcellent = new CountDownLatch(1);
        try {
            // This throws IllegalStateException if the session has become inactive.
            final FRIChannelInformation.FRIConnectionQuality quality = getFRIChannelInformation().getQuality();
            // Above FAIR means GOOD or EXCELLENT; the check relies on the enum's declaration
            // order. If the quality is already good enough, this returns without waiting.
            if (quality.compareTo(FRIChannelInformation.FRIConnectionQuality.FAIR) > 0) {
                LOG.debug("FRIQuality in await: " + quality);
                _latchFRIQualityGoodOrExcellent.countDown();
            }
            else if (!_latchFRIQualityGoodOrExcellent.await(timeout, timeUnit)) {
                final StringBuilder excText = new StringBuilder("Timeout before FRI connection quality reached ");
                excText.append(FRIChannelInformation.FRIConnectionQuality.GOOD).append(" or ")
                        .append(FRIChannelInformation.FRIConnectionQuality.EXCELLENT);
                throw new TimeoutException(excText.toString());
            }
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        } finally {
            // The latch is cleared on every exit path, so later quality events count down nothing.
            _latchFRIQualityGoodOrExcellent = null;
        }
    }

    private final class CountDownOnFRIQualityChangeListener implements IFRISessionListener {

        private CountDownOnFRIQualityChangeListener(final CountDownLatch waitForValueTrueLatch) {
            // This writes the passed latch back to the outer field. The listener keeps no latch of
            // its own.
            _latchFRIQualityGoodOrExcellent = waitForValueTrueLatch;
        }

        @Override
        public void onFRISessionStateChanged(final FRIChannelInformation friChannelInformation) {
            // nothing to do
        }

        @Override
        public void onFRIConnectionQualityChanged(final FRIChannelInformation friChannelInformation) {
            if (friChannelInformation.getQuality().compareTo(FRIChannelInformation.FRIConnectionQuality.FAIR) > 0) {
                LOG.info("Count down 'waitFor-latch'");
                // The null check covers events that arrive when no await() is in progress; the field
                // is read once, as await() may clear it in between.
                final CountDownLatch latch = _latchFRIQualityGoodOrExcellent;
                if (latch != null) {
                    latch.countDown();
                }
            }

        }

    }

    /**
     * Handle error, caused by an unexpected closing of the FRI-Session by the hardware (by safety issues, etc...)
     *
     */
    private final class FRIErrorListener implements IFRISessionErrorListener {
        @Override
        public void onFRISessionErrorOccurred() {
            // An unexpected close only marks the session inactive and deactivates providers. It
            // does not call friClose().
            _sessionIsActive = false;
            if (_hasDynamicTransformationProvider) {
                for (IDynamicTransformationProvider trafoProvider : _configuration
                        .getRegisteredFRITransformationProviders()) {
                    ((FRITransformationProvider) trafoProvider).setActiveFlag(_sessionIsActive);
                }
            }
        }

    }

}
