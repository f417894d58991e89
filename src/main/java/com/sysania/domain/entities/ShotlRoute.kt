package com.sysania.domain.entities

import java.io.Serializable

/**
 * One leg of a ride drawn on the map.
 *
 * @param index 0 = walk from start to pickup, 1 = ride from pickup to dropoff, 2 = walk from
 * dropoff to end.
 * @param points the leg as an encoded polyline (Google polyline encoding), null when unknown.
 */
class ShotlRoute(val index: Int, val points: String?) : Serializable
