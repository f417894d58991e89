/*
 * Holds one past ride's route, time, duration, price and area as mutable fields defaulting to null
 * or zero.
 */
package com.sysania.domain.entities

data class History(

    var origin: String? = null,
    var destination: String? = null,
    var date: Long = 0,
    var duration: Int = 0,
    var timezone: String? = null,
    var amount: Float? = null,
    var currency: String? = null,
    var rideId: String? = null,
    var areaName: String? = null

)
