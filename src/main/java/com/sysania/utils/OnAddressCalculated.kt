package com.sysania.utils

import android.location.Address

/**
 * Receives the result of a [ReverseGeocodeLookupTask] on the main thread.
 */
fun interface OnAddressCalculated {

    /** [address] is the nearest address found, or null when none was found or the lookup failed. */
    fun onAddressCalculated(address: Address?)
}
