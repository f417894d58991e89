/*
 * Loads and saves the user's push notification settings for the manage-notifications screen
 * through UCPushNotifications, passing this presenter as the callback for both calls. Each request
 * shows the progress bar and each outcome hides it. Success then fills the switches or confirms
 * the save, while errors show the server message and failures show a snackbar with null.
 * attachView must come before the requests for the screen to see any result.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.getnotificationssettings.ResponseGetNotificationsSettings
import com.sysania.domain.entities.PushNotificationsSettings
import com.sysania.domain.mappers.NotificationsMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IManageNotifications
import com.sysania.usecases.device_app.UCPushNotifications
import com.sysania.usecases.injection.DependencyProviderUseCases

class ManageNotificationsPresenter : IManageNotifications.Presenter, ShotlCallbacks.Notifications.GetSettings, ShotlCallbacks.Notifications.UpdateSettings {

    private val TAG : String = ManageNotificationsPresenter::class.java.simpleName
    /**
     * Null before attachView and after detachView; every callback checks them, so a response that
     * arrives after the screen has gone is dropped.
     */
    private var view : IManageNotifications.View? = null
    private var base : IBase?= null
    /**
     * Obtained from the use-case provider once, when the presenter is built.
     */
    private val ucPushNotifications : UCPushNotifications = DependencyProviderUseCases.provideUCPushNotifications()

    override fun attachView(base: IBase, view: IManageNotifications.View) {
        this.base = base
        this.view = view
    }

    override fun getNotificationsSettings() {
        if (view != null) view!!.showProgressBar()
        ucPushNotifications.getNotificationsSettings(this)
    }

    /**
     * The six flags are passed on by position in this same order, so their order here must match
     * the use case's parameters.
     */
    override fun updateNotificationsSettings(imhere: Boolean, noshow: Boolean, scheduleRideReminder: Boolean, scheduleRideLastReminder: Boolean, generalAlerts: Boolean, serviceAlerts: Boolean) {
        if (view != null) view!!.showProgressBar()
        ucPushNotifications.sendNotificationsSettings(imhere, noshow, scheduleRideReminder, scheduleRideLastReminder, generalAlerts, serviceAlerts, this)
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * Listeners are set even when the mapped list is null, so the switches become active in
     * whatever state they already had.
     */
    override fun onGetNotificationsSettingsSuccess(responseGetNotificationsSettings: ResponseGetNotificationsSettings) {
        if (view != null) view!!.hideProgressBar()
        // The mapped list may be null; then the switches keep their state.
        val listSettings: List<PushNotificationsSettings>? = NotificationsMapper.transform(responseGetNotificationsSettings)
        if (view != null && listSettings != null) view!!.updateSwitchs(listSettings)
        // Una vez inicializados los switches inicializamos los listeners
        if (view != null) view!!.setListeners()
    }

    override fun onGetNotificationsSettingsError(responseError: ShotlNewAPIError) {
        if (view != null) view!!.hideProgressBar()
        if (base != null) base!!.showSnackbar(responseError.message)
    }

    /**
     * A failure comes without an error object, so null is passed where the error callbacks pass
     * the server message.
     */
    override fun onGetNotificationsSettingsFail() {
        if (view != null) view!!.hideProgressBar()
        if (base != null) base!!.showSnackbar(null)
    }

    override fun onUpdateNotificationsSettingsSuccess() {
        if (view != null) view!!.hideProgressBar()
        // The view receives a key string rather than display text, and the confirmation goes
        // through the view, whereas the error paths use base.
        if (view != null) view!!.showSnackbar("UPDATE_NOTIFICATIONS_SETTINGS_SUCCESSFULLY")
    }

    override fun onUpdateNotificationsSettingsError(responseError: ShotlNewAPIError) {
        if (view != null) view!!.hideProgressBar()
        if (base != null) base!!.showSnackbar(responseError.message)
    }

    override fun onUpdateNotificationsSettingsFail() {
        if (view != null) view!!.hideProgressBar()
        if (base != null) base!!.showSnackbar(null)
    }
}
