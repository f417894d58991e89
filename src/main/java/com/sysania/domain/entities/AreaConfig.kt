/*
 * An area's feature switches, passenger limit, payment settings and form code. Every field
 * defaults to off, zero or null.
 */
package com.sysania.domain.entities

import java.io.Serializable

data class AreaConfig(
        var wheelchairEnabled: Boolean = false,
        var rideNowEnabled: Boolean = false,
        var scheduleRideEnabled: Boolean = false,
        var maxPassengers: Int = 0,
        var payments: PaymentsConfig? = null,
        var typeformCode: String? = null
) : Serializable
