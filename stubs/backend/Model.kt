// Stand-in of the app's backend server: the seed file's shape, the in-memory state and the geometry it needs.
package backend

import java.time.LocalTime
import kotlin.math.*

/** A point as the API sends it: [lat, lng]. */
data class Pt(val lat: Double, val lng: Double) {
    /** The `[lat, lng]` array of a `{"type":"Point"}` geometry (the API keeps latitude first). */
    fun point() = mapOf("type" to "Point", "coordinates" to listOf(lat, lng))
    /** The `{latitude, longitude}` form used for addresses, favourites and prebookings. */
    fun latLng() = mapOf("latitude" to lat, "longitude" to lng)

    companion object {
        fun of(list: List<Double>?) = if (list == null || list.size < 2) null else Pt(list[0], list[1])
    }
}

/** Distances, point-in-polygon and the Google polyline encoding. */
object Geo {
    /** Great-circle distance in meters. */
    fun meters(a: Pt, b: Pt): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
        return 2 * r * asin(sqrt(min(1.0, h)))
    }

    /** Ray casting over the polygon's vertices (closed implicitly). */
    fun inside(p: Pt, polygon: List<Pt>): Boolean {
        var inside = false
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            if ((a.lat > p.lat) != (b.lat > p.lat) &&
                p.lng < (b.lng - a.lng) * (p.lat - a.lat) / (b.lat - a.lat) + a.lng) inside = !inside
            j = i
        }
        return inside
    }

    /** Whether two polygons share some area (a vertex of one inside the other, or crossing edges). */
    fun overlap(a: List<Pt>, b: List<Pt>): Boolean =
        a.any { inside(it, b) } || b.any { inside(it, a) } ||
            a.indices.any { i -> b.indices.any { j -> cross(a[i], a[(i + 1) % a.size], b[j], b[(j + 1) % b.size]) } }

    private fun cross(p1: Pt, p2: Pt, q1: Pt, q2: Pt): Boolean {
        fun o(a: Pt, b: Pt, c: Pt) = sign((b.lng - a.lng) * (c.lat - a.lat) - (b.lat - a.lat) * (c.lng - a.lng))
        return o(p1, p2, q1) != o(p1, p2, q2) && o(q1, q2, p1) != o(q1, q2, p2)
    }

    /** The point a fraction [f] (0..1) of the way from [a] to [b]. */
    fun between(a: Pt, b: Pt, f: Double) = Pt(a.lat + (b.lat - a.lat) * f, a.lng + (b.lng - a.lng) * f)

    /** Google's encoded polyline algorithm format (precision 1e5). */
    fun encode(points: List<Pt>): String {
        val out = StringBuilder()
        var lastLat = 0L
        var lastLng = 0L
        for (p in points) {
            val lat = Math.round(p.lat * 1e5)
            val lng = Math.round(p.lng * 1e5)
            for (d in longArrayOf(lat - lastLat, lng - lastLng)) {
                var v = if (d < 0) (d shl 1).inv() else d shl 1
                while (v >= 0x20) {
                    out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar())
                    v = v shr 5
                }
                out.append((v + 63).toInt().toChar())
            }
            lastLat = lat
            lastLng = lng
        }
        return out.toString()
    }
}

// ---- The seed file (all members defaulted so Gson builds them through the no-arg constructor) ----

class SeedFile {
    var app = AppSeed()
    var areas: List<AreaSeed> = emptyList()
    var vehicles: List<VehicleSeed> = emptyList()
    var users: List<UserSeed> = emptyList()
}

/** Server-wide settings: app builds, session lifetime, login lock, speeds and holding times. */
class AppSeed {
    var latest_build = 143
    var min_build = 0
    var session_ttl_hours = 24
    var max_failed_logins = 5
    var lock_minutes = 15
    var ride_speed_kmh = 30.0
    var walk_speed_kmh = 5.0
    var seconds_to_book = 120
    var offer_hold_seconds = 300
    var terms_version = 1
}

class AreaSeed {
    var id = ""
    var name = ""
    var timezone = "UTC"
    var show_stops = true
    var polygon: List<List<Double>> = emptyList()
    var center: List<Double>? = null
    var service = ServiceSeed()
    var payments = PaymentsSeed()
    var typeform_area_code: String? = null
    var contact = ContactSeed()
    var schedule: List<WindowSeed> = emptyList()
    var prebooking = PrebookingSeed()
    var registration = RegistrationSeed()
    var stops: List<StopSeed> = emptyList()
    var places: List<PlaceSeed> = emptyList()

    val shape: List<Pt> by lazy { polygon.mapNotNull { Pt.of(it) } }
    val middle: Pt by lazy { Pt.of(center) ?: Pt(shape.map { it.lat }.average(), shape.map { it.lng }.average()) }
    fun contains(p: Pt) = Geo.inside(p, shape)
}

class ServiceSeed {
    var max_passengers = 4
    var wheelchair_available = false
    var ride_now = true
    var schedule_ride = true
}

class PriceSeed {
    var amount = 0f
    var currency = "EUR"
}

class PaymentsSeed {
    var active = false
    var enable_in_vehicle = false
    var price: PriceSeed? = null
    var account_id: String? = null
}

class ContactSeed {
    var phone: String? = null
    var email: String? = null
    var url: String? = null
    var times: String? = null
}

/** Service hours on some weekdays (1 = Monday); "24:00" closes at midnight. */
class WindowSeed {
    var days: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7)
    var from = "00:00"
    var to = "24:00"
    val fromSec get() = secondsOf(from)
    val toSec get() = secondsOf(to)

    private fun secondsOf(hhmm: String) = if (hhmm == "24:00") 86400 else LocalTime.parse(hhmm).toSecondOfDay()
}

class PrebookingSeed {
    var slot_minutes = 30
    var days_ahead = 7
    var min_advance_minutes = 30
}

/** What a registration in this area asks for: the client's form screens, min age, invitation codes. */
class RegistrationSeed {
    var min_age = 0
    var form: List<String> = emptyList()
    var invitation_codes: List<String> = emptyList()
}

class StopSeed {
    var id = ""
    var name = ""
    var location: List<Double> = emptyList()
    var enabled = true
    val pt get() = Pt.of(location)!!
}

class PlaceSeed {
    var name = ""
    var address = ""
    var location: List<Double> = emptyList()
    var link: String? = null
}

class VehicleSeed {
    var id = ""
    var car = ""
    var model = ""
    var name = ""
    var surname = ""
    var area = ""
    var seats = 8
    var wheelchair = false
    var position: List<Double> = emptyList()
}

class HistorySeed {
    var area = ""
    var from = ""
    var to = ""
    var days_ago = 1
    var minutes = 10
}

class NotificationSeed {
    var title = ""
    var description = ""
    var link: String? = null
    var days_ago = 0
}

class UserSeed {
    var email = ""
    var password = ""
    var fullname = ""
    var phone = ""
    var country_code = ""
    var language = "en"
    var area: String? = null
    var wheelchair = false
    var terms_version = 0
    var favorites: List<PlaceSeed> = emptyList()
    var history: List<HistorySeed> = emptyList()
    var notifications: List<NotificationSeed> = emptyList()
}

// ---- Runtime state ----

class User(val id: String, var email: String, var password: String, var fullname: String, var phone: String,
           var countryCode: String, var language: String, var wheelchair: Boolean, var areaId: String?) {
    var gender = -1
    var birthdate = 0L
    var ethnicGroup = 0
    var veteran = false
    var idNumber = ""
    var termsVersion = 0
    /** The six push preferences in the client's order: im-here, no-show, reminder, last reminder, news, alerts. */
    val pushSettings = BooleanArray(6) { true }
    val pushToken = "push-$id"
    val customer = "cus_$id"
    val cards = mutableListOf<Card>()
    val favorites = mutableListOf<Favorite>()
    val notifications = mutableListOf<Notification>()
    var failedLogins = 0
    var lockedUntil = 0L
}

class Card(val id: String, val brand: String, val last4: String, val expMonth: Int, val expYear: Int)
class Favorite(val id: String, var name: String, var address: String, var pt: Pt)
class Notification(val id: String, val day: Long, val title: String, val description: String, val link: String?, var read: Boolean = false)
class Session(val token: String, val userId: String, val expires: Long)

/** A started sign-up: the area it belongs to, and what each step has verified so far. */
class Registration(val token: String, val areaId: String, val clientDetails: Map<String, Any?>?) {
    var phone: String? = null
    var countryCode: String? = null
    var smsCode: String? = null
    var phoneVerified = false
    var email: String? = null
    var password: String? = null
    var invitationCode: String? = null
}

class ResetToken(val token: String, val userId: String, val code: String, val expires: Long) {
    var checked = false
}

/** An SMS that the server "sent": recorded for tests and the start command to read. */
data class Sms(val phone: String, val text: String, val code: String, val time: Long)

/** A named place with an address (the start or end of a ride or booking). */
data class Address(val addr: String, val pt: Pt)

/** A vehicle and its itinerary; the position follows the legs of the itinerary over time. */
class Vehicle(val seed: VehicleSeed) {
    var anchor: Pt = Pt.of(seed.position)!!
    var anchorTime = 0L
    /** Planned stops in order; each carries the second it is reached once planned. */
    val plan = mutableListOf<Waypoint>()
}

class Waypoint(val ride: Ride, val pickup: Boolean, val pt: Pt) {
    var at = 0L
}

/**
 * A ride-now service. Pending until confirmed within `stb` seconds, then its status follows the
 * vehicle's itinerary: USER_LAUNCHED until the pickup time, ONBOARD until the drop-off, FINISHED.
 */
class Ride(val id: String, val rideNo: String, val user: User, val area: AreaSeed, val passengers: Int, val wheelchair: Boolean,
           val start: Address, val end: Address, val pickup: StopSeed, val dropoff: StopSeed, val vehicle: Vehicle,
           val created: Long, val stb: Int) {
    var confirmed = false
    var etd = 0L
    var eta = 0L
    var ended: String? = null
    var endedAt = 0L
    var paymentMethod: String? = null
    var paymentStatus = "NOT_APPLICABLE"
    var cancelReason: String? = null
    var cancelText: String? = null
}

/** A prebooking: an offer held for a while, then a booking once confirmed. */
class Booking(val id: String, val user: User, val area: AreaSeed, val start: Address, val end: Address, val passengers: Int,
              val wheelchair: Boolean, val requested: Long, val offered: Long, val dropoff: Long, val available: Boolean,
              val holdUntil: Long) {
    var confirmed = false
    var cancelled = false
    var rideNo: String? = null
    var paymentMethod: String? = null
    var paymentStatus = "NOT_APPLICABLE"
}

/** A past ride as history shows it. */
class Past(val user: User, val area: AreaSeed, val date: Long, val from: String, val to: String, val minutes: Int,
           val amount: Float?, val currency: String?, val rideNo: String)
