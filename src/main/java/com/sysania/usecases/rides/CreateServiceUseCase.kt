/*
 * Builds a ride request step by step by mutating a single newService instance: setters fill start,
 * end, passengers, petition location, pickup and dropoff area ids and area.
 * calculatePossiblesAreasOfService derives possiblesAreas from the pickup and dropoff lists, so
 * both should be set before it runs. getPossiblesAreasOfService only reads that stored result and
 * does not recompute it.
 */
package com.sysania.usecases.rides

import android.location.Location
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.google.android.gms.maps.model.LatLng

class CreateServiceUseCase: ICreateServiceUseCase {

    private val TAG = CreateServiceUseCase::class.java.simpleName

    /**
     * The property can be replaced through the interface, and every setter writes into whichever
     * instance is held here at call time.
     */
    override var newService: Service = Service()

    override fun setStartPoint(location: LatLng, addr: String) {
        newService.start = ShotlLocation(location, addr)
    }

    override fun removeStartPoint() {
        newService.start = null
    }

    override fun setEndPoint(location: LatLng, addr: String) {
        newService.end = ShotlLocation(location, addr)
    }

    override fun setPassengers(passengersSelecteds: Int) {
        newService.passengers = passengersSelecteds
    }

    override fun setPetitionFrom(currentUserLocation: Location?) {

        // A null location leaves any earlier petitionFrom unchanged rather than clearing it.
        if(currentUserLocation != null) {
            newService.petitionFrom = ShotlLocation(currentUserLocation.latitude, currentUserLocation.longitude)
        }
    }

    override fun setPickupAreaIds(areasSelectedsIds: List<String>) {
        newService.pickupAreas = areasSelectedsIds
    }

    override fun getPickupAreaIds(): List<String> = newService.pickupAreas

    /**
     * Función que dadas las areas posibles de dropoff, comprueba si alguna de estas áreas coincide
     * con alguno de las áreas de pickup para crear un servicio, en cuyo caso regresaría verdadero.
     */
    override fun isAnyAreaDropoffEqualToAreaPickup(possiblesDropoffAreas: List<String>): Boolean {

        // Nested scan costing pickup × dropoff comparisons that returns on the first shared id, so
        // an empty list on either side gives false.
        for(pickupAreaID in newService.pickupAreas) {
            for(dropoffPossibleAreaID in possiblesDropoffAreas) {
                if (pickupAreaID == dropoffPossibleAreaID) {
                    return true
                }
            }
        }
        return false
    }

    override fun setDropoffAreasId(dropoffAreasId: List<String>) {
        newService.dropoffAreas = dropoffAreasId
    }

    override fun setAreaService(area: Area) {
        newService.area = area
    }

    /**
     * Función que calcula las posibles areas del servicio, en base de las areas de pickup y las
     * areas de dropoff seleccionadas por el usuario.
     */
    override fun calculatePossiblesAreasOfService() {

        // A fresh list on each call keeps repeated calculations from accumulating ids.
        newService.possiblesAreas = ArrayList<String>()

        // A single pickup area wins outright, then a single dropoff area. For example, pickup [A]
        // gives [A] whatever the dropoffs are, and pickup [A,B] with dropoff [C] gives [C] even
        // though C is not a pickup area.
        if (newService.pickupAreas.size == 1) {
            newService.possiblesAreas.add(newService.pickupAreas[0])
        } else if (newService.dropoffAreas.size == 1) {
            newService.possiblesAreas.add(newService.dropoffAreas[0])
        } else {
            // The intersection keeps pickup order. Pickup [A,B] with dropoff [B,C] gives [B]. A
            // repeated id is added once per match, and disjoint or empty lists give an empty
            // result.
            for(pickupAreaID in newService.pickupAreas) {
                for(dropoffAreaID in newService.dropoffAreas) {
                    if (pickupAreaID == dropoffAreaID) {
                        newService.possiblesAreas.add(pickupAreaID)
                    }
                }
            }
        }
    }

    override fun getPossiblesAreasOfService(): List<String> = newService.possiblesAreas

}
