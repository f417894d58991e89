/*
 * Contract for the active-ride use case: one shared currentService, a check that finds it, and
 * operations on it, namely status lookup, walking directions, routes and payment status.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlRoute

interface ICurrentServiceUseCase {

    var currentService: Service

    fun checkIfThereIsAServiceActive()

    fun getServiceStatus(callback: ShotlCallbacks.ServiceStatus)

    fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking)

    fun addShotlRoutes(shotlRoutes: ArrayList<ShotlRoute>)

    fun changePaymentStatus(status: Service.PAYMENTS)

}
