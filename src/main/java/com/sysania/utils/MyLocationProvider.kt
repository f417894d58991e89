/*
 * Wraps a GoogleApiClient and the fused location API to feed periodic high-accuracy fixes into a
 * LocationCallback. The constructor builds the client and the request. connect() starts the
 * connection. onConnected hands over the last known location, then registers this object as the
 * LocationListener. Each fix is sorted by its accuracy in onLocationChanged before it reaches the
 * callback. A suspended connection reconnects, and a failed one tries the library's resolution
 * when the context is an Activity.
 */
package com.sysania.utils

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

/**
 * mActivity is used only for permission requests. mContext is used for building the client and for
 * permission checks, and also for resolution when it is itself an Activity.
 */
class MyLocationProvider(
    private val mActivity: Activity,
    private val mContext: Context,
    private val mLocationCallback: LocationCallback
) : GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {
    val TAG = MyLocationProvider::class.java.simpleName
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * Request code passed to startResolutionForResult; the hosting Activity receives it back with
     * the resolution result.
     */
    private val CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000

    init {
        buildGoogleAPIClient()
        createLocationRequest()
    }

    /**
     * Is use to connect to the google api client, and register some events
     */
    private fun buildGoogleAPIClient() {
        // The guard means the client is built once, so later calls cannot replace a connected
        // client.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        }
    }

    private fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        // The desired interval is 10 s, and the fused provider will not deliver faster than every
        // 5 s.
        mLocationRequest!!.interval = (10 * 1000).toLong()
        mLocationRequest!!.fastestInterval = (5 * 1000).toLong()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    fun connect() {
        Log.d(TAG, "connect")
        // Connecting is asynchronous. The outcome arrives through onConnected or
        // onConnectionFailed, not as a return value.
        mGoogleApiClient!!.connect()
    }

    fun disconnect() {
        if (mGoogleApiClient!!.isConnected) {
            Log.d(TAG, "disconnect")
            mGoogleApiClient!!.disconnect()
        }
    }

    override fun onConnected(bundle: Bundle?) {
        Log.d(TAG, "connected")
        // Continues if either fine or coarse location is granted. If neither is, it asks for fine
        // location with request code 1 and returns without reading a location.
        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mActivity,
                arrayOf(ACCESS_FINE_LOCATION),
                1
            )
            return
        }
        // This can be null when no fix is cached; the callback is then only reached once live
        // updates arrive.
        val location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
        if (location != null) {
            mLocationCallback.handleNewLocation(location)
        }
        Log.d(TAG, "connected and start")
        startLocationUpdates()
    }

    fun startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(mContext, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat.checkSelfPermission(mContext, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mActivity,
                arrayOf(ACCESS_FINE_LOCATION),
                1
            )
            return
        }
        Log.d(TAG, "startLocationUpdates")
        // When not yet connected it connects instead, and onConnected calls this method again to
        // complete the subscription.
        if (mGoogleApiClient!!.isConnected) {
            Log.d(TAG, "requestLocationUpdates")
            LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest,
                this
            )
        } else {
            connect()
        }
    }

    /**
     * Does nothing while disconnected, because removing updates needs a connected client.
     */
    fun stopLocationsUpdates() {
        if (mGoogleApiClient!!.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "onConnectionSuspended")
        // Reconnects at once; the resulting onConnected re-registers the updates.
        connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed")
        // Resolution needs an Activity to show its UI. In every other case only the error code is
        // logged.
        if (connectionResult.hasResolution() && mContext is Activity) {
            try {
                connectionResult.startResolutionForResult(
                    mContext,
                    CONNECTION_FAILURE_RESOLUTION_REQUEST
                )
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        } else {
            Log.i(
                TAG, "Location services connection failed with code "
                        + connectionResult.errorCode
            )
        }
    }

    override fun onLocationChanged(location: Location) {
        // Sorting by accuracy radius in metres: a negative value calls noSignalGPS, and above 1420
        // calls lowSignalGPS; neither forwards the fix. For example, 2000 goes to lowSignalGPS
        // only, 200 is logged as LOW and forwarded, and 30 is forwarded.
        if (location.accuracy < 0) {
            Log.d(TAG, "📡 GPS: NO (" + location.accuracy + ")")
            mLocationCallback.noSignalGPS()
        } else if (location.accuracy > 1420f) {
            Log.d(TAG, "📡 GPS: POOR (" + location.accuracy + ")")
            mLocationCallback.lowSignalGPS()
        } else if (location.accuracy > 163f) {
            Log.d(
                TAG, "📡 GPS: LOW (" + location.accuracy
                        + ")"
            )
            mLocationCallback.handleNewLocation(location)
        } else if (location.accuracy > 48f) {
            mLocationCallback.handleNewLocation(location)
        } else {
            mLocationCallback.handleNewLocation(location)
        }
    }

    /**
     * handleNewLocation receives both the cached last location from onConnected and the live fixes
     * that pass the accuracy filter.
     */
    interface LocationCallback {
        fun handleNewLocation(location: Location?)
        fun noSignalGPS()
        fun lowSignalGPS()
    }
}
