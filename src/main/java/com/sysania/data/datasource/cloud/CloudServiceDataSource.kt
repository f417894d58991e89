/*
 * Forwards ride, prebooking, payment and directions requests to two call objects from
 * DependencyProviderData: provideGMapsCalls() for the two direction methods and
 * provideShotlCalls() for every other method. Each method makes exactly one call and copies its
 * parameters across in matching order, with no validation, retries or error handling of its own.
 * Every method returns Unit, so results and failures come back only through the callback argument.
 * The class has no state, so it enforces no ordering between requests; any such rule is left to
 * callers and the called API.
 */
package com.sysania.data.datasource.cloud

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation

/**
 * Holds no fields; each method works only from its own parameters.
 */
internal class CloudServiceDataSource: ICloudServiceDataSource {
    /**
     * Unlike searchPlacesFromApi in the areas source, clientPoint is non-null here, so a caller
     * must supply a ShotlLocation for it.
     */
    override fun newServiceFromApi(
        session: String,
        passengers: Int,
        wheelchair: Boolean,
        startPoint: ShotlLocation,
        endPoint: ShotlLocation,
        clientPoint: ShotlLocation,
        areaId: String,
        callback: ShotlCallbacks.NewService
    ) {
        // Arguments are positional: startPoint, endPoint and clientPoint share a type, so swapping
        // any two would still compile and would send the wrong points.
        DependencyProviderData.provideShotlCalls().newService(
            session,
            passengers,
            wheelchair,
            startPoint,
            endPoint,
            clientPoint,
            areaId,
            callback
        )
    }

    override fun getServiceStatusFromApi(
        session: String,
        serviceID: String,
        callback: ShotlCallbacks.ServiceStatus
    ) {
        DependencyProviderData.provideShotlCalls().getServiceStatus(
            session,
            serviceID,
            callback
        )
    }

    override fun cancelServiceToApi(
        session: String,
        service: String,
        callback: ShotlCallbacks.CancelService
    ) {
        DependencyProviderData.provideShotlCalls().cancelService(
            session,
            service,
            callback
        )
    }

    /**
     * paymentMethodId may be null and is forwarded unchanged, leaving its meaning to
     * confirmService.
     */
    override fun confirmServiceToApi(
        session: String,
        service: String,
        paymentMethodId: String?,
        callback: ShotlCallbacks.ConfirmService
    ) {
        DependencyProviderData.provideShotlCalls().confirmService(
            session,
            service,
            paymentMethodId,
            callback
        )
    }

    override fun checkServiceFromApi(session: String, callback: ShotlCallbacks.CheckService) {
        DependencyProviderData.provideShotlCalls().checkService(
            session,
            callback
        )
    }

    /**
     * page and step are not range-checked; zero or negative values reach history as given.
     */
    override fun getHistoryFromApi(session: String, page: Int, step: Int, callback: ShotlCallbacks.History) {
        DependencyProviderData.provideShotlCalls().history(
            session,
            page,
            step,
            callback
        )
    }

    /**
     * date is a raw String with no format check here, so whatever format prebookingTimeRanges
     * expects must be produced by the caller.
     */
    override fun getTimeRangesPrebookingFromApi(
        session: String,
        date: String,
        start: ShotlLocation,
        end: ShotlLocation,
        areaId: String,
        callback: ShotlCallbacks.Prebooking.TimeRanges
    ) {
        DependencyProviderData.provideShotlCalls().prebookingTimeRanges(
            session,
            date,
            start,
            end,
            areaId,
            callback
        )
    }

    /**
     * prebookings is not copied: the same mutable list object reaches prebookingNew, so mutating
     * it after this call also changes the list that prebookingNew received.
     */
    override fun newPrebookingToApi(
        session: String,
        start: ShotlLocation,
        end: ShotlLocation,
        passengers: Int,
        wheelchair: Boolean,
        prebookings: MutableList<Prebooking>,
        areaId: String,
        callback: ShotlCallbacks.Prebooking.New
    ) {
        DependencyProviderData.provideShotlCalls().prebookingNew(
            session,
            start,
            end,
            passengers,
            wheelchair,
            prebookings,
            areaId,
            callback
        )
    }

    /**
     * Here the prebookings are identified by String ids rather than Prebooking objects, and
     * paymentMethodId may again be null.
     */
    override fun confirmPrebookingToApi(
        session: String,
        prebookings: MutableList<String>,
        paymentMethodId: String?,
        callback: ShotlCallbacks.Prebooking.Confirm
    ) {
        DependencyProviderData.provideShotlCalls().prebookingConfirm(
            session,
            prebookings,
            paymentMethodId,
            callback
        )
    }

    override fun getMyBookkingsFromApi(session: String, callback: ShotlCallbacks.MyBookings.Get) {
        DependencyProviderData.provideShotlCalls().prebookingMyBookings(
            session,
            callback
        )
    }

    override fun cancelMyBookingToApi(
        session: String,
        id: String,
        callback: ShotlCallbacks.MyBookings.Cancel
    ) {
        DependencyProviderData.provideShotlCalls().prebookingCancel(
            session,
            id,
            callback
        )
    }

    /**
     * The parameter order here matches getPrice, with areaId before the locations, unlike
     * newServiceFromApi where areaId comes last.
     */
    override fun getPriceFromApi(
        session: String,
        areaId: String,
        start: ShotlLocation,
        end: ShotlLocation,
        passengers: Int,
        wheelchair: Boolean,
        callback: ShotlCallbacks.Payments.Price
    ) {
        DependencyProviderData.provideShotlCalls().getPrice(
            session,
            areaId,
            start,
            end,
            passengers,
            wheelchair,
            callback
        )
    }

    override fun checkServiceAvailabilityFromApi(
        session: String,
        callback: ShotlCallbacks.CheckServiceAvailability
    ) {
        DependencyProviderData.provideShotlCalls().checkServiceAvailability(
            session,
            callback
        )
    }

    /**
     * reason is required while otherReason may be null; both go to reasonCancel unchecked.
     */
    override fun setReasonOfServiceCancelledToApi(
        session: String,
        serviceId: String,
        reason: String,
        otherReason: String?,
        callback: ShotlCallbacks.ReasonCancelService
    ) {
        DependencyProviderData.provideShotlCalls().reasonCancel(
            session,
            serviceId,
            reason,
            otherReason,
            callback
        )
    }

    /**
     * In contrast to the confirm methods, paymentMethodId is non-null here.
     */
    override fun updateServicePaymentMethodToApi(
        session: String,
        serviceID: String,
        paymentMethodId: String,
        callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod
    ) {
        DependencyProviderData.provideShotlCalls().serviceUpdatePaymentMethod(
            session,
            serviceID,
            paymentMethodId,
            callback
        )
    }

    /**
     * Takes no payment method id; only the service id identifies what to clear.
     */
    override fun removeServicePaymentMethodToApi(
        session: String,
        serviceID: String,
        callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod
    ) {
        DependencyProviderData.provideShotlCalls().serviceRemovePaymentMethod(
            session,
            serviceID,
            callback
        )
    }

    /**
     * prebookingId and paymentMethodId are both Strings, so their order must be kept when calling.
     */
    override fun updatePrebookingPaymentMethodToApi(
        session: String,
        prebookingId: String,
        paymentMethodId: String,
        callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod
    ) {
        DependencyProviderData.provideShotlCalls().prebookingUpdatePaymentMethod(
            session,
            prebookingId,
            paymentMethodId,
            callback
        )
    }

    override fun removePrebookingPaymentMethodToApi(
        session: String,
        prebookingId: String,
        callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod
    ) {
        DependencyProviderData.provideShotlCalls().prebookingRemovePaymentMethod(
            session,
            prebookingId,
            callback
        )
    }

    /**
     * The direction methods take no session and go to provideGMapsCalls instead; origin and
     * destination are plain Strings, not ShotlLocation.
     */
    override fun getDirectionsFromApi(
        origin: String,
        destination: String,
        step: Int,
        callback: ShotlCallbacks.GMaps.GetDirections
    ) {
        DependencyProviderData.provideGMapsCalls().getDirections(
            origin,
            destination,
            step,
            callback
        )
    }

    /**
     * Same arguments as getDirectionsFromApi; only the target call differs.
     */
    override fun getDirectionsWalkingFromApi(
        origin: String,
        destination: String,
        step: Int,
        callback: ShotlCallbacks.GMaps.GetDirectionsWalking
    ) {
        DependencyProviderData.provideGMapsCalls().getDirectionsWalking(
            origin,
            destination,
            step,
            callback
        )
    }
}
