package com.sysania.data.repository

import android.content.Context

/** The device's state: location setting, network and the app build stored at the last start. */
interface IDeviceRepository {

    fun isGPSEnabled(context: Context): Boolean

    fun storeBuild(build: Int)

    fun getBuild(): Int

    fun isConnected(context: Context): Boolean
}
