package com.sysania.shotl.Presentation.View.Components.map

import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import com.sysania.domain.entities.ShotlRoute
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.R
import com.sysania.utils.Config

/**
 * Draws the legs of a ride on a map: the ride itself (index 1) as a wide line in the primary
 * colour, the walks to the pickup and from the dropoff (indexes 0 and 2) as thinner grey lines.
 */
object MapManagement {

    private const val RIDE_WIDTH = 12f
    private const val WALK_WIDTH = 8f

    /**
     * Decodes the leg's encoded polyline and adds it to the map. Returns the line, so the caller
     * can remove it later, or null when there is no map or the leg has no points.
     */
    fun printRoute(map: GoogleMap?, route: ShotlRoute): Polyline? {
        val points = route.points
        if (map == null || points.isNullOrEmpty()) return null

        val isRide = route.index == 1
        val options = PolylineOptions()
                .addAll(PolyUtil.decode(points))
                .color(ContextCompat.getColor(Config.context!!, if (isRide) R.color.colorPrimary else R.color.sh_gray01))
                .width(if (isRide) RIDE_WIDTH else WALK_WIDTH)
                .startCap(DependencyProvider.provideRoundCap())
                .endCap(DependencyProvider.provideRoundCap())
        return map.addPolyline(options)
    }
}
