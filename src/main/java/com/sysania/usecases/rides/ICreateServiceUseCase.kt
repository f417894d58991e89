/*
 * Contract for assembling a ride request. It offers setters and getters over a mutable newService,
 * a pickup/dropoff area-overlap check, and a derived list of possible areas that must be
 * calculated before it is read.
 */
package com.sysania.usecases.rides

import android.location.Location
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.google.android.gms.maps.model.LatLng

interface ICreateServiceUseCase {

    var newService: Service

    fun setStartPoint(location: LatLng, addr: String)

    fun removeStartPoint()

    fun setEndPoint(location: LatLng, addr: String)

    fun setPassengers(passengersSelecteds: Int)

    fun setPetitionFrom(currentUserLocation: Location?)

    fun setPickupAreaIds(areasSelectedsIds: List<String>)

    fun getPickupAreaIds(): List<String>

    fun setDropoffAreasId(dropoffAreasId: List<String>)

    fun isAnyAreaDropoffEqualToAreaPickup(possiblesDropoffAreas: List<String>): Boolean

    fun setAreaService(area: Area)

    fun calculatePossiblesAreasOfService()

    fun getPossiblesAreasOfService(): List<String>

}
