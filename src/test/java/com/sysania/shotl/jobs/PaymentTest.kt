/*
 * Drives the payment screens as a signed-in user would and checks, after each step, both what the
 * screens show and what the in-process server records. Each test first calls freshUser, which
 * cancels the user's open rides and bookings, replaces their saved cards and sets the server speed
 * to 1.0; tidy undoes that after every test. Server state is read or changed only inside onServer,
 * and its private lists are read through serverList. chooseRide, pickCard and drawer are the
 * shared user steps: set two points on the map, tap a card in the chooser, open a drawer entry.
 */
package com.sysania.shotl.jobs

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import backend.Booking
import backend.Ride
import backend.User
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.stripe.android.view.CardMultilineWidget
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.AddPrebookingActivity
import com.sysania.shotl.Presentation.View.Activities.ChooseRideActivity
import com.sysania.shotl.Presentation.View.Activities.ConfirmPrebookingActivity
import com.sysania.shotl.Presentation.View.Activities.ConfirmedRideActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.MyCardsActivity
import com.sysania.shotl.Presentation.View.Activities.RequestPrebookingsActivity
import com.sysania.shotl.Presentation.View.Activities.RequestedRideActivity
import com.sysania.shotl.Presentation.View.Activities.ScheduledActivityV2
import com.sysania.shotl.Presentation.View.Adapters.MyCardsAdapter
import com.sysania.shotl.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import backend.Card as ServerCard

/** Payment jobs (issue 10): saved cards (J21), paying a ride now (J12) or a booking (J17) by card, changing how they are paid (J15). */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    private val d = AppDriver()
    /**
     * A getter, so every use reads TestBackend.server again instead of keeping one instance.
     */
    private val backend: Backend get() = TestBackend.server.backend
    /**
     * Read when the test instance is built, before freshUser sets speed to 1.0, so tidy can put
     * the earlier value back.
     */
    private val usualSpeed = backend.speed
    /**
     * Pickup used by chooseRide; plazaCentral below is the drop-off.
     */
    private val marketHall = LatLng(41.3821, 2.1719)
    private val plazaCentral = LatLng(41.3871, 2.1699)

    /** J21: the drawer's Payments lists the server's cards; an incomplete card is refused in the form, a complete one saved; a card deleted after the popup is gone; the up arrow then leaves. */
    @Test
    fun `saved cards - list, add, refuse incomplete, delete`() {
        // Must come before freshUser, which finds the server user from the signed-in session.
        val main = d.logIn()
        val me = freshUser(ServerCard("pm_saved", "visa", "4242", 12, 2099))
        drawer(main, R.string.payments)
        val cards = d.await<MyCardsActivity>()
        val list = cards.findViewById<RecyclerView>(R.id.rv_cards)!!
        // check rather than assert, so a failure carries the screen texts in its message.
        check(d.runUntil { list.childCount == 1 && "4242" in d.texts() }) { d.texts().toString() }
        assertTrue("the expiry shows", "12/2099" in d.texts())

        cards.findViewById<View>(R.id.txt_add_card)!!.performClick()
        val form = cards.findViewById<CardMultilineWidget>(R.id.stripe_card_added)!!
        // The CVC is left empty, so the form holds an incomplete card.
        type(form, "4242 4242 4242 4242", "12/99", "")
        cards.findViewById<View>(R.id.btn_add_card_stripe)!!.performClick()
        // The condition is never true, so this just lets 1.5 s of work run, time for a request to
        // reach the server if one were sent.
        d.runUntil(1_500) { false }
        assertEquals(1, onServer { me.cards.size })
        assertTrue(cards.findViewById<View>(R.id.layout_add_card)!!.isShown)

        // The same form is reused; type overwrites all three fields.
        type(form, "5555 5555 5555 4444", "12/99", "123")
        cards.findViewById<View>(R.id.btn_add_card_stripe)!!.performClick()
        check(d.runUntil { list.childCount == 2 && "4444" in d.texts() }) { d.texts().toString() }
        // The server keeps the saved card first and appends the new one.
        assertEquals(listOf("4242", "4444"), onServer { me.cards.map { it.last4 } })

        (list.adapter as MyCardsAdapter).areYouSureYouWantToDelete(0) // what a swipe on the first row does
        // Confirms the delete popup that areYouSureYouWantToDelete opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes)!!.performClick()
        check(d.runUntil { list.childCount == 1 && "4242" !in d.texts() }) { d.texts().toString() }
        assertEquals(listOf("4444"), onServer { me.cards.map { it.last4 } })

        // The up arrow is taken to be the toolbar's first ImageButton child.
        val toolbar = cards.findViewById<Toolbar>(R.id.toolbar)!!
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick() // one tap on the up arrow leaves
        assertTrue(d.runUntil { d.current !is MyCardsActivity })
    }

    /** J12 + J15 on a live ride: ride now by card goes through the chooser to the server; once that card is gone the ride is switched to another saved card. */
    @Test
    fun `ride now by card, then change the ride's card`() {
        val main = d.logIn()
        val me = freshUser(ServerCard("pm_a", "visa", "4242", 12, 2099), ServerCard("pm_b", "mastercard", "4444", 11, 2098))
        val choose = chooseRide(main)
        choose.findViewById<View>(R.id.btn_ride_now)!!.performClick()
        // Riding now by card opens the card chooser before the request goes out.
        pickCard("4242")
        d.await<RequestedRideActivity>(20_000).findViewById<View>(R.id.confirmButton)!!.performClick()
        val ride = d.await<ConfirmedRideActivity>(20_000)
        // Identity comparison picks this user's object; last is the newest ride.
        val serverRide = onServer { serverList<Ride>("rides").last { it.user === me } }
        assertEquals("pm_a" to "PENDING", onServer { serverRide.paymentMethod to serverRide.paymentStatus })

        onServer { backend.deleteCard(me, "pm_a") } // removed on another device
        val link = ride.findViewById<TextView>(R.id.txt_change_payment_status)!!
        // Up to 30 s for the app to notice the deleted card and show the change link.
        check(d.runUntil(30_000) { link.isShown }) { d.texts().toString() }
        assertTrue(ride.getString(R.string.payment_unsuccessful) in d.texts())
        link.performClick()
        // The link's popup offers changing the method; that reopens the chooser.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnChangePaymentMethod)!!.performClick()
        pickCard("4444")
        d.await<ConfirmedRideActivity>()
        check(d.runUntil { popupSays(ride.getString(R.string.payment_method_updated)) }) { d.texts().toString() }
        // The ride keeps PENDING but now points at the second card.
        assertEquals("pm_b" to "PENDING", onServer { serverRide.paymentMethod to serverRide.paymentStatus })
        assertTrue(ride.getString(R.string.processing_payment) in d.texts())
    }

    /** J17 + J15 on a booking: a booking paid by card reaches the server with it; a refused change shows the error, paying on board the tick. */
    @Test
    fun `book by card, then change the booking's payment`() {
        val main = d.logIn()
        val me = freshUser(ServerCard("pm_a", "visa", "4242", 12, 2099), ServerCard("pm_b", "mastercard", "4444", 11, 2098))
        chooseRide(main).findViewById<View>(R.id.btn_schedule_ride)!!.performClick()
        val add = d.await<AddPrebookingActivity>()
        val days = add.findViewById<RecyclerView>(R.id.rv_days_prebooking)!!
        // Needs at least three day rows, because the third one is tapped next.
        check(d.runUntil { days.childCount > 2 })
        days.getChildAt(2).findViewById<View>(R.id.holder_prebooking_day)!!.performClick()
        // The add button must be both shown and enabled once a day is chosen.
        check(d.runUntil { add.findViewById<View>(R.id.btn_add_prebooking)!!.let { it.isShown && it.isEnabled } }) { d.texts().toString() }
        add.findViewById<View>(R.id.btn_add_prebooking)!!.performClick()
        d.await<RequestPrebookingsActivity>().findViewById<View>(R.id.btn_request)!!.performClick()
        // Finishing the booking opens the card chooser.
        d.await<ConfirmPrebookingActivity>(20_000).findViewById<View>(R.id.btnFinish)!!.performClick()
        pickCard("4242")
        d.await<MapServiceActivity>(20_000)
        // Only a confirmed booking of this user counts; last is the newest.
        val booking = onServer { serverList<Booking>("bookings").last { it.user === me && it.confirmed } }
        assertEquals("pm_a" to "PENDING", onServer { booking.paymentMethod to booking.paymentStatus })

        onServer { backend.deleteCard(me, "pm_a") } // removed on another device
        // d.current is the main map that the line above waited for.
        drawer(d.current, R.string.scheduled)
        val scheduled = d.await<ScheduledActivityV2>()
        // Looks the view up anew on each call, so the checks below see its current state; null
        // when it is not there.
        fun changeLink() = scheduled.findViewById<View>(R.id.holder_prebooking_change_payment_method)
        check(d.runUntil { changeLink()?.isShown == true }) { d.texts().toString() }
        changeLink()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnChangePaymentMethod)!!.performClick()
        d.await<MyCardsActivity>()
        check(d.runUntil { "4444" in d.texts() })
        onServer { backend.deleteCard(me, "pm_b") } // gone before the tap: the server refuses it
        pickCard("4444")
        // The popup text has to contain the server's refusal.
        check(d.runUntil { popupSays("Unknown card") }) { d.texts().toString() }
        // After the refused change the server has cleared the card and marked the booking DELETED.
        assertEquals(null to "DELETED", onServer { booking.paymentMethod to booking.paymentStatus })

        // Waits up to 5 s for the error popup to close, or be absent, before opening the link
        // again.
        check(d.runUntil(5_000) { ShadowDialog.getLatestDialog()?.isShowing != true })
        changeLink()!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPayLater)!!.performClick()
        check(d.runUntil { popupSays(scheduled.getString(R.string.remember_pay_on_board)) }) { d.texts().toString() }
        // Paying on board leaves no card and status LATER; the link then hides.
        assertEquals(null to "LATER", onServer { booking.paymentMethod to booking.paymentStatus })
        check(d.runUntil { changeLink()?.isShown != true })
    }

    @After
    fun tidy() {
        // runCatching keeps a cleanup failure from hiding the test's own result; with no cards the
        // user is left with none.
        runCatching { freshUser() }
        backend.speed = usualSpeed
    }

    // ---- helpers

    private fun <T> onServer(block: () -> T): T = synchronized(backend) { block() }

    /**
     * Reads a private Backend field by name; the cast is unchecked, so a wrong element type only
     * fails where an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> serverList(name: String): List<T> =
        Backend::class.java.getDeclaredField(name).apply { isAccessible = true }.get(backend) as List<T>

    /** The signed-in user on the server, with no ride or booking to come and only [cards]; rides run in real time. */
    private fun freshUser(vararg cards: ServerCard): User = onServer {
        val me = backend.userOf(DependencyProviderData.provideUserRepository().getUserSession())
        backend.speed = 1.0
        // Only rides not yet ended; each cancel is wrapped so one refusal does not stop the rest.
        serverList<Ride>("rides").filter { it.user === me && it.ended == null }.forEach { runCatching { backend.cancelService(me, it.id) } }
        // Only bookings that are confirmed and not cancelled are cancelled.
        serverList<Booking>("bookings").filter { it.user === me && it.confirmed && !it.cancelled }
            .forEach { runCatching { backend.prebookingCancel(me, it.id) } }
        // The cards are replaced in the order given, which is the order the tests expect on the
        // server.
        me.cards.clear()
        me.cards.addAll(cards)
        me
    }

    /** Opens the drawer of the main screen and taps the entry titled [title]. */
    private fun drawer(main: Activity, title: Int) {
        main.findViewById<DrawerLayout>(R.id.drawer_layout)!!.openDrawer(GravityCompat.START)
        val list = main.findViewById<ExpandableListView>(R.id.list_view_inside_nav)!!
        // Group titles are compared with indexOf, so a group matches only if it equals the title
        // string.
        val titles = (0 until list.expandableListAdapter.groupCount).map { list.expandableListAdapter.getGroup(it) }
        val at = titles.indexOf(main.getString(title))
        check(at >= 0) { "no ${main.getString(title)} in the drawer: $titles" }
        list.setSelection(at) // scrolls the entry into view
        // Children are indexed from the first visible row: with at 7 and firstVisiblePosition 3
        // the entry is child 4, so this waits until that child exists.
        check(d.runUntil { at - list.firstVisiblePosition in 0 until list.childCount })
        list.performItemClick(list.getChildAt(at - list.firstVisiblePosition), at, at.toLong())
    }

    /**
     * The widget's first three children are taken as number, expiry and CVC, in that order.
     */
    private fun type(form: CardMultilineWidget, number: String, expiry: String, cvc: String) =
        listOf(number, expiry, cvc).forEachIndexed { i, text -> (form.getChildAt(i) as EditText).setText(text) }

    /** On the card chooser, taps the card ending in [last4]. */
    private fun pickCard(last4: String) {
        // The chooser may open only after a server round trip, so this waits up to 20 s.
        val cards = d.await<MyCardsActivity>(20_000)
        val list = cards.findViewById<RecyclerView>(R.id.rv_cards)!!
        // Rows bind after the activity appears, so this waits until one shows the wanted digits.
        check(d.runUntil { (0 until list.childCount).any { list.getChildAt(it).hasText(last4) } }) { d.texts().toString() }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.hasText(last4) }
            .findViewById<View>(R.id.holder_card)!!.performClick()
    }

    /**
     * Rows without the last4 view never match instead of throwing.
     */
    private fun View.hasText(text: String) = findViewById<TextView>(R.id.holder_card_last4)?.text?.toString() == text

    /**
     * True only when the latest dialog exists and its message view is shown and contains the text;
     * == true turns a null into false.
     */
    private fun popupSays(text: String) = ShadowDialog.getLatestDialog()
        ?.findViewById<TextView>(R.id.txt_msg_response_change_payment_method)?.let { it.isShown && it.text.toString().contains(text) } == true

    /** Sets pickup (Market Hall) and drop-off (Plaza Central) on the main map as a user does, and returns the ride options. */
    private fun chooseRide(main: MapServiceActivity): ChooseRideActivity {
        // getMapAsync hands the map over in a callback, so the wait further down is needed before
        // using it.
        var map: GoogleMap? = null
        (main.supportFragmentManager.findFragmentById(R.id.main_map) as SupportMapFragment).getMapAsync { map = it }
        val action = main.findViewById<Button>(R.id.actionButton)!!
        check(d.runUntil { map != null })
        // Pickup first, then drop-off: each tap of the action button sets the next point.
        for (point in listOf(marketHall, plazaCentral)) {
            var tries = 0
            while (true) { // the areas may still be on their way: move again until the pin offers the point
                map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f))
                // Up to 3 s per try for the button to enable at this point.
                if (d.runUntil(3_000) { action.isEnabled }) break
                // The check runs after each failed move, so the sixth failure ends the test: six
                // moves at most.
                check(++tries < 6) { "the map did not offer $point: ${d.texts()}" }
            }
            action.performClick()
        }
        // The type parameter comes from the return type, so this waits for ChooseRideActivity.
        return d.await(20_000)
    }
}
