/*
 * Shows a full-screen confirmation that a cancellation went through. After 2000 ms, a task posted
 * on the shared handler opens the loading screen with a fade transition. getCallingIntent takes no
 * extras, so the screen needs no data to start.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.os.HandlerCompat
import com.sysania.shotl.R
import com.sysania.utils.injection.DependencyProviderUtils
import kotterknife.bindView

/**
 * Shows a full screen confirmation of the cancellation
 * after 2 seconds, it moves on to the loading screen
 */
class ConfirmedCanceledReasonActivity : BaseActivity() {

    private val TAG = ConfirmedCanceledReasonActivity::class.java.simpleName

    private val activityViewLayout by bindView<RelativeLayout>(R.id.activity_confirmed_canceled_reason)

    override fun getActivityView(): View? = activityViewLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature and fullscreen flags are set before super.onCreate, because a
        // window feature cannot be requested after the content view is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)

        // The activity is the token of the delayed task, so the task can be removed from the
        // handler by that token.
        HandlerCompat.postDelayed(DependencyProviderUtils.provideHandler(), {
            goToLoading()
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }, this, 2000)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_confirmed_canceled_reason
    }

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ConfirmedCanceledReasonActivity::class.java)
        }
    }

}
