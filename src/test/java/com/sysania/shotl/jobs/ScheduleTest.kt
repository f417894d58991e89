/*
 * Drives the book-ahead and scheduled-rides screens under Robolectric against the in-process test
 * backend, signing up a fresh user for each test so that bookings do not mix. Each test taps real
 * views, then reads the backend's own records through server(), which takes the backend's lock and
 * finds the user from the app's stored session. options() stores the chosen route in the route
 * field, and times() reads that field to ask the backend for free times, so options() must run
 * before any addToCart(). Day indexes count whole days from now in the Madrid zone, and date(),
 * day() and at() all share that count.
 */
package com.sysania.shotl.jobs

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import backend.Address
import backend.Backend
import backend.Pt
import backend.User
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.AreaMapper
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.AddPrebookingActivity
import com.sysania.shotl.Presentation.View.Activities.ChooseRideActivity
import com.sysania.shotl.Presentation.View.Activities.ConfirmPrebookingActivity
import com.sysania.shotl.Presentation.View.Activities.LoginActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.ProfileActivity
import com.sysania.shotl.Presentation.View.Activities.RequestPrebookingsActivity
import com.sysania.shotl.Presentation.View.Activities.ScheduledActivityV2
import com.sysania.shotl.Presentation.View.Activities.TranslucentActivity
import com.sysania.shotl.R
import com.sysania.utils.PriceFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

/** Scheduled-ride jobs J17 (book ahead) and J18 (my scheduled rides), run as a signed-in user runs them. */
@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    /**
     * The AppDriver through which all three tests start screens, wait for them and read what is on
     * screen.
     */
    private val d = AppDriver()
    /**
     * Backend behind TestBackend.server, which options() reads directly and server() locks for
     * every other direct call.
     */
    private val backend = TestBackend.server.backend
    /**
     * Zone in which date() turns day indexes into dates and at() turns wall-clock times into epoch
     * seconds.
     */
    private val madrid = ZoneId.of("Europe/Madrid")
    /** Area, pickup and drop-off of the ride options last opened. */
    private var route = Triple("", PLAZA, HOSPITAL)

    /** J17: the server's times fill a cart of several (one removed, booked days marked); the offers mark the taken one; confirming on board books the rest, listed in J18. */
    @Test
    fun ridesAreBookedAhead() {
        // A fresh account means bookings(user) later lists only what this test made.
        d.logIn(newUser("ahead"), PASSWORD)
        // options() also stores area-centre, PLAZA and HOSPITAL in route, and times() reads them
        // inside addToCart.
        options("area-centre", PLAZA, HOSPITAL).findViewById<View>(R.id.btn_schedule_ride)!!.performClick()
        // a day whose times do not come, the network being down, leaves nothing to add
        val add = d.await<AddPrebookingActivity>()
        // The environment URL is saved so the finally block can put it back even if the check
        // below fails.
        val users = DependencyProviderData.provideUserRepository()
        val url = users.getEnvironment()
        users.setEnvironment("http://localhost:1/") // nothing listens there
        // The test drops the cached calls after each switch of URL, here and again in finally, so
        // that the dead URL takes effect now and no longer applies afterwards.
        DependencyProviderData.removeDependencyShotlCalls()
        try {
            // Strip day 4 is tapped while nothing answers, so its times can never load.
            dayCell(add.findViewById(R.id.rv_days_prebooking)!!, 4).performClick()
            // check throws with the visible texts as its message, so a failure shows what the
            // screen said instead.
            check(d.runUntil { add.getString(R.string.something_went_wrong) in d.texts() }) { d.texts().toString() }
        } finally {
            users.setEnvironment(url)
            DependencyProviderData.removeDependencyShotlCalls()
        }
        // With no times loaded, the add button stays disabled.
        assertFalse(add.findViewById<View>(R.id.btn_add_prebooking)!!.isEnabled)
        // Ride 1 is tomorrow (index 1) at 10:00, and addToCart leaves the app on the cart screen.
        addToCart(1, "10:00")
        // Days 2 and 3 each reopen the strip from the cart's add button. The strip must mark day -
        // 1, the day added just before, as booked: on day 2, cell 1 carries the marker.
        for (day in 2..3) {
            d.current.findViewById<View>(R.id.btn_add_prebooking)!!.performClick()
            val strip = d.await<AddPrebookingActivity>().findViewById<RecyclerView>(R.id.rv_days_prebooking)!!
            assertEquals(View.VISIBLE, dayCell(strip, day - 1).findViewById<View>(R.id.holder_day_prebooked)!!.visibility)
            addToCart(day, "10:00")
        }
        // The cart now holds Ride 1 to Ride 3, in the order they were added.
        val cart = d.current.findViewById<RecyclerView>(R.id.rv_prebookings)!!
        assertEquals(listOf("Ride 1", "Ride 2", "Ride 3"), rideNumbers(cart))
        // Deleting Ride 3 (day 3) leaves day 1 and day 2 at 10:00.
        confirmPopup(row(cart, "Ride 3").findViewById(R.id.holder_img_trash)!!)
        assertEquals(2, count(cart))
        // Expected times go through clock(), which formats in the phone's zone, so they match how
        // the app shows them rather than the literal 10:00.
        assertEquals(listOf(clock(at(1, "10:00")), clock(at(2, "10:00"))), (0..1).map { row(cart, "Ride ${it + 1}").text(R.id.holder_txt_hour) })

        // meanwhile the first time is taken (booked from another phone)
        server { user -> prebookingConfirm(user, offerIds(prebookingNew(user, "area-centre", ADDR_FROM, ADDR_TO, 1, false, listOf(day(1) to "10:00"))), null) }
        // The request now meets the day-1 10:00 slot that the server-side confirm above has just
        // booked for this same user.
        d.current.findViewById<View>(R.id.btn_request)!!.performClick()
        val confirm = d.await<ConfirmPrebookingActivity>()
        val offers = confirm.findViewById<RecyclerView>(R.id.rv_news_prebookings)!!
        // Both offers come back, but the banner and Ride 1's own marker must show that Ride 1 is
        // no longer free.
        assertTrue(d.runUntil { count(offers) == 2 })
        assertTrue(confirm.findViewById<View>(R.id.relative_bookings_not_availability)!!.isShown)
        assertTrue(row(offers, "Ride 1").findViewById<View>(R.id.relative_booking_not_available)!!.isShown)
        assertEquals(clock(at(2, "10:00")), row(offers, "Ride 2").text(R.id.holder_txt_pickup_hour))
        // Removing the taken Ride 1 leaves one offer, and the total must be 2.5 EUR as
        // PriceFormatter writes it for the locale.
        confirmPopup(row(offers, "Ride 1").findViewById(R.id.holder_img_trash)!!)
        assertEquals(PriceFormatter.getPriceByLocale(2.5f, "EUR").toString(), confirm.findViewById<TextView>(R.id.txt_total_price)!!.text.toString())
        // Paying on board, then finishing, must bring the reminder screen and, within 20 seconds,
        // the main map.
        confirm.findViewById<View>(R.id.relative_pay_on_board)!!.performClick()
        confirm.findViewById<View>(R.id.btnFinish)!!.performClick()
        d.await<TranslucentActivity>()
        assertTrue(d.texts().contains(confirm.getString(R.string.remember_pay_on_board)))
        check(d.runUntil(20_000) { d.current is MapServiceActivity })

        // The assertion expects the server-side day-1 booking first and the app's day-2 booking
        // second, so booked[1] is the one paid on board, marked LATER.
        val booked = server { user -> bookings(user) }
        assertEquals(listOf(at(1, "10:00"), at(2, "10:00")), booked.map { (it["datetime_offered"] as Number).toLong() })
        assertEquals("LATER", booked[1]["payment_status"])
        // Opening the scheduled list must show both rides, and item 1 must carry the 10:00 pickup
        // line and the server's ride id.
        val list = scheduled()
        assertTrue(d.runUntil { count(list) == 2 })
        assertTrue(texts(item(list, 1)).containsAll(listOf(d.current.getString(R.string.pickup_time_x, "10:00"), "Ride ID: ${booked[1]["ride_id"]}")))
    }

    /** J17 error paths: a day without spots says so; a cart emptied before "request" leaves the button working. */
    @Test
    fun noSpotsAndAnEmptyCart() {
        d.logIn(newUser("nospots"), PASSWORD)
        // area-hill with HILL_SQUARE and PARK_GATE becomes the route that times() uses below.
        options("area-hill", HILL_SQUARE, PARK_GATE).findViewById<View>(R.id.btn_schedule_ride)!!.performClick()
        val add = d.await<AddPrebookingActivity>()
        val strip = add.findViewById<RecyclerView>(R.id.rv_days_prebooking)!!
        // Picks the first strip day within a week whose dayOfWeek value is 6 (Saturday in
        // java.time's numbering), a day expected to have no spots.
        dayCell(strip, (0..6).first { date(it).dayOfWeek.value == 6 }).performClick()
        assertTrue(d.runUntil { add.findViewById<View>(R.id.layout_prebooking_not_available)!!.isShown })
        assertTrue(d.texts().contains(add.getString(R.string.we_not_have_spots_for_selected_day)))

        // Picks the first of days 1 to 4 that falls Monday to Friday (values 1 to 5). Four days in
        // a row always hold one, so first never throws: if day 1 is a Saturday, day 3 is chosen.
        val weekday = (1..4).first { date(it).dayOfWeek.value <= 5 }
        // Takes whatever first free time the server gives for that day.
        addToCart(weekday, times(weekday).first())
        val request = d.current as RequestPrebookingsActivity
        // Deletes the only ride, so the cart shows its empty view.
        confirmPopup(row(request.findViewById(R.id.rv_prebookings)!!, "Ride 1").findViewById(R.id.holder_img_trash)!!)
        assertTrue(request.findViewById<View>(R.id.empty)!!.isShown)
        val button = request.findViewById<View>(R.id.btn_request)!!
        // A tap on request with an empty cart must neither leave this screen nor lock the button,
        // checked after up to a second.
        button.performClick()
        d.runUntil(1_000) { false }
        assertTrue(button.isClickable)
        assertTrue(d.current === request)
    }

    /** J18: the drawer lists each booking (also after signing out and in); cancelling tells of the charge, removes it on the server and ends on the empty message. */
    @Test
    fun scheduledRidesAreListedAndCancelled() {
        val email = newUser("scheduled")
        d.logIn(email, PASSWORD)
        server { user ->
            setCard(user, "pm_sched", "visa", "4242", 12, LocalDate.now().year + 2)
            prebookingConfirm(user, offerIds(prebookingNew(user, "area-centre", ADDR_FROM, ADDR_TO, 1, false, listOf(day(1) to "09:30"))), null)
            prebookingConfirm(user, offerIds(prebookingNew(user, "area-centre", ADDR_FROM, ADDR_TO, 2, false, listOf(day(2) to "18:00"))), "pm_sched")
        }
        val booked = server { user -> bookings(user) }
        var list = scheduled()
        assertTrue(d.runUntil { count(list) == 2 })
        val first = texts(item(list, 0))
        assertTrue(first.toString(), first.containsAll(listOf("Ride ID: ${booked[0]["ride_id"]}", ADDR_FROM.addr, ADDR_TO.addr,
            d.current.getString(R.string.pickup_time_x, "09:30"), PriceFormatter.getPriceByLocale(2.5f, "EUR").toString())))
        assertTrue(texts(item(list, 1)).containsAll(listOf(d.current.getString(R.string.pickup_time_x, "18:00"), PriceFormatter.getPriceByLocale(5f, "EUR").toString())))

        d.current.onBackPressed()
        d.await<MapServiceActivity>().findViewById<View>(R.id.header_view_my_profile)!!.performClick()
        d.await<ProfileActivity>().findViewById<View>(R.id.btn_logout)!!.performClick()
        d.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
        val login = d.await<LoginActivity>()
        login.findViewById<EditText>(R.id.username_edittext)!!.setText(email)
        login.findViewById<EditText>(R.id.password_edittext)!!.setText(PASSWORD)
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        d.await<MapServiceActivity>()
        list = scheduled()
        assertTrue(d.runUntil { count(list) == 2 })

        // the card-paid (PENDING) booking will not be charged; the one paid on board asks plainly
        for ((i, text) in listOf(1 to R.string.service_will_not_be_charged, 0 to R.string.are_you_sure_cancel_a_booking)) {
            item(list, i).findViewById<View>(R.id.holder_prebooking_delete)!!.performClick()
            assertEquals(d.current.getString(text), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_are_you_sure_cancel_prebooking)!!.text.toString())
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
            assertTrue(d.runUntil { count(list) == i })
            assertEquals(booked.take(i).map { it["id"] }, server { user -> bookings(user) }.map { it["id"] })
        }
        assertTrue(d.current.findViewById<View>(R.id.empty)!!.isShown)
    }

    /** Starts the ride options as the main map does once pickup and drop-off lie in one area (geo, then config). */
    private fun options(areaId: String, from: LatLng, to: LatLng): ChooseRideActivity {
        // Backend objects go to JSON and back into the app's response classes, so the mappers get
        // the shapes they would parse off the network.
        val gson = Gson()
        val geo = AreaMapper.transform(gson.fromJson(gson.toJson(backend.geoAreas()), ResponseAreaGeo::class.java), gson)
        val config = gson.fromJson(gson.toJson(backend.areaConfig(areaId)), ResponseAreaConfig::class.java)
        val service = Service().apply {
            start = ShotlLocation(from, "Pickup street 1")
            end = ShotlLocation(to, "Drop-off street 2")
            petitionFrom = ShotlLocation(from.latitude, from.longitude)
            // first throws if areaId is not among the mapped areas.
            area = AreaMapper.transform(config, geo).first { it.id == areaId }
        }
        route = Triple(areaId, from, to)
        (d.current as MapServiceActivity).goToChooseRide(service)
        return d.await()
    }

    /** On the day strip: taps day [index], checks the wheel holds the server's free times, picks [time] and adds it. */
    private fun addToCart(index: Int, time: String) {
        val add = d.await<AddPrebookingActivity>()
        dayCell(add.findViewById(R.id.rv_days_prebooking)!!, index).performClick()
        val picker = add.findViewById<NumberPicker>(R.id.numberPicker)!!
        assertTrue(d.runUntil { picker.isShown })
        // The wheel must list exactly the server's times, in the same order.
        assertEquals(times(index), picker.displayedValues.toList())
        // The picker's value is an index into its displayed values: the first listed time is index
        // 0.
        picker.value = picker.displayedValues.indexOf(time)
        add.findViewById<View>(R.id.btn_add_prebooking)!!.performClick()
        // Adding must end on the cart screen.
        d.await<RequestPrebookingsActivity>()
    }

    /** The free times that the server gives on the route for strip day [index], as the wheel shows them. */
    private fun times(index: Int): List<String> = server { user ->
        val (areaId, from, to) = route
        // Asks the backend for the route's ranges on day(index). Each start is a count of seconds
        // split into hours and minutes: 36000 gives 10:00 and 34200 gives 09:30.
        @Suppress("UNCHECKED_CAST")
        (timeRanges(user, areaId, day(index), Pt(from.latitude, from.longitude), Pt(to.latitude, to.longitude))["time_ranges"] as List<Map<String, Any?>>)
            .map { (it["start"] as Long).let { s -> "%02d:%02d".format(s / 3600, s % 3600 / 60) } }
    }

    /** Opens "scheduled rides" from the main map's drawer and returns its list. */
    private fun scheduled(): RecyclerView {
        val main = d.await<MapServiceActivity>()
        // Opening the drawer fills its menu, and the test waits until rows are laid out.
        main.findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START)
        val menu = main.findViewById<ExpandableListView>(R.id.list_view_inside_nav)!!
        check(d.runUntil { menu.childCount > 0 })
        // The menu's first row is taken to be scheduled rides and is clicked through
        // performItemClick.
        menu.performItemClick(menu.getChildAt(0), 0, 0L)
        return d.await<ScheduledActivityV2>().findViewById(R.id.rv_prebookings)!!
    }

    /**
     * The clickable day view inside strip row index.
     */
    private fun dayCell(strip: RecyclerView, index: Int): View = item(strip, index).findViewById(R.id.holder_prebooking_day)!!

    /** The view of [list]'s item [index], scrolled into sight. */
    private fun item(list: RecyclerView, index: Int): View {
        // RecyclerView binds only rows near the screen, so scrolling first and waiting for a
        // holder makes any row reachable. The check throws if the row never binds.
        list.scrollToPosition(index)
        check(d.runUntil { list.findViewHolderForAdapterPosition(index) != null })
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Taps [trash] and answers yes in the popup that asks. */
    private fun confirmPopup(trash: View) {
        trash.performClick()
        // The latest dialog is taken to be the one the tap just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
        // The half-second wait lets the removal run before the caller counts rows.
        d.runUntil(500) { false }
    }

    /**
     * Counts adapter items, not laid-out views, so rows off screen are included.
     */
    private fun count(list: RecyclerView) = list.adapter!!.itemCount
    /**
     * Reads each row's ride label in list order, e.g. Ride 1, Ride 2, Ride 3.
     */
    private fun rideNumbers(list: RecyclerView) = (0 until count(list)).map { item(list, it).text(R.id.holder_txt_ride_n) }
    /**
     * A sequence makes the scan stop at the first match, and first throws when no row has the
     * label.
     */
    private fun row(list: RecyclerView, rideN: String) = (0 until count(list)).asSequence().map { item(list, it) }.first { it.text(R.id.holder_txt_ride_n) == rideN }
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Collects the texts of shown TextViews depth-first in child order. EditText and Button count
     * as TextView, and hidden views give nothing, so the result holds only what a user would see.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Strip day [index] as the app counts it (now plus whole days, in the area's zone). */
    private fun date(index: Int): LocalDate = Instant.ofEpochSecond(System.currentTimeMillis() / 1000 + 86400L * index).atZone(madrid).toLocalDate()
    /**
     * Eight digits, year then month then day, which is the form in which timeRanges and
     * prebookingNew receive a day here.
     */
    private fun day(index: Int): String = date(index).format(DateTimeFormatter.BASIC_ISO_DATE)
    /**
     * Epoch seconds of time on strip day index in Madrid. clock() may print another hour if the
     * JVM zone is not Madrid's.
     */
    private fun at(index: Int, time: String) = date(index).atTime(LocalTime.parse(time)).atZone(madrid).toEpochSecond()
    /** HH:mm as the cart and offer lists show a time (the phone's zone). */
    private fun clock(epoch: Long) = SimpleDateFormat("HH:mm").format(Date(epoch * 1000))

    /**
     * Ids of the offers in a prebookingNew answer, the list that prebookingConfirm takes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun offerIds(answer: Map<String, Any?>) = (answer["bookings"] as List<Map<String, Any?>>).map { it["id"] as String }
    /**
     * The user's bookings as the backend lists them; the casts throw if its answer has another
     * shape.
     */
    @Suppress("UNCHECKED_CAST")
    private fun Backend.bookings(user: User) = myBookings(user)["bookings"] as List<Map<String, Any?>>

    /** Runs [block] on the server for the signed-in user, as its request handlers do. */
    private fun <T> server(block: Backend.(User) -> T): T =
        synchronized(backend) { backend.block(backend.userOf(DependencyProviderData.provideUserRepository().userSession)) }

    /** Signs up a fresh user through the backend's own sign-up rules, so each test has its bookings to itself. */
    private fun newUser(name: String): String {
        // registerArea with no point and no code gives the token that the later sign-up steps
        // carry.
        val token = backend.registerArea(null, null)["token"] as String
        // Phone digits come from the nanosecond clock, e.g. a remainder of 123456 gives 610123456,
        // so repeated sign-ups rarely reuse a number.
        val phone = (610_000_000 + (System.nanoTime() % 1_000_000).toInt()).toString()
        backend.registerPhoneNumber(token, phone, "34", null, 1)
        // Takes the last SMS the server recorded to be the one just sent for this phone.
        backend.registerSMSCode(token, TestBackend.server.sentSms.last().code)
        // nanoTime in the address keeps each account's e-mail distinct.
        val email = "$name-${System.nanoTime()}@example.com"
        backend.registerSave(token, mapOf("email" to email, "password" to PASSWORD, "fullname" to "Test Passenger",
            "phone_number" to phone, "country_code" to "34"))
        return email
    }

    /**
     * ADDR_FROM and ADDR_TO hold the same points as PLAZA and HOSPITAL, so bookings made on the
     * server follow the route the app books.
     */
    private companion object {
        const val PASSWORD = "secret123"
        val PLAZA = LatLng(41.3870, 2.1700)
        val HOSPITAL = LatLng(41.3925, 2.1765)
        val HILL_SQUARE = LatLng(41.4030, 2.1570)
        val PARK_GATE = LatLng(41.4120, 2.1520)
        val ADDR_FROM = Address("Plaza Central", Pt(41.3870, 2.1700))
        val ADDR_TO = Address("Hospital", Pt(41.3925, 2.1765))
    }
}
