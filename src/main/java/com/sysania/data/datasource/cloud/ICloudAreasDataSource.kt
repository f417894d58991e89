/*
 * Declares the area-side requests of the cloud layer, which CloudAreasDataSource implements; each
 * method reports only through its callback.
 */
package com.sysania.data.datasource.cloud

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.ShotlLocation

/**
 * internal limits its use to the same Kotlin module.
 */
internal interface ICloudAreasDataSource {
    fun searchPlacesFromApi(session: String, text: String, clientPoint: ShotlLocation?, callback: ShotlCallbacks.SearchPlaces)

    fun getGeoAreasFromApi(session: String, callback: ShotlCallbacks.AreaV2.Geo)

    fun getConfigAreaFromApi(session: String, areaId: String, callback: ShotlCallbacks.AreaV2.Config)

    /**
     * Takes a whole Area rather than an id, unlike getConfigAreaFromApi.
     */
    fun getBasesAreaFromApi(session: String, area: Area, callback: ShotlCallbacks.AreaV2.Bases)

    fun getContactInfoAreasFromApi(session: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.ContactInfo)
}
