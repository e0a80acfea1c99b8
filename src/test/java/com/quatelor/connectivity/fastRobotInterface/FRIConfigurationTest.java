/*
 * Tests FRIConfiguration through a ControllerHost: the setters and their range checks, the
 * clamping of the receive multiplier, and IO and transformation provider registration. It also
 * checks how the values appear as parameters of the manager module once a session is opened. JUnit
 * creates a new instance for each test method, so every test starts from a fresh host and
 * configuration and no registration carries over.
 */
package com.quatelor.connectivity.fastRobotInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ITransformationProvider;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.ioModel.Input;
import com.quatelor.roboticsAPI.ioModel.Output;

import java.util.List;

import org.junit.jupiter.api.Test;

class FRIConfigurationTest {

    private final ControllerHost _host = new ControllerHost();
    private final FRIConfiguration _configuration = _host.configure();

    @Test
    void configuredConnectionReachesTheManagerModule() {
        _configuration.setSendPeriodMilliSec(5);
        _configuration.setReceiveMultiplier(3);
        _configuration.setPortOnRemote(30201);
        _configuration.setPortOnController(30300);

        // Opening the session is what writes the configuration to the manager module; the session
        // object itself is not needed afterwards.
        new FRISession(_configuration);

        assertEquals(5, _host.managerParameter("SendPeriod"));
        // The receive period is derived from the send period and the multiplier: 5 ms × 3 = 15 ms.
        assertEquals(15, _host.managerParameter("ReceivePeriod"));
        assertEquals(30201, _host.managerParameter("RemotePort"));
        assertEquals(30300, _host.managerParameter("ControllerPort"));
    }

    @Test
    void rangeChecksRefuseOutOfRangeValues() {
        // The send period must lie in 1..100 ms: 0 and 101 fail, and both bounds pass.
        assertThrows(IllegalArgumentException.class, () -> _configuration.setSendPeriodMilliSec(0));
        assertThrows(IllegalArgumentException.class, () -> _configuration.setSendPeriodMilliSec(101));
        _configuration.setSendPeriodMilliSec(100);
        _configuration.setSendPeriodMilliSec(1);
        // The multiplier and the remote port must be positive. The controller port also accepts
        // -1, as shown below, but not 0 or -2.
        assertThrows(IllegalArgumentException.class, () -> _configuration.setReceiveMultiplier(0));
        assertThrows(IllegalArgumentException.class, () -> _configuration.setPortOnRemote(0));
        assertThrows(IllegalArgumentException.class, () -> _configuration.setPortOnController(0));
        assertThrows(IllegalArgumentException.class, () -> _configuration.setPortOnController(-2));
        _configuration.setPortOnController(-1);
        // A null address or a null device is refused when the configuration is created.
        assertThrows(IllegalArgumentException.class,
                () -> FRIConfiguration.createRemoteConfiguration(_host._device, null));
        assertThrows(IllegalArgumentException.class, () -> FRIConfiguration.createRemoteConfiguration(null, "1.2.3.4"));
        // The refused calls left the last accepted values in place.
        assertEquals(1, _configuration.getSendPeriodMilliSec());
        assertEquals(-1, _configuration.getPortOnController());
    }

    @Test
    void receiveMultiplierIsClampedToTheMaximumPeriod() {
        // With a 30 ms send period, multiplier 5 would give 150 ms. It is lowered to 3, whose 90
        // ms stays within the maximum period where 4 (120 ms) does not, while 2 (60 ms) is kept
        // unchanged.
        _configuration.setSendPeriodMilliSec(30);
        _configuration.setReceiveMultiplier(5);
        assertEquals(3, _configuration.getReceiveMultiplier());
        _configuration.setReceiveMultiplier(2);
        assertEquals(2, _configuration.getReceiveMultiplier());
    }

    @Test
    void registeredIOsReachTheManagerModuleOnOpening() {
        // The one input goes to IOINPUT and both outputs go to IOOUTPUT, in registration order.
        _configuration.registerIO(new Input("Gripper", "Closed"));
        _configuration.registerIO(new Output("Gripper", "Close"));
        _configuration.registerIO(new Output("Tool", "Close"));

        new FRISession(_configuration);

        assertEquals(List.of("Gripper.Closed"), _host.managerParameter("IOINPUT"));
        assertEquals(List.of("Gripper.Close", "Tool.Close"), _host.managerParameter("IOOUTPUT"));
    }

    @Test
    void noIOParameterWithoutRegisteredIOs() {
        // With only an input registered, the manager has no IOOUTPUT parameter at all rather than
        // an empty list.
        _configuration.registerIO(new Input("Gripper", "Closed"));

        new FRISession(_configuration);

        assertEquals(null, _host.managerParameter("IOOUTPUT"));
    }

    @Test
    void ioRegistrationRefusesEmptyNamesDuplicatesAndAnEleventhIO() {
        // Empty names are refused. A name may repeat across kinds (input In0 and output In0) but
        // not within one kind.
        assertThrows(IllegalArgumentException.class, () -> _configuration.registerIO(new Input("G", "")));
        _configuration.registerIO(new Input("G", "In0"));
        assertThrows(IllegalArgumentException.class, () -> _configuration.registerIO(new Input("G", "In0")));
        _configuration.registerIO(new Output("G", "In0"));
        for (int i = 1; i < 9; i++) {
            _configuration.registerIO(new Output("G", "Out" + i));
        }
        // After In0 as input and output and Out1..Out8 there are ten IOs. This duplicate In0 gets
        // the limit message, so the limit is checked before duplicates.
        IllegalArgumentException limit = assertThrows(IllegalArgumentException.class,
                () -> _configuration.registerIO(new Input("G", "In0")));
        assertEquals("Number of registered IOs exceeds the limit", limit.getMessage());
        // A new name is refused too once ten IOs are registered.
        assertThrows(IllegalArgumentException.class, () -> _configuration.registerIO(new Input("G", "In11")));
    }

    @Test
    void removingProvidersGivesEachFrameItsOwnProviderBack() {
        // A child of the host's frame, so that restoring two providers at once is checked.
        final Frame other = new Frame("Other", _host._frame);
        final ITransformationProvider own = _host._frame.getTransformationProvider();
        final ITransformationProvider otherOwn = other.getTransformationProvider();
        _configuration.registerTransformationProvider("Tool", _host._frame);
        _configuration.registerTransformationProvider("Other", other);
        assertEquals(2, _configuration.getRegisteredFRITransformationProviders().size());
        _configuration.activateRegisteredTransformationProviders();
        // After activation the frame answers with an FRITransformationProvider instead of its own
        // provider.
        assertTrue(_host._frame.getTransformationProvider() instanceof FRITransformationProvider);

        _configuration.removeDynamicTransformationProvider();

        // Each frame gets back the exact object it had before registration, and the registration
        // list is emptied.
        assertSame(own, _host._frame.getTransformationProvider());
        assertSame(otherOwn, other.getTransformationProvider());
        assertTrue(_configuration.getRegisteredFRITransformationProviders().isEmpty());
        assertFalse(_configuration.hasDynamicTransformationProvider());
    }

    @Test
    void providerRegistrationRefusesBadIdentifiersAndFrames() {
        // Identifiers must have 1 to 32 characters, and the frame must not be the root frame and
        // must hang below the world root; a frame whose chain ends at a null parent fails.
        assertThrows(IllegalArgumentException.class, () -> _configuration.registerTransformationProvider("", _host._frame));
        assertThrows(IllegalArgumentException.class,
                () -> _configuration.registerTransformationProvider("x".repeat(33), _host._frame));
        assertThrows(IllegalArgumentException.class,
                () -> _configuration.registerTransformationProvider("Root", World.Current.getRootFrame()));
        assertThrows(IllegalArgumentException.class,
                () -> _configuration.registerTransformationProvider("Loose", new Frame("Loose", new Frame("NoWorld", null))));
        // None of the refused calls registered anything.
        assertFalse(_configuration.hasDynamicTransformationProvider());
        _configuration.registerTransformationProvider("x".repeat(32), _host._frame);
        // A second frame under an identifier already in use is refused, so only one registration
        // remains.
        assertThrows(IllegalArgumentException.class,
                () -> _configuration.registerTransformationProvider("x".repeat(32), new Frame("B", _host._frame)));
        assertEquals(1, _configuration.getRegisteredFRITransformationProviders().size());
    }
}
