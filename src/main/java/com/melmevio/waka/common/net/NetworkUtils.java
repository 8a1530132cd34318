/*
 * Static helpers that read ConnectivityManager and TelephonyManager through the given context to
 * report network state: whether any network is connected, whether Wi-Fi or mobile data is
 * connected or connecting, and whether the active mobile network is roaming. Each method fetches
 * the system services again on every call and keeps no state between calls. The class also holds
 * shared HTTP status constants.
 */
package com.melmevio.waka.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.melmevio.waka.common.util.Logger;

/**
 * 
 * <p>
 * Description:用于操作网络的状态
 * </p>
 * 
 */
public class NetworkUtils {
    private static String TAG = NetworkUtils.class.getName();

    /** 200 */
    public static final int HTTP_OK = 200;
    /** 300 */
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    /** 401 */
    public static final int HTTP_UNAUTHORIZED = 401;
    /** 500 */
    public static final int HTTP_SERVER_ERROR = 500;

    /**
     * 是否有处于已连接状态的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true at the first network whose state is CONNECTED. A missing manager, or a null
        // or empty network list, falls through to false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Logger.debug(TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (NetworkInfo info : netInfo) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        Logger.debug(TAG, "network is available");
                        return true;
                    }
                }
            }
        }
        Logger.debug(TAG, "network is not available");
        return false;
    }

    /**
     * Counts a Wi-Fi network that is still connecting as connected, which is looser than
     * isNetworkAvailable, where only the CONNECTED state counts.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Same check as isWifiConnected but for the mobile network type. A device that reports no
     * mobile network info yields false.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetworkInfo != null && mobileNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * True only when the active network is mobile and the telephony service reports roaming.
     * Wi-Fi, no active network or a missing service all give false.
     */
    public static boolean isMobileRoaming(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Logger.debug(TAG, "couldn't get connectivity manager");
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // check for roaming on a mobile network
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.isNetworkRoaming()) {
                    Logger.debug(TAG, "network is roaming");
                    return true;
                } else {
                    Logger.debug(TAG, "network is not roaming");
                }
            } else {
                Logger.debug(TAG, "not using mobile network");
            }
        }
        return false;
    }
}
