package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent

/**
 * The welcome screen of the "Move Shuttle" app (Config.APP); it offers the same log in and sign up
 * as LaunchActivity.
 */
class LaunchXShuttleActivity : LaunchActivity() {

    companion object {
        fun getCallingIntent(context: Context): Intent = Intent(context, LaunchXShuttleActivity::class.java)
    }
}
