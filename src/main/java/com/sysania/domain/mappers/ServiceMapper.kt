/*
 * Copies the fields of two kinds of API response onto a caller-supplied Service and returns that
 * same object. Each overload builds new ShotlLocation and Car objects, reading coordinate index 0
 * as latitude and index 1 as longitude, and fills missing optional fields with defaults. The
 * status overload also fills start, end, the current car, other cars, the stop timeline, the
 * status and the payment state. Required nested fields are asserted with !!, so a response that
 * lacks one throws NullPointerException partway through, after the id and any earlier fields have
 * already been written.
 */
package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.NewService.ResponseNewService
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.entities.Car
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.Stop

import java.util.ArrayList

class ServiceMapper {

    companion object {

        /**
         * Fills id, pickup, dropoff, vehicle id, passenger data and times from a new-service
         * response; the passed Service is mutated in place and then returned.
         */
        fun transform(responseNewService: ResponseNewService, service: Service) : Service{

            service.id = responseNewService.data?.service ?: ""

            val pickupLocation = ShotlLocation()
            pickupLocation.addr = responseNewService.data?.pickup?.addr
            // The !! throws if data, pickup, geo or coordinates is null; a coordinates list with
            // fewer than two entries throws on the index instead.
            pickupLocation.latitude = responseNewService.data?.pickup?.geo?.coordinates!![0]
            // After the !! above, data, pickup and geo are smart-cast to non-null, so the rest of
            // the method reads them without safe calls.
            pickupLocation.longitude = responseNewService.data.pickup.geo.coordinates[1]
            pickupLocation.station = responseNewService.data.pickup.station

            service.pickup = pickupLocation

            val dropoffLocation = ShotlLocation()
            dropoffLocation.addr = responseNewService.data.dropoff?.addr
            dropoffLocation.latitude = responseNewService.data.dropoff?.geo?.coordinates!![0]
            dropoffLocation.longitude = responseNewService.data.dropoff.geo.coordinates[1]
            dropoffLocation.station = responseNewService.data.dropoff.station

            service.dropoff = dropoffLocation

            val car = Car()
            car.id = responseNewService.data.vehicle

            service.car = car

            service.passengers = responseNewService.data.passengers
            service.wheelchair = responseNewService.data.wheelchair

            service.timestamp = responseNewService.data.service_times?.timestamp ?: 0
            service.etd = responseNewService.data.service_times?.etd ?: 0
            service.eta = responseNewService.data.service_times?.eta ?:0

            // With no service_times or no stb value, the booking window defaults to 30.
            service.secondsToBook = responseNewService.data.service_times?.stb ?: 30

            return service
        }

        /**
         * Maps a status response onto the given Service, overwriting its locations, car, other
         * cars and stops with freshly built objects.
         */
        fun transform(responseServiceStatus: ResponseServiceStatus, service: Service) : Service{

            service.id = responseServiceStatus.data?.service ?: ""

            // Status
            try {
                val rideStatus = responseServiceStatus.data?.ride_status ?: Service.STATUS.UNDEFINED.value
                // valueOf matches enum constant names, so any ride_status that is not such a name
                // throws and lands in the catch. The final status is UNDEFINED whether the status
                // is absent or unrecognised.
                service.status = Service.STATUS.valueOf(rideStatus)
            } catch (e:Exception){
                service.status = Service.STATUS.UNDEFINED
            }


            // General
            service.passengers = responseServiceStatus.data?.passengers ?: 1
            // Defaults used only here: 1 passenger and no wheelchair when data or the field is
            // missing.
            service.wheelchair = responseServiceStatus.data?.wheelchair ?: false

            // Pickup
            val pickupLocation = ShotlLocation()
            pickupLocation.addr = responseServiceStatus.data?.pickup?.addr
            // This is the first non-null assertion in this method, so a null data object fails
            // here, after id, status, passengers and wheelchair are already set.
            pickupLocation.latitude = responseServiceStatus.data?.pickup?.geo?.coordinates!![0]
            pickupLocation.longitude = responseServiceStatus.data.pickup.geo.coordinates[1]
            pickupLocation.station = responseServiceStatus.data.pickup.station

            service.pickup = pickupLocation

            // Dropoff
            val dropoffLocation = ShotlLocation()
            dropoffLocation.addr = responseServiceStatus.data.dropoff?.addr
            dropoffLocation.latitude = responseServiceStatus.data.dropoff?.geo?.coordinates!![0]
            dropoffLocation.longitude = responseServiceStatus.data.dropoff.geo.coordinates[1]
            dropoffLocation.station = responseServiceStatus.data.dropoff.station

            service.dropoff = dropoffLocation

            // Start
            val startLocation = ShotlLocation()
            startLocation.addr = responseServiceStatus.data.start?.addr
            startLocation.latitude = responseServiceStatus.data.start?.geo?.coordinates!![0]
            startLocation.longitude = responseServiceStatus.data.start.geo.coordinates[1]
            startLocation.station = responseServiceStatus.data.start.station

            service.start = startLocation

            // End
            val endLocation = ShotlLocation()
            endLocation.addr = responseServiceStatus.data.end?.addr
            endLocation.latitude = responseServiceStatus.data.end?.geo?.coordinates!![0]
            endLocation.longitude = responseServiceStatus.data.end.geo.coordinates[1]
            endLocation.station = responseServiceStatus.data.end.station

            service.end = endLocation

            // Times
            service.timestamp = responseServiceStatus.data.service_times?.timestamp ?: 0
            service.eta = responseServiceStatus.data.service_times?.eta ?: 0
            service.etd = responseServiceStatus.data.service_times?.etd ?: 0

            // Car
            val car = Car()
            val carLocation = ShotlLocation()
            // current_vehicle and its position are required; the assigned car gets its location,
            // id, driver name and model from it.
            carLocation.latitude = responseServiceStatus.data.current_vehicle?.position?.geo?.coordinates!![0]
            carLocation.longitude = responseServiceStatus.data.current_vehicle.position.geo.coordinates[1]
            car.currentLocation = carLocation
            car.id = responseServiceStatus.data.current_vehicle.id
            car.driver = responseServiceStatus.data.current_vehicle.name
            car.model = responseServiceStatus.data.current_vehicle.car

            service.car = car

            // Other cars
            val otherCars = ArrayList<Car>()
            // other_vehicles must be present, even if empty; each entry becomes a Car in response
            // order, and every entry needs a position with coordinates.
            for (carRes in responseServiceStatus.data.other_vehicles!!){
                val newCar = Car()
                val carLocationAux = ShotlLocation()
                carLocationAux.latitude = carRes.position?.geo?.coordinates!![0]
                carLocationAux.longitude = carRes.position.geo.coordinates[1]
                newCar.currentLocation = carLocationAux
                newCar.id = carRes.id
                newCar.driver = carRes.name
                newCar.model = carRes.car

                otherCars.add(newCar)
            }

            service.otherCars = otherCars

            // Stops
            val stops = ArrayList<Stop>()
            for (stopRes in responseServiceStatus.data.timeline!!){
                val stop = Stop()

                // The checks run in order, so a stop flagged for both pickup and dropoff becomes
                // PICKUP_HERE. An unflagged stop whose special_event is neither of the two strings
                // becomes OTHER.
                if (stopRes.pickup_here){
                    stop.action = Stop.ACTION.PICKUP_HERE
                } else if (stopRes.dropoff_here){
                    stop.action = Stop.ACTION.DROPOFF_HERE
                } else if (stopRes.special_event == "BREAK"){
                    stop.action = Stop.ACTION.BREAK
                } else if (stopRes.special_event == "SHIFT_CHANGE"){
                    stop.action = Stop.ACTION.SHIFT_CHANGE
                }else{
                    stop.action = Stop.ACTION.OTHER
                }

                stop.addr = stopRes.stop
                stop.passengers_pickups = stopRes.pickups
                stop.passengers_dropoffs = stopRes.dropoffs
                stop.stopHour = stopRes.time

                stops.add(stop)
            }

            service.stops = stops

            // Payments
            try {
                // As with status, a missing or unrecognised payment_status falls back to
                // NOT_APPLICABLE through the catch.
                service.paymentStatus = Service.PAYMENTS.valueOf(responseServiceStatus.data.payment_status ?: Service.PAYMENTS.NOT_APPLICABLE.status)
            } catch (e:Exception){
                service.paymentStatus = Service.PAYMENTS.NOT_APPLICABLE
            }

            service.rideId = responseServiceStatus.data.ride_id

            return service
        }

    }

}
