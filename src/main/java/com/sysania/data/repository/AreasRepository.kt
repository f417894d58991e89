/*
 * Serves area and place lookups by passing every call straight to a cloud data source, adding no
 * logic of its own. No method returns a result; each hands its callback to the data source, which
 * reports the outcome through it.
 */
package com.sysania.data.repository

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.datasource.cloud.CloudAreasDataSource
import com.sysania.data.datasource.cloud.ICloudAreasDataSource
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.ShotlLocation

class AreasRepository : IAreasRepository {

    /**
     * Built once in init, so each repository instance talks to its own CloudAreasDataSource.
     */
    private val iCloudAreasDataSource: ICloudAreasDataSource

    init {
        this.iCloudAreasDataSource = CloudAreasDataSource()
    }

    override fun searchPlaces(
            session: String,
            text: String,
            clientPoint: ShotlLocation?,
            callback: ShotlCallbacks.SearchPlaces) {
        iCloudAreasDataSource.searchPlacesFromApi(session, text, clientPoint, callback)
    }

    override fun getGeoAreas(session: String, callback: ShotlCallbacks.AreaV2.Geo) {
        iCloudAreasDataSource.getGeoAreasFromApi(session, callback)
    }

    override fun getConfigArea(session: String, areaId: String, callback: ShotlCallbacks.AreaV2.Config) {
        iCloudAreasDataSource.getConfigAreaFromApi(session, areaId, callback)
    }

    override fun getBasesArea(session: String, area: Area, callback: ShotlCallbacks.AreaV2.Bases) {
        iCloudAreasDataSource.getBasesAreaFromApi(session, area, callback)
    }

    /**
     * currentLocation may be null and is forwarded as it is.
     */
    override fun getContactInfoAreas(session: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.ContactInfo) {
        iCloudAreasDataSource.getContactInfoAreasFromApi(session, currentLocation, callback)
    }

}
