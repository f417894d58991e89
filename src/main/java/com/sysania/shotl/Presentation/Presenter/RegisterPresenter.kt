/*
 * Drives the multi-screen sign-up flow: location checks, registering the user's area, sending each
 * form step, and then saving the registration and logging in. A UCRegisterWorkflow, built in init,
 * holds the ModelRegister and the current screen. Each step shows a progress bar and calls
 * RegisterUseCase. RegisterUseCase answers through the callback methods below, which hide the
 * progress and move the view or base screen on. init must run before any method that reads uc with
 * !!, or those calls throw. After a successful save, the presenter logs in with the registered
 * email and password and handles the login response itself.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IRegister
import com.sysania.shotl.Presentation.View.Components.register.RegisterConfig
import com.sysania.shotl.ShotlApplication
import com.sysania.usecases.device_app.EnvironmentsUseCase
import com.sysania.usecases.device_app.IUCEnvironments
import com.sysania.usecases.user_profile.Register.CallbackRegisterUseCase
import com.sysania.usecases.user_profile.Register.CallbackRegisterWorkflow
import com.sysania.usecases.user_profile.Register.IRegisterUseCase
import com.sysania.usecases.user_profile.Register.RegisterUseCase
import com.sysania.usecases.user_profile.Register.UCRegisterWorkflow
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.MyLocationProvider

class RegisterPresenter(activity:Activity) : IRegister.Presenter,
        MyLocationProvider.LocationCallback,
        ShotlCallbacks.Login, CallbackRegisterUseCase, CallbackRegisterWorkflow {

    private val TAG = RegisterPresenter::class.java.simpleName
    private var view: IRegister.View? = null
    private var base: IBase? = null
    private val ucRegister: IRegisterUseCase = RegisterUseCase(this)
    private var uc : UCRegisterWorkflow? = null
    private var configScreen: RegisterConfig? = null
    private var ucEnvironments: IUCEnvironments = EnvironmentsUseCase()
    /**
     * Built when the presenter is constructed, so ShotlApplication.appContext must already be set;
     * casting a null result to the non-null LocationManager throws.
     */
    private val mLocationManager = ShotlApplication.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Config.context must also be non-null at construction. Location results and signal warnings
     * come back to this presenter as its LocationCallback.
     */
    private var myLocationProvider: MyLocationProvider? = MyLocationProvider(activity, Config.context!!, this)

    override fun attachView(base: IBase, view: IRegister.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * The provider states are only logged. The button choice depends only on the system
     * LOCATION_MODE, which defaults to OFF when unreadable: OFF shows the activate button, and any
     * other mode shows the send-location button.
     */
    override fun isGPSEnabled() {
        Log.d(TAG, "GPS_PROVIDER: " + mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        Log.d(TAG, "NETWORK_PROVIDER: " + mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))

        if (Settings.Secure.getInt(ShotlApplication.appContext?.contentResolver, Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF) == Settings.Secure.LOCATION_MODE_OFF) {
            view?.showActivateLocationBtn()
        } else {
            view?.showSendLocationBtn()
        }
    }

    override fun connectLocationProvider() { myLocationProvider?.connect() }

    override fun disconnectLocationProvider() { myLocationProvider?.disconnect() }

    override fun stopLocationsUpdates() { myLocationProvider?.stopLocationsUpdates() }

    /**
     * Null fixes from the provider are dropped rather than passed to the view.
     */
    override fun handleNewLocation(location: Location?) {
        if (location != null) { view?.handleNewLocation(location) }
    }

    override fun lowSignalGPS() { view?.showMsgNoSignalGPS(SignalType.GPS.POOR) }

    override fun noSignalGPS() { view?.showMsgNoSignalGPS(SignalType.GPS.NO_SIGNAL) }

    /**
     * Builds the workflow that holds the register model; this must run before
     * configureAndLoadScreenFromType, checkArea, register or any response callback.
     */
    override fun init(formTypes: List<FormType>) { this.uc = UCRegisterWorkflow(formTypes, this) }

    /**
     * The config must be rebuilt first, because render uses configScreen, and that is created from
     * the workflow's current screen; rendering first would use the previous screen's config.
     */
    override fun configureAndLoadScreenFromType(views: RegisterViews) {
        configureScreen()
        renderScreen(views)
    }

    private fun configureScreen() {
        val currentScreen = uc!!.getCurrentScreen()
        val modelRegister = uc!!.getModelRegister()
        this.configScreen = RegisterConfig(currentScreen, modelRegister)
    }

    private fun renderScreen(views: RegisterViews) { this.configScreen?.render(views, uc!!.getModelRegister()) }

    override fun workflow(formTypes: List<FormType>, currentScreen: FormType) { uc?.workflow(formTypes, currentScreen) }

    override fun updateModelRegister(views: RegisterViews, currentLocation: ShotlLocation?) {
        uc?.updateModelRegister(views, currentLocation)
    }

    /**
     * Returns null, not false, when init has not run.
     */
    override fun canGoToNextScreen() = uc?.canGoToNextScreen()

    override fun getMsgSentNewCode() = this.configScreen?.getMsgSentNewCode()

    override fun getPhoneFromSIM() = view?.getPhoneFromSIM()

    override fun setTitleLocationActivated(views: RegisterViews) { configScreen?.setTitleLocationActivated(views) }

    /**
     * The environment methods only delegate to EnvironmentsUseCase, which holds the chosen server
     * environment.
     */
    override fun getEnvironment() = ucEnvironments.nameEnvironment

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

    override fun setDefaultEnvironment() {
        ucEnvironments.setEnvironmentDefault()
    }

    override fun getUrlLocal() = ucEnvironments.urlLocal

    /**
     * Does nothing until a location has been stored in the model through updateModelRegister.
     */
    override fun checkArea() {
        val currentLocation = uc!!.getModelRegister().currentLocation
        if (currentLocation != null) { this.area(currentLocation, uc!!.getModelRegister()) }
    }

    /**
     * The result arrives in registerAreaSuccessfully or registerAreaError, which stop the spinner;
     * the modelRegister argument is not read here.
     */
    override fun area(currentLocation: ShotlLocation, modelRegister: ModelRegister) {
        view?.hideLocateBtn()
        view?.showAnimateSpinner()
        this.ucRegister.area(currentLocation)
    }

    /**
     * Each step call shows the progress bar. nextScreen, phoneNumberResent, showError or the login
     * callbacks hide it again when the use case answers.
     */
    override fun invitationCode(token: String, invitationCode: String) {
        view?.showProgressBar()
        this.ucRegister.invitationCode(token, invitationCode)
    }

    override fun phoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String) {
        view?.showProgressBar()
        this.ucRegister.phoneNumber(token, phoneNumber, countryCode, language, hashSMSCode)
    }

    override fun requestNewSMSCode() { uc?.requestNewSMSCode() }

    override fun resendPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSMSCode: String) {
        view?.showProgressBar()
        this.ucRegister.resendPhoneNumber(token, phoneNumber, countryCode, language, hashSMSCode)
    }

    override fun smsCode(token: String, smsCode: String) {
        view?.showProgressBar()
        this.ucRegister.smsCode(token, smsCode)
    }

    override fun email(token: String, email: String) {
        view?.showProgressBar()
        this.ucRegister.email(token, email)
    }

    override fun password(token: String, password: String) {
        view?.showProgressBar()
        this.ucRegister.password(token, password)
    }

    /**
     * Saves whatever the workflow model holds at this moment; success arrives in
     * registerSuccessfully.
     */
    override fun register() { save(uc!!.getModelRegister()) }

    override fun save(modelRegister: ModelRegister) {
        view?.showProgressBar()
        this.ucRegister.save(modelRegister)
    }

    /**
     * On success, the user from the login response is stored with the email and password taken
     * from the register model, using empty strings when they are null, before the loading screen
     * opens.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        view?.hideProgressBar()
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            val email = uc!!.getModelRegister().email
            val password = uc!!.getModelRegister().password
            UCLogin.storeNewUser(email ?: "", password ?: "", user)
            base?.goToLoading()
        } else {
           val codigo = responseLogin.error?.code
            val msg = responseLogin.error?.message
            // NG0019 is shown as a toast and NG0033 as the mandatory-update dialog. Every other
            // code, including unknown or null ones, goes to a snackbar.
            when(codigo){
                "NG0001" -> { base?.showSnackbar(msg) }
                "NG0003" -> { base?.showSnackbar(msg) }
                "NG0004" -> { base?.showSnackbar(msg) }
                "NG0005" -> { base?.showSnackbar(msg) }
                "NG0019" -> { base?.showToast(msg) }
                "NG0033" -> { base?.showNewVersionMandatory() }
                "GE0000" -> { base?.showSnackbar(msg) }
                else -> { base?.showSnackbar(msg) }
            }
        }
    }

    /**
     * A login call that fails outright goes to the error screen, unlike a rejected login, which
     * shows its message.
     */
    override fun onLoginError() {
        view?.hideProgressBar()
        base?.goToError()
    }

    override fun onLoginUserEmpty() {

    }

    /**
     * A failed registration step shows a toast and leaves the user on the current screen.
     */
    override fun showError(msg: String?) {
        view?.hideProgressBar()
        base?.showToast(msg)
    }

    override fun nextScreen() {
        view?.hideProgressBar()
        view?.nextScreen()
    }

    override fun phoneNumberResent() {
        view?.hideProgressBar()
        view?.showMsgSentNewCode()
    }

    /**
     * The token and minimum age from the area response are written back into the workflow model
     * for later steps.
     */
    override fun registerAreaSuccessfully(token: String?, minAge: Int?, formViews: List<FormType>) {
        view?.stopAnimateSpinner()
        view?.showAnimateTick()

        val modelRegister = uc!!.getModelRegister()
        modelRegister.token = token
        modelRegister.minAge = minAge
        // Integer division gives each screen's share of the progress: with 3 form screens this is
        // 100/3 = 33. An empty formViews list throws ArithmeticException.
        modelRegister.percentageScreen = 100/formViews.size
        uc!!.setModelRegister(modelRegister)

        view?.setFormViews(formViews)
        view?.onAreaSuccess()
    }

    override fun registerAreaError() {
        view?.stopAnimateSpinner()
        view?.hideAnimateSpinner()
        view?.showLocateBtn()
    }

    /**
     * Registration is followed by an automatic login, whose result comes back to onLoginSuccess or
     * onLoginError.
     */
    override fun registerSuccessfully() {
        view?.hideProgressBar()
        // If no environment URL has been stored, Config.API_URL is stored before logging in.
        if (UCLogin.getEnvironment().isEmpty()) UCLogin.setEnvironment(Config.API_URL)
        val username = uc!!.getModelRegister().email
        val password = uc!!.getModelRegister().password
        // Without both an email and a password in the model, the login is skipped and the loading
        // screen opens directly.
        if(username != null && password != null)
            UCLogin.loginNewUser(username, password,this)
        else base?.goToLoading()
    }

}
