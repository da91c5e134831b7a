/*
 * Reports the device's network facts for casting: whether it is offline, on Wi-Fi or on mobile
 * data, its Wi-Fi MAC, and its first non-loopback IPv4 address. Each method is static and keeps no
 * state, so each call reads the values again.
 */
package com.melnodex.child.story.dlna.time;

import android.content.Context;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts casting needs: the connection kind, the Wi-Fi MAC and the LAN address.
 */
public class NetworkUtil {

    /** 0 no network, 1 Wi-Fi, 2 mobile. */
    public static int getNetState() {
        if (!NetworkStateUtil.checkConnected()) { // read fresh: its own receiver refreshes the flags later
            return 0;
        }
        // Any connected network that is not Wi-Fi counts as mobile, so the result is 2 and never 0
        // here.
        return NetworkStateUtil.isWifi() ? 1 : 2;
    }

    /** The Wi-Fi MAC (the only caller asks for wlan0). */
    public static String getMacAddress(String interfaceName) {
        // interfaceName is ignored, so every name returns the same address.
        return AppEnvironment.getMacAddress2();
    }

    /**
     * The first LAN IPv4 address of this device, or null when there is none; the setting story.lan.address (a
     * system property) names it instead, loopback included.
     */
    public static InetAddress getLocalIpAddress(Context context) {
        try {
            // The property wins even when it names a loopback address; no interface is scanned
            // then.
            if (System.getProperty("story.lan.address") != null) {
                return InetAddress.getByName(System.getProperty("story.lan.address"));
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The scan skips IPv6 and loopback addresses and returns the first IPv4 match
                    // in interface order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Reached when nothing matched or when any lookup threw, since the catch swallows the
        // error.
        return null;
    }
}
