/*
 * Parses JSON shaped like the server's responses with Gson and checks what ServiceMapper,
 * UserMapper and PlaceMapper build from it. One status fixture, varied only in ride and payment
 * status, covers a full ride mapping, the fallbacks for unknown values and Java serialization of
 * the result; the same search response goes through PlaceMapper for plain search and for picking a
 * favourite.
 */
package com.sysania.domain

import com.sysania.domain.api.shotl.responses.FavoritesGet.ResponseFavoritesGet
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.SearchPlaces.ResponseSearchPlaces
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.Stop
import com.sysania.domain.mappers.PlaceMapper
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.domain.mappers.UserMapper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapObjectHost
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

/**
 * The mappers that turn the server's answers into what the ride, login and search screens show;
 * the answers are parsed from JSON shaped as the server sends it.
 */
class MappersTest {

    private val gson = Gson()

    /**
     * Coordinates are written latitude first; the service test reads the first number back as
     * latitude.
     */
    private fun point(lat: Double, lng: Double) = """{"type":"Point","coordinates":[$lat,$lng]}"""

    /**
     * A null paymentStatus makes the let yield null, which the template prints as a bare null, so
     * the field is JSON null rather than a string.
     */
    private fun status(rideStatus: String, paymentStatus: String?) = gson.fromJson("""{"data":{
        "service":"srv-1","ride_id":"R-7","ride_status":"$rideStatus",
        "payment_status":${paymentStatus?.let { "\"$it\"" }},"passengers":2,"wheelchair":true,
        "start":{"addr":"Home","geo":${point(41.3960, 2.1650)}},"end":{"addr":"Work","geo":${point(41.3850, 2.1670)}},
        "pickup":{"addr":"University","geo":${point(41.3865, 2.1640)},"station":"st-c2"},
        "dropoff":{"addr":"Market Hall","geo":${point(41.3820, 2.1720)},"station":"st-c3"},
        "service_times":{"timestamp":1000,"etd":1300,"eta":1900},
        "current_vehicle":{"id":"veh-1","car":"Van · 1234","name":"Laura","position":{"speed":30,"geo":${point(41.3890, 2.1660)}}},
        "other_vehicles":[{"id":"veh-2","position":{"geo":${point(41.3830, 2.1580)}}}],
        "timeline":[{"stop":"Plaza","time":1100,"pickups":1},{"stop":"University","time":1300,"pickups":2,"pickup_here":true},
          {"stop":"Depot","time":1500,"special_event":"BREAK"},{"stop":"Market Hall","time":1900,"dropoffs":2,"dropoff_here":true}]
        }}""", ResponseServiceStatus::class.java)

    @Test
    fun serviceStatusReadsLatLngOrderStopsAndStatuses() {
        // A fresh Service is the target here; the later calls pass this filled instance back in as
        // their target.
        val service = ServiceMapper.transform(status("ONBOARD", "LATER"), Service())
        assertEquals(Service.STATUS.ONBOARD, service.status)
        assertEquals(Service.PAYMENTS.LATER, service.paymentStatus)
        assertEquals(41.3865, service.pickup!!.latitude, 1e-9)
        assertEquals(2.1640, service.pickup!!.longitude, 1e-9)
        assertEquals("st-c3", service.dropoff!!.station)
        assertEquals(41.3960, service.start!!.latitude, 1e-9)
        assertEquals(2.1660, service.car!!.currentLocation!!.longitude, 1e-9)
        assertEquals("Laura", service.car!!.driver)
        assertEquals(listOf("veh-2"), service.otherCars.map { it.id })
        // Plaza carries only pickups and no here flag, so it is expected as OTHER; the
        // special_event BREAK and the two here flags give the other three actions.
        assertEquals(listOf(Stop.ACTION.OTHER, Stop.ACTION.PICKUP_HERE, Stop.ACTION.BREAK, Stop.ACTION.DROPOFF_HERE),
            service.stops.map { it.action })
        // Consistent with the fixture's service_times: etd 1300 minus timestamp 1000 is 300
        // seconds, 5 minutes; eta 1900 minus etd 1300 is 600 seconds, 10 minutes.
        assertEquals(5, service.minutesToPickup)
        assertEquals(10, service.minutesOfShotl)

        // what the app does not know falls back instead of failing the ride screen
        val unknown = ServiceMapper.transform(status("EXPIRED", null), service)
        assertEquals(Service.STATUS.UNDEFINED, unknown.status)
        assertEquals(Service.PAYMENTS.NOT_APPLICABLE, unknown.paymentStatus)
        // REFUNDED is a named status that still maps to NOT_APPLICABLE, like a missing one.
        assertEquals(Service.PAYMENTS.NOT_APPLICABLE, ServiceMapper.transform(status("ONBOARD", "REFUNDED"), service).paymentStatus)

        // with its vehicles drawn on the live ride's map, it still travels in an intent
        service.otherCars.forEach { it.marker = Marker(MapHost(), it.id, MarkerOptions().position(LatLng(41.383, 2.158))) }
        // ObjectOutputStream throws NotSerializableException when it reaches a non-serializable
        // object, so passing shows that a Service with markers set on its other cars can be
        // written out.
        ObjectOutputStream(ByteArrayOutputStream()).writeObject(service)
    }

    /** The map that holds the markers, as far as a marker asks it anything. */
    private class MapHost : MapObjectHost {
        override fun removeObject(mapObject: Any?) {}
        override fun objectChanged() {}
        override fun showInfoWindow(marker: Marker?) {}
        override fun hideInfoWindow(marker: Marker?) {}
        override fun isInfoWindowShown(marker: Marker?) = false
    }

    @Test
    fun loginMapsTermsFlagsWithTheirDefaults() {
        val pending = UserMapper.transform(gson.fromJson("""{"data":{"session":"s-1","terms_accepted":false,
            "can_accept_later_terms":false,"profile":{"fullname":"Ana","wheelchair":true,"avatar":{"avatar_url":"http://a/b.png"}}}}""",
            ResponseLogin::class.java))
        assertEquals("s-1", pending.session)
        assertEquals(false, pending.profile!!.termsAccepteds)
        assertEquals(false, pending.profile!!.canAcceptLaterTerms)
        assertEquals(true, pending.profile!!.wheelchair)
        assertEquals("http://a/b.png", pending.profile!!.avatar_url)

        // An error-only body has no data, yet the mapper still returns a profile: session is null,
        // both terms flags default to true and wheelchair to false.
        val refused = UserMapper.transform(gson.fromJson("""{"error":{"code":"NG0004"}}""", ResponseLogin::class.java))
        assertNull(refused.session)
        assertEquals(true, refused.profile!!.termsAccepteds)
        assertEquals(true, refused.profile!!.canAcceptLaterTerms)
        assertEquals(false, refused.profile!!.wheelchair)
    }

    @Test
    fun searchResultsListFavouritesThenStopsThenAddresses() {
        // The fourth opening quote is a literal quote inside the raw string, so the fragment is a
        // complete "location" member to splice into objects.
        val loc = """"location":{"latitude":41.38,"longitude":2.17}"""
        val response = gson.fromJson("""{"places":[{"name":"Town Hall","address":"Placa 1",$loc},{"name":"Nowhere"}],
            "stops":[{"id":"st-c1","name":"Plaza Central","address":"Plaza Central, Centre",$loc}],
            "favorites":[{"id":"f-1","name":"Home","address":"Mallorca 300",$loc}]}""", ResponseSearchPlaces::class.java)

        val search = PlaceMapper.transform(response, false)
        assertEquals(listOf("Home", "Plaza Central", "Town Hall", "Nowhere"), search.map { it.name })
        // Types are compared with enum names, since each mapped Place carries its type as a
        // string.
        assertEquals(listOf(Place.TYPE.FAVORITE, Place.TYPE.STOP, Place.TYPE.SEARCHER, Place.TYPE.SEARCHER).map { it.name },
            search.map { it.type })
        assertEquals("Mallorca 300", search[0].location!!.addr)
        assertEquals(41.38, search[0].location!!.latitude, 1e-9)
        // Nowhere has no location in the JSON and keeps a null location.
        assertNull(search[3].location)

        // choosing a new favourite: the user's own are left out, the rest get the favourite types
        val forFavorite = PlaceMapper.transform(response, true)
        // Only three entries: the favourite Home is dropped, while the stop and both places take
        // the _FAVORITES variants.
        assertEquals(listOf(Place.TYPE.STOP_FAVORITES, Place.TYPE.SEARCHER_FAVORITES, Place.TYPE.SEARCHER_FAVORITES).map { it.name },
            forFavorite.map { it.type })

        val favourites = PlaceMapper.transform(gson.fromJson("""[{"id":"f-2","name":"Work",$loc},{"id":"f-1","name":"Home",$loc}]""",
            Array<ResponseFavoritesGet>::class.java).toList())
        // The favourites keep the server's order, f-2 before f-1.
        assertEquals(listOf("f-2", "f-1"), favourites.map { it.id })
        assertEquals(Place.TYPE.FAVORITE.name, favourites[0].type)
    }
}
