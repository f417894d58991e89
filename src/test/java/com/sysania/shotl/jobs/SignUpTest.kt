/*
 * Runs the sign-up and password-reset flows under Robolectric from the welcome screen against the
 * shared test backend, reading the codes it would text from server.sentSms. The @Before method
 * makes the device look located and signed. registerWithFix then starts the sign-up and feeds a
 * GPS fix, and openRegister sends that fix and steps past the found-area screen. next() and
 * onStep() move through each form step and check it by its title. SMS codes reach the app through
 * SmsRetriever.deliverSms with the recorded text, and one test renders RegisterConfig on bare
 * views without any screen.
 */
package com.sysania.shotl.jobs

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.pm.Signature
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import backend.Pt
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.sysania.TestBackend
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews
import com.sysania.shotl.AppDriver
import com.sysania.shotl.Presentation.View.Activities.ForgotPasswordActivity
import com.sysania.shotl.Presentation.View.Activities.InsertCodeActivity
import com.sysania.shotl.Presentation.View.Activities.LaunchActivity
import com.sysania.shotl.Presentation.View.Activities.LoginActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.RegisterActivity
import com.sysania.shotl.Presentation.View.Activities.ResetPasswordActivity
import com.sysania.shotl.Presentation.View.Components.register.RegisterConfig
import com.sysania.shotl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J5 sign up and J6 forgotten password, run as a user runs them from the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {

    private val app = RuntimeEnvironment.getApplication()
    private val d = AppDriver()
    /**
     * Source of the recorded SMS list. Its backend is locked for direct calls, as the app's
     * request handlers do.
     */
    private val server = TestBackend.server

    @Before
    fun phone() {
        // Permissions are granted up front, so the app's permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        val lm = app.getSystemService(LocationManager::class.java)
        // Location services and the GPS provider are switched on, so the fix simulated later is
        // delivered.
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // a signed app, as installed from a store: its hash goes into the SMS
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201a53082010ea003020102"))
    }

    /** J5: located in an area, every step of its form (with the SMS code filled in on arrival) ends signed in on the main map. */
    @Test
    fun signUpThroughEveryStepReachesTheMainMap() {
        // For this point, openRegister returns on the mobile-number step.
        val reg = openRegister(41.385, 2.165) // area-centre only
        val phone = "611000101"
        onStep(reg, R.string.whats_your_mobile)
        reg.findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        next(reg)
        onStep(reg, R.string.whats_the_code)
        // deliverSms must report delivery. The app then fills the four code fields itself, and the
        // fourth field is the one checked.
        assertTrue(SmsRetriever.deliverSms(app, lastSms(phone).text))
        assertTrue(d.runUntil { reg.findViewById<EditText>(R.id.et_input3_4)!!.text.isNotEmpty() })
        next(reg)
        onStep(reg, R.string.whats_your_email)
        reg.findViewById<EditText>(R.id.et_input1)!!.setText("new.rider@example.com")
        next(reg)
        onStep(reg, R.string.create_your_password)
        reg.findViewById<EditText>(R.id.et_input2a)!!.setText("ride2024")
        reg.findViewById<EditText>(R.id.et_input2b)!!.setText("ride2024")
        next(reg)
        onStep(reg, R.string.whats_your_name)
        reg.findViewById<EditText>(R.id.et_input1)!!.setText("New Rider")
        next(reg)
        onStep(reg, R.string.date_of_birth)
        // The birth field starts with today's text, and picking through the dialog must change it.
        val birth = reg.findViewById<TextView>(R.id.txt_input4)!!
        val today = birth.text.toString()
        birth.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so 4 is the fifth month.
        picker.updateDate(1990, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(d.runUntil { birth.text.toString() != today })
        next(reg)
        onStep(reg, R.string.i_use_wheelchair)
        // Answers the wheelchair question with its first choice.
        reg.findViewById<View>(R.id.btn_first_choice)!!.performClick()
        next(reg)
        onStep(reg, R.string.track_with_push_notifications)
        // The push-notification step needs no input.
        next(reg)
        onStep(reg, R.string.legal_conditions)
        // On the last step the bar reads 100.
        assertEquals(100, reg.findViewById<ProgressBar>(R.id.step_bar)!!.progress)
        // Both legal boxes are ticked before finish, then the main map must appear within 30
        // seconds.
        reg.findViewById<View>(R.id.ch_1)!!.performClick()
        reg.findViewById<View>(R.id.ch_2)!!.performClick()
        reg.findViewById<View>(R.id.btnFinish)!!.performClick()
        d.await<MapServiceActivity>(30_000)
    }

    /** J5 errors: a wrong invitation code and a wrong SMS code are refused; "send new code" sends another, which fills in. */
    @Test
    fun wrongCodesAreRefusedAndANewSmsCodeIsSent() {
        val reg = openRegister(41.410, 2.150) // area-hill only: asks for an invitation code
        onStep(reg, R.string.whats_your_invitation_code)
        // NOPE must bring the refusal toast, and the right code then moves on to the mobile step.
        reg.findViewById<EditText>(R.id.et_input1)!!.setText("NOPE")
        next(reg)
        assertTrue(d.runUntil { ShadowToast.getTextOfLatestToast() == "The invitation code is not valid" })
        reg.findViewById<EditText>(R.id.et_input1)!!.setText("HILL2024")
        next(reg)
        val phone = "611000202"
        onStep(reg, R.string.whats_your_mobile)
        reg.findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        next(reg)
        onStep(reg, R.string.whats_the_code)
        val code = lastSms(phone).code
        // wrong always differs from the real code: it is 1111 unless the real code is 1111, and
        // then it is 2222.
        val wrong = if (code == "1111") "2222" else "1111"
        // Each of the four fields gets one digit of wrong, taken by substring at positions 0 to 3.
        listOf(R.id.et_input3_1, R.id.et_input3_2, R.id.et_input3_3, R.id.et_input3_4)
            .forEachIndexed { i, id -> reg.findViewById<EditText>(id)!!.setText(wrong.substring(i, i + 1)) }
        next(reg)
        // The wrong code is refused and the title stays on the code step.
        assertTrue(d.runUntil { ShadowToast.getTextOfLatestToast() == "The code is not correct" })
        assertEquals(app.getString(R.string.whats_the_code), title(reg))

        // Counts SMS sent to this number before tapping resend, and exactly one more must then
        // appear.
        val sent = server.sentSms.count { it.phone.endsWith(phone) }
        reg.findViewById<View>(R.id.text_separate_inputs)!!.performClick()
        assertTrue(d.runUntil { server.sentSms.count { it.phone.endsWith(phone) } == sent + 1 })
        // The toast must show the number formatted with a +1 prefix by the string resource.
        assertTrue(d.runUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.new_code_sent_to, "+1$phone") })
        // Delivers the newest SMS, so the app fills the fields from it.
        assertTrue(SmsRetriever.deliverSms(app, lastSms(phone).text))
        assertTrue(d.runUntil { reg.findViewById<EditText>(R.id.et_input3_1)!!.text.toString() == code.substring(0, 1) })
        next(reg)
        onStep(reg, R.string.whats_your_email)
    }

    /** J5: the ethnic-data step's block shows on that step alone: every other step, drawn on the same views, hides it. */
    @Test
    fun everyOtherStepHidesTheEthnicDataBlock() {
        val model = ModelRegister()
        // Only layoutOtherData is given a view, and it is the one the test watches.
        val views = RegisterViews().apply { layoutOtherData = RelativeLayout(app) }
        for (step in FormType.values().filter { it != FormType.ETNY }) {
            // Each round renders ETNY first, so the block is visible, then draws the other step on
            // the same views. step.name in the failure message names the step that left the block
            // showing.
            RegisterConfig(FormType.ETNY, model).render(views, model)
            assertEquals(View.VISIBLE, views.layoutOtherData!!.visibility)
            RegisterConfig(step, model).render(views, model)
            assertEquals(step.name, View.GONE, views.layoutOtherData!!.visibility)
        }
    }

    /** J5: leaving the sign-up while it still looks for the area stops its spinner. */
    @Test
    fun leavingWhileTheAreaIsSoughtStopsTheSpinner() {
        val reg = registerWithFix(41.385, 2.165)
        val spinner = reg.findViewById<ImageView>(R.id.animation)!!
        synchronized(server.backend) { // the server answers only once the screen is gone
            // The tap starts the area lookup, and back is pressed before the server can answer.
            reg.findViewById<View>(R.id.btnLocate)!!.performClick()
            reg.onBackPressed()
            assertTrue(d.runUntil { reg.isDestroyed })
        }
        // Once the lock is released, the held reply can arrive, and this wait lets it run.
        d.runUntil(1_000) { false }
        // The drawable is read once, then the main looper is advanced 300 ms. The same object
        // afterwards means no frame was swapped in.
        val frame = spinner.drawable
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertSame(frame, spinner.drawable)
    }

    /** J6: e-mail, the SMS code filled in, the new password twice; at the login screen the old password fails and the new one works. */
    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        val email = "forgetful@example.com"
        // The account is built straight on the backend, with old2024 as its password.
        createUser(email, "old2024", "611000303")
        d.launch()
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_login)!!.performClick()
        d.await<LoginActivity>().findViewById<View>(R.id.forgot_password)!!.performClick()
        val forgot = d.await<ForgotPasswordActivity>()
        forgot.findViewById<EditText>(R.id.username)!!.setText(email)
        forgot.findViewById<View>(R.id.btnSendUsername)!!.performClick()
        val insert = d.await<InsertCodeActivity>()
        // The SMS is the last one sent to the account's phone.
        val sms = lastSms("611000303")
        assertTrue(SmsRetriever.deliverSms(app, sms.text))
        // The fourth field must show the fourth digit, substring(3) of a four-digit code.
        assertTrue(d.runUntil { insert.findViewById<EditText>(R.id.et_input_code_4)!!.text.toString() == sms.code.substring(3) })
        insert.findViewById<View>(R.id.btnAccept)!!.performClick()
        val reset = d.await<ResetPasswordActivity>()
        reset.findViewById<EditText>(R.id.new_password1)!!.setText("new2024")
        reset.findViewById<EditText>(R.id.new_password2)!!.setText("new2024")
        reset.findViewById<View>(R.id.btnAccept)!!.performClick()
        // The confirmation dialog's neutral button leads back to the login screen.
        assertTrue(d.runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()

        d.await<LoginActivity>()
        // Fills both fields on whatever screen is current, then taps log in.
        fun logIn(password: String) {
            d.current.findViewById<EditText>(R.id.username_edittext)!!.setText(email)
            d.current.findViewById<EditText>(R.id.password_edittext)!!.setText(password)
            d.current.findViewById<View>(R.id.btn_login)!!.performClick()
        }
        logIn("old2024")
        // The old password must bring the wrong-password text on screen.
        assertTrue(d.runUntil { "Wrong password" in d.texts() })
        logIn("new2024")
        d.await<MapServiceActivity>(30_000)
    }

    /** From the welcome screen to the sign-up, where a fix at [lat], [lng] finds the area and Next opens its first step. */
    private fun openRegister(lat: Double, lng: Double): RegisterActivity {
        val reg = registerWithFix(lat, lng)
        val locate = reg.findViewById<TextView>(R.id.btnLocate)!!
        // The locate button must still offer to send the location before it is tapped.
        assertEquals(app.getString(R.string.send_location), locate.text.toString())
        locate.performClick()
        // Next appears once the area is found, and the title must then say the location was found.
        assertTrue(d.runUntil { nextItem(reg)?.isVisible == true })
        assertEquals(app.getString(R.string.we_have_found_your_location), title(reg))
        next(reg)
        return reg
    }

    /** From the welcome screen to the sign-up, with a fix at [lat], [lng] that is yet to be sent. */
    private fun registerWithFix(lat: Double, lng: Double): RegisterActivity {
        d.launch()
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_register)!!.performClick()
        val reg = d.await<RegisterActivity>()
        d.runUntil { true } // the location client connects
        // The simulated fix is dated now, with 5 m accuracy.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            })
        d.runUntil { true } // the fix arrives
        return reg
    }

    /**
     * Null if the toolbar menu lacks the Next item, which next() turns into a
     * NullPointerException.
     */
    private fun nextItem(reg: Activity) = reg.findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.action_next)

    /** Taps the toolbar's Next, as shown. */
    private fun next(reg: Activity) {
        // Fails with the current title if Next is hidden. Otherwise it calls onOptionsItemSelected
        // directly instead of tapping the menu.
        val item = nextItem(reg)!!
        assertTrue("Next is hidden on: ${title(reg)}", item.isVisible)
        reg.onOptionsItemSelected(item)
    }

    private fun title(reg: Activity) = reg.findViewById<TextView>(R.id.title)!!.text.toString()

    private fun onStep(reg: Activity, titleId: Int) {
        // The failure message carries the latest toast, so a server refusal explains why the form
        // did not move on.
        val want = app.getString(titleId)
        assertTrue("not on \"$want\" but on \"${title(reg)}\"; toast: ${ShadowToast.getTextOfLatestToast()}",
            d.runUntil { title(reg) == want })
    }

    /**
     * Matches by suffix, so a recorded number with a country prefix still matches. last throws if
     * no SMS went to that number.
     */
    private fun lastSms(phone: String) = server.sentSms.last { it.phone.endsWith(phone) }

    /** An account made through the server's own sign-up rules (area-centre's form). */
    private fun createUser(email: String, password: String, phone: String) = synchronized(server.backend) {
        // The whole sign-up runs under the backend lock, using the area-centre point, so the form
        // is that area's.
        val b = server.backend
        val token = b.registerArea(Pt(41.385, 2.165), null)["token"] as String
        b.registerPhoneNumber(token, phone, "34", null, 1)
        // Uses the code just recorded for this phone.
        b.registerSMSCode(token, lastSms(phone).code)
        b.registerSave(token, mapOf("phone_number" to phone, "country_code" to "34", "email" to email,
            "password" to password, "fullname" to "Forgetful Rider"))
    }
}
