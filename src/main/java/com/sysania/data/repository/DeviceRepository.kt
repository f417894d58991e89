/*
 * Answers device questions: whether location is switched on, and which build number was last
 * stored, the latter kept in shared preferences.
 */
package com.sysania.data.repository

import android.content.Context
import android.provider.Settings
import com.sysania.data.datamanager.sharedpreferences.SharedPreferencesManager

class DeviceRepository : IDeviceRepository {

    private val TAG = DeviceRepository::class.java.simpleName

    /**
     * A missing setting counts as LOCATION_MODE_OFF, so any other mode value reports true.
     */
    override fun isGPSEnabled(context: Context): Boolean {
        return Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF
    }

    override fun storeBuild(build: Int) {
        SharedPreferencesManager.storeBuild(build)
    }

    override fun getBuild(): Int {
        return SharedPreferencesManager.getBuild()
    }

    override fun isConnected(context: Context): Boolean {
        return true
    }

}
