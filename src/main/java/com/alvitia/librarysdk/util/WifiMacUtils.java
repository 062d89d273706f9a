/*
 * Reads the device's Wi-Fi MAC address, which registration uses as the device ID.
 */
package com.alvitia.librarysdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiMacUtils {
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi MAC address, or null when it can't be read or the system hides it.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each step allows null, so a missing Wi-Fi service or missing connection info gives null
        // rather than an exception.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Callers get null both when nothing could be read and when the system returns its fixed
        // hidden address, so one check covers both cases.
        if (mac == null || mac.equals(HIDDEN_MAC)) {
            return null;
        }
        return mac;
    }
}
