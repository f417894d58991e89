// Stand-in of the app's backend server: the rules. Every reply is computed from the request and the state.
package backend

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/** A refusal: the API error code (`NG0002`, `OP0002`, …) and its message. */
class ApiError(val code: String, message: String) : RuntimeException(message)

/**
 * The server's state and rules. Not thread-safe by itself: the HTTP layer calls it under its lock.
 * Ride times are wall-clock epoch seconds; travel takes `distance / speed`, with the vehicle speed
 * multiplied by [speed] so that tests can let rides run faster than real time.
 */
class Backend(private val seed: SeedFile, var speed: Double = 1.0) {
    /** Server-wide settings (tests may change the builds it announces). */
    val app = seed.app
    val sentSms: MutableList<Sms> = CopyOnWriteArrayList()
    /** Told of each SMS as it is "sent" (the stand-alone server prints them). */
    var onSms: ((Sms) -> Unit)? = null
    /** Shifts the server's clock (seconds), e.g. to try the schedule rules at another hour. */
    var clockOffset = 0L
    fun now() = System.currentTimeMillis() / 1000 + clockOffset

    private val random = Random()
    private var seq = 0
    private var rideSeq = 1000
    private fun id(prefix: String) = "$prefix-${++seq}"
    private fun token() = (1..32).map { "abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)] }.joinToString("")
    /** The SMS codes have four digits: the app types them into four one-digit boxes. */
    private fun code() = (1000 + random.nextInt(9000)).toString()

    val areas: List<AreaSeed> = seed.areas
    private val users = mutableListOf<User>()
    private val sessions = HashMap<String, Session>()
    private val registrations = HashMap<String, Registration>()
    private val resets = HashMap<String, ResetToken>()
    private val vehicles = seed.vehicles.map { Vehicle(it) }
    /** The ride-now services (tests read what a ride was told, e.g. its cancel reason). */
    val rides = mutableListOf<Ride>()
    private val bookings = mutableListOf<Booking>()
    private val past = mutableListOf<Past>()
    private val intents = HashMap<String, String>()

    init {
        val t = now()
        for (u in seed.users) {
            val user = User(id("u"), u.email, u.password, u.fullname, u.phone, u.country_code, u.language, u.wheelchair, u.area)
            user.termsVersion = u.terms_version
            u.favorites.forEach { user.favorites.add(Favorite(id("fav"), it.name, it.address, Pt.of(it.location)!!)) }
            u.notifications.forEach { user.notifications.add(Notification(id("ntf"), t - it.days_ago * 86400L, it.title, it.description, it.link)) }
            for (h in u.history) {
                val area = area(h.area)
                past.add(Past(user, area, t - h.days_ago * 86400L, h.from, h.to, h.minutes, area.payments.price?.amount,
                    area.payments.price?.currency, (++rideSeq).toString()))
            }
            users.add(user)
        }
    }

    // ------------------------------------------------------------------ helpers

    private fun area(id: String?) = areas.firstOrNull { it.id == id } ?: throw ApiError("NG0001", "Unknown area $id")
    private fun fail(code: String, message: String): Nothing = throw ApiError(code, message)
    private fun zone(area: AreaSeed) = ZoneId.of(area.timezone)
    private fun validEmail(e: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(e)
    private fun checkPassword(p: String) {
        if (p.length < 6 || p.none { it.isDigit() }) fail("NG0005", "The password needs at least 6 characters and a number")
    }
    private fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** The user of a session (a bare token or `Bearer <token>`); `NG0002` when it is unknown, revoked or expired. */
    fun userOf(session: String?): User {
        val token = session?.removePrefix("Bearer")?.trim()
        val s = sessions[token] ?: fail("NG0002", "Invalid session")
        if (s.expires < now()) {
            sessions.remove(s.token)
            fail("NG0002", "Session expired")
        }
        return users.first { it.id == s.userId }
    }

    private fun newSession(user: User): String {
        sessions.values.removeIf { it.userId == user.id }
        val s = Session(token(), user.id, now() + app.session_ttl_hours * 3600L)
        sessions[s.token] = s
        return s.token
    }

    /** Meters per second of a vehicle, times [speed]. */
    private fun rideSeconds(a: Pt, b: Pt) = max(1L, ceil(Geo.meters(a, b) / (app.ride_speed_kmh / 3.6 * speed)).toLong())

    private fun price(area: AreaSeed, passengers: Int) = area.payments.price?.takeIf { area.payments.active }
        ?.let { mapOf("amount" to it.amount * passengers, "currency" to it.currency) }

    private fun sendSms(phone: String, code: String, hash: String?) {
        val text = "<#> Your verification code is $code" + if (hash.isNullOrBlank()) "" else "\n$hash"
        val sms = Sms(phone, text, code, now())
        sentSms.add(sms)
        onSms?.invoke(sms)
    }

    private fun notify(user: User, title: String, text: String) {
        user.notifications.add(Notification(id("ntf"), now(), title, text, null))
    }

    // ------------------------------------------------------------------ schedule

    /** Null when [area] is open at [t]; else the refusal: `NG0042` no service that day, `NG0043` outside the day's hours. */
    fun scheduleError(area: AreaSeed, t: Long): ApiError? {
        val local = Instant.ofEpochSecond(t).atZone(zone(area))
        val today = area.schedule.filter { local.dayOfWeek.value in it.days }
        if (today.isEmpty()) return ApiError("NG0042", "${area.name} has no service on this day. ${hours(area)}")
        val sec = local.toLocalTime().toSecondOfDay()
        if (today.none { sec >= it.fromSec && sec < it.toSec }) return ApiError("NG0043", "${area.name} is out of its service hours. ${hours(area)}")
        return null
    }

    private fun hours(area: AreaSeed) = "Service hours: " + area.schedule.joinToString(", ") { w ->
        w.days.joinToString("") { "MTWTFSS"[it - 1].toString() } + " ${w.from}-${w.to}"
    }

    // ------------------------------------------------------------------ users and sessions

    fun login(email: String?, password: String?, build: Int?): Map<String, Any?> {
        if (email.isNullOrBlank() || password.isNullOrBlank()) fail("NG0005", "E-mail and password are required")
        if (build != null && build < app.min_build) fail("NG0033", "This version of the app is no longer supported; please update it")
        val user = userByEmail(email) ?: fail("NG0003", "There is no account with this e-mail")
        if (user.lockedUntil > now()) fail("NG0019", "Too many failed attempts. Try again in ${(user.lockedUntil - now() + 59) / 60} minutes")
        if (user.password != password) {
            if (++user.failedLogins >= app.max_failed_logins) {
                user.failedLogins = 0
                user.lockedUntil = now() + app.lock_minutes * 60L
            }
            fail("NG0004", "Wrong password")
        }
        user.failedLogins = 0
        return mapOf("data" to mapOf(
            "session" to newSession(user),
            "push_token" to user.pushToken,
            "profile" to profile(user),
            "terms_accepted" to (user.termsVersion >= app.terms_version),
            "can_accept_later_terms" to (user.termsVersion > 0),
            "new_version_available" to (build != null && build < app.latest_build),
            "version_available" to app.latest_build,
            "favorites" to favorites(user)))
    }

    private fun profile(user: User) = mapOf("fullname" to user.fullname, "email" to user.email, "phone" to user.phone,
        "country_code" to user.countryCode, "wheelchair" to user.wheelchair,
        "payments" to areas.any { it.payments.active && (user.areaId == null || it.id == user.areaId) })

    fun logout(user: User, session: String?): Map<String, Any?> {
        sessions.values.removeIf { it.userId == user.id && it.token == session?.removePrefix("Bearer")?.trim() }
        return mapOf("status" to "OK")
    }

    fun changePassword(user: User, old: String?, new: String?): Map<String, Any?> {
        if (old != user.password) fail("NG0004", "The current password is wrong")
        checkPassword(new ?: "")
        if (new == old) fail("NG0005", "The new password must differ from the current one")
        user.password = new!!
        return mapOf("status" to "OK", "session" to newSession(user))
    }

    fun updateProfile(user: User, fullname: String?, email: String?, wheelchair: Boolean?): Map<String, Any?> {
        if (fullname.isNullOrBlank()) fail("NG0005", "The name is required")
        if (email == null || !validEmail(email)) fail("NG0005", "The e-mail is not valid")
        if (userByEmail(email).let { it != null && it !== user }) fail("NG0005", "This e-mail belongs to another account")
        user.fullname = fullname.trim()
        user.email = email.trim()
        if (wheelchair != null) user.wheelchair = wheelchair
        return mapOf("status" to "OK", "data" to profile(user))
    }

    fun saveTerms(user: User): Map<String, Any?> {
        user.termsVersion = app.terms_version
        return mapOf("status" to "OK")
    }

    fun resetPassword(email: String?, hash: String?): Map<String, Any?> {
        val user = userByEmail(email ?: "") ?: fail("NG0003", "There is no account with this e-mail")
        val r = ResetToken(token(), user.id, code(), now() + 900)
        resets.values.removeIf { it.userId == user.id }
        resets[r.token] = r
        sendSms("+${user.countryCode}${user.phone}", r.code, hash)
        return mapOf("data" to mapOf("validation_token" to r.token))
    }

    private fun reset(token: String?) = resets[token]?.takeIf { it.expires >= now() }
        ?: fail("NG0001", "The reset request has expired; please start again")

    fun resetPasswordCheck(token: String?, code: String?): Map<String, Any?> {
        val r = reset(token)
        if (r.code != code?.trim()) fail("NG0005", "The code is not correct")
        r.checked = true
        return mapOf("status" to "OK")
    }

    fun resetPasswordSave(token: String?, password: String?): Map<String, Any?> {
        val r = reset(token)
        if (!r.checked) fail("NG0001", "The code has not been checked")
        checkPassword(password ?: "")
        val user = users.first { it.id == r.userId }
        user.password = password!!
        user.failedLogins = 0
        user.lockedUntil = 0
        sessions.values.removeIf { it.userId == user.id }
        resets.remove(r.token)
        return mapOf("status" to "OK")
    }

    // ------------------------------------------------------------------ registration

    /** Starts a sign-up in the area that holds [location] (the nearest within 20 km), or the first area without one. */
    fun registerArea(location: Pt?, clientDetails: Map<String, Any?>?): Map<String, Any?> {
        val area = if (location == null) areas.first() else areas.firstOrNull { it.contains(location) }
            ?: areas.minByOrNull { Geo.meters(location, it.middle) }?.takeIf { Geo.meters(location, it.middle) < 20000 }
            ?: fail("NG0024", "There is no service at your location yet")
        val r = Registration(token(), area.id, clientDetails)
        registrations[r.token] = r
        return mapOf("token" to r.token, "min_age" to area.registration.min_age, "forms" to area.registration.form,
            "area_id" to area.id, "area_name" to area.name)
    }

    private fun registration(token: String?) = registrations[token] ?: fail("NG0001", "The registration has expired; please start again")

    fun registerInvitationCode(token: String?, code: String?) {
        val r = registration(token)
        if (area(r.areaId).registration.invitation_codes.none { it.equals(code?.trim(), ignoreCase = true) })
            fail("NG0005", "The invitation code is not valid")
        r.invitationCode = code!!.trim()
    }

    fun registerPhoneNumber(token: String?, phone: String?, countryCode: String?, hash: String?, step: Int) {
        val r = registration(token)
        val digits = phone?.filter { it.isDigit() } ?: ""
        val cc = countryCode?.filter { it.isDigit() } ?: ""
        if (digits.length < 6 || cc.isEmpty()) fail("NG0005", "The phone number is not valid")
        if (users.any { it.phone == digits && it.countryCode == cc }) fail("NG0005", "This phone number belongs to another account")
        if (step > 1 && r.phone == digits && r.smsCode != null) {
            sendSms("+$cc$digits", r.smsCode!!, hash)
            return
        }
        r.phone = digits
        r.countryCode = cc
        r.phoneVerified = false
        r.smsCode = code()
        sendSms("+$cc$digits", r.smsCode!!, hash)
    }

    fun registerSMSCode(token: String?, code: String?) {
        val r = registration(token)
        if (r.smsCode == null || r.smsCode != code?.trim()) fail("NG0005", "The code is not correct")
        r.phoneVerified = true
    }

    fun registerEmail(token: String?, email: String?) {
        val r = registration(token)
        if (email == null || !validEmail(email.trim())) fail("NG0005", "The e-mail is not valid")
        if (userByEmail(email) != null) fail("NG0005", "There is already an account with this e-mail")
        r.email = email.trim()
    }

    fun registerPassword(token: String?, password: String?) {
        val r = registration(token)
        checkPassword(password ?: "")
        r.password = password
    }

    fun registerSave(token: String?, b: Map<String, Any?>) {
        val r = registration(token)
        val form = area(r.areaId).registration
        fun s(k: String) = b[k]?.toString()?.trim() ?: ""
        val digits = s("phone_number").filter { it.isDigit() }
        if ("SMS_CODE" in form.form && !(r.phoneVerified && r.phone == digits)) fail("NG0005", "The phone number has not been verified")
        if ("INVITATION_CODE" in form.form && r.invitationCode == null) fail("NG0005", "An invitation code is required")
        registerEmail(token, s("email"))
        checkPassword(s("password"))
        if (s("fullname").isEmpty()) fail("NG0005", "The name is required")
        var birth = (b["birthdate"] as? Number)?.toLong() ?: 0L
        if (birth > 100_000_000_000L) birth /= 1000
        if (birth != 0L && form.min_age > 0) {
            val born = Instant.ofEpochSecond(birth).atZone(ZoneId.of("UTC")).toLocalDate()
            if (born.plusYears(form.min_age.toLong()).isAfter(LocalDate.now())) fail("NG0005", "You must be at least ${form.min_age} years old")
        }
        val user = User(id("u"), s("email"), s("password"), s("fullname"), digits, s("country_code").filter { it.isDigit() },
            s("language").ifEmpty { "en" }, b["wheelchair"] == true, r.areaId)
        user.gender = (b["gender"] as? Number)?.toInt() ?: -1
        user.birthdate = birth
        user.ethnicGroup = (b["ethnic_group"] as? Number)?.toInt() ?: 0
        user.veteran = b["veteran_status"] == true
        user.idNumber = s("id_number")
        user.termsVersion = app.terms_version
        users.add(user)
        registrations.remove(r.token)
        notify(user, "Welcome aboard", "Your account with ${area(r.areaId).name} is ready.")
    }

    // ------------------------------------------------------------------ areas, stops, places

    /** The areas as a GeoJSON FeatureCollection (positions [lat, lng] as everywhere in this API). */
    fun geoAreas() = mapOf("type" to "FeatureCollection", "features" to areas.map {
        mapOf("type" to "Feature", "id" to it.id,
            "properties" to mapOf("name" to it.name, "timezone" to it.timezone, "show_stops" to it.show_stops, "center" to listOf(it.middle.lat, it.middle.lng),
                "overlaps" to areas.filter { o -> o !== it && Geo.overlap(o.shape, it.shape) }.map { o -> o.id }),
            "geometry" to mapOf("type" to "Polygon", "coordinates" to listOf(it.shape.map { p -> listOf(p.lat, p.lng) })))
    })

    fun areaConfig(areaId: String): Map<String, Any?> {
        val a = area(areaId)
        return mapOf("id" to a.id, "area_id" to a.id, "name" to a.name,
            "service" to mapOf("max_passengers" to a.service.max_passengers, "wheelchair_available" to a.service.wheelchair_available,
                "ride_now" to a.service.ride_now, "schedule_ride" to a.service.schedule_ride),
            "payments" to mapOf("active" to a.payments.active, "enable_in_vehicle" to a.payments.enable_in_vehicle,
                "price" to a.payments.price?.let { mapOf("amount" to it.amount, "currency" to it.currency) }, "account_id" to a.payments.account_id),
            "typeform_area_code" to a.typeform_area_code, "timezone" to a.timezone,
            "open_now" to (scheduleError(a, now()) == null), "schedule" to hours(a))
    }

    fun areaBases(areaId: String) = area(areaId).let { a ->
        a.stops.map { mapOf("id" to it.id, "name" to it.name, "area_id" to a.id, "location" to it.pt.point(), "enabled" to it.enabled) }
    }

    /** The areas at [p] first, then those within 30 km; the nearest one when none is; every area without [p]. */
    fun contactInfo(p: Pt?): List<Map<String, Any?>> {
        val sorted = if (p == null) areas else areas.sortedBy { if (it.contains(p)) -1.0 else Geo.meters(p, it.middle) }
        val near = if (p == null) areas else sorted.filter { it.contains(p) || Geo.meters(p, it.middle) < 30000 }.ifEmpty { sorted.take(1) }
        return near.map { mapOf("area_id" to it.id, "area_name" to it.name, "phone" to it.contact.phone, "email" to it.contact.email,
            "external_info_url" to it.contact.url, "contact_times" to it.contact.times) }
    }

    /** Favourites, stops and places whose name or address holds every word of [text]; each list nearest to [near] first. */
    fun searchPlaces(user: User, text: String?, near: Pt?): Map<String, Any?> {
        val words = norm(text ?: "").split(' ').filter { it.isNotBlank() }
        if (words.isEmpty()) fail("NG0005", "Type something to search")
        fun hit(vararg s: String) = words.all { w -> s.any { norm(it).contains(w) } }
        fun place(id: String?, name: String, address: String, p: Pt) = p to mapOf("id" to id, "name" to name, "address" to address, "location" to p.latLng())
        fun sorted(list: List<Pair<Pt, Map<String, Any?>>>) = (if (near == null) list else list.sortedBy { Geo.meters(near, it.first) }).map { it.second }
        return mapOf("status" to "OK",
            "favorites" to sorted(user.favorites.filter { hit(it.name, it.address) }.map { place(it.id, it.name, it.address, it.pt) }),
            "stops" to sorted(areas.flatMap { a -> a.stops.filter { it.enabled && hit(it.name) }.map { place(it.id, it.name, "${it.name}, ${a.name}", it.pt) } }),
            "places" to sorted(areas.flatMap { a -> a.places.filter { hit(it.name, it.address) }.map { place(null, it.name, it.address, Pt.of(it.location)!!) } }))
    }

    private fun norm(s: String) = java.text.Normalizer.normalize(s.lowercase(), java.text.Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

    // ------------------------------------------------------------------ vehicles

    /** Where [v] is at [t], moving along its planned stops. */
    fun position(v: Vehicle, t: Long): Pt {
        var prev = v.anchor
        var prevT = v.anchorTime
        for (w in v.plan) {
            if (t < w.at) return if (w.at <= prevT) w.pt else Geo.between(prev, w.pt, max(0.0, (t - prevT).toDouble() / (w.at - prevT)))
            prev = w.pt
            prevT = w.at
        }
        return prev
    }

    /** Re-anchors [v] where it is at [t], drops the stops already passed, and times the rest (updating their rides). */
    private fun replan(v: Vehicle, t: Long) {
        v.anchor = position(v, t)
        v.anchorTime = t
        v.plan.removeIf { it.at in 1..t || it.ride.ended != null }
        retime(v)
    }

    /** Times the planned stops of [v] from its anchor. */
    private fun retime(v: Vehicle) {
        var prev = v.anchor
        var prevT = v.anchorTime
        for (w in v.plan) {
            w.at = prevT + rideSeconds(prev, w.pt)
            if (w.pickup) w.ride.etd = w.at else w.ride.eta = w.at
            prev = w.pt
            prevT = w.at
        }
    }

    /** Minutes a ride between two points takes at the real (unscaled) vehicle speed. */
    private fun minutes(a: Pt, b: Pt) = max(1, ceil(Geo.meters(a, b) / (app.ride_speed_kmh / 3.6) / 60).toInt())

    private fun load(v: Vehicle) = rides.filter { it.vehicle === v && it.confirmed && it.ended == null }.sumOf { it.passengers }

    /** Appends the ride's pickup and drop-off to [v]'s plan; with [commit] false only the times are computed. */
    private fun plan(v: Vehicle, ride: Ride, commit: Boolean) {
        replan(v, now())
        v.plan.add(Waypoint(ride, true, ride.pickup.pt))
        v.plan.add(Waypoint(ride, false, ride.dropoff.pt))
        retime(v)
        if (!commit) {
            v.plan.removeIf { it.ride === ride }
        }
    }

    // ------------------------------------------------------------------ ride now

    /** Brings every ride up to the present: expiry of pending offers, pickups, arrivals and system cancellations. */
    private fun refresh() {
        val t = now()
        for (r in rides.filter { it.ended == null }) {
            if (!r.confirmed) {
                if (t > r.created + r.stb) end(r, "EXPIRED")
            } else if (t >= r.eta) {
                end(r, "FINISHED", r.eta)
            } else if (t < r.etd && scheduleError(r.area, t) != null) {
                end(r, "SYSTEM_CANCELLED")
                notify(r.user, "Ride cancelled", "${r.area.name} closed before your pickup at ${r.pickup.name}.")
            }
        }
        for (b in bookings.filter { it.confirmed && !it.cancelled && it.rideNo != null && it.dropoff <= t && past.none { p -> p.rideNo == it.rideNo } }) {
            past.add(Past(b.user, b.area, b.offered, b.start.addr, b.end.addr, max(1, ((b.dropoff - b.offered) / 60).toInt()),
                price(b.area, b.passengers)?.get("amount") as Float?, b.area.payments.price?.currency, b.rideNo!!))
            if (b.paymentStatus == "PENDING") b.paymentStatus = "PAID"
        }
    }

    private fun end(r: Ride, how: String, at: Long = now()) {
        r.ended = how
        r.endedAt = at
        if (how == "FINISHED") {
            if (r.paymentStatus == "PENDING") r.paymentStatus = "PAID"
            past.add(Past(r.user, r.area, r.created, r.start.addr, r.end.addr, minutes(r.pickup.pt, r.dropoff.pt),
                price(r.area, r.passengers)?.get("amount") as Float?, r.area.payments.price?.currency, r.rideNo))
        }
        if (r.confirmed) replan(r.vehicle, max(now(), r.vehicle.anchorTime))
    }

    private fun activeRide(user: User) = rides.firstOrNull { it.user === user && it.confirmed && it.ended == null }

    private fun ride(user: User, id: String?): Ride {
        refresh()
        return rides.firstOrNull { it.id == id && it.user === user } ?: fail("NG0001", "Unknown service $id")
    }

    fun checkService(user: User): Map<String, Any?> {
        refresh()
        return mapOf("data" to mapOf("service" to (activeRide(user)?.id ?: "")))
    }

    /** Whether a ride can be asked for now in the user's area (any ride-now area for a user without one). */
    fun serviceAvailability(user: User): Map<String, Any?> {
        val candidates = areas.filter { it.service.ride_now && (user.areaId == null || it.id == user.areaId) }.ifEmpty { areas }
        val errors = candidates.map { scheduleError(it, now()) }
        return if (errors.any { it == null }) mapOf("available" to true)
        else mapOf("available" to false, "reason" to errors.first()!!.message)
    }

    private fun checkRequest(area: AreaSeed, passengers: Int, wheelchair: Boolean, start: Pt, end: Pt) {
        if (passengers < 1 || passengers > area.service.max_passengers) fail("NG0005", "${area.name} takes 1 to ${area.service.max_passengers} passengers per ride")
        if (wheelchair && !area.service.wheelchair_available) fail("NG0024", "${area.name} has no wheelchair service")
        if (!area.contains(start)) fail("NG0005", "The start is outside ${area.name}")
        if (!area.contains(end)) fail("NG0005", "The destination is outside ${area.name}")
    }

    private fun nearestStop(area: AreaSeed, p: Pt) = area.stops.filter { it.enabled }.minByOrNull { Geo.meters(p, it.pt) }
        ?: fail("NG0024", "${area.name} has no stops in service")

    fun newService(user: User, areaId: String?, passengers: Int, wheelchair: Boolean, start: Address, end: Address): Map<String, Any?> {
        refresh()
        val area = area(areaId)
        if (activeRide(user) != null) fail("OP0002", "You already have a ride in progress")
        if (!area.service.ride_now) fail("NG0024", "${area.name} takes scheduled rides only")
        checkRequest(area, passengers, wheelchair, start.pt, end.pt)
        scheduleError(area, now())?.let { throw it }
        val pickup = nearestStop(area, start.pt)
        val dropoff = nearestStop(area, end.pt)
        if (pickup === dropoff) fail("NG0005", "Start and destination are at the same stop (${pickup.name}); walking is quicker")
        rides.filter { it.user === user && !it.confirmed && it.ended == null }.forEach { end(it, "EXPIRED") }
        val free = vehicles.filter { it.seed.area == area.id && (!wheelchair || it.seed.wheelchair) && load(it) + passengers <= it.seed.seats }
        if (free.isEmpty()) fail("NG0024", "No vehicle is available in ${area.name} right now")
        val candidates = free.map { v ->
            val r = Ride(id("srv"), "", user, area, passengers, wheelchair, start, end, pickup, dropoff, v, now(), app.seconds_to_book)
            plan(v, r, false)
            r
        }
        val best = candidates.minByOrNull { it.etd }!!
        val ride = Ride(best.id, (++rideSeq).toString(), user, area, passengers, wheelchair, start, end, pickup, dropoff, best.vehicle, now(), app.seconds_to_book)
        ride.etd = best.etd
        ride.eta = best.eta
        rides.add(ride)
        return mapOf("data" to mapOf("service" to ride.id, "pickup" to mark(pickup), "dropoff" to mark(dropoff), "vehicle" to ride.vehicle.seed.id,
            "passengers" to passengers, "wheelchair" to wheelchair,
            "service_times" to mapOf("timestamp" to ride.created, "etd" to ride.etd, "eta" to ride.eta, "stb" to ride.stb)))
    }

    private fun mark(s: StopSeed) = mapOf("addr" to s.name, "geo" to s.pt.point(), "station" to s.id)
    private fun mark(a: Address) = mapOf("addr" to a.addr, "geo" to a.pt.point())

    /** The payment status that [paymentMethod] gives in [area]: a known card, or on board when allowed. */
    private fun payment(user: User, area: AreaSeed, paymentMethod: String?): String {
        if (!area.payments.active) return "NOT_APPLICABLE"
        if (!paymentMethod.isNullOrBlank()) {
            if (user.cards.none { it.id == paymentMethod }) fail("NG0005", "Unknown card")
            return "PENDING"
        }
        if (!area.payments.enable_in_vehicle) fail("NG0005", "${area.name} needs a card to pay the ride")
        return "LATER"
    }

    fun confirmService(user: User, id: String?, paymentMethod: String?): Map<String, Any?> {
        val r = ride(user, id)
        if (r.confirmed && r.ended == null) return mapOf("status" to "OK")
        if (r.ended == "EXPIRED") fail("NG0001", "The offer has expired; please ask for a new ride")
        if (r.ended != null) fail("NG0001", "This ride is no longer available")
        if (activeRide(user) != null) fail("OP0002", "You already have a ride in progress")
        if (load(r.vehicle) + r.passengers > r.vehicle.seed.seats) fail("NG0024", "The vehicle is now full; please ask again")
        r.paymentStatus = payment(user, r.area, paymentMethod)
        r.paymentMethod = paymentMethod?.takeIf { it.isNotBlank() }
        r.confirmed = true
        plan(r.vehicle, r, true)
        return mapOf("status" to "OK")
    }

    fun cancelService(user: User, id: String?): Map<String, Any?> {
        val r = ride(user, id)
        if (r.ended != null) fail("NG0001", "This ride is already ${r.ended!!.lowercase()}")
        if (r.confirmed && now() >= r.etd) fail("NG0001", "You are already on board")
        end(r, "CANCELLED")
        return mapOf("status" to "OK")
    }

    /** The operator cancels a ride (vehicle breakdown and the like): it ends as `SYSTEM_CANCELLED`. */
    fun operatorCancel(id: String, why: String) {
        val r = rides.first { it.id == id }
        end(r, "SYSTEM_CANCELLED")
        notify(r.user, "Ride cancelled", why)
    }

    fun reasonCancel(user: User, id: String?, reason: String?, other: String?): Map<String, Any?> {
        val r = ride(user, id)
        if (r.ended != "CANCELLED" && r.ended != "SYSTEM_CANCELLED") fail("NG0001", "This ride was not cancelled")
        if (reason.isNullOrBlank()) fail("NG0005", "Choose a reason")
        r.cancelReason = reason
        r.cancelText = other
        return mapOf("status" to "OK")
    }

    private fun vehicleInfo(v: Vehicle, t: Long): Map<String, Any?> {
        val here = position(v, t)
        val moving = v.plan.any { it.at > t }
        return mapOf("id" to v.seed.id, "car" to "${v.seed.model} · ${v.seed.car}", "name" to v.seed.name, "surname" to v.seed.surname,
            "position" to mapOf("speed" to if (moving) app.ride_speed_kmh.roundToInt() else 0, "time" to t.toDouble(), "area" to v.seed.area, "geo" to here.point()))
    }

    fun serviceStatus(user: User, id: String?): Map<String, Any?> {
        val r = ride(user, id)
        val t = now()
        val status = when {
            r.ended == "FINISHED" || r.ended == "CANCELLED" || r.ended == "SYSTEM_CANCELLED" -> r.ended
            r.ended == "EXPIRED" -> "CANCELLED"
            r.confirmed && t >= r.etd -> "ONBOARD"
            else -> "USER_LAUNCHED"
        }
        val timeline = r.vehicle.plan.filter { it.ride.ended == null && (it.at >= t || it.ride === r) }.map {
            val own = it.ride === r
            mapOf("stop" to (if (it.pickup) it.ride.pickup.name else it.ride.dropoff.name), "time" to it.at,
                "pickups" to (if (it.pickup) it.ride.passengers else 0), "dropoffs" to (if (it.pickup) 0 else it.ride.passengers),
                "pickup_here" to (own && it.pickup), "dropoff_here" to (own && !it.pickup))
        }
        return mapOf("data" to mapOf("service" to r.id, "ride_id" to r.rideNo, "ride_status" to status, "payment_status" to r.paymentStatus,
            "status" to if (r.ended == null) 1 else 0, "passengers" to r.passengers, "wheelchair" to r.wheelchair,
            "start" to mark(r.start), "end" to mark(r.end), "pickup" to mark(r.pickup), "dropoff" to mark(r.dropoff),
            "service_times" to mapOf("timestamp" to t, "etd" to r.etd, "eta" to r.eta),
            "current_vehicle" to vehicleInfo(r.vehicle, t),
            "other_vehicles" to vehicles.filter { it !== r.vehicle && it.seed.area == r.area.id }.map { vehicleInfo(it, t) },
            "timeline" to timeline,
            "area_payments_configuration" to mapOf("active" to r.area.payments.active, "enable_in_vehicle" to r.area.payments.enable_in_vehicle)))
    }

    fun setRidePayment(user: User, id: String?, paymentMethod: String?): Map<String, Any?> {
        val r = ride(user, id)
        if (r.ended != null) fail("NG0001", "This ride is already ${r.ended!!.lowercase()}")
        if (!r.area.payments.active) fail("NG0001", "${r.area.name} does not charge its rides")
        r.paymentStatus = payment(user, r.area, paymentMethod)
        r.paymentMethod = paymentMethod?.takeIf { it.isNotBlank() }
        return mapOf("payment_status" to r.paymentStatus)
    }

    fun history(user: User, page: Int, step: Int): List<Map<String, Any?>> {
        refresh()
        val size = if (step > 0) step else 10
        return past.filter { it.user === user }.sortedByDescending { it.date }.drop(max(0, page) * size).take(size).map {
            mapOf("ride_id" to it.rideNo, "area_name" to it.area.name, "date" to it.date, "duration" to it.minutes, "from" to it.from,
                "to" to it.to, "timezone" to it.area.timezone, "price" to it.amount?.let { a -> mapOf("amount" to a, "currency" to it.currency) })
        }
    }

    fun price(user: User, areaId: String?, passengers: Int): Map<String, Any?> {
        val area = area(areaId)
        if (passengers < 1) fail("NG0005", "At least one passenger")
        return price(area, passengers) ?: mapOf("amount" to 0f, "currency" to (area.payments.price?.currency ?: "EUR"))
    }

    // ------------------------------------------------------------------ prebookings

    private fun slotTaken(area: AreaSeed, at: Long, passengers: Int): Boolean {
        val seats = vehicles.filter { it.seed.area == area.id }.sumOf { it.seed.seats }
        val slot = area.prebooking.slot_minutes * 60L
        val booked = bookings.filter { it.area === area && it.confirmed && !it.cancelled && kotlin.math.abs(it.offered - at) < slot }.sumOf { it.passengers }
        return booked + passengers > seats
    }

    private fun bookable(user: User, area: AreaSeed, at: Long, passengers: Int): Boolean {
        val t = now()
        return at >= t + area.prebooking.min_advance_minutes * 60L && at <= t + area.prebooking.days_ahead * 86400L &&
            scheduleError(area, at) == null && !slotTaken(area, at, passengers) &&
            bookings.none { it.user === user && it.confirmed && !it.cancelled && it.offered == at }
    }

    private fun checkPrebooking(area: AreaSeed) {
        if (!area.service.schedule_ride) fail("NG0024", "${area.name} does not take scheduled rides")
    }

    fun timeRanges(user: User, areaId: String?, date: String?, start: Pt, end: Pt?): Map<String, Any?> {
        val area = area(areaId)
        checkPrebooking(area)
        if (!area.contains(start) || (end != null && !area.contains(end))) fail("NG0005", "The route is outside ${area.name}")
        val day = try { LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE) } catch (e: Exception) { fail("NG0005", "Bad date $date") }
        val step = area.prebooking.slot_minutes * 60
        val ranges = area.schedule.filter { day.dayOfWeek.value in it.days }.flatMap { w ->
            (w.fromSec until w.toSec step step).filter { s ->
                bookable(user, area, day.atStartOfDay(zone(area)).plusSeconds(s.toLong()).toEpochSecond(), 1)
            }.map { s -> mapOf("start" to s.toLong(), "end" to minOf(s + step, w.toSec).toLong()) }
        }.sortedBy { it["start"] as Long }
        return mapOf("status" to "OK", "time_ranges" to ranges)
    }

    /** [timezone] is the zone the phone wrote the wanted dates and times in (e.g. `GMT+1`); the area's when absent. */
    fun prebookingNew(user: User, areaId: String?, start: Address, end: Address, passengers: Int, wheelchair: Boolean,
                      wanted: List<Pair<String, String>>, timezone: String? = null): Map<String, Any?> {
        refresh()
        val area = area(areaId)
        checkPrebooking(area)
        checkRequest(area, passengers, wheelchair, start.pt, end.pt)
        if (wanted.isEmpty()) fail("NG0005", "Choose at least one time")
        val pickup = nearestStop(area, start.pt)
        val dropoff = nearestStop(area, end.pt)
        val hold = now() + app.offer_hold_seconds
        val offers = wanted.map { (date, time) ->
            val at = try {
                ZonedDateTime.of(LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE), LocalTime.parse(time), timezone?.let { java.util.TimeZone.getTimeZone(it).toZoneId() } ?: zone(area)).toEpochSecond()
            } catch (e: Exception) { fail("NG0005", "Bad date or time $date $time") }
            val ok = bookable(user, area, at, passengers) && (!wheelchair || vehicles.any { it.seed.area == area.id && it.seed.wheelchair })
            val b = Booking(id("bkg"), user, area, start, end, passengers, wheelchair, at, at,
                at + Geo.meters(pickup.pt, dropoff.pt).let { m -> ceil(m / (app.ride_speed_kmh / 3.6)).toLong() }, ok, hold)
            bookings.add(b)
            b
        }
        return mapOf("start" to address(start), "end" to address(end), "confirmation_time" to app.offer_hold_seconds,
            "bookings" to offers.map {
                mapOf("id" to it.id, "time_range_requested" to mapOf("start" to it.requested, "end" to it.requested + area.prebooking.slot_minutes * 60),
                    "time_offered" to it.offered, "predicted_dropoff_time" to it.dropoff, "available" to it.available, "price" to price(area, passengers))
            })
    }

    private fun address(a: Address) = mapOf("address" to a.addr, "coordinates" to a.pt.latLng())

    fun prebookingConfirm(user: User, ids: List<String>, paymentMethod: String?): Map<String, Any?> {
        if (ids.isEmpty()) fail("NG0005", "No prebooking to confirm")
        val chosen = ids.map { id -> bookings.firstOrNull { it.id == id && it.user === user } ?: fail("NG0001", "Unknown prebooking $id") }
        for (b in chosen.filter { !it.confirmed }) {
            if (b.holdUntil < now()) fail("NG0001", "The offers have expired; please ask again")
            if (!b.available || !bookable(user, b.area, b.offered, b.passengers)) fail("NG0024", "The ride at ${clock(b)} is no longer available")
        }
        val statuses = chosen.map { payment(user, it.area, paymentMethod) }
        chosen.forEachIndexed { i, b ->
            if (!b.confirmed) {
                b.confirmed = true
                b.rideNo = (++rideSeq).toString()
                b.paymentStatus = statuses[i]
                b.paymentMethod = paymentMethod?.takeIf { it.isNotBlank() }
                notify(user, "Ride scheduled", "${b.area.name}: pickup at ${clock(b)} from ${b.start.addr}.")
            }
        }
        return mapOf("status" to "OK")
    }

    private fun clock(b: Booking) = DateTimeFormatter.ofPattern("dd/MM HH:mm").format(Instant.ofEpochSecond(b.offered).atZone(zone(b.area)))

    fun myBookings(user: User): Map<String, Any?> {
        refresh()
        return mapOf("status" to "OK", "bookings" to bookings.filter { it.user === user && it.confirmed && !it.cancelled && it.offered >= now() }
            .sortedBy { it.offered }.map {
                mapOf("id" to it.id, "area_name" to it.area.name, "start" to address(it.start), "end" to address(it.end), "timezone" to it.area.timezone,
                    "passengers" to it.passengers, "wheelchair" to it.wheelchair, "datetime_offered" to it.offered, "price" to price(it.area, it.passengers),
                    "ride_id" to it.rideNo, "payment_status" to it.paymentStatus,
                    "area_payments_configuration" to mapOf("active" to it.area.payments.active, "enable_in_vehicle" to it.area.payments.enable_in_vehicle))
            })
    }

    private fun myBooking(user: User, id: String?): Booking {
        refresh()
        val b = bookings.firstOrNull { it.id == id && it.user === user && it.confirmed } ?: fail("NG0001", "Unknown prebooking $id")
        if (b.cancelled) fail("NG0001", "This prebooking is already cancelled")
        if (b.offered < now()) fail("NG0001", "This ride has already started")
        return b
    }

    fun prebookingCancel(user: User, id: String?) {
        val b = myBooking(user, id)
        if (b.offered - now() < 15 * 60) fail("NG0001", "A prebooking can be cancelled until 15 minutes before the pickup")
        b.cancelled = true
    }

    fun setBookingPayment(user: User, id: String?, paymentMethod: String?): Map<String, Any?> {
        val b = myBooking(user, id)
        if (!b.area.payments.active) fail("NG0001", "${b.area.name} does not charge its rides")
        b.paymentStatus = payment(user, b.area, paymentMethod)
        b.paymentMethod = paymentMethod?.takeIf { it.isNotBlank() }
        return mapOf("payment_status" to b.paymentStatus)
    }

    // ------------------------------------------------------------------ favourites

    fun favorites(user: User) = user.favorites.map { mapOf("id" to it.id, "name" to it.name, "address" to it.address, "location" to it.pt.latLng()) }

    fun saveFavorite(user: User, id: String?, name: String?, address: String?, p: Pt?): Map<String, Any?> {
        if (name.isNullOrBlank()) fail("NG0005", "The favourite needs a name")
        if (p == null) fail("NG0005", "The favourite needs a place")
        if (user.favorites.any { it.id != id && it.name.equals(name.trim(), ignoreCase = true) }) fail("NG0005", "You already have a favourite named $name")
        val f = if (id == null) Favorite(id("fav"), name.trim(), address ?: "", p).also { user.favorites.add(it) }
        else (user.favorites.firstOrNull { it.id == id } ?: fail("NG0001", "Unknown favourite $id")).also {
            it.name = name.trim(); it.address = address ?: it.address; it.pt = p
        }
        return mapOf("success" to true, "id" to f.id, "name" to f.name, "address" to f.address, "location" to f.pt.latLng())
    }

    fun deleteFavorite(user: User, id: String?): Map<String, Any?> {
        if (!user.favorites.removeIf { it.id == id }) fail("NG0001", "Unknown favourite $id")
        return mapOf("success" to true)
    }

    // ------------------------------------------------------------------ notifications

    fun notifications(user: User, offset: Int, limit: Int, oldest: String?): List<Map<String, Any?>> {
        val since = oldest?.let {
            try { LocalDate.parse(it).atStartOfDay(ZoneId.of("UTC")).toEpochSecond() } catch (e: Exception) { fail("NG0005", "Bad date $it") }
        } ?: 0L
        return user.notifications.filter { it.day >= since }.sortedByDescending { it.day }.drop(max(0, offset)).take(if (limit > 0) limit else 20)
            .map { mapOf("id" to it.id, "day" to it.day, "title" to it.title, "description" to it.description, "link" to it.link, "read" to it.read) }
    }

    fun readNotification(user: User, id: String?) {
        (user.notifications.firstOrNull { it.id == id } ?: fail("NG0001", "Unknown notification $id")).read = true
    }

    /** The six preferences, in the order the client maps them by position. */
    val settingNames = listOf("im_here", "no_show", "schedule_ride_reminder", "schedule_ride_last_reminder", "general_and_news", "alerts_and_incidences")

    fun notificationSettings(user: User) = settingNames.withIndex().associate { (i, n) -> n to user.pushSettings[i] }

    fun updateNotificationSettings(user: User, values: Map<String, Any?>) {
        val flags = settingNames.map { values[it] as? Boolean ?: fail("NG0005", "Missing setting $it") }
        flags.forEachIndexed { i, f -> user.pushSettings[i] = f }
    }

    // ------------------------------------------------------------------ cards (no money moves)

    fun setupIntent(user: User): Map<String, Any?> {
        // The secret is built locally, not issued by a payment service, so confirming it with a
        // real payment SDK finds no such setup intent and fails.
        val secret = "seti_${token().take(24)}_secret_${token().take(24)}"
        intents[secret] = user.id
        return mapOf("client_secret" to secret, "customer" to user.customer)
    }

    fun cards(user: User) = user.cards.map { mapOf("id" to it.id, "brand" to it.brand, "last4" to it.last4, "exp_month" to it.expMonth, "exp_year" to it.expYear) }

    fun setCard(user: User, id: String?, brand: String?, last4: String?, month: Int, year: Int) {
        if (id.isNullOrBlank()) fail("NG0005", "The card has no payment method")
        if (last4 == null || !Regex("\\d{4}").matches(last4)) fail("NG0005", "The card number is not valid")
        val today = LocalDate.now()
        if (month !in 1..12 || year < today.year || (year == today.year && month < today.monthValue)) fail("NG0005", "The card has expired")
        user.cards.removeIf { it.id == id }
        user.cards.add(Card(id, brand ?: "unknown", last4, month, year))
    }

    fun deleteCard(user: User, id: String?) {
        refresh()
        if (user.cards.none { it.id == id }) fail("NG0001", "Unknown card $id")
        // Rides still to come that this card pays lose it: the app shows them as DELETED and asks for another way to pay.
        rides.filter { it.user === user && it.ended == null && it.paymentMethod == id }.forEach { it.paymentMethod = null; it.paymentStatus = "DELETED" }
        bookings.filter { it.user === user && it.confirmed && !it.cancelled && it.offered >= now() && it.paymentMethod == id }
            .forEach { it.paymentMethod = null; it.paymentStatus = "DELETED" }
        user.cards.removeIf { it.id == id }
    }

    /**
     * The key and its secret are made up locally with livemode false; no payment service issued
     * them, so a real payment SDK that presents this secret to that service is refused.
     */
    fun ephemeralKey(user: User): Map<String, Any?> {
        val t = now()
        return mapOf("key" to mapOf("id" to "ephkey_${token().take(24)}", "object" to "ephemeral_key",
            "associated_objects" to listOf(mapOf("id" to user.customer, "type" to "customer")),
            "created" to t, "expires" to t + 3600, "livemode" to false, "secret" to "ek_test_${token()}"))
    }

    // ------------------------------------------------------------------ legacy area, documents, directions

    fun areaAt(p: Pt): Map<String, Any?> {
        val a = areas.firstOrNull { it.contains(p) } ?: fail("NG0024", "There is no service at this place")
        return mapOf("id" to a.id, "center" to a.middle.point(), "timezone" to a.timezone, "max_passengers" to a.service.max_passengers,
            "payments" to a.payments.active, "payments_account_id" to a.payments.account_id, "payments_in_vehicle" to a.payments.enable_in_vehicle,
            "points" to a.shape.map { listOf(it.lat, it.lng) }, "schedule_available" to a.service.schedule_ride,
            "typeform_area_code" to a.typeform_area_code, "wheelchair_service_available" to a.service.wheelchair_available,
            "contact_info" to contactInfo(p).firstOrNull(), "places" to areaBases(a.id))
    }

    /** A legal document as HTML, naming the operator of the area at [p] (or all areas). */
    fun document(kind: String, p: Pt?): String {
        val title = mapOf("terms" to "Terms and conditions", "privacy" to "Privacy policy", "imprint" to "Imprint",
            "acknowledgments" to "Acknowledgments")[kind] ?: fail("NG0001", "Unknown document $kind")
        val ops = areas.filter { p == null || it.contains(p) }.ifEmpty { areas }
        val body = ops.joinToString("") { "<li>${it.name}: ${it.contact.email ?: ""} ${it.contact.phone ?: ""}</li>" }
        return "<html><body><h1>$title</h1><p>Version ${app.terms_version}. Operators:</p><ul>$body</ul></body></html>"
    }

    /** A Directions answer: a straight route with a few points, length by haversine, time by the mode's speed. */
    fun directions(origin: String?, destination: String?, key: String?, mode: String?): Map<String, Any?> {
        // Any non-blank key passes in this stub, whereas the real Directions API also answers
        // REQUEST_DENIED for a key that is invalid or not enabled for it.
        if (key.isNullOrBlank()) return mapOf("status" to "REQUEST_DENIED", "routes" to emptyList<Any>())
        // Only a "lat,lng" pair is read here, and anything else gives INVALID_REQUEST; the real
        // Directions API also takes addresses and place IDs as origin and destination.
        fun parse(s: String?) = s?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { Pt(it[0], it[1]) }
        val a = parse(origin) ?: return mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>())
        val b = parse(destination) ?: return mapOf("status" to "INVALID_REQUEST", "routes" to emptyList<Any>())
        val meters = Geo.meters(a, b)
        // Every mode but walking goes at the ride speed in this stub, whereas the real Directions
        // API routes bicycling and transit on their own networks.
        val kmh = if (mode == "walking") app.walk_speed_kmh else app.ride_speed_kmh
        val seconds = (meters / (kmh / 3.6)).roundToInt()
        val points = (0..8).map { Geo.between(a, b, it / 8.0) }
        return mapOf("status" to "OK", "routes" to listOf(mapOf(
            "summary" to "${mode ?: "driving"} route",
            "legs" to listOf(mapOf(
                "distance" to mapOf("value" to meters.roundToInt(), "text" to String.format("%.1f km", meters / 1000)),
                "duration" to mapOf("value" to seconds, "text" to "${max(1, seconds / 60)} mins"),
                "start_location" to mapOf("lat" to a.lat, "lng" to a.lng), "end_location" to mapOf("lat" to b.lat, "lng" to b.lng))),
            "overview_polyline" to mapOf("points" to Geo.encode(points)))))
    }
}
