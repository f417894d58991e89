/*
 * Contract for requesting a ride now. It holds the service to request and the one requested,
 * checks availability, requests, confirms with an optional payment method id, cancels by id, and
 * fetches driving or walking directions for a numbered step.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Service

interface IRideNowUseCase {

    fun setServiceToRequest(serviceToRequest: Service)

    fun getServiceConfirmed(): Service

    fun setServiceRequested(serviceRequested: Service)

    fun getServiceRequested(): Service

    fun checkServiceAvailability(callback: ShotlCallbacks.CheckServiceAvailability)

    fun rideNow()

    fun confirmRideNow(paymentMethodId: String?)

    fun cancelService(serviceID: String)

    fun getDirections(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirections)

    fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking)

}
