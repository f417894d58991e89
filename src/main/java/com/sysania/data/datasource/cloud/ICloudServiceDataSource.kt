/*
 * Declares the service, prebooking, payment and directions requests that CloudServiceDataSource
 * fulfils. No method returns a value, so every result must be delivered through the ShotlCallbacks
 * type given as the last parameter, and each method has its own callback type.
 */
package com.sysania.data.datasource.cloud

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation

/**
 * Visible only inside its module; implementations must keep each callback type, as the
 * implementation passes it to a matching call.
 */
internal interface ICloudServiceDataSource {
    /**
     * clientPoint is non-null here, and areaId comes after the three locations.
     */
    fun newServiceFromApi(
        session: String,
        passengers: Int,
        wheelchair: Boolean,
        startPoint: ShotlLocation,
        endPoint: ShotlLocation,
        clientPoint: ShotlLocation,
        areaId: String,
        callback: ShotlCallbacks.NewService
    )

    fun getServiceStatusFromApi(
        session: String,
        serviceID: String,
        callback: ShotlCallbacks.ServiceStatus
    )

    fun cancelServiceToApi(
        session: String,
        service: String,
        callback: ShotlCallbacks.CancelService
    )

    /**
     * service is an id String; paymentMethodId is optional.
     */
    fun confirmServiceToApi(
        session: String,
        service: String,
        paymentMethodId: String?,
        callback: ShotlCallbacks.ConfirmService
    )

    fun checkServiceFromApi(session: String, callback: ShotlCallbacks.CheckService)

    /**
     * page and step are plain Ints with no declared range.
     */
    fun getHistoryFromApi(session: String, page: Int, step: Int, callback: ShotlCallbacks.History)

    fun getTimeRangesPrebookingFromApi(
        session: String,
        date: String,
        start: ShotlLocation,
        end: ShotlLocation,
        areaId: String,
        callback: ShotlCallbacks.Prebooking.TimeRanges
    )

    /**
     * prebookings is declared MutableList, so implementations receive a list they could modify.
     */
    fun newPrebookingToApi(
        session: String,
        start: ShotlLocation,
        end: ShotlLocation,
        passengers: Int,
        wheelchair: Boolean,
        prebookings: MutableList<Prebooking>,
        areaId: String,
        callback: ShotlCallbacks.Prebooking.New
    )

    /**
     * Confirms by String ids, not Prebooking objects; paymentMethodId is optional.
     */
    fun confirmPrebookingToApi(
        session: String,
        prebookings: MutableList<String>,
        paymentMethodId: String?,
        callback: ShotlCallbacks.Prebooking.Confirm
    )

    fun getMyBookkingsFromApi(
        session: String,
        callback: ShotlCallbacks.MyBookings.Get
    )

    fun cancelMyBookingToApi(
        session: String,
        id: String,
        callback: ShotlCallbacks.MyBookings.Cancel
    )

    /**
     * areaId precedes start and end here, unlike newPrebookingToApi.
     */
    fun getPriceFromApi(
        session: String,
        areaId: String,
        start: ShotlLocation,
        end: ShotlLocation,
        passengers: Int,
        wheelchair: Boolean,
        callback: ShotlCallbacks.Payments.Price
    )

    fun checkServiceAvailabilityFromApi(session: String, callback: ShotlCallbacks.CheckServiceAvailability)

    fun setReasonOfServiceCancelledToApi(
        session: String,
        serviceId: String,
        reason: String,
        otherReason: String?,
        callback: ShotlCallbacks.ReasonCancelService
    )

    /**
     * paymentMethodId is required for updates, while the matching remove method has no such
     * parameter.
     */
    fun updateServicePaymentMethodToApi(
        session: String,
        serviceID: String,
        paymentMethodId: String,
        callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod
    )

    fun removeServicePaymentMethodToApi(
        session: String,
        serviceID: String,
        callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod
    )

    fun updatePrebookingPaymentMethodToApi(
        session: String,
        prebookingId: String,
        paymentMethodId: String,
        callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod
    )

    fun removePrebookingPaymentMethodToApi(
        session: String,
        prebookingId: String,
        callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod
    )

    /**
     * Only the direction methods omit session; step is an Int whose meaning is set by the callee.
     */
    fun getDirectionsFromApi(
        origin: String,
        destination: String,
        step: Int,
        callback: ShotlCallbacks.GMaps.GetDirections
    )

    fun getDirectionsWalkingFromApi(
        origin: String,
        destination: String,
        step: Int,
        callback: ShotlCallbacks.GMaps.GetDirectionsWalking
    )
}
