/*
 * Menu screen for notifications with two rows: one opens the user's notification list and the
 * other opens notification management, through the goToMyNotifications and goToManageNotifications
 * helpers. The toolbar shows an up arrow and no title, and tapping the arrow finishes the
 * activity.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.R
import kotterknife.bindView

class NotificationsActivity : BaseActivity() {

    private val activityLayout: RelativeLayout by bindView(R.id.activity_notifications)
    override fun getActivityView(): RelativeLayout = activityLayout
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val relativeMyNotifications: RelativeLayout by bindView(R.id.relative_my_notifications)
    private val relativeManageNotifications: RelativeLayout by bindView(R.id.relative_manage_notifications)
    private val TAG = NotificationsActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // The title is empty, so the toolbar shows no text.
        setTitle("")
        // The up arrow enabled here is handled by the navigation listener in setListeners, which
        // closes the screen instead of navigating to a parent.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
        relativeMyNotifications.setOnClickListener { goToMyNotifications()  }
        relativeManageNotifications.setOnClickListener { goToManageNotifications() }
    }

    override fun getLayoutID(): Int = R.layout.activity_notifications


    companion object {

        /**
         * The intent carries no extras, because this menu needs no input.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, NotificationsActivity::class.java)
        }
    }
}
