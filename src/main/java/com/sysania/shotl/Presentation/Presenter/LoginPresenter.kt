/*
 * Drives the login screen: it validates credentials, sends the login request, stores the user on
 * success and then runs a version check that leads to the main screen or to an update prompt. It
 * also opens the legal and information pages, but only once a device location is known.
 * MyLocationProvider reports fixes to handleNewLocation, which writes them into the shared
 * Singleton, and a runnable posted on a Handler polls that value every two seconds. attachView
 * must be called before results can reach the screen; after detachView the callbacks still run but
 * skip their UI steps.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.content.Context
import android.location.Location
import android.provider.Settings

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType
import com.sysania.domain.entities.Singleton
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.ILogin
import com.sysania.shotl.ShotlApplication
import com.sysania.usecases.device_app.EnvironmentsUseCase
import com.sysania.usecases.device_app.IUCEnvironments
import com.sysania.usecases.device_app.UCVersionControl
import com.sysania.usecases.device_app.VersionControlCallback
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.MyLocationProvider
import com.sysania.utils.injection.DependencyProviderUtils

/**
 * Listens to four sources at once: contract calls from the screen, version-check results, login
 * responses and location events.
 */
class LoginPresenter(activity: Activity, val context: Context) : ILogin.Presenter, VersionControlCallback, ShotlCallbacks.Login, MyLocationProvider.LocationCallback {

    private val TAG = LoginPresenter::class.java.simpleName

    /**
     * Shared holder that the polling runnables read and handleNewLocation writes; the last known
     * location lives here, not in this presenter.
     */
    private val singleton: Singleton = Singleton.getInstance()

    /**
     * Both stay null until attachView and after detachView; every UI call below checks them, so
     * late network or location callbacks are ignored instead of crashing.
     */
    private var base: IBase? = null
    private var view: ILogin.View? = null

    private val ucVersionControl: UCVersionControl
    private val ucEnvironments: IUCEnvironments
    private var myLocationProvider: MyLocationProvider? = null

    /**
     * Holds the one polling task in flight; stopRunnable can only remove the task still referenced
     * here, so it must run before this field is replaced.
     */
    private var runnableGetLocation: Runnable? = null

    /**
     * Kept from confirmLogin so onLoginSuccess can register and store the same credentials once
     * the response arrives.
     */
    private var username: String? = null
    private var password: String? = null

    init {
        this.ucVersionControl = UCVersionControl(this)
        this.ucEnvironments = EnvironmentsUseCase()

        // The provider gets this presenter as its callback, so fixes arrive in handleNewLocation
        // and signal warnings in lowSignalGPS and noSignalGPS; connectLocationProvider must be
        // called before any fix can come.
        myLocationProvider = MyLocationProvider(activity, Config.getContext()!!, this)
    }

    override fun attachView(base: IBase, view: ILogin.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun connectLocationProvider() {
        if (myLocationProvider != null)
            myLocationProvider!!.connect()
    }

    override fun disconnectLocationProvider() {
        if (myLocationProvider != null)
            myLocationProvider!!.disconnect()
    }

    override fun goToImprint() {

        // A missing setting reads as the default 0, which equals LOCATION_MODE_OFF, so it is
        // treated like location switched off and only the GPS dialog is shown.
        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
            if (base != null) base!!.showDialogGPS()
        } else {

            // The pending task from an earlier tap is removed before the field is overwritten;
            // after that it could no longer be removed, and two chains would poll and navigate
            // twice.
            this.stopRunnable()
            if (view != null) view!!.showProgressBar()

            // Each run checks the shared location once: if one exists the progress bar is hidden,
            // and if a base is attached too it navigates and stops; otherwise it reposts itself
            // 2000 ms later. Example: runs happen at 0, 2 and 4 s, so a fix arriving 3 s after the
            // tap is seen on the third run. With a location but no base, polling goes on until a
            // base is attached or stopRunnable runs.
            runnableGetLocation = Runnable {

                val currentLocation = singleton.currentLocation
                if (currentLocation != null) {

                    if (view != null) view!!.hideProgressBar()
                }
                // Polling goes on until there is a location and a base to navigate with
                if (currentLocation != null && base != null) {
                    base!!.goToImprint()

                } else {
                    Log.d(TAG, "currentLocation Login imprint waiting to get Location...")
                    DependencyProviderUtils.provideHandler().postDelayed(runnableGetLocation!!, 2000)
                }
            }

            // The first check runs on the handler's next pass, not synchronously inside this call.
            DependencyProviderUtils.provideHandler().post(runnableGetLocation!!)
        }
    }

    override fun gotoLegal() {
        // Same location check and polling scheme as goToImprint, ending on the legal documents
        // screen.
        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
            if (base != null) base!!.showDialogGPS()
        } else {
            this.stopRunnable()
            if (view != null) view!!.showProgressBar()

            runnableGetLocation = Runnable {
                val currentLocation = singleton.currentLocation
                if (currentLocation != null) {
                    if (view != null) view!!.hideProgressBar()
                }
                if (currentLocation != null && base != null) {
                    base!!.goToLegalDocuments()

                } else {
                    Log.d(TAG, "currentLocation Login legal waiting to get Location...")
                    DependencyProviderUtils.provideHandler().postDelayed(runnableGetLocation!!, 2000)
                }
            }

            DependencyProviderUtils.provideHandler().post(runnableGetLocation!!)
        }
    }

    override fun goToTermsAndConditions() {
        // Same location check and polling scheme as goToImprint, ending on the terms and
        // conditions screen.
        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
            if (base != null) base!!.showDialogGPS()
        } else {
            this.stopRunnable()
            if (view != null) view!!.showProgressBar()

            runnableGetLocation = Runnable {
                val currentLocation = singleton.currentLocation
                if (currentLocation != null) {
                    if (view != null) view!!.hideProgressBar()
                }
                if (currentLocation != null && base != null) {
                    base!!.goToTermsAndConditions()

                } else {
                    Log.d(TAG, "currentLocation Login terms waiting to get Location...")
                    DependencyProviderUtils.provideHandler().postDelayed(runnableGetLocation!!, 2000)
                }
            }

            DependencyProviderUtils.provideHandler().post(runnableGetLocation!!)
        }
    }

    override fun goToPrivacyPolicy() {
        // Same location check and polling scheme as goToImprint, ending on the privacy policy
        // screen.
        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
            if (base != null) base!!.showDialogGPS()
        } else {
            this.stopRunnable()
            if (view != null) view!!.showProgressBar()

            runnableGetLocation = Runnable {
                val currentLocation = singleton.currentLocation
                if (currentLocation != null) {
                    if (view != null) view!!.hideProgressBar()
                }
                if (currentLocation != null && base != null) {
                    base!!.goToPrivacyPolicy()

                } else {
                    Log.d(TAG, "currentLocation Login privacy policy waiting to get Location...")
                    DependencyProviderUtils.provideHandler().postDelayed(runnableGetLocation!!, 2000)
                }
            }

            DependencyProviderUtils.provideHandler().post(runnableGetLocation!!)
        }
    }

    override fun goToAcknowledgments() {
        // Same location check and polling scheme as goToImprint, ending on the acknowledgments
        // screen.
        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE, 0) == Settings.Secure.LOCATION_MODE_OFF) {
            if (base != null) base!!.showDialogGPS()
        } else {
            this.stopRunnable()
            if (view != null) view!!.showProgressBar()

            runnableGetLocation = Runnable {
                val currentLocation = singleton.currentLocation
                if (currentLocation != null) {
                    if (view != null) view!!.hideProgressBar()
                }
                if (currentLocation != null && base != null) {
                    base!!.goToAcknowledgments()

                } else {
                    Log.d(TAG, "currentLocation Login acknowledgmetns waiting to get Location...")
                    DependencyProviderUtils.provideHandler().postDelayed(runnableGetLocation!!, 2000)
                }
            }

            DependencyProviderUtils.provideHandler().post(runnableGetLocation!!)
        }
    }

    override fun setDefaultEnvironment() {
        ucEnvironments.setEnvironmentDefault()
    }

    override fun setUrlEnvironmentBETA() {
        ucEnvironments.setEnvironmentBETA()
    }

    override fun setUrlEnvironmentPRE() {
        ucEnvironments.setEnvironmentPRE()
    }

    override fun setUrlEnvironmentPRO() {
        ucEnvironments.setEnvironmentPRO()
    }

    override fun setUrlEnvironmentSANDBOX() {
        ucEnvironments.setEnvironmentSANDBOX()
    }

    override fun setUrlEnvironmentLOCAL(ip: String) {
        ucEnvironments.setEnvironmentLOCAL(ip)
    }

    /**
     * Returns whatever name the environments use case currently holds, which may be null.
     */
    override fun getEnvironment(): String? {
        return ucEnvironments.nameEnvironment
    }

    override fun getUrlLocal(): String {
        return ucEnvironments.urlLocal
    }

    override fun stopLocationsUpdates() {
        if (myLocationProvider != null)
            myLocationProvider!!.stopLocationsUpdates()
    }

    /**
     * A null location leaves the stored value in place; only a non-null fix replaces it, and only
     * its latitude and longitude are kept.
     */
    override fun handleNewLocation(location: Location?) {
        if (location != null)
            singleton.currentLocation = ShotlLocation(location.latitude, location.longitude)
        Log.d(TAG, "myLocation Login success: $location")
    }

    /**
     * Both signal callbacks only pass a level to the view; they do not stop any polling in
     * progress.
     */
    override fun lowSignalGPS() {
        if (view != null) view!!.showMsgNoSignalGPS(SignalType.GPS.POOR)
    }

    override fun noSignalGPS() {
        if (view != null) view!!.showMsgNoSignalGPS(SignalType.GPS.NO_SIGNAL)
    }

    /**
     * Removes the pending posts of the current runnable from the shared handler, ending its
     * polling chain; before any page was requested it does nothing.
     */
    override fun stopRunnable() {
        if (runnableGetLocation != null)
            DependencyProviderUtils.provideHandler().removeCallbacks(runnableGetLocation!!)
    }

    /**
     * validateCredentials returns the text OK when the inputs pass; any other value is itself the
     * message shown in the snackbar, and no request is sent.
     */
    override fun confirmLogin(username: String, password: String) {
        val validation = UCLogin.validateCredentials(username, password)
        if (validation == "OK") {
            if (view != null) view!!.showProgressBar()
            this.username = username
            this.password = password
            DependencyProviderData.removeDependencyShotlCalls()
            UCLogin.loginNewUser(username, password, this)
        } else {
            if (base != null) base!!.showSnackbar(validation)
        }
    }

    /**
     * The progress bar is hidden first for both outcomes; on success the user is registered with
     * the view, mapped, stored with the saved credentials and handed to the version check.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (view != null) view!!.hideProgressBar()

        if (responseLogin.isSuccess) {
            if (view != null) {
                view!!.setUserFirebaseAndMixPanel(username!!)
            }
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeNewUser(username, password, user)

            // The installed version is passed when no new one is available
            var version = Info.App().versionCode()
            // Example: installed code 40 and a response announcing 42 gives check(true, 42); with
            // no new version it gives check(false, 40).
            if (responseLogin.data?.new_version_available!!) {
                version = responseLogin.data!!.version_available
            }
            // The check answers through versionControlOK, which opens the main screen, or through
            // newVersionAvailable, which asks the view to offer the update.
            ucVersionControl.check(responseLogin.data!!.new_version_available, version)
        } else {
            // With no error object both code and msg are null, which skips the when and leads to a
            // snackbar with null.
            val code = if (responseLogin.error == null) null else responseLogin.error!!.code
            val msg = if (responseLogin.error == null) null else responseLogin.error!!.message
            if (code != null)
                // Most listed codes show msg in a snackbar; NG0019 shows it as a toast instead,
                // and NG0033 opens the mandatory update screen without the message. Each branch
                // returns, so only unlisted codes reach the fallback snackbar below.
                when (code) {
                    "NG0001" -> {
                        if (base == null) return
                        base!!.showSnackbar(msg)
                        return
                    }
                    "NG0003" -> {
                        if (base == null) return
                        base!!.showSnackbar(msg)
                        return
                    }
                    "NG0004" -> {
                        if (base == null) return
                        base!!.showSnackbar(msg)
                        return
                    }
                    "NG0005" -> {
                        if (base == null) return
                        base!!.showSnackbar(msg)
                        return
                    }
                    "NG0019" -> {
                        if (base == null) return
                        base!!.showToast(msg)
                        return
                    }
                    "NG0033" -> {
                        if (base == null) return
                        base!!.showNewVersionMandatory()
                        return
                    }
                    "GE0000" -> {
                        if (base == null) return
                        base!!.showSnackbar(msg)
                        return
                    }
                }
            if (base != null) base!!.showSnackbar(msg)
        }
    }

    override fun onLoginUserEmpty() {

    }

    /**
     * Unlike a rejected login, a failed request hides the bar and sends the user to the error
     * screen.
     */
    override fun onLoginError() {
        if (view != null) view!!.hideProgressBar()
        if (base != null) base!!.goToError()
    }

    override fun versionControlOK() {
        if (base != null) base!!.goToMain()
    }

    override fun newVersionAvailable() {
        if (view != null) view!!.showNewVersionAvailable()
    }


}
