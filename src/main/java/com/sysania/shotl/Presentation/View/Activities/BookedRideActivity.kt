/*
 * Shows a full-screen booked-ride screen for the Service passed in the launching intent, then
 * moves on by itself to the confirmed ride screen. Callers build the intent with getCallingIntent,
 * which stores the Service under CURRENT_SERVICE. onCreate reads it back into the lateinit field
 * before anything uses it. It then shows or hides the pay-on-board subtitle. After 2000 ms a
 * delayed task calls goToConfirmedRide with the same Service and applies a fade transition.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.HandlerCompat
import com.sysania.domain.entities.Service
import com.sysania.shotl.R
import com.sysania.utils.injection.DependencyProviderUtils
import kotterknife.bindView

/**
 * Activity that display the animation when the service is confirmed
 * The animation is programmed to be displayed for 2 seconds
 * After this, it moves on to the confirmed ride screen
 */
class BookedRideActivity : BaseActivity() {

    private val TAG = BookedRideActivity::class.java.simpleName

    private val activityViewLayout by bindView<RelativeLayout>(R.id.activity_booked_ride)

    private val subtitlePayOnBoard by bindView<TextView>(R.id.txt_pay_on_board)

    private lateinit var currentServiceFromIntent: Service

    override fun getActivityView(): View? = activityViewLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content view is added, so both window calls
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        super.onCreate(savedInstanceState)

        // This must come before the check below, because reading the lateinit field before it is
        // assigned throws.
        getInfoIntent()

        // The subtitle shows only when payments are enabled for the area and pay-later is on. A
        // null area, config or payments makes the safe-call chain null, which is not == true, so
        // the subtitle is hidden.
        if (currentServiceFromIntent.area?.config?.payments?.paymentsEnabled == true) {
            if (currentServiceFromIntent.payLaterActivated) {
                show(subtitlePayOnBoard)
            } else {
                hide(subtitlePayOnBoard)
            }
        } else {
            hide(subtitlePayOnBoard)
        }

        // The activity itself is passed as the token of the posted task, so the task can be
        // removed from the handler by that token.
        HandlerCompat.postDelayed(DependencyProviderUtils.provideHandler(), {
            goToConfirmedRide(currentServiceFromIntent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }, this, 2000)
    }

    private fun getInfoIntent() {
        // If the extra is missing, getSerializableExtra gives null and the non-null cast throws.
        currentServiceFromIntent = intent.getSerializableExtra(CURRENT_SERVICE) as Service
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_booked_ride
    }

    companion object {

        private const val CURRENT_SERVICE = "CURRENT_SERVICE"

        /**
         * The key must match the one getInfoIntent reads, or onCreate fails on launch.
         */
        fun getCallingIntent(context: Context, currentService: Service): Intent {
            val intent = Intent(context, BookedRideActivity::class.java)
            intent.putExtra(CURRENT_SERVICE, currentService)
            return intent
        }
    }
}
