/*
 * Keeps the areas loaded from the areas repository and decides which of them to draw on the map
 * and which bases to enable. getGeoOfAllAreas fills the list, and onAreaGeoSuccess replaces it.
 * calculateNearestAreas then sets the near flag on areas, and wantToPrintNearAreas draws near
 * areas not yet drawn and asks for each one's bases, which onAreaBasesSuccess merges in and
 * prints. The polygonPrinted and centerPinPrinted flags stop repeated calls from drawing again
 * until crossZoomThreshold clears them. Config requests share a pending counter, so the presenter
 * hears configAreasCalculated once, after the last success.
 */
package com.sysania.usecases.areas

import android.location.Location
import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IAreasRepository
import com.sysania.data.repository.IUserRepository
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.areabases.ResponseAreaBases
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.AreaMapper
import com.sysania.utils.Log
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson

/**
 * Passes itself to the repository as the callback for geo, config and bases requests, so every
 * response comes back through the on... methods below.
 */
class AreasUseCase(private val presenter: CallbackAreasUseCase) : IAreasUseCase,
    ShotlCallbacks.AreaV2.Geo, ShotlCallbacks.AreaV2.Config, ShotlCallbacks.AreaV2.Bases {
    private val TAG = AreasUseCase::class.java.simpleName

    private val userRepository: IUserRepository = DependencyProviderData.provideUserRepository()
    private val areasRepository: IAreasRepository = DependencyProviderData.provideAreasRepository()

    /**
     * Compared against meters from calculateDistance.
     */
    private val THRESHOLD_NEAR = 1000000// 1000 km

    /**
     * Replaced as a whole by each mapper result. getAreas hands out this same list, so callers see
     * later flag changes.
     */
    private var areas: MutableList<Area> = ArrayList()

    /**
     * Calculate and return nearest area from [currentUserLocation]. The distance to the user location
     * is stored in each area.
     */
    override fun getNearestArea(currentUserLocation: Location?): Area? {
        // With a null location or no areas loaded, the result is null.
        if (currentUserLocation != null && areas.isNotEmpty()) {
            val distancesToNearestArea: MutableList<Float> = ArrayList()
            for (area in areas) {
                val pointB = ShotlLocation(currentUserLocation.latitude, currentUserLocation.longitude)
                // An area with no center gets 10000000, so it only wins if every other area is at
                // least that far.
                val distance = calculateDistance(pointB, area.center)
                area.distanceFromUserLocation = distance
                distancesToNearestArea.add(distance)
            }
            distancesToNearestArea.sort()

            // After an ascending sort, index 0 is the smallest distance.
            val nearest = distancesToNearestArea[0]

            // Ties go to list order: for distances 5200, 800, 800, the second area is returned.
            for (area in areas) {
                if (nearest == area.distanceFromUserLocation) {
                    return area
                }
            }
        }

        return null
    }

    /**
     * Return the areas marked as near
     */
    override fun getNearestAreas(): MutableList<Area> {
        val nearAreas: MutableList<Area> = ArrayList()
        for (a in areas) {
            if (a.near) nearAreas.add(a)
        }

        return nearAreas
    }

    override fun getAreas(): MutableList<Area> = areas

    override fun getAreaById(id: String): Area? {
        for (a in areas) {
            if (id == a.id) return a
        }

        return null
    }

    override fun wantToPrintNearAreas(pickupSelected: Boolean, serviceCreated: Service) {
        val nearAreasToPrint: MutableList<Area> = ArrayList()

        for (area in areas) {
            // An area is marked printed before its bases are requested, so a second call does not
            // request them again.
            if (area.near && !area.polygonPrinted) {
                area.polygonPrinted = true
                var basesEnabled = true
                // With a pickup selected, bases stay enabled only if this area's id appears in
                // serviceCreated.pickupAreas. Otherwise all of its bases are enabled.
                if (pickupSelected) {
                    basesEnabled = false
                    for (areaId in serviceCreated.pickupAreas) {
                        if (areaId == area.id) {
                            basesEnabled = true
                        }
                    }
                }

                for (base in area.bases) {
                    base.enabled = basesEnabled
                }


                // An area with a null id is still marked printed but is never drawn or asked for
                // bases.
                if (area.id != null) nearAreasToPrint.add(area)
            }
        }

        Log.d(TAG, "[MULTIAREAS] nearest and not printed areas founds: ${nearAreasToPrint.size}")

        if (nearAreasToPrint.isNotEmpty()) {
            presenter.printPolygonOfAreas(nearAreasToPrint)
            // One progress bar covers all base requests. The first bases response of any kind
            // hides it.
            presenter.showProgressBar()
            for (a in nearAreasToPrint) getBasesOfArea(a)
        }
    }

    override fun wantToPrintCenterPins() {
        val areaCenters: MutableList<ShotlLocation> = ArrayList()

        for (area in areas) {
            if (area.center != null && !area.centerPinPrinted) {
                area.centerPinPrinted = true
                areaCenters.add(area.center!!)
            }
        }

        Log.d(TAG, "[MULTIAREAS] centers founds: ${areaCenters.size}")

        // Called even when no new centers were found, with an empty list.
        presenter.printCenterPins(areaCenters)
    }

    /**
     * Only ever sets near to true. Areas that drift away from the camera keep the flag.
     */
    override fun calculateNearestAreas(cameraLocation: LatLng) {
        for (area in areas) {
            // An area is near as soon as any polygon vertex lies within THRESHOLD_NEAR of the
            // camera, and the remaining vertices are skipped.
            for (polygonPoint in area.polygon) {
                val pointIsNear = isNear(
                    ShotlLocation(polygonPoint.latitude, polygonPoint.longitude),
                    ShotlLocation(cameraLocation.latitude, cameraLocation.longitude)
                )

                if (pointIsNear) {
                    area.near = true
                    Log.d(TAG, "[MULTIAREAS] area (${area.name}) NEAR")
                    break
                }
            }
        }
    }

    /**
     * Reset printed polygons and center pins of areas
     */
    override fun crossZoomThreshold() {
        for (area in areas) {
            area.polygonPrinted = false
            area.centerPinPrinted = false
        }
    }

    override fun enableAllBases() {
        for (area in areas) {
            for (base in area.bases) {
                base.enabled = true
            }
        }
    }

    override fun disableAllBases() {
        for (area in areas) {
            for (base in area.bases) {
                base.enabled = false
            }
        }
    }

    override fun disableBasesThatTheyAreNotOfTheseAreas(areaIdsPossiblesPickups: MutableList<String>) {
        // Clearing everything first leaves only the listed areas enabled. Unknown or repeated ids
        // have no further effect.
        disableAllBases()

        for (aId in areaIdsPossiblesPickups) {
            for (area in areas) {
                if (area.id == aId) {
                    for (base in area.bases) {
                        base.enabled = true
                    }
                }
            }
        }
    }

    /**
     * Whether the two points are closer than [THRESHOLD_NEAR]
     */
    private fun isNear(pointA: ShotlLocation?, pointB: ShotlLocation?): Boolean {
        return calculateDistance(pointA, pointB) < THRESHOLD_NEAR
    }

    /**
     * Distance in meters between two points, or 10000000 if one of them is missing
     */
    private fun calculateDistance(pointA: ShotlLocation?, pointB: ShotlLocation?): Float {
        // Location.distanceBetween writes the distance into result[0].
        return if (pointA != null && pointB != null) {
            val result = FloatArray(1)
            Location.distanceBetween(
                pointA.latitude,
                pointA.longitude,
                pointB.latitude,
                pointB.longitude,
                result
            )
            result[0]
        } else 10000000f
    }

    override fun getGeoOfAllAreas() {
        // Geometry is fetched only while no areas are loaded, so later calls do nothing.
        if (areas.isEmpty()) {
            presenter.showProgressBar()
            areasRepository.getGeoAreas(userRepository.getUserSession(), this)
        }
    }

    // Number of area config responses still pending
    private var totalCountConfigAreas = 0
    override fun getConfigAreas(possiblesAreas: MutableList<String>) {
        if (possiblesAreas.isNotEmpty()) {
            // Resetting to the list size means three ids need three successes to reach zero. Error
            // and fail callbacks do not count down, so after any failure configAreasCalculated is
            // not called.
            totalCountConfigAreas = possiblesAreas.size
            for (areaId in possiblesAreas) getConfigArea(areaId)
        } else
            presenter.showError(null)
    }

    private fun getConfigArea(areaId: String) {
        areasRepository.getConfigArea(userRepository.getUserSession(), areaId, this)
    }

    override fun getBasesOfArea(area: Area) {
        areasRepository.getBasesArea(userRepository.getUserSession(), area, this)
    }

    override fun onAreaGeoSuccess(responseAreaGeo: ResponseAreaGeo, gson: Gson) {
        presenter.hideProgressBar()
        areas = AreaMapper.transform(responseAreaGeo, gson)
    }

    override fun onAreaGeoError(responseError: ShotlNewAPIError) {
        Log.d(TAG, "[MULTIAREAS] geo error")
        presenter.hideProgressBar()
        presenter.showError(responseError.message)
    }

    override fun onAreaGeoFail() {
        Log.d(TAG, "[MULTIAREAS] geo fail")
        presenter.hideProgressBar()
        presenter.showError(null)
    }

    override fun onAreaConfigSuccess(responseAreaConfig: ResponseAreaConfig) {
        // The mapper receives the current list, and its result becomes the new list.
        areas = AreaMapper.transform(responseAreaConfig, areas)
        totalCountConfigAreas--

        if (totalCountConfigAreas == 0) {
            presenter.hideProgressBar()
            presenter.configAreasCalculated()
        }
    }

    override fun onAreaConfigError(responseError: ShotlNewAPIError) {
        presenter.hideProgressBar()

        presenter.showError(responseError.message)
    }

    override fun onAreaConfigFail() {
        presenter.hideProgressBar()

        presenter.showError(null)
    }

    override fun onAreaBasesSuccess(
        responseAreaBasesList: MutableList<ResponseAreaBases>,
        area: Area
    ) {
        Log.d(TAG, "[MULTIAREAS] bases success")
        presenter.hideProgressBar()

        // Bases are merged into the whole list, but only the area that was asked for is printed,
        // and only when showStops is set.
        areas = AreaMapper.transform(responseAreaBasesList, areas)
        for (updatedArea in areas) {
            if (updatedArea.id == area.id && updatedArea.showStops) {
                presenter.printBasesOfArea(updatedArea)
            }
        }
    }

    override fun onAreaBasesError(responseError: ShotlNewAPIError) {
        Log.d(TAG, "[MULTIAREAS] bases error")
        presenter.hideProgressBar()
        //TODO: error
    }

    override fun onAreaBasesFail() {
        Log.d(TAG, "[MULTIAREAS] bases fail")
        presenter.hideProgressBar()
        //TODO: error
    }
}
