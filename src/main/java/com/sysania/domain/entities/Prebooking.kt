package com.sysania.domain.entities

import java.io.Serializable

/**
 * A ride booked ahead: first a request in the cart, then the server's offer for it, then a
 * confirmed booking. Times are epoch seconds.
 *
 * @param hourIndex position of the requested hour in the day's list of bookable hours.
 * @param rideN position of the request in the cart (1-based); null for confirmed bookings.
 * @param paymentMethodId the card the booking is charged to, when known.
 */
data class Prebooking(
    val id: String,
    val start: ShotlLocation,
    val end: ShotlLocation,
    val passengers: Int,
    val wheelchair: Boolean,
    val pickupTimeRequested: Long,
    val hourIndex: Int,
    val pickupTimeOffered: Long,
    val dropoffTimeOffered: Long,
    val isAvailable: Boolean,
    val timezone: String?,
    val amount: Float?,
    val currency: String?,
    val rideN: Int?,
    val paymentStatus: Service.PAYMENTS = Service.PAYMENTS.NOT_APPLICABLE,
    val payLaterAllowed: Boolean = false,
    val rideId: String? = null,
    val paymentMethodId: String? = null,
    val areaName: String? = null
) : Serializable
