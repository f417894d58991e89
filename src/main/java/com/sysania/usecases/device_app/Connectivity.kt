package com.sysania.usecases.device_app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * Reads the device's active network: whether there is one, and whether it is fast enough for the
 * live map (anything but a 2G mobile link).
 */
object Connectivity {

    @Suppress("DEPRECATION")
    private fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo
    }

    /** True when a network is connected. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean = getNetworkInfo(context)?.isConnected == true

    /** True when a network is connected and it is not a 2G mobile link. */
    @Suppress("DEPRECATION")
    fun isConnectedFast(context: Context): Boolean {
        val info = getNetworkInfo(context) ?: return false
        return info.isConnected && isConnectionFast(info.type, info.subtype)
    }

    /** Wi-Fi, Ethernet and 3G or newer mobile links count as fast; GPRS, EDGE, CDMA, 1xRTT and iDEN do not. */
    @Suppress("DEPRECATION")
    private fun isConnectionFast(type: Int, subType: Int): Boolean {
        if (type != ConnectivityManager.TYPE_MOBILE) return true
        return when (subType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> false
            else -> true
        }
    }
}
