package com.sysania.shotl.jobs

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import backend.Notification
import backend.User
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.*
import com.sysania.shotl.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.util.Locale

/**
 * The drawer jobs of a signed-in user (issue 9): history, favourites, notifications, contact and
 * the legal texts, from the main map against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend get() = TestBackend.server.backend

    /** The user lets the app use the location, and has it switched on. */
    @Before
    fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    private var hillEmail: String? = null

    @After
    fun spinnersAsBefore() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    @After
    fun hillEmailAsBefore() {
        hillEmail?.let { synchronized(backend) { hill().contact.email = it } }
    }

    private fun hill() = backend.areas.first { it.id == "area-hill" }

    /** J19: past rides newest first, the next page on scrolling to the end, a pull reloads from page 0. */
    @Test
    fun historyPagesAsItScrollsAndAPullStartsAgainFromTheFirstPage() {
        val d = AppDriver()
        drawer(d, d.logIn("rider@example.com", "rider1234"), R.string.history)
        val list = d.await<HistoryActivity>().findViewById<RecyclerView>(R.id.rv_histories)!!
        val rides = synchronized(backend) { backend.history(user(), 0, 100) }.map { it["ride_id"].toString() }
        assertTrue(d.runUntil { list.adapter!!.itemCount == 10 })
        assertTrue(texts(list.getChildAt(0)).contains("Ride ID: ${rides[0]}"))
        list.scrollBy(0, 100_000)
        assertTrue("second page", d.runUntil { list.adapter!!.itemCount == rides.size })
        list.scrollToPosition(0)
        pull(d.current.findViewById(R.id.swiperefresh)!!)
        assertTrue("refreshed", d.runUntil { list.adapter!!.itemCount == 10 })
        list.scrollBy(0, 100_000)
        assertTrue("page 1 again", d.runUntil { list.adapter!!.itemCount == rides.size })
    }

    /** J19: a passenger without rides is asked to take the first one. */
    @Test
    fun historyWithoutRidesInvitesToTheFirstRide() {
        val d = AppDriver()
        drawer(d, d.logIn("newcomer@example.com", "newcomer1"), R.string.history)
        d.await<HistoryActivity>()
        assertTrue(d.runUntil { app.getString(R.string.no_rides_yet) in d.texts() })
    }

    /** J20: list, add by search and by the map, rename, delete after the popup; offered in the address search. */
    @Test
    fun favouritesAreAddedRenamedAndDeletedOnTheServer() {
        val d = AppDriver()
        val map = d.logIn()
        locate(d, 41.3900, 2.1650)
        try { favouritesJob(d, map) } finally {
            for (name in listOf("Books", "Reading room", "Corner")) favourite(name)?.let { synchronized(backend) { backend.deleteFavorite(user(), it.id) } }
        }
    }

    private fun favouritesJob(d: AppDriver, map: MapServiceActivity) {
        drawer(d, map, R.string.favorites)
        var places = d.await<MyFavoritesActivity>().findViewById<RecyclerView>(R.id.rv_places)!!
        assertTrue(d.runUntil { row(places, "Home") != null && row(places, "Work") != null })
        // add by search
        row(places, app.getString(R.string.favorite))!!.performClick()
        val add = d.await<AddFavoriteActivity>()
        (add.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.search).actionView as SearchView).setQuery("library", false)
        val found = add.findViewById<RecyclerView>(R.id.rv_places)!!
        assertTrue(d.runUntil { row(found, "City Library") != null })
        row(found, "City Library")!!.performClick()
        name(d, "Books")
        places = d.await<MyFavoritesActivity>().findViewById(R.id.rv_places)!!
        assertTrue(d.runUntil { row(places, "Books") != null })
        assertEquals("Carrer del Carme 47", favourite("Books")!!.address)
        // rename
        row(places, "Books")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnEdit)!!.performClick()
        name(d, "Reading room")
        places = d.await<MyFavoritesActivity>().findViewById(R.id.rv_places)!!
        assertTrue(d.runUntil { row(places, "Reading room") != null && row(places, "Books") == null })
        assertEquals("Carrer del Carme 47", favourite("Reading room")!!.address)
        // delete, after the popup
        row(places, "Reading room")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDelete)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
        assertTrue(d.runUntil { row(places, "Reading room") == null })
        assertEquals(null, favourite("Reading room"))
        // add by picking on the map: the pin's point, named by the geocoder
        row(places, app.getString(R.string.favorite))!!.performClick()
        d.await<AddFavoriteActivity>().findViewById<View>(R.id.layout_select_favorite_on_map)!!.performClick()
        val pick = d.await<MapFavoriteActivity>()
        assertTrue(d.runUntil { pick.findViewById<TextView>(R.id.txt_address)!!.text.startsWith("Point 41.39") })
        pick.findViewById<View>(R.id.actionButton)!!.performClick()
        name(d, "Corner")
        places = d.await<MyFavoritesActivity>().findViewById(R.id.rv_places)!!
        assertTrue(d.runUntil { row(places, "Corner") != null })
        assertTrue(favourite("Corner")!!.address.startsWith("Point 41.39"))
        // back on the main map, its address search offers it
        while (d.current !is MapServiceActivity) {
            d.current.finish()
            d.runUntil(200) { false }
        }
        d.current.findViewById<View>(R.id.searchText)!!.performClick()
        val search = d.await<AddressSearcherActivity>().findViewById<RecyclerView>(R.id.rv_places)!!
        assertTrue(d.runUntil { row(search, "Corner") != null })
    }

    /** J22: the last 30 days, paged; reading clears "new"; a link opens its page; the six switches load and save. */
    @Test
    fun notificationsPageClearNewOpenLinksAndSaveTheSettings() {
        val d = AppDriver()
        val map = d.logIn("rider@example.com", "rider1234")
        val now = System.currentTimeMillis() / 1000
        val inbox = (0 until 22).map { Notification("drawer-$it", now - it * 3600L, "Notice $it", "Text $it", if (it == 0) "https://centre-shuttle.test/news" else null) }
        synchronized(backend) {
            val u = user()
            u.notifications.removeIf { it.id.startsWith("drawer-") }
            u.notifications += inbox + Notification("drawer-old", now - 40 * 86400L, "Old notice", "", null)
            booleanArrayOf(true, false, true, true, false, true).forEachIndexed { i, b -> u.pushSettings[i] = b }
        }
        drawer(d, map, R.string.notifications)
        d.await<NotificationsActivity>().findViewById<View>(R.id.relative_my_notifications)!!.performClick()
        val list = d.await<MyNotificationsActivity>().findViewById<RecyclerView>(R.id.rv_my_notifications)!!
        assertTrue(d.runUntil { list.adapter!!.itemCount == 20 })
        list.scrollBy(0, 100_000)
        assertTrue("second page", d.runUntil { list.adapter!!.itemCount == 22 })
        list.scrollBy(0, 100_000)
        d.runUntil(2000) { false }
        assertEquals("none older than 30 days", 22, list.adapter!!.itemCount)
        // back at the top: the newest is new until read, and its link opens the page
        list.scrollToPosition(0)
        assertTrue(d.runUntil { row(list, "Notice 0") != null })
        assertTrue(row(list, "Notice 0")!!.findViewById<View>(R.id.holder_new)!!.isShown)
        row(list, "Notice 0")!!.findViewById<View>(R.id.holder)!!.performClick()
        assertTrue("read", d.runUntil { !row(list, "Notice 0")!!.findViewById<View>(R.id.holder_new)!!.isShown })
        assertTrue(synchronized(backend) { inbox[0].read })
        row(list, inbox[0].link!!)!!.findViewById<View>(R.id.holder_link)!!.performClick()
        assertEquals(inbox[0].link, shadowOf(webView(d.await<MyNotificationLinkActivity>())).lastLoadedUrl)
        d.current.onBackPressed()
        // the settings
        d.await<MyNotificationsActivity>().onBackPressed()
        d.await<NotificationsActivity>().findViewById<View>(R.id.relative_manage_notifications)!!.performClick()
        val settings = d.await<ManageNotificationsActivity>()
        val ids = listOf(R.id.sw_imhere, R.id.sw_noshow, R.id.sw_schedule_ride_reminder, R.id.sw_schedule_ride_last_reminder,
            R.id.sw_general_alerts, R.id.sw_service_alerts).map { settings.findViewById<Switch>(it)!! }
        assertTrue(d.runUntil { ids.map { it.isChecked } == listOf(true, false, true, true, false, true) })
        ids[4].performClick()
        assertTrue(d.runUntil { synchronized(backend) { user().pushSettings[4] } })
        assertTrue(d.runUntil { app.getString(R.string.notification_management_confirm) in d.texts() })
        assertEquals(listOf(true, false, true, true, true, true), synchronized(backend) { user().pushSettings.toList() })
    }

    /** J25: the operators near the user, a spinner between two, the dialer from the phone; one area dials too. */
    @Test
    fun contactShowsTheNearestOperatorsAndDialsTheirPhone() {
        val d = AppDriver()
        val map = d.logIn()
        locate(d, 41.3900, 2.1650)
        synchronized(backend) { // Hill gives no e-mail
            hillEmail = hill().contact.email
            hill().contact.email = null
        }
        drawer(d, map, R.string.contact_us)
        val contact = d.await<ContactUsActivity>()
        assertTrue(d.runUntil { "+34 930 000 001" in d.texts() })
        assertTrue(d.texts().containsAll(listOf("info@centre-shuttle.test", "Every day, 00:00 - 24:00")))
        // as on a phone: the spinner tells of the new selection once laid out, with the view picked
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        contact.findViewById<Spinner>(R.id.sp_areas)!!.setSelection(1)
        assertTrue(d.runUntil { "+34 930 000 002" in d.texts() })
        assertFalse(contact.findViewById<View>(R.id.layout_contact_email)!!.isShown)
        contact.findViewById<View>(R.id.phone_numer)!!.performClick()
        assertTrue(d.runUntil { d.outside.lastOrNull()?.data.toString() == "tel:+34 930 000 002" })
        assertEquals(Intent.ACTION_DIAL, d.outside.last().action)
        // after a rotation the spinner may tell of a selection before it has a view for it
        contact.findViewById<Spinner>(R.id.sp_areas)!!.run { onItemSelectedListener!!.onItemSelected(this, null, 0, 0L) }
        assertTrue(d.runUntil { "info@centre-shuttle.test" in d.texts() })
        // by the coast only one operator is near: no spinner, and the phone still dials
        contact.onBackPressed()
        locate(d, 41.2350, 1.8050)
        drawer(d, d.await<MapServiceActivity>(), R.string.contact_us)
        val coast = d.await<ContactUsActivity>()
        assertTrue(d.runUntil { "+34 930 000 003" in d.texts() })
        assertFalse(coast.findViewById<View>(R.id.relative_select_area)!!.isShown)
        coast.findViewById<View>(R.id.phone_numer)!!.performClick()
        assertTrue(d.runUntil { d.outside.last().data.toString() == "tel:+34 930 000 003" })
    }

    /** J26: the four texts come from the server with app, language and place, from sign-up, login, drawer and menu. */
    @Test
    fun legalTextsOpenTheServerPagesFromEveryEntry() {
        val d = AppDriver()
        d.launch()
        // sign-up screen's menu
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_register)!!.performClick()
        d.await<RegisterActivity>().onOptionsItemSelected(RoboMenuItem(R.id.action_policy))
        page(d.await<PrivacyPolicyActivity>(), "privacy", null)
        d.current.onBackPressed()
        d.await<RegisterActivity>().onBackPressed()
        // login screen: waits for a fix
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_login)!!.performClick()
        val login = d.await<LoginActivity>()
        login.findViewById<View>(R.id.imprint)!!.performClick()
        locate(d, 41.3950, 2.1600)
        page(d.await<ImprintActivity>(), "imprint", 41.3950 to 2.1600)
        d.current.onBackPressed()
        // drawer: legal documents
        val map = d.logIn()
        locate(d, 41.3900, 2.1650)
        drawer(d, map, R.string.legal)
        d.await<LegalDocumentsActivity>().findViewById<View>(R.id.layout_terms_conditions)!!.performClick()
        page(d.await<TermsAndConditionsActivity>(), "terms", 41.3900 to 2.1650)
        d.current.onBackPressed()
        d.await<LegalDocumentsActivity>().findViewById<View>(R.id.layout_acknowledgments)!!.performClick()
        page(d.await<AcknowledgmentsActivity>(), "acknowledgments", 41.3900 to 2.1650)
        d.current.onBackPressed()
        d.await<LegalDocumentsActivity>().onBackPressed()
        // the map's toolbar menu
        d.await<MapServiceActivity>().onOptionsItemSelected(RoboMenuItem(R.id.action_imprint))
        page(d.await<ImprintActivity>(), "imprint", 41.3900 to 2.1650)
    }

    /** The signed-in user as the server holds it. */
    private fun user(): User = backend.userOf(DependencyProviderData.provideUserRepository().getUserSession())

    private fun favourite(name: String) = synchronized(backend) { user().favorites.firstOrNull { it.name == name } }

    /** Gives the phone a GPS fix and runs until the app has taken it. */
    private fun locate(d: AppDriver, lat: Double, lng: Double) {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        assertTrue("fix taken", d.runUntil(20_000) { Singleton.getInstance().currentLocation?.latitude == lat })
    }

    /** Opens the map's drawer and taps the entry labelled [label]. */
    private fun drawer(d: AppDriver, map: MapServiceActivity, label: Int) {
        map.findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START)
        d.runUntil(500) { false }
        val list = map.findViewById<ExpandableListView>(R.id.list_view_inside_nav)!!
        val at = (0 until list.expandableListAdapter.groupCount).first { list.expandableListAdapter.getGroup(it) == map.getString(label) }
        list.performItemClick(list.getChildAt(at), at, at.toLong())
    }

    /** Types [name] on the favourite summary and saves it. */
    private fun name(d: AppDriver, name: String) {
        val summary = d.await<SummaryFavoriteActivity>()
        summary.findViewById<EditText>(R.id.et_fav_name)!!.setText(name)
        summary.findViewById<View>(R.id.btn_save)!!.performClick()
    }

    /** Checks the page that [screen] loads: the server's [kind] document, for this app, language and place. */
    private fun page(screen: BaseActivity, kind: String, at: Pair<Double, Double>?) {
        val url = shadowOf(webView(screen)).lastLoadedUrl
        assertTrue(url, url.startsWith("${TestBackend.server.url}shotl/client/docs/$kind?passenger_app=prontobus&os=android"))
        assertTrue(url, url.endsWith("&lang=${Locale.getDefault().language}"))
        if (at != null) assertTrue(url, url.contains("&latitude=${at.first}&longitude=${at.second}"))
        assertTrue(URL(url).readText().contains("<h1>"))
    }
    private fun webView(screen: BaseActivity): WebView = all(screen.window.decorView).filterIsInstance<WebView>().single()
    private fun row(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
    private fun all(view: View): List<View> = listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
    private fun texts(view: View) = all(view).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    /** A pull to refresh on [view]: what the layout tells its listener when the gesture's animation ends (Robolectric draws no frames). */
    private fun pull(view: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(view) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
