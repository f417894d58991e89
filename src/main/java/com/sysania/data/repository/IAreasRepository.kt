/*
 * Declares the area and place lookups an areas repository must offer; no method returns a value,
 * each reports its result through the callback passed last, and all five take the session string
 * first.
 */
package com.sysania.data.repository

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.ShotlLocation

interface IAreasRepository {

    fun searchPlaces(
            session: String,
            text: String,
            clientPoint: ShotlLocation?,
            callback: ShotlCallbacks.SearchPlaces)

    fun getGeoAreas(session: String, callback: ShotlCallbacks.AreaV2.Geo)

    fun getConfigArea(session: String, areaId: String, callback: ShotlCallbacks.AreaV2.Config)

    fun getBasesArea(session: String, area: Area, callback: ShotlCallbacks.AreaV2.Bases)

    fun getContactInfoAreas(session: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.ContactInfo)

}
