package com.sysania.shotl.jobs

import android.app.Dialog
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import backend.ApiError
import backend.BackendServer
import com.sysania.TestBackend
import com.sysania.data.injection.DependencyProviderData
import com.sysania.shotl.AppDriver
import com.sysania.shotl.BuildConfig
import com.sysania.shotl.Presentation.View.Activities.LaunchActivity
import com.sysania.shotl.Presentation.View.Activities.LoadingActivity
import com.sysania.shotl.Presentation.View.Activities.LoginActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.Presentation.View.Activities.RegisterActivity
import com.sysania.shotl.R
import com.sysania.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Start, welcome, log in, backend environment and update prompt (J1-J4, J27). */
@RunWith(RobolectricTestRunner::class)
class AccountStartTest {

    private val backend = TestBackend.server.backend
    private val app = RuntimeEnvironment.getApplication()
    private val session get() = DependencyProviderData.provideUserRepository().getUserSession()

    /** J3 then J1: a log-in reaches the main map; started again, the app signs in anew on its own. */
    @Test
    fun storedUserIsSignedInSilently() {
        val d = AppDriver()
        d.logIn()
        val first = session
        d.launch()
        d.await<MapServiceActivity>()
        assertNotEquals(first, session)
    }

    /** J1 with no stored user, then J2: the welcome screen's "sign up" opens the registration. */
    @Test
    fun welcomeScreenLeadsToSignUp() {
        val d = AppDriver()
        d.launch()
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_register)!!.performClick()
        d.await<RegisterActivity>()
    }

    /** J1: with no network the start offers Retry, which signs in once the network is back. */
    @Test
    fun noNetworkOffersRetry() {
        val d = AppDriver()
        d.logIn()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val wifi = app.getSystemService(ConnectivityManager::class.java)!!.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        d.launch()
        assertTrue(d.runUntil { d.find(app.getString(R.string.retry)) != null })
        assertTrue(app.getString(R.string.error_network) in d.texts())
        connectivity.setActiveNetworkInfo(wifi)
        d.find(app.getString(R.string.retry))!!.performClick()
        d.await<MapServiceActivity>()
    }

    /** J3: an empty field is refused on the phone; a wrong password shows the server's message. */
    @Test
    fun loginRefusals() {
        val d = AppDriver()
        val login = openLogin(d)
        login.findViewById<EditText>(R.id.username_edittext)!!.setText("demo@example.com")
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        // the server would answer "E-mail and password are required"
        assertTrue(d.runUntil { app.getString(R.string.invalid_username_password) in d.texts() })
        assertFalse(login.findViewById<View>(R.id.progress_bar)!!.isShown)
        login.findViewById<EditText>(R.id.password_edittext)!!.setText("wrong1234")
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        assertTrue(d.runUntil { "Wrong password" in d.texts() })
        assertTrue(d.current is LoginActivity)
    }

    /** J4: in a debug build the dialog checks the environment in use; a LOCAL address gets the next calls. */
    @Test
    fun localEnvironmentReceivesTheCalls() {
        val other = BackendServer(speed = 20.0).start()
        Config.isDebug = true
        try {
            val d = AppDriver()
            val login = openLogin(d)
            login.findViewById<View>(R.id.btn_configurations)!!.apply { assertTrue(isShown) }.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.findViewById<RadioButton>(R.id.rb_pro)!!.isChecked)
            dialog.findViewById<RadioButton>(R.id.rb_local)!!.isChecked = true
            dialog.findViewById<EditText>(R.id.et_url_environment)!!.setText(other.url.removePrefix("http://"))
            dialog.findViewById<View>(R.id.btnConfirm)!!.performClick()
            login.findViewById<EditText>(R.id.username_edittext)!!.setText("demo@example.com")
            login.findViewById<EditText>(R.id.password_edittext)!!.setText("demo1234")
            login.findViewById<View>(R.id.btn_login)!!.performClick()
            d.await<MapServiceActivity>()
            synchronized(other.backend) { other.backend.userOf(session) }
            val refused = try { synchronized(backend) { backend.userOf(session) }; null } catch (e: ApiError) { e.code }
            assertEquals("NG0002", refused)
        } finally {
            Config.isDebug = false
            other.stop()
            DependencyProviderData.removeDependencyShotlCalls()
        }
    }

    /** J27: a newer version on the server is announced once; accepting goes on to the main map. */
    @Test
    fun newVersionIsAnnouncedOncePerVersion() {
        val latest = backend.app.latest_build
        backend.app.latest_build = latest + 7
        try {
            val d = AppDriver()
            val login = openLogin(d)
            login.findViewById<EditText>(R.id.username_edittext)!!.setText("demo@example.com")
            login.findViewById<EditText>(R.id.password_edittext)!!.setText("demo1234")
            login.findViewById<View>(R.id.btn_login)!!.performClick()
            awaitDialog(d, R.string.new_version_available).findViewById<View>(android.R.id.button1)!!.performClick()
            d.await<MapServiceActivity>()
            d.launch()
            d.await<MapServiceActivity>()
            assertEquals(1, ShadowDialog.getShownDialogs().count { message(it) == app.getString(R.string.new_version_available) })
        } finally {
            backend.app.latest_build = latest
        }
    }

    /** J27: a forced update (NG0033) at the start shows the mandatory dialog, no screen covers it, and it leads to the app's store page. */
    @Test
    fun forcedUpdateStaysInFront() {
        val d = AppDriver()
        d.logIn()
        val min = backend.app.min_build
        backend.app.min_build = backend.app.latest_build + 1
        try {
            d.launch()
            val dialog = awaitDialog(d, R.string.error_api_144)
            assertFalse(d.runUntil(4_000) { d.current !is LoadingActivity })
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(android.R.id.button1)!!.performClick()
            assertTrue(d.runUntil { d.outside.any { it.dataString == "market://details?id=${BuildConfig.APPLICATION_ID}" } })
        } finally {
            backend.app.min_build = min
        }
    }

    private fun openLogin(d: AppDriver): LoginActivity {
        d.launch()
        d.await<LaunchActivity>().findViewById<View>(R.id.btn_login)!!.performClick()
        return d.await()
    }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun awaitDialog(d: AppDriver, text: Int): Dialog {
        var found: Dialog? = null
        assertTrue(d.runUntil { found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && message(it) == app.getString(text) }; found != null })
        return found!!
    }

    /** The shown view on top whose text is [text] (a snackbar's action, for one). */
    private fun AppDriver.find(text: String, view: View = current.window.decorView): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(text, view.getChildAt(i))?.let { return it }
        return null
    }
}
