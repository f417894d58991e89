package com.sysania.shotl.jobs

import android.Manifest
import android.app.Activity
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.sysania.TestBackend
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.AddressSearcherActivity
import com.sysania.shotl.Presentation.View.Activities.ChooseRideActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.OverlappingAreasActivity
import com.sysania.shotl.Presentation.View.Adapters.OverlappingAreasAdapter
import com.sysania.shotl.Presentation.View.Holders.OverlappingAreaHolder
import com.sysania.shotl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.math.abs

/**
 * The ride-now jobs from the main map to the ride options (J8-J11), run as a signed-in user runs
 * them: a GPS fix, drags of the map, taps of the action button, the address search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MapTest {

    private val d = AppDriver()

    /** J8: areas and stops drawn from the server; first tap in an area sets the pickup, the second the drop-off; outside any area, or in another area than the pickup's, the user is told so. */
    @Test
    fun pickupAndDropoffOnTheMap() {
        val map = signedInAt(CENTRE_PICKUP)
        val gm = googleMap(map)
        check(d.runUntil { gm.polygons.size == 3 && "Hill Square" in titles(gm) }) { titles(gm).toString() }
        assertTrue("Plaza Central" in titles(gm))
        assertFalse("Coast shows no stops", "Beach Promenade" in titles(gm))

        panTo(map, OUTSIDE)
        assertTrue(d.runUntil { map.getString(R.string.not_available_here) in d.texts() })
        assertFalse(actionButton(map).isEnabled)

        panTo(map, COAST_PICKUP)
        val pickupAddress = tapAction(map)
        assertEquals(map.getString(R.string.set_dropoff), actionButton(map).text.toString())

        panTo(map, CENTRE_DROPOFF)
        assertTrue(d.runUntil { map.getString(R.string.rides_between_areas_not_allowed) in d.texts() })
        assertFalse(actionButton(map).isEnabled)

        panTo(map, COAST_DROPOFF)
        val dropoffAddress = tapAction(map)
        val options = d.await<ChooseRideActivity>()
        assertEquals(pickupAddress, text(options, R.id.startPoint))
        assertEquals(dropoffAddress, text(options, R.id.endPoint))
        // J11: Coast offers rides now only, and takes no payments
        assertTrue(options.findViewById<View>(R.id.btn_ride_now)!!.isShown)
        assertFalse(options.findViewById<View>(R.id.btn_schedule_ride)!!.isShown)
        assertFalse(options.findViewById<View>(R.id.relative_price)!!.isShown)
    }

    /** J9: typed text lists matching favourites and places from the server; a choice centres the map on it. */
    @Test
    fun addressSearchCentresTheMap() {
        val map = signedInAt(CENTRE_PICKUP)
        map.findViewById<View>(R.id.searchText)!!.performClick()
        val search = d.await<AddressSearcherActivity>()
        val list = search.findViewById<RecyclerView>(R.id.rv_places)!!
        assertTrue(d.runUntil { "Home" in d.texts() && "Work" in d.texts() })
        d.leaveAndComeBack()
        assertEquals("one divider after coming back", 1, list.itemDecorationCount)

        searchView(search).setQuery("ho", false)
        assertTrue(d.texts().toString(), d.runUntil { "Hospital" in d.texts() && "Work" !in d.texts() })
        assertEquals("a matching favourite comes first", "Home", rowTitle(list, 0))

        rowWith(list, "Hospital").performClick()
        d.await<MapServiceActivity>()
        val gm = googleMap(map)
        assertTrue(d.runUntil { near(gm.cameraPosition.target, HOSPITAL) && actionButton(map).isEnabled })
        assertEquals("Hospital, Centre Shuttle", map.findViewById<TextView>(R.id.searchText)!!.text.toString())
    }

    /** J10 and J11: where two areas overlap both operators are offered, one too small cannot be chosen, a choice opens the ride options of its area. */
    @Test
    fun overlappingAreasOpenTheRideOptionsOfTheChosenOne() {
        val map = signedInAt(OVERLAP_PICKUP)
        tapAction(map)
        panTo(map, OVERLAP_DROPOFF)
        // The map always asks for one passenger (its passenger selector is hidden), so Hill is too
        // small only when the server says it takes none.
        val hill = TestBackend.server.backend.areas.first { it.id == "area-hill" }.service
        val hillLimit = hill.max_passengers
        hill.max_passengers = 0
        try {
            tapAction(map)
            val overlap = d.await<OverlappingAreasActivity>()
            assertTrue(d.runUntil { "Centre Shuttle" in d.texts() && "Hill Connect" in d.texts() })
            // The list rebinds the two rows to each other's area, as it does on recycling them.
            val list = overlap.findViewById<RecyclerView>(R.id.rv_overlapping_areas)!!
            val hillRow = list.getChildViewHolder(rowWith(list, "Hill Connect")) as OverlappingAreaHolder
            val centreRow = list.getChildViewHolder(rowWith(list, "Centre Shuttle")) as OverlappingAreaHolder
            val (hillAt, centreAt) = hillRow.adapterPosition to centreRow.adapterPosition
            (list.adapter as OverlappingAreasAdapter).run { onBindViewHolder(hillRow, centreAt); onBindViewHolder(centreRow, hillAt) }
            assertTrue("Centre's passenger cap shows", hillRow.itemView.findViewById<View>(R.id.layout_passengers)!!.isShown)
            cardOf(overlap, "Hill Connect").performClick()
            d.runUntil(1_000) { false }
            assertTrue(d.current is OverlappingAreasActivity)
            cardOf(overlap, "Centre Shuttle").performClick()
        } finally {
            hill.max_passengers = hillLimit
        }
        var options = d.await<ChooseRideActivity>()
        tapPlus(options, 5)
        assertEquals("4 " + options.getString(R.string.passengers), text(options, R.id.nPassengers))
        assertTrue(options.findViewById<View>(R.id.relative_wheelchair)!!.isShown)
        assertTrue(text(options, R.id.txt_price).contains("2.50"))
        assertTrue("Centre takes payment on board", options.findViewById<View>(R.id.relative_choose_how_to_pay)!!.isShown)

        options.onBackPressed()
        d.await<OverlappingAreasActivity>().onBackPressed()
        tapAction(d.await())
        cardOf(d.await(), "Hill Connect").performClick()
        options = d.await<ChooseRideActivity>()
        tapPlus(options, 5)
        assertEquals("3 " + options.getString(R.string.passengers), text(options, R.id.nPassengers))
        assertFalse("no wheelchair in Hill", options.findViewById<View>(R.id.relative_wheelchair)!!.isShown)
        assertTrue(text(options, R.id.txt_price).contains("1.80"))
        assertFalse("Hill takes no payment on board", options.findViewById<View>(R.id.relative_choose_how_to_pay)!!.isShown)
        assertTrue(options.findViewById<View>(R.id.btn_ride_now)!!.isShown && options.findViewById<View>(R.id.btn_schedule_ride)!!.isShown)
    }

    // ------------------------------------------------------------------------------------------

    /** Signs in with location granted, gives the phone a GPS fix at [at] once the areas are loaded, and waits for the pin there. */
    private fun signedInAt(at: LatLng): MapServiceActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val map = d.logIn()
        d.runUntil { !map.findViewById<View>(R.id.progress_bar)!!.isShown }
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.latitude
            longitude = at.longitude
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        val gm = googleMap(map)
        // The first fix centres the map unless the ride options were last left with Back (state
        // that outlives a test here); the user's "my location" button centres it either way.
        check(d.runUntil { gm.markers.any { it.title == null && near(it.position, at) } }) { "no fix on the map" }
        map.findViewById<View>(R.id.btnUserLocation)!!.performClick()
        check(d.runUntil { near(gm.cameraPosition.target, at) && actionButton(map).isEnabled }) { "map not at the fix: ${gm.cameraPosition}" }
        return map
    }

    private fun googleMap(activity: AppCompatActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.main_map) as SupportMapFragment).getMapAsync { map = it }
        d.runUntil { map != null }
        return map!!
    }

    /** Drags the map with a finger until [to] is under the centre, then waits for the address. */
    private fun panTo(activity: AppCompatActivity, to: LatLng) {
        val gm = googleMap(activity)
        val view = activity.supportFragmentManager.findFragmentById(R.id.main_map)!!.requireView()
        val from = gm.projection.toScreenLocation(to)
        val centre = Point(view.width / 2, view.height / 2)
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Int, y: Int) =
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, from.x, from.y)
        touch(MotionEvent.ACTION_MOVE, from.x + 200, from.y + 200)
        touch(MotionEvent.ACTION_MOVE, centre.x, centre.y)
        touch(MotionEvent.ACTION_UP, centre.x, centre.y)
        d.runUntil { near(gm.cameraPosition.target, to) && activity.findViewById<TextView>(R.id.searchText)!!.text.isNotEmpty() }
    }

    /** Taps the action button once it is enabled; returns the address it was tapped on. */
    private fun tapAction(map: MapServiceActivity): String {
        check(d.runUntil { actionButton(map).isEnabled }) { "action button stays disabled: ${d.texts()}" }
        val address = map.findViewById<TextView>(R.id.searchText)!!.text.toString()
        actionButton(map).performClick()
        return address
    }

    private fun actionButton(map: Activity) = map.findViewById<Button>(R.id.actionButton)!!

    private fun titles(gm: GoogleMap) = gm.markers.mapNotNull { it.title }

    private fun near(a: LatLng, b: LatLng) = abs(a.latitude - b.latitude) < 2e-4 && abs(a.longitude - b.longitude) < 2e-4

    private fun searchView(activity: AppCompatActivity) =
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.search).actionView as SearchView

    private fun rowWith(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { row -> texts(row).contains(text) }

    private fun rowTitle(list: RecyclerView, i: Int) = texts(list.getChildAt(i)).first()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun cardOf(overlap: OverlappingAreasActivity, name: String): View =
        rowWith(overlap.findViewById<RecyclerView>(R.id.rv_overlapping_areas)!!, name).findViewById<View>(R.id.holder_area)!!

    private fun tapPlus(options: ChooseRideActivity, times: Int) =
        repeat(times) { options.findViewById<ImageView>(R.id.img_plus_passengers)!!.performClick() }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private companion object {
        val CENTRE_PICKUP = LatLng(41.3860, 2.1690)
        val CENTRE_DROPOFF = LatLng(41.3825, 2.1715)
        val COAST_PICKUP = LatLng(41.2345, 1.8060)
        val COAST_DROPOFF = LatLng(41.2400, 1.8000)
        val OUTSIDE = LatLng(41.3700, 2.1300)
        val OVERLAP_PICKUP = LatLng(41.3965, 2.1560)
        val OVERLAP_DROPOFF = LatLng(41.3985, 2.1650)
        val HOSPITAL = LatLng(41.3925, 2.1765)
    }
}
