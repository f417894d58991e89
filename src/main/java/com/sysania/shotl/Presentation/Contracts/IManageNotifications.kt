package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.PushNotificationsSettings

/**
 * The user's push-notification settings, one switch each, saved on every change.
 */
interface IManageNotifications {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getNotificationsSettings()
        fun updateNotificationsSettings(imhere: Boolean, noshow: Boolean, scheduleRideReminder: Boolean,
                                        scheduleRideLastReminder: Boolean, generalAlerts: Boolean, serviceAlerts: Boolean)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        /**
         * The settings in the order of updateNotificationsSettings' arguments.
         */
        fun updateSwitchs(notificationsSettingsList: List<PushNotificationsSettings>)
        fun setListeners()
        fun showSnackbar(msg: String?)
    }
}
