/*
 * Two machine protection settings, each carrying an integer code (1 or 3) and a description that
 * toString returns instead of the constant name.
 */
package com.quatelor.connectivity.fastRobotInterface;

/**
 * An enumerator which holds the different IPO machine safety.
 * 
 */
public enum FRIMachineProtection {

    ROBUST(1, "Default FRI interpolator with machine protection"), STRICT(3,
            "An FRI interpolator not affecting the tracking performance but "
                    + "enforcing machine limits more strictly.");

    private int _machineProtection;
    private String _description;

    private FRIMachineProtection(final int machineProtection, final String description) {
        this._machineProtection = machineProtection;
        this._description = description;
    }

    /**
     * Looks up a setting by code with a linear scan. Any code other than 1 or 3, such as 2, throws
     * IllegalArgumentException rather than falling back to a default.
     */
    public static FRIMachineProtection fromInteger(final int machineProtection) {
        for (FRIMachineProtection currentValue : FRIMachineProtection.values()) {
            if (machineProtection == currentValue.toInt()) {
                return currentValue;
            }
        }
        throw new IllegalArgumentException("Invalid interpolator.");
    }

    public int toInt() {
        return this._machineProtection;
    }

    @Override
    public String toString() {
        return _description;
    }
}
