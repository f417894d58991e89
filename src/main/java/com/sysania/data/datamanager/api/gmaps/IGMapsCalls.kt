package com.sysania.data.datamanager.api.gmaps

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks

/**
 * Directions between two points given as "lat,lng". [step] is not sent: it names the leg (1 = walk
 * from start to pickup, 2 = ride from pickup to drop-off, 3 = walk from drop-off to end) and picks
 * the callback method that receives the route.
 */
interface IGMapsCalls {

    fun getDirections(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirections)

    fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking)
}
