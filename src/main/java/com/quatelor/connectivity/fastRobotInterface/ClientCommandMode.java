/*
 * Maps integer ids to client command modes. intToVal scans the cached values and returns
 * NO_COMMAND_MODE for any unknown id, e.g. 7.
 */
package com.quatelor.connectivity.fastRobotInterface;

public enum ClientCommandMode {

    NO_COMMAND_MODE(0), POSITION(1), WRENCH(2), TORQUE(3);

    private static final ClientCommandMode[] VALUES = values();
    private final int _id;

    private ClientCommandMode(int val) {
        this._id = val;
    }

    protected int getId() {
        return _id;
    }

    public static ClientCommandMode intToVal(int id) {
        for (ClientCommandMode q : VALUES) {
            if (id == q.getId())
                return q;
        }
        return NO_COMMAND_MODE;
    }

}
