package com.sysania.shotl

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * The phone's geocoder in the tests (robolectric.properties): it names a point by its coordinates,
 * as a street address would; Robolectric's own finds nothing, and the map's button waits for one.
 */
@Implements(Geocoder::class)
class PhoneGeocoder {
    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.getDefault()).apply {
            this.latitude = latitude
            this.longitude = longitude
            setAddressLine(0, String.format(Locale.US, "Point %.4f, %.4f", latitude, longitude))
        })
}
