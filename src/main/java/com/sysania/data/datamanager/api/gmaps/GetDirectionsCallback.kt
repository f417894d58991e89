/*
 * Turns a Retrofit driving-route answer into one of two callback methods, picked by the leg number
 * fixed at construction. A transport failure, or an answer without a parsed body, ends in the
 * error method. The leg constants below are also read by the walking callback.
 */
package com.sysania.data.datamanager.api.gmaps

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a driving route to [callback]: leg [step] 2 (pickup to drop-off) goes to
 * `onGetDirectionsPickupToDropoffSuccess`; no readable answer, or another step, to `onGetDirectionsError`.
 */
class GetDirectionsCallback(private val step: Int, private val callback: ShotlCallbacks.GMaps.GetDirections) :
    Callback<ResponseGetDirections> {

    override fun onResponse(call: Call<ResponseGetDirections>, response: Response<ResponseGetDirections>) {
        val body = response.body()
        // Only leg 2 can succeed here: a good body for leg 1 or 3 still ends in the error method.
        if (body != null && step == GET_DIRECTIONS_PICKUP_DROPOFF) {
            callback.onGetDirectionsPickupToDropoffSuccess(body)
        } else {
            callback.onGetDirectionsError()
        }
    }

    override fun onFailure(call: Call<ResponseGetDirections>, t: Throwable) {
        callback.onGetDirectionsError()
    }

    companion object {
        const val GET_DIRECTIONS_WALKING_START_PICKUP = 1
        const val GET_DIRECTIONS_PICKUP_DROPOFF = 2
        const val GET_DIRECTIONS_WALKING_DROPOFF_END = 3
    }
}
