/*
 * Answers connectivity and location questions from system services: whether Wi-Fi is connected,
 * whether the active network is available, either of these, and whether any location provider is
 * enabled. Each method queries its service afresh and keeps no state between calls.
 */
package com.sylatia.TTag.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Description 联网检查工具类
 */

public class NetWorkBox {

    /**
     * 只要有一个有网络就返回true
     *
     * @param context
     * @return
     */
    public static boolean connected(Context context) {
        // Wi-Fi is checked first, and the active-network check runs only when no Wi-Fi entry is
        // connected.
        return wlanConnected(context) || netConnected(context);
    }

    public static boolean netConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // A null active network means nothing is connected, so the result is false.
            if (cm.getActiveNetworkInfo() == null) {
                return false;
            } else {
                // isAvailable reports that a connection is possible, which can be true before the
                // network is actually connected.
                return cm.getActiveNetworkInfo().isAvailable();
            }
        }
    }

    public static boolean wlanConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] tempInfo = cm.getAllNetworkInfo();
            if (tempInfo != null) {
                for (int i = 0; i < tempInfo.length; i++) {
                    // The type name must equal "WIFI" exactly, and the first connected entry of
                    // that type ends the scan with true.
                    if (tempInfo[i].getTypeName().equals("WIFI") && tempInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static final boolean isGpsOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough, so this is true when GPS is off but network-based location is
        // on.
        return gps || network;
    }
}
