package com.taltator.addapptr.internal.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Values about the device that the SDK's own requests carry.
 */
public final class AdRequestParams {

    /**
     * The device's IPv4 address on its first active network, or an empty string.
     */
    public static final String IP = findIp();

    private static String realAdvertisingId;

    private AdRequestParams() {
    }

    public static synchronized void setRealAdvertisingId(String advertisingId) {
        realAdvertisingId = advertisingId;
    }

    private static String findIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network information: no address
        }
        return "";
    }
}
