package com.sysania.utils

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import com.google.android.gms.maps.model.LatLng
import java.io.IOException
import java.util.Locale

/**
 * Looks up, off the main thread, the address nearest to [latLng] with Android's [Geocoder] and hands
 * it to [onAddressCalculated]. A task cancelled before it ends reports nothing.
 */
class ReverseGeocodeLookupTask(
    private val context: Context,
    private val latLng: LatLng,
    private val onAddressCalculated: OnAddressCalculated
) : AsyncTask<Void, Void, Address?>() {

    private val TAG = ReverseGeocodeLookupTask::class.java.simpleName

    override fun doInBackground(vararg params: Void?): Address? {
        return try {
            Geocoder(context, Locale.getDefault())
                .getFromLocation(latLng.latitude, latLng.longitude, 1)
                ?.firstOrNull()
        } catch (e: IOException) {
            Log.d(TAG, "Geocoder unavailable: " + e.message)
            null
        } catch (e: IllegalArgumentException) {
            Log.d(TAG, "Invalid position: $latLng")
            null
        }
    }

    override fun onPostExecute(address: Address?) {
        onAddressCalculated.onAddressCalculated(address)
    }
}
