/*
 * Android screen for six push-notification on/off settings, grouped under two collapsible menus,
 * that reads and writes them through a presenter. onCreate attaches the activity to the presenter,
 * sets up the toolbar and then asks the presenter for the current settings. The presenter reaches
 * the activity through the IManageNotifications.View methods: progress bar visibility, filling the
 * switches from a list, and attaching listeners. Each switch change sends the state of all six
 * switches, not just the changed one. The presenter is detached in onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sysania.domain.entities.PushNotificationsSettings
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IManageNotifications
import com.sysania.shotl.R

import kotterknife.bindView

class ManageNotificationsActivity : BaseActivity(), IManageNotifications.View {

    private val TAG = ManageNotificationsActivity::class.java.simpleName

    companion object {
        /**
         * Builds an explicit intent with no extras, so the screen needs nothing from its caller
         * and loads its state from the presenter.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ManageNotificationsActivity::class.java)
        }
    }

    // views
    private val activityView by bindView<RelativeLayout>(R.id.activity_manage_notifications)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    /**
     * Each menu row below shows or hides the matching submenu row when tapped.
     */
    private val menuRideRelated by bindView<RelativeLayout>(R.id.menu_ride_related)
    private val menuAlerts by bindView<RelativeLayout>(R.id.menu_alerts)
    private val submenuAlerts by bindView<RelativeLayout>(R.id.submenu_alerts)
    private val submenuRideRelated by bindView<RelativeLayout>(R.id.submenu_ride_related)
    /**
     * The six switches match, in this declaration order, positions 0 to 5 of the settings list and
     * the parameter order of updateNotificationsSettings.
     */
    private val switchImHere by bindView<Switch>(R.id.sw_imhere)
    private val switchNoShow by bindView<Switch>(R.id.sw_noshow)
    private val switchScheduleRideReminder by bindView<Switch>(R.id.sw_schedule_ride_reminder)
    private val switchScheduleRideLastReminder by bindView<Switch>(R.id.sw_schedule_ride_last_reminder)
    private val switchGeneralAlerts by bindView<Switch>(R.id.sw_general_alerts)
    private val switchServiceAlerts by bindView<Switch>(R.id.sw_service_alerts)

    // presenter
    private val presenter = DependencyProvider.provideManageNotificationsPresenter()

    // params
    private var shown = false

    override fun getActivityView(): View {
        return activityView
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_manage_notifications
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before getNotificationsSettings is called, so the presenter has a
        // view to report results to; the activity is passed for both parameters.
        presenter.attachView(this, this)

        // Setup toolbar
        setToolbar()

        presenter.getNotificationsSettings()
    }

    // region setup methods
    private fun setToolbar() {
        setSupportActionBar(toolbar)
        setTitle(R.string.manage_notifications)

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tapping the navigation icon finishes the activity, so up behaves like back.
        toolbar.setNavigationOnClickListener { finish() }
    }
    // endregion

    // region view methods

    override fun showProgressBar() {
        // show and hide come from BaseActivity.
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    /**
     * Reads the list by position, so it needs at least six entries in switch order; a shorter list
     * throws IndexOutOfBoundsException. A null enable value leaves the switch unchecked. If
     * setListeners has already run, each switch whose state changes here fires its listener and
     * sends an update.
     */
    override fun updateSwitchs(notificationsSettingsList: List<PushNotificationsSettings>) {
        switchImHere.isChecked = notificationsSettingsList[0].enable ?: false
        switchNoShow.isChecked = notificationsSettingsList[1].enable ?: false
        switchScheduleRideReminder.isChecked = notificationsSettingsList[2].enable ?: false
        switchScheduleRideLastReminder.isChecked = notificationsSettingsList[3].enable ?: false
        switchGeneralAlerts.isChecked = notificationsSettingsList[4].enable ?: false
        switchServiceAlerts.isChecked = notificationsSettingsList[5].enable ?: false
    }

    /**
     * Menu taps only change the submenu visibility. Switch listeners ignore the event arguments
     * and read every switch instead.
     */
    override fun setListeners() {
        menuRideRelated.setOnClickListener {
            // Any state other than VISIBLE counts as hidden, so the first tap on a hidden submenu
            // shows it.
            if (submenuRideRelated.visibility == View.VISIBLE) hide(submenuRideRelated)
            else show(submenuRideRelated)
        }

        menuAlerts.setOnClickListener {
            if (submenuAlerts.visibility == View.VISIBLE) hide(submenuAlerts)
            else show(submenuAlerts)
        }

        // Sends a full snapshot in fixed order. For example, turning off No Show while all others
        // are on sends (true, false, true, true, true, true).
        switchImHere.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }

        // Same snapshot as above; only the switch that triggers it differs.
        switchNoShow.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }

        switchScheduleRideReminder.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }

        switchScheduleRideLastReminder.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }

        switchGeneralAlerts.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }

        switchServiceAlerts.setOnCheckedChangeListener { _, _ ->
            presenter.updateNotificationsSettings(
                    switchImHere.isChecked,
                    switchNoShow.isChecked,
                    switchScheduleRideReminder.isChecked,
                    switchScheduleRideLastReminder.isChecked,
                    switchGeneralAlerts.isChecked,
                    switchServiceAlerts.isChecked)
        }
    }

    // endregion

    // region lifecycle methods
    override fun onDestroy() {
        // The presenter drops its view before the activity is destroyed, so later results are not
        // delivered to a finished screen.
        presenter.detachView()
        super.onDestroy()
    }
    // endregion
}
