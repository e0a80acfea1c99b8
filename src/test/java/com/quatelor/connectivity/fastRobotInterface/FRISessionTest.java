/*
 * Tests a session to the robot controller by opening it from a configuration that the controller
 * host builds, then driving it by firing events or by changing the monitoring SPR's state. Each
 * test checks one part of the session: the SPR it builds, the addresses it accepts, the channel
 * information it reports, listener delivery, await, transformation providers and closing. The
 * shared listener writes each call as text into a blocking queue, so a test can poll with a
 * timeout for callbacks that arrive on another thread. Every test that fires an event first opens
 * a session or creates the monitor SPR.
 */
package com.quatelor.connectivity.fastRobotInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.connectivity.fastRobotInterface.FRIChannelInformation.FRIConnectionQuality;
import com.quatelor.connectivity.fastRobotInterface.FRIChannelInformation.FRISessionState;
import com.quatelor.connectivity.fastRobotInterface.exceptions.FRITransformationProviderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Assignment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.RobotObserver;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class FRISessionTest {

    /**
     * JUnit Jupiter makes a new instance of the class for each test method by default, so every
     * test gets its own host, configuration and event queue.
     */
    private final ControllerHost _host = new ControllerHost();
    private final FRIConfiguration _configuration = _host.configure();

    /** Records each event with the thread it came on. */
    private final BlockingQueue<String> _events = new LinkedBlockingQueue<String>();
    /**
     * Entries read "state X on T" or "quality X on T", so one regular expression can check both
     * the reported value and the name of the delivering thread.
     */
    private final IFRISessionListener _listener = new IFRISessionListener() {
        @Override
        public void onFRISessionStateChanged(FRIChannelInformation info) {
            _events.add("state " + info.getFRISessionState() + " on " + Thread.currentThread().getName());
        }

        @Override
        public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
            _events.add("quality " + info.getQuality() + " on " + Thread.currentThread().getName());
        }
    };

    @Test
    void openingBuildsAndStartsTheMonitoringSPR() {
        // The provider is registered before the session is opened, so the session asks for "Tool"
        // as RequestedTransformation_1 and creates the TP_Tool and TP_Tool_T1m out-ports.
        _configuration.registerTransformationProvider("Tool", _host._frame);

        final FRISession session = new FRISession(_configuration);

        // A 1 ms wait only passes if the constructor has already started the SPR before it
        // returns.
        assertTrue(_host.monitoringSPR().getRuntime().waitForActive(1, TimeUnit.MILLISECONDS));
        assertEquals("LBR", _host.managerParameter("DeviceName"));
        assertEquals("127.0.0.1", _host.managerParameter("RemoteHost"));
        assertEquals(session.getFRISessionId(), _host.managerParameter("SessionId"));
        assertEquals("Tool", _host.managerParameter("RequestedTransformation_1"));
        assertNotNull(_host.manager().getOutPort("TP_Tool"));
        assertNotNull(_host.manager().getOutPort("TP_Tool_T1m").getValue());
        final RobotObserver observer = _host.monitoringSPR().getModule(RobotObserver.class);
        final List<String> fedInPorts = new ArrayList<String>();
        // The collected strings have the form "Module.port", which is the same form
        // InPort.toString gives, so the next loop can check that every manager in-port is fed.
        for (Assignment assignment : _host.monitoringSPR().getAssignments()) {
            fedInPorts.add(assignment.getInPort().toString());
        }
        for (InPort inPort : _host.manager().getInPorts()) {
            assertTrue(fedInPorts.contains(inPort.toString()), inPort + " is not fed");
        }
        // findSource finds the out-port that feeds a manager in-port, which ties torque to the
        // robot observer and operation mode to the global data service.
        assertEquals(observer.getOutPort("axisTauExtMsr"), findSource("FRIManager.axisTauExtMsr"));
        assertEquals(_host.monitoringSPR().getGlobalDataServiceModule().getOperationMode(),
                findSource("FRIManager.operationMode"));
    }

    @Test
    void aRefusedAddressLeavesTheControllerUntouched() {
        // The rejected cases are: empty, a host name, three octets, an octet above 255, five
        // octets, a negative octet and an empty octet.
        for (String address : new String[] { "", "robot-pc", "10.0.0", "10.0.0.256", "1.2.3.4.5", "1.2.3.-4", "1.2..4" }) {
            final FRIConfiguration configuration = FRIConfiguration.createRemoteConfiguration(_host._device, address);
            assertThrows(IllegalArgumentException.class, () -> new FRISession(configuration), address);
        }
        // No SPR may have run after any rejection, which shows that the address is checked before
        // the controller is touched.
        assertTrue(_host._controller.getExecutedSPRs().isEmpty());
        assertEquals("255.255.255.255", FRIUtilities.checkIPAdress("255.255.255.255"));
        assertEquals("0.0.0.0", FRIUtilities.checkIPAdress("0.0.0.0"));
    }

    @Test
    void channelInformationIsWhatTheControllerReports() {
        final FRISession session = new FRISession(_configuration);
        // The session already reports POOR quality before any event has been fired.
        assertEquals(FRIConnectionQuality.POOR, session.getFRIChannelInformation().getQuality());

        // The two numbers are quality and state; with 3 and 2 the session reports EXCELLENT and
        // MONITORING_READY.
        _host.fire("FRIQualityChangeEvent", 3, 2);
        final FRIChannelInformation info = session.getFRIChannelInformation();

        assertEquals(FRIConnectionQuality.EXCELLENT, info.getQuality());
        assertEquals(FRISessionState.MONITORING_READY, info.getFRISessionState());
        assertEquals(1.5, info.getLatency());
        assertEquals(0.25, info.getJitter());
        // The value matches TimeStamp.toMillis: 1700000000 s times 1000 plus 250000000 ns divided
        // by 1000000 gives 1700000000250.
        assertEquals(1700000000250L, info.getTimeStampMillis());
    }

    @Test
    void listenersGetEventsOnTheWorkerThreadUntilRemoved() throws InterruptedException {
        final FRISession session = new FRISession(_configuration, _listener);
        _host.fire("FRIStateChangeEvent", 1, 1);
        _host.fire("FRIQualityChangeEvent", 2, 1);
        // Other events must not reach a listener; the emptiness check at the end of the test
        // confirms this.
        _host.fire("OtherEvent", 2, 1);

        assertTrue(_events.poll(2, TimeUnit.SECONDS).matches("state MONITORING_WAIT on Event worker for .*"));
        assertTrue(_events.poll(2, TimeUnit.SECONDS).matches("quality GOOD on Event worker for .*"));
        // While the listener is removed, the quality 3 event is dropped, so the next poll must
        // return FAIR from quality 1 and not EXCELLENT.
        session.removeFRISessionListener(_listener);
        _host.fire("FRIQualityChangeEvent", 3, 1);
        session.addFRISessionListener(_listener);
        _host.fire("FRIQualityChangeEvent", 1, 1);
        assertTrue(_events.poll(2, TimeUnit.SECONDS).startsWith("quality FAIR"));
        assertTrue(_events.isEmpty());
    }

    @Test
    void removingTheLastListenerStopsTheWorker() throws InterruptedException {
        // The executor is used directly to reach its worker thread. The monitor SPR is created
        // before any listener is registered.
        final FRIMonitoringExecutor executor = new FRIMonitoringExecutor(_host._device, null);
        executor.createFRIMonitorSPR("127.0.0.1", "id", _configuration);
        final BlockingQueue<Thread> workers = new LinkedBlockingQueue<Thread>();
        final IFRISessionListener listener = new IFRISessionListener() {
            @Override
            public void onFRISessionStateChanged(FRIChannelInformation info) {
                workers.add(Thread.currentThread());
            }

            @Override
            public void onFRIConnectionQualityChanged(FRIChannelInformation info) {
            }
        };
        // A listener registered again after the worker stopped gets a new worker, which stops too.
        for (int round = 0; round < 2; round++) {
            executor.registerFRISessionListener(listener);
            _host.fire("FRIStateChangeEvent", 1, 1);
            // The callback hands over its own thread, so the test holds the worker that it then
            // expects to end.
            final Thread worker = workers.poll(2, TimeUnit.SECONDS);

            // Unregistering the only listener must end the worker thread within the 2000 ms join.
            executor.unregisterFRISessionEventListener(listener);

            worker.join(2000);
            assertFalse(worker.isAlive(), "round " + round);
        }
    }

    @Test
    void listenersCanBeAddedAndRemovedWhileEventsArrive() throws InterruptedException {
        final FRISession session = new FRISession(_configuration);
        final AtomicBoolean firing = new AtomicBoolean(true);
        // A second thread keeps adding and removing the listener while 5000 events are fired. An
        // exception from fire on this thread fails the test.
        final Thread application = new Thread(() -> {
            while (firing.get()) {
                session.addFRISessionListener(_listener);
                session.removeFRISessionListener(_listener);
            }
        });
        application.start();
        try {
            for (int i = 0; i < 5000; i++) {
                _host.fire("OtherEvent", 2, 1);
            }
        } finally {
            firing.set(false);
            application.join();
        }
    }

    @Test
    void awaitReturnsOnceTheQualityIsGood() throws TimeoutException {
        final FRISession session = new FRISession(_configuration);
        _host.fire("FRIQualityChangeEvent", 2, 2);

        // Quality 2 is GOOD, so await returns at once within a 1 ms timeout.
        session.await(1, TimeUnit.MILLISECONDS);
    }

    @Test
    void awaitWaitsForAGoodQualityEventElseTimesOut() throws Exception {
        final FRISession session = new FRISession(_configuration);
        // Quality 1 is FAIR, which is below GOOD, so a 50 ms await times out.
        _host.fire("FRIQualityChangeEvent", 1, 2);
        assertThrows(TimeoutException.class, () -> session.await(50, TimeUnit.MILLISECONDS));

        // EXCELLENT quality is fired 200 ms later while the test thread blocks in a 5 s await. The
        // await returning shows that it wakes on events and does not only check once at the start.
        final Thread controller = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            _host.fire("FRIQualityChangeEvent", 3, 2);
        });
        controller.start();
        session.await(5, TimeUnit.SECONDS);
        controller.join();
    }

    @Test
    void awaitRefusesANonPositiveTimeoutAndAClosedSession() {
        final FRISession session = new FRISession(_configuration);
        // A timeout of zero is refused with IllegalArgumentException. After close, both await and
        // reading the channel information throw IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> session.await(0, TimeUnit.SECONDS));
        session.close();
        assertThrows(IllegalStateException.class, () -> session.await(1, TimeUnit.SECONDS));
        assertThrows(IllegalStateException.class, session::getFRIChannelInformation);
    }

    @Test
    void aRegisteredFrameReturnsTheTransformationTheClientSent() {
        _configuration.registerTransformationProvider("Tool", _host._frame);
        // Before any session exists, the registered provider has no value to give and throws.
        assertThrows(FRITransformationProviderException.class,
                () -> _configuration.getRegisteredFRITransformationProviders().get(0).getTransformation());
        new FRISession(_configuration);
        final SerializableDouble2DArray sent = new SerializableDouble2DArray(3, 4);
        // The values form a row-major 3x4 matrix, so i / 4 is the row and i % 4 the column. For
        // example, i = 3 goes to (0,3) = 10, and i = 4 goes to (1,0) = 1.
        final double[] values = { 0, -1, 0, 10, 1, 0, 0, 20, 0, 0, 1, 30 };
        for (int i = 0; i < values.length; i++) {
            sent.set(i / 4, i % 4, values[i]);
        }

        // The session has replaced the frame's provider, so a value written to TP_Tool is what the
        // frame then returns.
        _host.manager().getOutPort("TP_Tool").setValue(sent);
        final ITransformation transformation = _host._frame.getTransformationProvider().getTransformation();

        assertEquals(10, transformation.getTranslation().getX());
        assertEquals(20, transformation.getTranslation().getY());
        assertEquals(30, transformation.getTranslation().getZ());
        // (0,1) = -1 comes from values[1], and (1,0) = 1 comes from values[4]. This is a rotation
        // of a quarter turn about z.
        assertEquals(-1, transformation.getRotationMatrix().get(0, 1));
        assertEquals(1, transformation.getRotationMatrix().get(1, 0));
        assertEquals(1, transformation.getRotationMatrix().get(2, 2));
    }

    @Test
    void closingGivesFramesTheirProvidersBackAndStopsTheSPR() throws InterruptedException {
        // The frame's own provider is saved before registration, so the test can check that close
        // restores it.
        final ITransformationProvider own = _host._frame.getTransformationProvider();
        _configuration.registerTransformationProvider("Tool", _host._frame);
        final FRISession session = new FRISession(_configuration);
        final BlockingQueue<SPRState> states = new LinkedBlockingQueue<SPRState>();
        // The listener is added after opening, so the first recorded state must be the one caused
        // by close.
        _host.monitoringSPR().getRuntime().addSyncStateListener((spr, state) -> states.add(state));

        session.close();

        assertSame(own, _host._frame.getTransformationProvider());
        assertEquals(SPRState.CommandFinished, states.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void closingIsRefusedWhileCommanding() {
        final ITransformationProvider own = _host._frame.getTransformationProvider();
        _configuration.registerTransformationProvider("Tool", _host._frame);
        final FRISession session = new FRISession(_configuration);
        // State 3 is COMMANDING_WAIT, in which close is refused and the frame keeps the session's
        // provider. State 2 is MONITORING_READY, in which the later close succeeds.
        _host.fire("FRIStateChangeEvent", 2, 3);

        assertThrows(IllegalStateException.class, session::close);

        assertNotSame(own, _host._frame.getTransformationProvider());
        assertEquals(FRISessionState.COMMANDING_WAIT, session.getFRIChannelInformation().getFRISessionState());
        _host.fire("FRIStateChangeEvent", 2, 2);
        session.close();
    }

    @Test
    void anInvalidSPRIsAcknowledgedAndDeactivatesTheSession() {
        _configuration.registerTransformationProvider("Tool", _host._frame);
        final FRISession session = new FRISession(_configuration);

        // Making the runtime Invalid must lead to exactly one acknowledged error, a session that
        // refuses queries and a frame provider that throws.
        _host.monitoringSPR().getRuntime().setState(SPRState.Invalid);

        assertEquals(1, _host._controller.getAcknowledgedErrorCount());
        assertThrows(IllegalStateException.class, session::getFRIChannelInformation);
        assertThrows(FRITransformationProviderException.class,
                () -> _host._frame.getTransformationProvider().getTransformation());
    }

    /**
     * Returns the out-port of the first assignment whose in-port reads as the given "Module.port"
     * text, or null when no such assignment exists.
     */
    private Object findSource(String inPort) {
        for (Assignment assignment : _host.monitoringSPR().getAssignments()) {
            if (assignment.getInPort().toString().equals(inPort)) {
                return assignment.getOutPort();
            }
        }
        return null;
    }
}
