/*
 * Checks that the FRI code enums map controller integers to constants by id, and how each one
 * treats an unknown integer.
 */
package com.quatelor.connectivity.fastRobotInterface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.connectivity.fastRobotInterface.FRIChannelInformation.FRIConnectionQuality;
import com.quatelor.connectivity.fastRobotInterface.FRIChannelInformation.FRISessionState;

import org.junit.jupiter.api.Test;

class FRICodesTest {

    @Test
    void codesAreLookedUpByIdAndUnknownCodesFallBack() {
        assertEquals(ClientCommandMode.TORQUE, ClientCommandMode.intToVal(3));
        // Integers without a constant, such as 4, -1 and 5 here, give a fallback constant rather
        // than an exception.
        assertEquals(ClientCommandMode.NO_COMMAND_MODE, ClientCommandMode.intToVal(4));
        assertEquals(FRIConnectionQuality.EXCELLENT, FRIConnectionQuality.intToVal(3));
        assertEquals(FRIConnectionQuality.POOR, FRIConnectionQuality.intToVal(-1));
        assertEquals(FRISessionState.COMMANDING_ACTIVE, FRISessionState.intToVal(4));
        assertEquals(FRISessionState.IDLE, FRISessionState.intToVal(5));
        assertEquals(FRIMachineProtection.ROBUST, FRIMachineProtection.fromInteger(1));
        assertEquals(FRIMachineProtection.STRICT, FRIMachineProtection.fromInteger(3));
        // fromInteger knows 1 and 3 but not 2, and unlike intToVal it throws instead of falling
        // back.
        assertThrows(IllegalArgumentException.class, () -> FRIMachineProtection.fromInteger(2));
    }
}
