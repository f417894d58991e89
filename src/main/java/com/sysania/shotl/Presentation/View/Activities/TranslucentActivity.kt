/*
 * Shows a short confirmation message and then moves on by itself after three seconds. The caller
 * chooses the message with an integer action and may add a subtitle and a service id. onCreate
 * reads these extras, fills the text views and then schedules the exit. A booked ride leads to the
 * loading screen. A cancelled ride leads to the cancellation-reason screen when a service id
 * exists, or to loading otherwise.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.HandlerCompat
import com.sysania.shotl.R
import com.sysania.utils.injection.DependencyProviderUtils
import kotterknife.bindView

class TranslucentActivity : BaseActivity() {

    private val activityView: LinearLayout by bindView(R.id.activity_translucent)
    override fun getActivityView(): View = activityView

    private val msg: TextView by bindView(R.id.msg_translucent)
    private val msgSub: TextView by bindView(R.id.msg_sub_translucent)

    private val TAG = TranslucentActivity::class.java.simpleName

    private var action: Int? = null
    private var subtitle: String? = null
    private var serviceId: String? = null

    companion object {
        private const val ACTION = "ACTION"
        private const val SUBTITLE = "SUBTITLE"
        private const val SERVICE_ID = "SERVICE_ID"

        /**
         * The nullable subtitle and service id are stored only when present, so getStringExtra
         * later returns null for whichever was left out.
         */
        fun getCallingIntent(context: Context, action: Int, msgSubtitle: String?, serviceId: String?): Intent = Intent(context, TranslucentActivity::class.java).apply {
            putExtra(ACTION, action)
            msgSubtitle?.let { putExtra(SUBTITLE, msgSubtitle) }
            serviceId?.let { putExtra(SERVICE_ID, serviceId) }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getInfoIntent()
        showMessagesDependsOnAction()
        loadAnimationAndExit()
    }

    private fun getInfoIntent() {
        // Defaults to 0 when the extra is missing. That value matches neither branch, so no main
        // message is set and the delayed exit only applies the fade transition.
        action = intent.getIntExtra(ACTION, 0)
        subtitle = intent.getStringExtra(SUBTITLE)
        serviceId = intent.getStringExtra(SERVICE_ID)
    }

    // Action 1: ride booked, action 2: ride cancelled
    private fun showMessagesDependsOnAction() {
        when (action) {
            1 -> msg.text = getString(R.string.ride_booked)
            2 -> msg.text = getString(R.string.ride_cancelled)
        }
        // The subtitle view is made visible only when a subtitle was passed in.
        if (subtitle != null) {
            msgSub.show()
            msgSub.text = subtitle
        }
    }

    private fun loadAnimationAndExit() {
        // Runs the exit after 3000 ms on the provided handler, using this activity as the token.
        HandlerCompat.postDelayed(DependencyProviderUtils.provideHandler(), {
            when (action) {
                1 -> {
                    goToLoading()
                }
                2 -> {
                    // An empty service id is treated like a missing one and falls back to the
                    // loading screen.
                    if (serviceId != null && serviceId!!.isNotEmpty()) {
                        goToReasonCancel(serviceId!!)
                    } else {
                        goToLoading()
                    }
                }
            }
            // Replaces the default animation for the screen change just started with a fade, or
            // applies the fade on its own when no change was started.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }, this, 3000)
    }

    override fun getLayoutID(): Int = R.layout.activity_translucent
}
