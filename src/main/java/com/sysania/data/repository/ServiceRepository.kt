/*
 * Implements the service repository by forwarding each call to a CloudServiceDataSource built when
 * the repository is created. It keeps no state besides that data source and adds no checks, so
 * null handling, errors and the timing of callbacks are entirely those of the data source. The
 * only change made to any argument is that the two prebooking lists are copied into new mutable
 * lists before being passed on.
 */
package com.sysania.data.repository

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.datasource.cloud.CloudServiceDataSource
import com.sysania.data.datasource.cloud.ICloudServiceDataSource
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation

class ServiceRepository : IServiceRepository {

    private val TAG = ServiceRepository::class.java.simpleName

    /**
     * Fixed at construction by init and never reassigned, so every call on one repository goes to
     * the same data source instance.
     */
    private val iCloudServiceDataSource: ICloudServiceDataSource

    init {
        this.iCloudServiceDataSource = CloudServiceDataSource()
    }

    /**
     * Arguments go through in declared order, including clientPoint and areaId after the two trip
     * ends; reordering either side would silently mix up the three same-typed ShotlLocation
     * values.
     */
    override fun newService(
            session: String,
            passengers: Int,
            wheelchair: Boolean,
            startPoint: ShotlLocation,
            endPoint: ShotlLocation,
            clientPoint: ShotlLocation, areaId: String,
            callback: ShotlCallbacks.NewService) {
        iCloudServiceDataSource.newServiceFromApi(
                session,
                passengers,
                wheelchair,
                startPoint,
                endPoint,
                clientPoint,
                areaId,
                callback)
    }

    override fun getServiceStatus(
            session: String,
            serviceID: String,
            callback: ShotlCallbacks.ServiceStatus) {
        iCloudServiceDataSource.getServiceStatusFromApi(session, serviceID, callback)
    }

    override fun cancelService(session: String, service: String, callback: ShotlCallbacks.CancelService) {
        iCloudServiceDataSource.cancelServiceToApi(session, service, callback)
    }

    /**
     * paymentMethodId may be null and is forwarded as null rather than given a default.
     */
    override fun confirmService(session: String, service: String, paymentMethodId: String?, callback: ShotlCallbacks.ConfirmService) {
        iCloudServiceDataSource.confirmServiceToApi(session, service, paymentMethodId, callback)
    }

    override fun checkService(session: String, callback: ShotlCallbacks.CheckService) {
        iCloudServiceDataSource.checkServiceFromApi(session, callback)
    }

    /**
     * page and step reach the data source exactly as given, so any paging rules are applied there,
     * not here.
     */
    override fun getHistory(session: String, page: Int, step: Int, callback: ShotlCallbacks.History) {
        iCloudServiceDataSource.getHistoryFromApi(session, page, step, callback)
    }

    override fun getTimeRangesPrebooking(
            session: String,
            date: String,
            start: ShotlLocation,
            end: ShotlLocation,
            areaId: String,
            callback: ShotlCallbacks.Prebooking.TimeRanges) {
        iCloudServiceDataSource.getTimeRangesPrebookingFromApi(session, date, start, end, areaId, callback)
    }

    override fun newPrebooking(
            session: String,
            start: ShotlLocation,
            end: ShotlLocation,
            passengers: Int,
            wheelchair: Boolean,
            prebookings: List<Prebooking>,
            areaId: String,
            callback: ShotlCallbacks.Prebooking.New) {
        // toMutableList always builds a new list, so the data source receives its own copy; for
        // example a read-only listOf(a, b) becomes a separate MutableList [a, b], and the caller's
        // list is left untouched whatever the data source does with the copy.
        iCloudServiceDataSource.newPrebookingToApi(session, start, end, passengers, wheelchair, prebookings.toMutableList(), areaId, callback)
    }

    override fun confirmPrebooking(session: String, prebookings: List<String>,
                          paymentMethodId: String?, callback: ShotlCallbacks.Prebooking.Confirm) {
        // Same copying as in newPrebooking, here for the list of prebooking strings.
        iCloudServiceDataSource.confirmPrebookingToApi(session, prebookings.toMutableList(), paymentMethodId, callback)
    }

    override fun getMyBookkings(session: String, callback: ShotlCallbacks.MyBookings.Get) {
        iCloudServiceDataSource.getMyBookkingsFromApi(session, callback)
    }

    override fun cancelMyBooking(session: String, id: String, callback: ShotlCallbacks.MyBookings.Cancel) {
        iCloudServiceDataSource.cancelMyBookingToApi(session, id, callback)
    }

    /**
     * The order differs from newService: areaId comes second here, before start and end, and the
     * data source call keeps that order.
     */
    override fun getPrice(session: String, areaId: String, start: ShotlLocation, end: ShotlLocation,
                          passengers: Int, wheelchair: Boolean, callback: ShotlCallbacks.Payments.Price) {
        iCloudServiceDataSource.getPriceFromApi(session, areaId, start, end, passengers, wheelchair, callback)
    }

    override fun checkServiceAvailability(session: String, callback: ShotlCallbacks.CheckServiceAvailability) {
        iCloudServiceDataSource.checkServiceAvailabilityFromApi(session, callback)
    }

    /**
     * otherReason may be null; it is forwarded without checks alongside the required reason.
     */
    override fun setReasonOfServiceCancelled(session: String, serviceId: String, reason: String, otherReason: String?, callback: ShotlCallbacks.ReasonCancelService) {
        iCloudServiceDataSource.setReasonOfServiceCancelledToApi(session, serviceId, reason, otherReason, callback)
    }

    /**
     * Update and remove differ only in the payment method argument; remove sends the service id
     * alone.
     */
    override fun updateServicePaymentMethod(session: String, serviceID: String,
                                            paymentMethodId: String, callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod) {
        iCloudServiceDataSource.updateServicePaymentMethodToApi(session, serviceID, paymentMethodId, callback)
    }

    override fun removeServicePaymentMethod(session: String, serviceID: String,
                                            callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod) {
        iCloudServiceDataSource.removeServicePaymentMethodToApi(session, serviceID, callback)
    }

    /**
     * Same pairing as for services, keyed by prebookingId instead of serviceID.
     */
    override fun updatePrebookingPaymentMethod(session: String, prebookingId: String,
                                               paymentMethodId: String, callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod) {
        iCloudServiceDataSource.updatePrebookingPaymentMethodToApi(session, prebookingId, paymentMethodId, callback)
    }

    override fun removePrebookingPaymentMethod(session: String, prebookingId: String,
                                               callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod) {
        iCloudServiceDataSource.removePrebookingPaymentMethodToApi(session, prebookingId, callback)
    }

    /**
     * Directions calls are the only ones here without a session; origin, destination and step go
     * through untouched.
     */
    override fun getDirections(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirections) {
        iCloudServiceDataSource.getDirectionsFromApi(origin, destination, step, callback)
    }

    /**
     * Same as getDirections but routed to the walking variant and its own callback type.
     */
    override fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking) {
        iCloudServiceDataSource.getDirectionsWalkingFromApi(origin, destination, step, callback)
    }

}
