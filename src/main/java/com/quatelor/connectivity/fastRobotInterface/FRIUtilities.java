package com.quatelor.connectivity.fastRobotInterface;

/**
 * Internal helper functions of the FRI package.
 */
final class FRIUtilities {

    private FRIUtilities() {
    }

    /**
     * Checks the IP-address of the external device: a dotted IPv4 address of four decimal parts,
     * each 0..255 (for example "192.168.10.5"). No name lookup is done.
     * 
     * @param ipAddress
     *            The IP-Address of the external device
     * @return the checked IP-address
     * @throws IllegalArgumentException
     *             if the IP-address is not a dotted IPv4 address
     */
    static String checkIPAdress(String ipAddress) {
        final String[] parts = ipAddress.split("\\.", -1);
        boolean isValid = parts.length == 4;
        for (String part : parts) {
            isValid = isValid && part.matches("\\d{1,3}") && Integer.parseInt(part) <= 255;
        }
        if (!isValid) {
            throw new IllegalArgumentException("The IP-address '" + ipAddress + "' is not a valid IPv4 address");
        }
        return ipAddress;
    }
}
