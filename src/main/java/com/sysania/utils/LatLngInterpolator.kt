package com.sysania.utils

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Gives the position a moving marker has at a fraction of its way from one point to another; used
 * by [MarkerAnimation].
 */
interface LatLngInterpolator {

    /** Position at [fraction] (0 at [a], 1 at [b]) of the way from [a] to [b]. */
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    /**
     * Moves along the great circle through both points, so the path is the shortest on the globe.
     */
    class Spherical : LatLngInterpolator {

        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
            val fromLat = Math.toRadians(a.latitude)
            val fromLng = Math.toRadians(a.longitude)
            val toLat = Math.toRadians(b.latitude)
            val toLng = Math.toRadians(b.longitude)
            val angle = angleBetween(fromLat, fromLng, toLat, toLng)
            val sinAngle = sin(angle)
            // Same or nearly the same point: a straight step is exact enough and avoids 0/0.
            if (sinAngle < 1E-6) {
                return LatLng(
                    a.latitude + fraction * (b.latitude - a.latitude),
                    a.longitude + fraction * (b.longitude - a.longitude)
                )
            }
            val weightA = sin((1 - fraction) * angle) / sinAngle
            val weightB = sin(fraction * angle) / sinAngle
            // Weighted sum of the two points as unit vectors, turned back into latitude/longitude.
            val x = weightA * cos(fromLat) * cos(fromLng) + weightB * cos(toLat) * cos(toLng)
            val y = weightA * cos(fromLat) * sin(fromLng) + weightB * cos(toLat) * sin(toLng)
            val z = weightA * sin(fromLat) + weightB * sin(toLat)
            val lat = atan2(z, sqrt(x * x + y * y))
            val lng = atan2(y, x)
            return LatLng(Math.toDegrees(lat), Math.toDegrees(lng))
        }

        /** Central angle in radians between two points given in radians (haversine). */
        private fun angleBetween(fromLat: Double, fromLng: Double, toLat: Double, toLng: Double): Double {
            val sinHalfLat = sin((fromLat - toLat) / 2)
            val sinHalfLng = sin((fromLng - toLng) / 2)
            return 2 * asin(sqrt(sinHalfLat * sinHalfLat + cos(fromLat) * cos(toLat) * sinHalfLng * sinHalfLng))
        }
    }
}
