package com.sysania.shotl.jobs

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.ApiError
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.AcceptTermsAndConditionsActivity
import com.sysania.shotl.Presentation.View.Activities.ChangePasswordActivity
import com.sysania.shotl.Presentation.View.Activities.LaunchActivity
import com.sysania.shotl.Presentation.View.Activities.LoadingActivity
import com.sysania.shotl.Presentation.View.Activities.LoginActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.NewTermsAndConditionsActivity
import com.sysania.shotl.Presentation.View.Activities.ProfileActivity
import com.sysania.shotl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Account jobs of a signed-in user: new terms (J7), profile and sign out (J23), change password (J24). */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val backend = TestBackend.server.backend

    /** J7: a user on old terms sees them on the main map, readable above the buttons; "not now" goes back and they stay away today. */
    @Test
    fun newTermsCanBePutOffForTheDay() {
        val d = AppDriver()
        signIn(d, newUser("later", oldTerms = true))
        val terms = d.await<NewTermsAndConditionsActivity>()
        val review = terms.findViewById<View>(R.id.btnReviewTerms)!!
        val message = ((review.parent as ViewGroup).getChildAt(0) as ViewGroup).let { it.getChildAt(it.childCount - 1) as TextView }
        assertTrue("the message ends above the buttons", top(message) + message.height <= top(review))
        terms.findViewById<View>(R.id.btnNotNow)!!.performClick()
        d.await<MapServiceActivity>()
        assertFalse(d.runUntil(2_000) { d.current !is MapServiceActivity })
    }

    /** J7: reviewing and accepting the new terms records them on the server and returns to the main map. */
    @Test
    fun acceptedTermsAreRecorded() {
        val d = AppDriver()
        val email = newUser("accept", oldTerms = true)
        signIn(d, email)
        d.await<NewTermsAndConditionsActivity>().findViewById<View>(R.id.btnReviewTerms)!!.performClick()
        val accept = d.await<AcceptTermsAndConditionsActivity>()
        accept.findViewById<CheckBox>(R.id.checkbox_terms)!!.isChecked = true
        accept.findViewById<View>(R.id.btnAccept)!!.performClick()
        d.await<MapServiceActivity>()
        assertFalse(d.runUntil(2_000) { d.current !is MapServiceActivity })
        assertEquals(true, data(backend.login(email, PASSWORD, null))["terms_accepted"])
    }

    /** J23: the profile shows the account, saves a change on the server and says so; sign out forgets the user. */
    @Test
    fun profileIsUpdatedAndSignOutForgetsTheUser() {
        val d = AppDriver()
        val email = newUser("profile")
        val profile = openProfile(d, email)
        val users = DependencyProviderData.provideUserRepository()
        val session = users.getUserSession()
        assertTrue(d.texts().containsAll(listOf("Test Passenger", email, phoneOf(email))))
        val update = profile.findViewById<View>(R.id.btnUpdate)!!
        assertFalse(update.isEnabled)
        profile.findViewById<EditText>(R.id.profileFullName)!!.setText("Renamed Passenger")
        profile.findViewById<View>(R.id.btn_wheelchair)!!.performClick()
        update.performClick()
        awaitDialog<AlertDialog>(d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(d.runUntil { users.getUserSession() != session }) // the silent re-login after the update

        profile.findViewById<View>(R.id.btn_logout)!!.performClick()
        awaitDialog<Dialog>(d).findViewById<View>(R.id.btnYes)!!.performClick()
        d.await<LoginActivity>()
        assertEquals("", users.getUsername())
        assertEquals(null, users.getProfile())
        val saved = data(backend.login(email, PASSWORD, null))["profile"] as Map<*, *>
        assertEquals(listOf("Renamed Passenger", true), listOf(saved["fullname"], saved["wheelchair"]))
    }

    /** J24: a wrong current password is refused with the server's message; the new one signs in next time. */
    @Test
    fun passwordChangeChecksTheOldOneAndSignsInWithTheNew() {
        val d = AppDriver()
        val email = newUser("password")
        openProfile(d, email).findViewById<View>(R.id.profileChangePassword)!!.performClick()
        val screen = d.await<ChangePasswordActivity>()
        fun send(old: String) {
            screen.findViewById<EditText>(R.id.password)!!.setText(old)
            screen.findViewById<EditText>(R.id.new_password1)!!.setText("fresh789")
            screen.findViewById<EditText>(R.id.new_password2)!!.setText("fresh789")
            screen.findViewById<View>(R.id.btnUpdate)!!.performClick()
        }
        send("wrong000")
        assertTrue(d.runUntil { "The current password is wrong" in d.texts() })
        send(PASSWORD)
        awaitDialog<AlertDialog>(d).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        d.await<LoadingActivity>()
        d.await<MapServiceActivity>()
        assertEquals("NG0004", (runCatching { backend.login(email, PASSWORD, null) }.exceptionOrNull() as? ApiError)?.code)
    }

    /** Signs in through the welcome and login screens as [AppDriver.logIn] does, without waiting for the main map to stay on top. */
    private fun signIn(d: AppDriver, email: String) {
        d.launch()
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_login)!!.performClick()
        val login = d.await<LoginActivity>()
        login.findViewById<EditText>(R.id.username_edittext)!!.setText(email)
        login.findViewById<EditText>(R.id.password_edittext)!!.setText(PASSWORD)
        login.findViewById<View>(R.id.btn_login)!!.performClick()
    }

    private fun openProfile(d: AppDriver, email: String): ProfileActivity {
        d.logIn(email, PASSWORD).findViewById<View>(R.id.header_view_my_profile)!!.performClick()
        return d.await()
    }

    /** Runs the app until a dialog of type [T] shows, and returns it. */
    private inline fun <reified T : Dialog> awaitDialog(d: AppDriver): T {
        check(d.runUntil(30_000) { ShadowDialog.getLatestDialog().let { it is T && it.isShowing } }) { "no dialog; on ${d.texts()}" }
        return ShadowDialog.getLatestDialog() as T
    }

    private fun data(answer: Map<String, Any?>) = answer["data"] as Map<*, *>

    /** Where [view] starts on the screen, from the top. */
    private fun top(view: View) = IntArray(2).also(view::getLocationOnScreen)[1]

    private fun phoneOf(email: String) = phones[email]!!

    /**
     * Signs up a fresh user through the backend's own sign-up rules, so that each test has an
     * account of its own; with [oldTerms] the user has accepted only an earlier version of the terms.
     */
    private fun newUser(name: String, oldTerms: Boolean = false): String {
        val token = backend.registerArea(null, null)["token"] as String
        val phone = (690_000_000 + System.nanoTime() % 10_000_000).toString()
        backend.registerPhoneNumber(token, phone, "34", null, 1)
        backend.registerSMSCode(token, TestBackend.server.sentSms.last { it.phone == "+34$phone" }.code)
        val email = "$name-${System.nanoTime()}@example.com"
        backend.registerSave(token, mapOf("email" to email, "password" to PASSWORD, "fullname" to "Test Passenger",
            "phone_number" to phone, "country_code" to "34"))
        if (oldTerms) backend.userOf(data(backend.login(email, PASSWORD, null))["session"] as String).termsVersion = 1
        phones[email] = phone
        return email
    }

    private companion object {
        const val PASSWORD = "secret123"
        val phones = HashMap<String, String>()
    }
}
