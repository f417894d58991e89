package com.sysania.data.datamanager.api.gmaps

import com.sysania.data.datamanager.api.gmaps.GetDirectionsCallback.Companion.GET_DIRECTIONS_WALKING_DROPOFF_END
import com.sysania.data.datamanager.api.gmaps.GetDirectionsCallback.Companion.GET_DIRECTIONS_WALKING_START_PICKUP
import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a walking route to [callback] by leg [step]: 1 (start to pickup) and 3 (drop-off to end)
 * each to their success method; no readable answer, or another step, to `onGetDirectionsWalkingError`.
 */
class GetDirectionsWalkingCallback(private val step: Int, private val callback: ShotlCallbacks.GMaps.GetDirectionsWalking) :
    Callback<ResponseGetDirections> {

    override fun onResponse(call: Call<ResponseGetDirections>, response: Response<ResponseGetDirections>) {
        val body = response.body()
        when {
            body == null -> callback.onGetDirectionsWalkingError()
            step == GET_DIRECTIONS_WALKING_START_PICKUP -> callback.onGetDirectionsWalkingStartToPickupSuccess(body)
            step == GET_DIRECTIONS_WALKING_DROPOFF_END -> callback.onGetDirectionsWalkingDropoffToEndSuccess(body)
            else -> callback.onGetDirectionsWalkingError()
        }
    }

    override fun onFailure(call: Call<ResponseGetDirections>, t: Throwable) {
        callback.onGetDirectionsWalkingError()
    }
}
