/*
 * Presenter callbacks that report whether a ride service is active, or that the session is
 * invalid.
 */
package com.sysania.usecases.rides

interface CallbackCurrentService {

    interface CheckServiceActive: CallbackCurrentService {

        fun thereIsAServiceActive()

        fun noServiceActive()

    }

    fun invalidSession()

}
