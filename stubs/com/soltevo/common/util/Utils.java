/*
 * Stand-in for the maker's utility library (not served by any registry): host name helpers.
 */
package com.soltevo.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class Utils {

    private Utils() {}

    /**
     * @return this machine's host name
     */
    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * @return true when the name resolves to an address of this machine
     */
    public static boolean isLocalhost(String hostName) {
        if (StringUtils.isEmpty(hostName)) {
            return false;
        }
        try {
            InetAddress address = InetAddress.getByName(hostName.trim());
            return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null;
        } catch (UnknownHostException | SocketException e) {
            return false;
        }
    }

    /**
     * Two host names are equal when they name the same host: equal ignoring case and surrounding
     * blanks, equal short names, or the same address.
     */
    public static boolean hostEquals(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        String a = first.trim();
        String b = second.trim();
        if (a.equalsIgnoreCase(b) || shortName(a).equalsIgnoreCase(shortName(b))) {
            return true;
        }
        try {
            return InetAddress.getByName(a).equals(InetAddress.getByName(b));
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private static String shortName(String host) {
        int dot = host.indexOf('.');
        return dot > 0 && !Character.isDigit(host.charAt(0)) ? host.substring(0, dot) : host;
    }
}
