package com.sysania.domain.entities

/**
 * One day of the booking calendar strip.
 *
 * @param longDay the day as yyyyMMdd.
 * @param hours bookable pickup hours of the day (HH:mm), filled once asked for.
 * @param isMarked the day selected in the strip.
 * @param isPrebooked a booking in the cart already falls on this day.
 */
data class PrebookingDay(
    val dayOfMonth: String,
    val longDay: String,
    val dayOfWeek: String,
    val monthAndYear: String,
    var hours: MutableList<String>,
    var isMarked: Boolean,
    var isPrebooked: Boolean
)
