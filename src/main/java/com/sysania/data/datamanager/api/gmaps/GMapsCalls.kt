/*
 * Implements IGMapsCalls by sending origin and destination requests through a GMapsService created
 * from GMapsService.retrofit. Each request carries Config.KEY_API_DIRECTIONS as its key and is
 * handed to a per-request callback object that wraps the caller's step and callback.
 */
package com.sysania.data.datamanager.api.gmaps

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.utils.Config

class GMapsCalls : IGMapsCalls {

    private var gMapsService: GMapsService = GMapsService.retrofit.create(GMapsService::class.java)

    /**
     * enqueue returns at once, and the reply arrives later through GetDirectionsCallback.
     */
    override fun getDirections(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirections) {
        gMapsService
            .getDirections(origin, destination, Config.KEY_API_DIRECTIONS)
            .enqueue(GetDirectionsCallback(step, callback))
    }

    override fun getDirectionsWalking(origin: String, destination: String, step: Int, callback: ShotlCallbacks.GMaps.GetDirectionsWalking) {
        gMapsService
            .getDirectionsWalking(origin, destination, Config.KEY_API_DIRECTIONS)
            .enqueue(GetDirectionsWalkingCallback(step, callback))
    }
}
