package com.sysania.data.datamanager.api.gmaps

import android.os.Handler
import android.os.Looper
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit description of the Directions API (`maps/api/directions/json`). The base URL is the
 * system property `gmaps.url` (default `https://maps.googleapis.com/`); callbacks run on the
 * Android main thread.
 */
interface GMapsService {

    /** Driving route; answers [ResponseGetDirections]. */
    @GET("maps/api/directions/json")
    fun getDirections(@Query("origin") origin: String, @Query("destination") destination: String,
                      @Query("key") key: String): Call<ResponseGetDirections>

    /** Walking route; answers [ResponseGetDirections]. */
    @GET("maps/api/directions/json?mode=walking")
    fun getDirectionsWalking(@Query("origin") origin: String, @Query("destination") destination: String,
                             @Query("key") key: String): Call<ResponseGetDirections>

    companion object {
        /** System property that holds the base URL of the Directions API. */
        const val PROPERTY_URL = "gmaps.url"

        val retrofit: Retrofit by lazy {
            val mainHandler = Handler(Looper.getMainLooper())
            Retrofit.Builder()
                .baseUrl(System.getProperty(PROPERTY_URL, "https://maps.googleapis.com/"))
                .addConverterFactory(GsonConverterFactory.create(DependencyProviderData.provideGson()))
                .callbackExecutor { mainHandler.post(it) }
                .build()
        }
    }
}
