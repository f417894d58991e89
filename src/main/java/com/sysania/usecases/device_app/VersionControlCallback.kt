package com.sysania.usecases.device_app

/**
 * Outcome of [UCVersionControl.check]: go on, or offer the newer build.
 */
interface VersionControlCallback {

    fun versionControlOK()

    /** A newer build is available and the user was not told about it yet. */
    fun newVersionAvailable()
}
