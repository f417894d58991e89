package com.sysania.shotl.jobs

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import backend.Address
import backend.ApiError
import backend.User
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.AreaMapper
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.BookedRideActivity
import com.sysania.shotl.Presentation.View.Activities.ChooseRideActivity
import com.sysania.shotl.Presentation.View.Activities.ConfirmedCanceledReasonActivity
import com.sysania.shotl.Presentation.View.Activities.ConfirmedRideActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.ReasonCancelActivity
import com.sysania.shotl.Presentation.View.Activities.RequestedRideActivity
import com.sysania.shotl.Presentation.View.Activities.SurveyActivity
import com.sysania.shotl.Presentation.View.Activities.TranslucentActivity
import com.sysania.shotl.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Ride-now jobs J12-J14, J16 and J28, run as a signed-in user runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RideTest {

    private val d = AppDriver()
    private val backend get() = TestBackend.server.backend
    private var speed = 0.0
    private var clock = 0L

    /** No ride in progress, and vehicles at true speed, so that a test moves the server's clock to each stage of a ride. */
    @Before
    fun slowVehicles() {
        speed = backend.speed
        clock = backend.clockOffset
        endRides()
        backend.speed = 1.0
    }

    /** Leaves the demo user with no ride in progress, and the server's clock and speed as they were. */
    @After
    fun restore() {
        endRides()
        backend.clockOffset = clock
        backend.speed = speed
    }

    /** Cancels the demo user's ride in progress, or lets it end when it is past its pickup. */
    private fun endRides() = synchronized(backend) {
        val user = demo()
        val active = (backend.checkService(user)["data"] as Map<*, *>)["service"] as String
        if (active.isNotEmpty()) try { backend.cancelService(user, active) } catch (e: ApiError) {
            backend.clockOffset += 86400
            backend.checkService(user)
            backend.clockOffset -= 86400
        }
    }

    /** J12, J13, J16: the offer shows three legs and counts down; confirmed, it is booked, followed to drop-off (its minutes counting down) and ends on the area's survey. */
    @Test
    fun rideNowIsBookedFollowedAndSurveyed() {
        d.logIn()
        val options = openRideOptions("area-centre", LatLng(41.3862, 2.1635), LatLng(41.3928, 2.1768))
        options.findViewById<View>(R.id.relative_pay_on_board)!!.performClick()
        options.findViewById<View>(R.id.btn_ride_now)!!.performClick()
        val offer = d.await<RequestedRideActivity>()
        assertEquals(3, map(offer).polylines.size)
        assertTrue(offer.findViewById<TextView>(R.id.time_of_shotl)!!.text.endsWith("min"))
        val confirm = offer.findViewById<Button>(R.id.confirmButton)!!
        assertTrue(d.runUntil { confirm.text.toString() == "Confirm (118 s)" })
        confirm.performClick()
        assertTrue(d.await<BookedRideActivity>().findViewById<View>(R.id.txt_pay_on_board)!!.isShown)
        val live = d.await<ConfirmedRideActivity>()
        val ride = live.intent.getSerializableExtra("CURRENT_SERVICE") as Service
        val map = map(live)
        assertTrue(d.runUntil { d.texts().contains("Ride ID: ${ride.rideId}") })

        moveClockTo(ride.etd + 5)
        assertTrue(d.runUntil { map.markers.any { it.title?.startsWith("Dropoff in") == true } })
        assertFalse(map.markers.any { it.title?.startsWith("Pickup in") == true })
        val boarded = car(map).position
        moveClockTo((ride.etd + ride.eta) / 2)
        assertTrue(d.runUntil { car(map).position != boarded })
        moveClockTo(ride.eta - 30)
        assertTrue(d.runUntil { map.markers.any { it.title == "Dropoff in 1 min" } })

        moveClockTo(ride.eta + 1)
        val survey = d.await<SurveyActivity>()
        val url = shadowOf(survey.findViewById<WebView>(R.id.webViewTypeForm)!!).lastLoadedUrl
        assertTrue(url, url.contains("centre-survey-01?service=${ride.id}&"))
    }

    /** J12: letting the offer run out shows "time is over"; the server's NG0024, NG0042/NG0043 and OP0002 show their popups. */
    @Test
    fun offerExpiresAndRefusalsShowTheirPopups() {
        d.logIn()
        val options = openRideOptions("area-centre", LatLng(41.3862, 2.1635), LatLng(41.3928, 2.1768))
        options.findViewById<View>(R.id.relative_pay_on_board)!!.performClick()
        val rideNow = options.findViewById<View>(R.id.btn_ride_now)!!
        rideNow.performClick()
        d.await<RequestedRideActivity>()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals("Time is over: the offer has expired", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_popup_error)!!.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAccept)!!.performClick()
        d.await<ChooseRideActivity>()

        val centre = backend.areas.first { it.id == "area-centre" }
        centre.service.ride_now = false
        try {
            rideNow.performClick()
            assertEquals(listOf("The service is temporarily unavailable", "Centre Shuttle takes scheduled rides only"), awaitPopup())
        } finally {
            centre.service.ride_now = true
        }

        val coast = backend.areas.first { it.id == "area-coast" }
        val closed = generateSequence(0L) { it + 1800 }.first { backend.scheduleError(coast, backend.now() + it) != null }
        backend.clockOffset += closed
        val coastNow = openRideOptions("area-coast", LatLng(41.2342, 1.8048), LatLng(41.2408, 1.7992)).findViewById<View>(R.id.btn_ride_now)!!
        coastNow.performClick()
        val popup = awaitPopup()
        assertEquals("We cannot take you right now", popup[0])
        assertTrue(popup[1], popup[1].startsWith("Coast Rider has no service on this day") || popup[1].startsWith("Coast Rider is out of its service hours"))

        bookRide(backend.userOf(DependencyProviderData.provideUserRepository().getUserSession()))
        coastNow.performClick()
        assertTrue(d.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnShowService)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnShowService)!!.performClick()
        d.await<ConfirmedRideActivity>()

        // Both screens also open from the intents that carry no service, on the one the app holds.
        d.start(ChooseRideActivity.getCallingIntent(d.current))
        assertEquals("Pickup street 1", d.await<ChooseRideActivity>().findViewById<TextView>(R.id.startPoint)!!.text.toString())
        d.start(RequestedRideActivity.getCallingIntent(d.current, null))
        assertEquals(3, map(d.await<RequestedRideActivity>()).polylines.size)
    }

    /**
     * J13, J14: the main map's "ride in progress" button leads to the live ride (pickup time, ride id); cancelling asks to
     * confirm, says "ride cancelled", then asks why and the reason reaches the server. A system cancellation does not ask why.
     */
    @Test
    fun cancellingAsksWhyButASystemCancellationDoesNot() {
        bookRide(demo())
        d.logIn()
        var live = liveRideFromTheMap()
        val rideId = (live.intent.getSerializableExtra("CURRENT_SERVICE") as Service).id
        val pickupTime = map(live).markers.first { it.title?.startsWith("Pickup in") == true }
        assertTrue(d.runUntil { pickupTime.isInfoWindowShown && d.texts().any { it.startsWith("Ride ID: ") } })
        assertTrue(live.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_cancel, 0))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
        assertEquals("Ride cancelled", d.await<TranslucentActivity>().findViewById<TextView>(R.id.msg_translucent)!!.text.toString())
        val reasons = d.await<ReasonCancelActivity>().findViewById<RecyclerView>(R.id.rv_reasons)!!
        assertEquals(4, reasons.adapter!!.itemCount)
        reasons.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        d.await<ConfirmedCanceledReasonActivity>()
        assertEquals("REASON_DONT_NEED_TO_TRAVEL", synchronized(backend) { backend.rides.first { it.id == rideId }.cancelReason })

        bookRide(demo())

        live = liveRideFromTheMap()
        synchronized(backend) { backend.operatorCancel((live.intent.getSerializableExtra("CURRENT_SERVICE") as Service).id, "Vehicle breakdown") }
        assertEquals("Ride cancelled", d.await<TranslucentActivity>(15_000).findViewById<TextView>(R.id.msg_translucent)!!.text.toString())
        assertTrue(d.runUntil { d.current is ReasonCancelActivity || d.current is MapServiceActivity })
        assertFalse("a system cancellation asks why the user cancelled", d.current is ReasonCancelActivity)
    }

    /** J28: a poor GPS fix and a lost network show their banners; with location off the main map offers the location settings. */
    @Test
    fun warningsForGpsAndConnectivity() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        d.logIn()
        assertTrue(d.runUntil { locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty() })
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.39; longitude = 2.165; accuracy = 2000f; time = System.currentTimeMillis()
        })
        assertTrue(d.runUntil { d.texts().contains("Weak GPS signal") })

        locations.setLocationEnabled(false)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val options = openRideOptions("area-centre", LatLng(41.3862, 2.1635), LatLng(41.3928, 2.1768))
        assertTrue(d.runUntil { d.texts().contains("No network connection") })
        options.onBackPressed()
        d.await<MapServiceActivity>()
        val gps = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(gps.isShowing)
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(d.runUntil { d.outside.any { it.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS } })
    }

    /** Starts the ride options as the main map does once pickup and drop-off lie in one area. */
    private fun openRideOptions(areaId: String, from: LatLng, to: LatLng): ChooseRideActivity {
        val config = Gson().let { it.fromJson(it.toJson(backend.areaConfig(areaId)), ResponseAreaConfig::class.java) }
        val service = Service().apply {
            start = ShotlLocation(from, "Pickup street 1")
            end = ShotlLocation(to, "Drop-off street 2")
            petitionFrom = ShotlLocation(from.latitude, from.longitude)
            area = AreaMapper.transform(config, mutableListOf(Area().apply { id = areaId }))[0]
        }
        d.start(ChooseRideActivity.getCallingIntent(d.current, service))
        return d.await()
    }

    /** The demo user, through a session of its own (which ends the app's: the app signs in again when it must). */
    private fun demo(): User = backend.userOf((backend.login("demo@example.com", "demo1234", null)["data"] as Map<*, *>)["session"] as String)

    /** Books a ride now for [user] as if from another phone: between two stops, with the vehicle a minute or more from the pickup. */
    private fun bookRide(user: User) = synchronized(backend) {
        val stops = backend.areas.first { it.id == "area-centre" }.stops
        val offer = stops.indices.asSequence().map { i -> stops[i] to stops[(i + 1) % stops.size] }
            .map { (a, b) -> backend.newService(user, "area-centre", 1, false, Address(a.name, a.pt), Address(b.name, b.pt))["data"] as Map<*, *> }
            .first { (it["service_times"] as Map<*, *>)["etd"] as Long > backend.now() + 60 }
        backend.confirmService(user, offer["service"] as String, null)
    }

    /** The ride in progress, reached as the user does: by the main map's "ride in progress" button. */
    private fun liveRideFromTheMap(): ConfirmedRideActivity {
        val button = d.await<MapServiceActivity>().findViewById<View>(R.id.btn_service_in_progress)!!
        assertTrue(d.runUntil(20_000) { button.isShown })
        button.performClick()
        return d.await()
    }

    /** Moves the server's clock forward to [second] (never back). */
    private fun moveClockTo(second: Long) {
        backend.clockOffset += maxOf(0L, second - backend.now())
    }

    /** The title and message of the ride options' refusal popup, once it shows. */
    private fun awaitPopup(): List<String> {
        assertTrue(d.runUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.error_msg) != null } == true })
        val popup = ShadowDialog.getLatestDialog()
        val texts = listOf(popup.findViewById<TextView>(R.id.title_shotl_not_possible)!!.text.toString(),
            popup.findViewById<TextView>(R.id.error_msg)!!.text.toString())
        popup.dismiss()
        return texts
    }

    /** The vehicle of the ride: the one marker drawn opaque without a title (the other vehicles are faded). */
    private fun car(map: GoogleMap): Marker = map.markers.first { it.title == null && it.alpha == 1f }

    /** The map that the screen's map fragment hands out. */
    private fun map(activity: AppCompatActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        d.runUntil { map != null }
        return map!!
    }
}
