/*
 * Decides whether to announce a new version, making exactly one callback per check. It keeps the
 * last build seen in the device repository, so a given newer build is announced only once.
 */
package com.sysania.usecases.device_app

import com.sysania.data.injection.DependencyProviderData
import com.sysania.utils.Config
import com.sysania.utils.Log

class UCVersionControl(private val callback: VersionControlCallback) {

    private val TAG = UCVersionControl::class.java.simpleName

    private val deviceRepository = DependencyProviderData.provideDeviceRepository()


    fun check(isNewVersionAvailable : Boolean, build: Int) {

        // With version control off, no build is stored.
        if(!Config.VERSION_CONTROL_ENABLE) {
            callback.versionControlOK()
            return
        }

        if (!isNewVersionAvailable) {
            // si siempre es la última versión => la guardo
            deviceRepository.storeBuild(build)
            callback.versionControlOK()
        } else {
            val buildSaved = deviceRepository.getBuild()

            Log.d(TAG, "build saved: $buildSaved")
            Log.d(TAG, "build: $build")

            // Example: saved 40, build 42 announces and stores 42; a later check with 42 reports
            // OK.
            if (build > buildSaved) {
                callback.newVersionAvailable()
                deviceRepository.storeBuild(build)
            } else {
                callback.versionControlOK()
            }
        }


    }
}
