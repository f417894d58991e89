/*
 * Declares the area operations a presenter calls: loading geometry, config and bases, finding the
 * nearest or near areas, drawing polygons and pins once per zoom level, and turning bases on or
 * off by area.
 */
package com.sysania.usecases.areas

import android.location.Location
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.google.android.gms.maps.model.LatLng

interface IAreasUseCase {
    fun getNearestArea(currentUserLocation: Location?): Area?
    fun getNearestAreas(): MutableList<Area>
    fun getAreas(): MutableList<Area>
    fun getAreaById(id: String): Area?
    fun wantToPrintNearAreas(pickupSelected: Boolean, serviceCreated: Service)
    fun wantToPrintCenterPins()
    fun calculateNearestAreas(cameraLocation: LatLng)
    fun crossZoomThreshold()
    fun enableAllBases()
    fun disableAllBases()
    fun disableBasesThatTheyAreNotOfTheseAreas(areaIdsPossiblesPickups: MutableList<String>)
    fun getGeoOfAllAreas()
    fun getConfigAreas(possiblesAreas: MutableList<String>)
    fun getBasesOfArea(area: Area)
}
