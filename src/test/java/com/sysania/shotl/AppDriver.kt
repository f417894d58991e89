package com.sysania.shotl

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sysania.shotl.Presentation.View.Activities.LaunchActivity
import com.sysania.shotl.Presentation.View.Activities.LoginActivity
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.TestBackend
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

/**
 * Runs the app under Robolectric as a phone would: starts the launcher activity, starts each
 * activity that the app asks for (pausing the one below), hands results back when an activity
 * finishes, and runs the main looper while the backend stand-in answers. Intents for other apps
 * (dialer, browser, settings) are kept in [outside].
 */
class AppDriver {

    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Screen>()

    /** Intents that leave the app, in the order they were sent. */
    val outside = mutableListOf<Intent>()

    /** The activity on top. */
    val current: Activity get() = stack.last().controller.get()

    init {
        TestBackend.server
        // a new process: no presenter or use case cached by an earlier test's activities, no
        // position or choice left in the app-wide state
        DependencyProvider.removeDependencies()
        Singleton.getInstance().apply { currentLocation = null; placeSelected = Place(); backBtnChooseRideActivityIsClicked = false }
        // what a phone on Wi-Fi has and Robolectric leaves out
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e6f7a8b1a2b3c4d")
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
    }

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** Starts [intent]'s activity on top, as the app's own startActivity does. */
    fun start(intent: Intent, requestCode: Int = -1): Activity {
        stack.lastOrNull()?.controller?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack += Screen(Robolectric.buildActivity(type, intent.parcelled()).setup(), requestCode)
        return current
    }

    /** The intent as the started activity gets it on a phone: written to a Parcel and read back. */
    private fun Intent.parcelled(): Intent {
        val parcel = Parcel.obtain()
        try {
            writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Signs in as a user does: from the launcher through the welcome and login screens to the
     * main map (the seeded demo user unless others are given).
     */
    fun logIn(username: String = "demo@example.com", password: String = "demo1234"): MapServiceActivity {
        launch()
        await<LaunchActivity>().findViewById<View>(R.id.btn_login)!!.performClick()
        val login = await<LoginActivity>()
        login.findViewById<EditText>(R.id.username_edittext)!!.setText(username)
        login.findViewById<EditText>(R.id.password_edittext)!!.setText(password)
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        return await()
    }

    /** Runs the app until [done] holds or [timeoutMs] of real time pass; true when it held. */
    fun runUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean =
        TestBackend.awaitMain(timeoutMs) { follow(); done() }

    /** Runs the app until an activity of type [T] is on top, and returns it. */
    inline fun <reified T : Activity> await(timeoutMs: Long = 30_000): T {
        check(runUntil(timeoutMs) { current is T }) { "${T::class.java.simpleName} not reached; on ${current.javaClass.simpleName}: ${texts()}" }
        return current as T
    }

    private fun follow() {
        while (true) {
            val started = shadowOf(current).nextStartedActivityForResult ?: break
            if (started.intent.component?.packageName == app.packageName) start(started.intent, started.requestCode)
            else outside += started.intent
        }
        while (stack.size > 1 && current.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            val result = shadowOf(done.controller.get())
            done.controller.pause().stop().destroy()
            val below = stack.last().controller
            if (done.requestCode >= 0) shadowOf(below.get()).callOnActivityResult(done.requestCode, result.resultCode, result.resultIntent)
            below.restart().resume()
        }
    }

    /** The user leaves the app for a while (the home button) and comes back to the screen on top. */
    fun leaveAndComeBack() {
        stack.last().controller.pause().stop().restart().resume()
    }

    /** The texts that the screen on top shows, in layout order. */
    fun texts(): List<String> = mutableListOf<String>().also { collect(current.window.decorView, it) }

    private fun collect(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) into += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }

    /** Draws the screen on top into [file] as a PNG (a true picture under native graphics). */
    fun screenshot(file: File) {
        val root = current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
