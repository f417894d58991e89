package com.sysania.domain.entities

import java.io.Serializable

import kotlin.math.ceil

/**
 * A ride: first the request being built (start, end, passengers, area), then, once the server
 * answered, the ride itself (stops, vehicle, times, status). Times are epoch seconds.
 */
class Service : Serializable {
    /**
     * Server id of the ride; empty until one is assigned.
     */
    var id: String = ""
    var start: ShotlLocation? = null
    var end: ShotlLocation? = null
    var pickup: ShotlLocation? = null
    var dropoff: ShotlLocation? = null
    /**
     * Where the user was when asking for the ride.
     */
    var petitionFrom: ShotlLocation = ShotlLocation()
    var passengers: Int = 1
    var wheelchair: Boolean = false
    var area: Area? = null
    /**
     * Ids of the areas that contain the start, and of those that contain the end.
     */
    var pickupAreas: List<String> = ArrayList()
    var dropoffAreas: List<String> = ArrayList()
    /**
     * Ids of the areas that can serve both start and end.
     */
    var possiblesAreas: MutableList<String> = ArrayList()
    var car: Car? = null
    var otherCars: MutableList<Car> = ArrayList()
    var stops: MutableList<Stop> = ArrayList()
    var status: STATUS = STATUS.UNDEFINED
    var paymentStatus: PAYMENTS = PAYMENTS.NOT_APPLICABLE
    /**
     * Human-readable ride number.
     */
    var rideId: String? = null
    /**
     * Server time of the answer the times below come with.
     */
    var timestamp: Long = 0
    /**
     * Estimated pickup time.
     */
    var etd: Long = 0
    /**
     * Estimated dropoff time.
     */
    var eta: Long = 0
    /**
     * Seconds left to confirm a requested ride before the offer lapses.
     */
    var secondsToBook: Int = 0
    var walkStartToPickup: Int = 0
    var walkDropoffToEnd: Int = 0
    var shotlRoutes: ArrayList<ShotlRoute> = ArrayList()
    /**
     * The user chose to pay on board.
     */
    var payLaterActivated: Boolean = false

    /**
     * Whole minutes from [timestamp] to the pickup, rounded up; 0 once it is due.
     */
    val minutesToPickup: Int
        get() = minutesBetween(timestamp, etd)

    /**
     * Whole minutes from [timestamp] to the dropoff, rounded up; 0 once it is due.
     */
    val minutesToDropoff: Int
        get() = minutesBetween(timestamp, eta)

    /**
     * Whole minutes on board, pickup to dropoff, rounded up.
     */
    val minutesOfShotl: Int
        get() = minutesBetween(etd, eta)

    private fun minutesBetween(from: Long, to: Long): Int = maxOf(0, ceil((to - from) / 60.0).toInt())

    /**
     * The server's `ride_status`; the constant names are the wire values. UNDEFINED stands for a
     * missing or unknown one.
     */
    enum class STATUS(val value: String) {
        USER_LAUNCHED("USER_LAUNCHED"),
        ONBOARD("ONBOARD"),
        FINISHED("FINISHED"),
        NOSHOW("NOSHOW"),
        CANCELLED("CANCELLED"),
        SYSTEM_CANCELLED("SYSTEM_CANCELLED"),
        UNDEFINED("UNDEFINED")
    }

    /**
     * The server's `payment_status` of a ride or booking; the constant names are the wire values.
     * LATER is paid on board; NOT_APPLICABLE where the area takes no payments.
     */
    enum class PAYMENTS(val status: String) {
        PAID("PAID"),
        UNPAID("UNPAID"),
        DELETED("DELETED"),
        PENDING("PENDING"),
        LATER("LATER"),
        NOT_APPLICABLE("NOT_APPLICABLE")
    }
}
