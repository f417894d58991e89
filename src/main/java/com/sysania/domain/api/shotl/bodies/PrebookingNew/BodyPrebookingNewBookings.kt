package com.sysania.domain.api.shotl.bodies.PrebookingNew

/**
 * One requested booking: the day as yyyyMMdd, the time as HH:mm, and what the time means
 * ("PICKUP_AT").
 */
class BodyPrebookingNewBookings(
    private val date: String,
    private val time: String,
    private val type: String
)
