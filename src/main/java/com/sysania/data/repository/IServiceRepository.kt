/*
 * Declares the ride operations a service repository must offer: creating, checking, confirming and
 * cancelling a service, prebooking trips, reading history and bookings, pricing, changing payment
 * methods and fetching map directions. No method returns a value; each reports its outcome through
 * the callback type given as its last parameter.
 */
package com.sysania.data.repository

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation

interface IServiceRepository {

    fun newService(
            session: String,
            passengers: Int,
            wheelchair: Boolean,
            startPoint: ShotlLocation,
            endPoint: ShotlLocation,
            clientPoint: ShotlLocation,
            areaId: String,
            callback: ShotlCallbacks.NewService)

    fun getServiceStatus(
            session: String,
            serviceID: String,
            callback: ShotlCallbacks.ServiceStatus)

    fun cancelService(session: String, service: String, callback: ShotlCallbacks.CancelService)

    /**
     * paymentMethodId is nullable, so a service can be confirmed without naming a payment method.
     */
    fun confirmService(session: String, service: String, paymentMethodId: String?, callback: ShotlCallbacks.ConfirmService)

    fun checkService(session: String, callback: ShotlCallbacks.CheckService)

    /**
     * page and step are plain integers with no range stated here; implementations decide how they
     * shape the request.
     */
    fun getHistory(session: String, page: Int, step: Int, callback: ShotlCallbacks.History)

    fun getTimeRangesPrebooking(
            session: String,
            date: String,
            start: ShotlLocation,
            end: ShotlLocation,
            areaId: String,
            callback: ShotlCallbacks.Prebooking.TimeRanges)

    /**
     * Takes full Prebooking entities, while confirmPrebooking below takes only a list of strings.
     */
    fun newPrebooking(
            session: String,
            start: ShotlLocation,
            end: ShotlLocation,
            passengers: Int,
            wheelchair: Boolean,
            prebookings: List<Prebooking>,
            areaId: String,
            callback: ShotlCallbacks.Prebooking.New)

    fun confirmPrebooking(session: String,
                          prebookings: List<String>,
                          paymentMethodId: String?,
                          callback: ShotlCallbacks.Prebooking.Confirm)

    fun getMyBookkings(session: String, callback: ShotlCallbacks.MyBookings.Get)

    fun cancelMyBooking(session: String, id: String, callback: ShotlCallbacks.MyBookings.Cancel)

    fun getPrice(session: String, areaId: String, start: ShotlLocation, end: ShotlLocation,
                 passengers: Int, wheelchair: Boolean, callback: ShotlCallbacks.Payments.Price)

    fun checkServiceAvailability(session: String, callback: ShotlCallbacks.CheckServiceAvailability)

    /**
     * otherReason is optional and may be null, unlike reason.
     */
    fun setReasonOfServiceCancelled(session: String, serviceId: String,
                                    reason: String, otherReason: String?,
                                    callback: ShotlCallbacks.ReasonCancelService)

    /**
     * Payment method changes come in pairs: update needs a paymentMethodId, remove takes none.
     */
    fun updateServicePaymentMethod(session: String, serviceID: String,
                                   paymentMethodId: String, callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod)

    fun removeServicePaymentMethod(session: String, serviceID: String,
                                   callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod)

    fun updatePrebookingPaymentMethod(session: String, prebookingId: String,
                                   paymentMethodId: String, callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod)

    fun removePrebookingPaymentMethod(session: String, prebookingId: String,
                                   callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod)

    /**
     * The two directions calls take no session, unlike every other method here, and give places as
     * plain strings.
     */
    fun getDirections(
            origin: String,
            destination: String,
            step: Int,
            callback: ShotlCallbacks.GMaps.GetDirections)

    fun getDirectionsWalking(
            origin: String,
            destination: String,
            step: Int,
            callback: ShotlCallbacks.GMaps.GetDirectionsWalking)

}
