/*
 * Passes area, place and contact-info requests straight through to the calls object from
 * DependencyProviderData.provideShotlCalls(), one method per request and with every argument in
 * its received order. Nothing is returned, so a caller learns the outcome only through the
 * ShotlCallbacks instance, which is handed on unchanged.
 */
package com.sysania.data.datasource.cloud

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.ShotlLocation

internal class CloudAreasDataSource: ICloudAreasDataSource {

    /**
     * A null clientPoint is forwarded without any check.
     */
    override fun searchPlacesFromApi(
        session: String,
        text: String,
        clientPoint: ShotlLocation?,
        callback: ShotlCallbacks.SearchPlaces
    ) {
        // The calls object is fetched again on each invocation, since the class keeps no field
        // holding it.
        DependencyProviderData.provideShotlCalls().searchPlaces(
            session,
            text,
            clientPoint,
            callback
        )
    }

    override fun getGeoAreasFromApi(session: String, callback: ShotlCallbacks.AreaV2.Geo) {
        DependencyProviderData.provideShotlCalls().getGeoAreas(
            session,
            callback
        )
    }

    override fun getConfigAreaFromApi(
        session: String,
        areaId: String,
        callback: ShotlCallbacks.AreaV2.Config
    ) {
        DependencyProviderData.provideShotlCalls().getConfigArea(
            session,
            areaId,
            callback
        )
    }

    override fun getBasesAreaFromApi(
        session: String,
        area: Area,
        callback: ShotlCallbacks.AreaV2.Bases
    ) {
        DependencyProviderData.provideShotlCalls().getBasesArea(
            session,
            area,
            callback
        )
    }

    /**
     * currentLocation may also be null and is forwarded as is.
     */
    override fun getContactInfoAreasFromApi(
        session: String,
        currentLocation: ShotlLocation?,
        callback: ShotlCallbacks.ContactInfo
    ) {
        DependencyProviderData.provideShotlCalls().getContactInfoAreas(
            session,
            currentLocation,
            callback
        )
    }
}
