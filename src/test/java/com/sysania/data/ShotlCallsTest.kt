package com.sysania.data

import android.provider.Settings
import com.sysania.TestBackend
import com.sysania.data.datamanager.api.gmaps.GetDirectionsCallback.Companion.GET_DIRECTIONS_PICKUP_DROPOFF
import com.sysania.data.datamanager.api.gmaps.GetDirectionsCallback.Companion.GET_DIRECTIONS_WALKING_DROPOFF_END
import com.sysania.data.datamanager.api.gmaps.GetDirectionsCallback.Companion.GET_DIRECTIONS_WALKING_START_PICKUP
import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.areabases.ResponseAreaBases
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.entities.Area
import com.sysania.domain.mappers.AreaMapper
import com.sysania.domain.mappers.UserMapper
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The data layer against the backend stand-in: the two answer styles of the calls, the areas as
 * the map joins them, and the Directions legs.
 */
@RunWith(RobolectricTestRunner::class)
class ShotlCallsTest {

    private val calls get() = DependencyProviderData.provideShotlCalls()

    @Before
    fun setUp() {
        // a phone always has one; the calls send it as device_id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7a8b")
        TestBackend.server
    }

    /** Logs [password] in for the seeded demo user; the answer as the login callback gets it. */
    private fun login(password: String): ResponseLogin {
        // Refused and accepted logins both land here, so the caller checks isSuccess; unreadable
        // marks the two callbacks that carry no body.
        var answer: ResponseLogin? = null
        var unreadable = false
        calls.login("demo@example.com", password, object : ShotlCallbacks.Login {
            override fun onLoginSuccess(responseLogin: ResponseLogin) { answer = responseLogin }
            override fun onLoginError() { unreadable = true }
            override fun onLoginUserEmpty() { unreadable = true }
        })
        // The wait ends on either flag, so a body-less callback makes the next line throw on
        // answer!! instead of hanging until the timeout.
        assertTrue("no login answer", TestBackend.awaitMain { answer != null || unreadable })
        return answer!!
    }

    @Test
    fun loginGivesTheSessionAndAWrongPasswordTheServerRefusal() {
        // A wrong password still comes through onLoginSuccess; the refusal and its code NG0004 are
        // in the body, not in onLoginError.
        val refused = login("not-the-password")
        assertFalse(refused.isSuccess)
        assertEquals("NG0004", refused.error?.code)

        val user = UserMapper.transform(login("demo1234"))
        assertTrue(user.session!!.isNotEmpty())
        assertEquals("Demo Passenger", user.profile?.fullname)
        assertEquals(true, user.profile?.termsAccepteds)
    }

    @Test
    fun v2CallWithAStaleSessionGetsTheSessionError() {
        // Only the error callback fills error; other ends the wait on success or transport
        // failure, so the assertion below reports a wrong path instead of a timeout.
        var error: ShotlNewAPIError? = null
        var other = false
        calls.getGeoAreas("stale-session", object : ShotlCallbacks.AreaV2.Geo {
            override fun onAreaGeoSuccess(responseAreaGeo: ResponseAreaGeo, gson: Gson) { other = true }
            override fun onAreaGeoError(responseError: ShotlNewAPIError) { error = responseError }
            override fun onAreaGeoFail() { other = true }
        })
        assertTrue(TestBackend.awaitMain { error != null || other })
        assertEquals("NG0002", error?.code)
    }

    /** As the map does: the geo areas, then an area's config and stops merged into them. */
    @Test
    fun areasJoinOutlinesConfigAndStops() {
        // The area calls need a live session, so a real login comes first.
        val session = UserMapper.transform(login("demo1234")).session!!
        val repository = DependencyProviderData.provideAreasRepository()
        var areas: MutableList<Area>? = null
        var failed = false
        repository.getGeoAreas(session, object : ShotlCallbacks.AreaV2.Geo {
            override fun onAreaGeoSuccess(responseAreaGeo: ResponseAreaGeo, gson: Gson) { areas = AreaMapper.transform(responseAreaGeo, gson) }
            override fun onAreaGeoError(responseError: ShotlNewAPIError) { failed = true }
            override fun onAreaGeoFail() { failed = true }
        })
        assertTrue(TestBackend.awaitMain { areas != null || failed })
        assertTrue(areas!!.size >= 2)
        // Three points is the fewest that still encloses an area.
        assertTrue(areas!!.all { it.outline.size >= 3 })
        // [latitude, longitude] on the wire: the seed's centre area starts at 41.380, 2.150
        val centre = areas!!.first { it.id == "area-centre" }
        assertEquals(41.380, centre.outline[0].latitude, 1e-9)
        assertEquals(2.150, centre.outline[0].longitude, 1e-9)
        assertEquals(41.390, centre.center!!.latitude, 1e-9)

        // Counts finished merges; the config and bases requests are both in flight at once.
        // Callbacks are posted to the main looper, so the increments do not race.
        var merged = 0
        repository.getConfigArea(session, "area-centre", object : ShotlCallbacks.AreaV2.Config {
            // The mapper finds the matching area in the shared list and sets its config; the later
            // asserts show only area-centre gets one.
            override fun onAreaConfigSuccess(responseAreaConfig: ResponseAreaConfig) { AreaMapper.transform(responseAreaConfig, areas!!); merged++ }
            override fun onAreaConfigError(responseError: ShotlNewAPIError) { failed = true }
            override fun onAreaConfigFail() { failed = true }
        })
        val hill = areas!!.first { it.id == "area-hill" }
        repository.getBasesArea(session, hill, object : ShotlCallbacks.AreaV2.Bases {
            // Stops are merged into area-hill alone, which is why centre.bases stays empty.
            override fun onAreaBasesSuccess(responseAreaBasesList: MutableList<ResponseAreaBases>, area: Area) { AreaMapper.transform(responseAreaBasesList, areas!!); merged++ }
            override fun onAreaBasesError(responseError: ShotlNewAPIError) { failed = true }
            override fun onAreaBasesFail() { failed = true }
        })
        assertTrue(TestBackend.awaitMain { merged == 2 || failed })
        assertFalse(failed)
        assertEquals(4, centre.config?.maxPassengers)
        assertEquals(2.5f, centre.config?.payments?.price?.amount)
        assertEquals(null, hill.config)
        assertEquals(listOf("st-h1", "st-h2", "st-h3", "st-h4"), hill.bases.map { it.id })
        // The fourth stop comes back disabled, so disabled stops are kept in the list, not
        // filtered out.
        assertEquals(listOf(true, true, true, false), hill.bases.map { it.enabled })
        assertEquals(41.4030, hill.bases[0].location!!.latitude, 1e-9)
        assertTrue(centre.bases.isEmpty())
    }

    /** The leg number picks the callback method; a leg that is not its own goes to the error. */
    @Test
    fun directionsRouteEachLegToItsCallback() {
        val gMaps = DependencyProviderData.provideGMapsCalls()
        // Error callbacks store null under their own key, so got.size counts the distinct callback
        // methods that fired, not the answers received.
        val got = HashMap<String, ResponseGetDirections?>()
        val driving = object : ShotlCallbacks.GMaps.GetDirections {
            override fun onGetDirectionsPickupToDropoffSuccess(responseGetDirections: ResponseGetDirections) { got["ride"] = responseGetDirections }
            override fun onGetDirectionsError() { got["rideError"] = null }
        }
        val walking = object : ShotlCallbacks.GMaps.GetDirectionsWalking {
            override fun onGetDirectionsWalkingStartToPickupSuccess(responseGetDirectionsWalking: ResponseGetDirections) { got["walkStart"] = responseGetDirectionsWalking }
            override fun onGetDirectionsWalkingDropoffToEndSuccess(responseGetDirectionsWalking: ResponseGetDirections) { got["walkEnd"] = responseGetDirectionsWalking }
            override fun onGetDirectionsWalkingError() { got["walkError"] = null }
        }
        val a = "41.3870,2.1700"
        val b = "41.3925,2.1765"
        // Each request passes the leg constant that belongs to its callback, so three success
        // methods should fire.
        gMaps.getDirections(a, b, GET_DIRECTIONS_PICKUP_DROPOFF, driving)
        gMaps.getDirectionsWalking(a, b, GET_DIRECTIONS_WALKING_START_PICKUP, walking)
        gMaps.getDirectionsWalking(b, a, GET_DIRECTIONS_WALKING_DROPOFF_END, walking)
        assertTrue(TestBackend.awaitMain { got.size == 3 })
        // Here the leg constants are swapped between the driving and walking calls, so each must
        // go to its error method; size 5 is reached only if both errors fire.
        gMaps.getDirections(a, b, GET_DIRECTIONS_WALKING_START_PICKUP, driving)
        gMaps.getDirectionsWalking(a, b, GET_DIRECTIONS_PICKUP_DROPOFF, walking)
        assertTrue(TestBackend.awaitMain { got.size == 5 })
        assertEquals(setOf("ride", "walkStart", "walkEnd", "rideError", "walkError"), got.keys)

        val ride = got["ride"]!!
        assertTrue(ride.isSuccess)
        assertNotNull(ride.routes!![0].overview_polyline?.points)
        val rideSeconds = ride.routes!![0].legs!![0].duration!!.value!!
        val walkSeconds = got["walkStart"]!!.routes!![0].legs!![0].duration!!.value!!
        // The ride's duration must be at least 1 second and shorter than walking the same a to b
        // leg. For example, 120 against 600 passes, while 0 or 600 against 600 fails.
        assertTrue(rideSeconds in 1 until walkSeconds)
    }
}
