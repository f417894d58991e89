// Stand-in of the app's backend server: the HTTP side (v1, v2 and Directions paths on one loopback port).
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The backend that `IShotlCalls` and `GMapsCalls` talk to, in-process on a loopback port. The v1
 * paths (`shotl/client/…`) sit at the root, the v2 paths under `v2/`, and the Directions path at
 * `maps/api/directions/json`, so `url` serves as `shotl.api.url` and `gmaps.url` alike.
 *
 * v1 refusals answer HTTP 200 with `{"error":{code,message}}`; v2 refusals answer a 4xx status
 * (401 for `NG0002`, 409 for `OP0002`, 426 for `NG0033`, else 400) with the same body.
 *
 * @param seedFile the seed data; the `seed.json` beside this source (or on the class path) when null.
 * @param speed how many times faster than real time vehicles drive (tests use e.g. 50).
 */
class BackendServer(seedFile: File? = null, speed: Double = System.getProperty("backend.speed")?.toDoubleOrNull() ?: 1.0) {
    private val gson: Gson = GsonBuilder().create()
    val backend = Backend(loadSeed(seedFile), speed)
    private var server: HttpServer? = null
    private val routes = mutableListOf<Route>()

    /** Every SMS the server has "sent" (registration and password-reset codes), oldest first. */
    val sentSms: List<Sms> get() = backend.sentSms

    /** "http://localhost:PORT/" once started. */
    val url: String get() = "http://localhost:${server?.address?.port ?: error("not started")}/"

    fun start(port: Int = 0): BackendServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** One request as the handlers see it: path parameters, query, JSON body and headers. */
    class Req(val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject, private val ex: HttpExchange) {
        fun header(name: String): String? = ex.requestHeaders.getFirst(name)
        /** The session: from the body (`session`, or `data.session`) or the `Authorization: Bearer` header. */
        val session get() = str("session") ?: body.getAsJsonObject("data")?.let { str("session", it) } ?: header("Authorization")
        fun str(key: String, o: JsonObject = body): String? = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        fun int(key: String, default: Int = 0) = body.get(key)?.takeIf { it.isJsonPrimitive }?.asInt ?: default
        fun bool(key: String) = body.get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean
        fun obj(key: String, o: JsonObject = body): JsonObject? = o.get(key)?.takeIf { it.isJsonObject }?.asJsonObject
        fun q(key: String) = query[key]
        fun qInt(key: String, default: Int) = query[key]?.toIntOrNull() ?: default
    }

    private class Route(val method: String, val pattern: String, val v2: Boolean, val handler: (Req) -> Any?) {
        fun match(method: String, path: String): Map<String, String>? {
            if (method != this.method) return null
            val want = pattern.split('/')
            val got = path.split('/')
            if (want.size != got.size) return null
            val params = HashMap<String, String>()
            for (i in want.indices) {
                if (want[i].startsWith("{")) params[want[i].trim('{', '}')] = URLDecoder.decode(got[i], "UTF-8")
                else if (want[i] != got[i]) return null
            }
            return params
        }
    }

    private fun v1(method: String, path: String, h: (Req) -> Any?) = routes.add(Route(method, "shotl/client/$path", false, h))
    private fun v2(method: String, path: String, h: (Req) -> Any?) = routes.add(Route(method, "v2/$path", true, h))
    private fun user(r: Req) = backend.userOf(r.session)

    // ---- JSON shapes of the requests ----

    /** `{"type":"Point","coordinates":[lat,lng]}`. */
    private fun point(o: JsonObject?): Pt? = o?.getAsJsonArray("coordinates")?.takeIf { it.size() >= 2 }?.let { Pt(it[0].asDouble, it[1].asDouble) }
    /** `{address, coordinates:{latitude, longitude}}`. */
    private fun address(o: JsonObject?): Address? {
        val c = o?.getAsJsonObject("coordinates") ?: return null
        return Address(o.get("address")?.takeIf { it.isJsonPrimitive }?.asString ?: "", Pt(c.get("latitude").asDouble, c.get("longitude").asDouble))
    }
    /** `{addr, geo: Point}`. */
    private fun markPoint(o: JsonObject?): Address? = point(o?.getAsJsonObject("geo"))?.let { Address(o!!.get("addr")?.asString ?: "", it) }

    private fun required(a: Address?, what: String) = a ?: throw ApiError("NG0005", "The $what is missing")
    private fun build(r: Req) = r.header("User-Agent")?.let { Regex("\\(\\S+; (\\d+)\\)").find(it)?.groupValues?.get(1)?.toIntOrNull() }

    init {
        // ---- v1: user and session
        v1("POST", "login") { backend.login(it.str("username"), it.str("password"), build(it)) }
        v1("POST", "password") { backend.changePassword(user(it), it.str("old_password"), it.str("new_password")) }
        v1("POST", "logout") { backend.logout(user(it), it.session) }
        v1("PUT", "profile") { backend.updateProfile(user(it), it.str("fullname"), it.str("email"), it.bool("wheelchair")) }
        v1("POST", "terms/accept") { backend.saveTerms(user(it)) }
        v1("POST", "password/reset") { backend.resetPassword(it.str("email"), it.str("hash_sms_code")) }
        v1("POST", "password/reset/check") { backend.resetPasswordCheck(it.str("validation_token"), it.str("validation_code")) }
        v1("POST", "password/reset/save") { backend.resetPasswordSave(it.str("validation_token"), it.str("password")) }
        // ---- v1: areas, places, favourites
        v1("POST", "area") { user(it); backend.areaAt(point(it.obj("location")) ?: throw ApiError("NG0005", "The location is missing")) }
        v1("POST", "places/search") { backend.searchPlaces(user(it), it.str("text"), point(it.obj("location"))) }
        v1("POST", "favorites") { backend.saveFavorite(user(it), null, it.str("name"), it.str("address"), address(it.body)?.pt) }
        v1("PUT", "favorites/{id}") { backend.saveFavorite(user(it), it.params["id"], it.str("name"), it.str("address"), address(it.body)?.pt) }
        v1("DELETE", "favorites/{id}") { backend.deleteFavorite(user(it), it.params["id"]) }
        v1("GET", "docs/{kind}") { r ->
            val lat = r.q("latitude")?.toDoubleOrNull()
            val lng = r.q("longitude")?.toDoubleOrNull()
            Html(backend.document(r.params["kind"]!!, if (lat != null && lng != null) Pt(lat, lng) else null))
        }
        // ---- v1: ride now
        v1("GET", "service/check") { backend.checkService(user(it)) }
        v1("POST", "service") {
            backend.newService(user(it), it.str("area_id"), it.int("passengers", 1), it.bool("wheelchair") ?: false,
                required(markPoint(it.obj("start")), "start"), required(markPoint(it.obj("end")), "destination"))
        }
        v1("POST", "service/{service}/confirm") { backend.confirmService(user(it), it.params["service"], it.str("payment_method_id")) }
        v1("POST", "service/cancel") { backend.cancelService(user(it), it.obj("data")?.let { d -> it.str("service", d) }) }
        v1("POST", "service/status") { backend.serviceStatus(user(it), it.obj("data")?.let { d -> it.str("service", d) }) }
        v1("POST", "service/{service}/reason") { backend.reasonCancel(user(it), it.params["service"], it.str("reason"), it.str("other_reason")) }
        // ---- v1: prebookings
        v1("GET", "prebookings") { backend.myBookings(user(it)) }
        v1("POST", "prebookings/time_ranges") {
            backend.timeRanges(user(it), it.str("area_id"), it.str("date"), required(address(it.obj("start")), "start").pt, address(it.obj("end"))?.pt)
        }
        v1("POST", "prebookings/new") { r ->
            val wanted = r.body.getAsJsonArray("bookings")?.map { b -> b.asJsonObject.let { (r.str("date", it) ?: "") to (r.str("time", it) ?: "") } } ?: emptyList()
            backend.prebookingNew(user(r), r.str("area_id"), required(address(r.obj("start")), "start"), required(address(r.obj("end")), "destination"),
                r.int("passengers", 1), r.bool("wheelchair") ?: false, wanted, r.str("timezone"))
        }
        v1("POST", "prebookings/confirm") { r ->
            backend.prebookingConfirm(user(r), r.body.getAsJsonArray("bookings")?.map { it.asString } ?: emptyList(), r.str("payment_method_id"))
        }
        // ---- v2: areas
        v2("GET", "areas/geo") { user(it); backend.geoAreas() }
        v2("GET", "areas/{id}/config") { user(it); backend.areaConfig(it.params["id"]!!) }
        v2("GET", "areas/{id}/bases") { user(it); backend.areaBases(it.params["id"]!!) }
        v2("GET", "areas/contact") {
            user(it)
            val lat = it.q("latitude")?.toDoubleOrNull()
            val lng = it.q("longitude")?.toDoubleOrNull()
            backend.contactInfo(if (lat != null && lng != null) Pt(lat, lng) else null)
        }
        // ---- v2: rides, history, price, prebookings
        v2("GET", "service/availability") { backend.serviceAvailability(user(it)) }
        v2("GET", "history") { backend.history(user(it), it.qInt("page", 0), it.qInt("step", 10)) }
        v2("POST", "price") { backend.price(user(it), it.str("area_id"), it.int("passengers", 1)) }
        v2("DELETE", "prebookings/{id}") { backend.prebookingCancel(user(it), it.params["id"]) }
        v2("PUT", "service/{id}/payment_method") { backend.setRidePayment(user(it), it.params["id"], it.str("payment_method_id") ?: "") }
        v2("DELETE", "service/{id}/payment_method") { backend.setRidePayment(user(it), it.params["id"], null) }
        v2("PUT", "prebookings/{id}/payment_method") { backend.setBookingPayment(user(it), it.params["id"], it.str("payment_method_id") ?: "") }
        v2("DELETE", "prebookings/{id}/payment_method") { backend.setBookingPayment(user(it), it.params["id"], null) }
        // ---- v2: favourites, notifications
        v2("GET", "favorites") { backend.favorites(user(it)) }
        v2("GET", "notifications") { backend.notifications(user(it), it.qInt("offset", 0), it.qInt("limit", 20), it.q("oldest_date")) }
        v2("POST", "notifications/{id}/read") { backend.readNotification(user(it), it.params["id"]) }
        v2("GET", "notifications/settings") { backend.notificationSettings(user(it)) }
        v2("PUT", "notifications/settings") { r -> backend.updateNotificationSettings(user(r), backend.settingNames.associateWith { r.bool(it) }) }
        // ---- v2: registration
        v2("POST", "register/area") { r ->
            backend.registerArea(point(r.obj("location")), r.obj("client_details")?.entrySet()?.associate { it.key to it.value.toString() })
        }
        v2("POST", "register/phone") {
            backend.registerPhoneNumber(it.str("token"), it.str("phone_number"), it.str("country_code"), it.str("hash_sms_code"), it.int("step", 1))
        }
        v2("POST", "register/sms_code") { backend.registerSMSCode(it.str("token"), it.str("sms_code")) }
        v2("POST", "register/email") { backend.registerEmail(it.str("token"), it.str("email")) }
        v2("POST", "register/password") { backend.registerPassword(it.str("token"), it.str("password")) }
        v2("POST", "register/invitation_code") { backend.registerInvitationCode(it.str("token"), it.str("invitation_code")) }
        v2("POST", "register/save") { r ->
            @Suppress("UNCHECKED_CAST")
            backend.registerSave(r.str("token"), gson.fromJson(r.body, Map::class.java) as Map<String, Any?>)
        }
        // ---- v2: payments
        v2("POST", "payments/setup_intent") { backend.setupIntent(user(it)) }
        v2("GET", "payments/cards") { backend.cards(user(it)) }
        v2("POST", "payments/cards") {
            backend.setCard(user(it), it.str("payment_method_id"), it.str("brand"), it.str("last4"), it.int("exp_month"), it.int("exp_year"))
        }
        v2("DELETE", "payments/cards/{id}") { backend.deleteCard(user(it), it.params["id"]) }
        v2("POST", "payments/ephemeral_key") { backend.ephemeralKey(user(it)) }
        // ---- Directions
        routes.add(Route("GET", "maps/api/directions/json", false) { backend.directions(it.q("origin"), it.q("destination"), it.q("key"), it.q("mode")) })
    }

    /** A page answer rather than JSON. */
    private class Html(val text: String)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        var status = 200
        var type = "application/json; charset=utf-8"
        val out: String = try {
            val (route, params) = routes.firstNotNullOfOrNull { r -> r.match(ex.requestMethod, path)?.let { r to it } }
                ?: return send(ex, 404, type, gson.toJson(mapOf("error" to mapOf("code" to "NG0001", "message" to "No such endpoint: ${ex.requestMethod} /$path"))))
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val raw = InputStreamReader(ex.requestBody, Charsets.UTF_8).readText()
            val body = raw.takeIf { it.isNotBlank() }?.let { JsonParser().parse(it) }?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            try {
                val result = synchronized(backend) { route.handler(Req(params, query, body, ex)) }
                when (result) {
                    is Html -> { type = "text/html; charset=utf-8"; result.text }
                    is Unit, null -> "{}"
                    else -> gson.toJson(result)
                }
            } catch (e: ApiError) {
                if (route.v2) status = when (e.code) { "NG0002" -> 401; "OP0002" -> 409; "NG0033" -> 426; else -> 400 }
                gson.toJson(mapOf("error" to mapOf("code" to e.code, "message" to e.message)))
            }
        } catch (e: Exception) {
            status = 500
            gson.toJson(mapOf("error" to mapOf("code" to "GE0000", "message" to (e.message ?: e.toString()))))
        }
        send(ex, status, type, out)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The seed: [file], else `stubs/backend/seed.json` (from the working directory), else `backend/seed.json` on the class path. */
        fun loadSeed(file: File?): SeedFile {
            val f = file ?: File("stubs/backend/seed.json").takeIf { it.exists() }
            val text = f?.readText() ?: BackendServer::class.java.getResourceAsStream("/backend/seed.json")?.reader()?.readText()
                ?: error("seed.json not found")
            return Gson().fromJson(text, SeedFile::class.java)
        }

        /** Runs the server on the port given as the first argument (default 8080) until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.getOrNull(1)?.let { File(it) }).start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
            server.backend.onSms = { println("SMS to ${it.phone}: ${it.text.replace('\n', ' ')}") }
            println("Backend stand-in listening at ${server.url}")
            Thread.currentThread().join()
        }
    }
}
