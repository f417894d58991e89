package com.sysania.shotl

import android.app.Application
import android.content.Context
import com.sysania.utils.Config
import com.onesignal.OneSignal
import com.stripe.android.PaymentConfiguration

/**
 * The app's Application: makes the application context reachable from code that has none
 * (presenters, use cases, Info) and starts the push service, whose subscription id every request
 * carries (Info.Device.playerId), and gives Stripe the publishable key of the string resource
 * stripe_publishable_key (read by UCPayments.initStripe).
 */
class ShotlApplication : Application() {

    companion object {
        /**
         * The application context, set in onCreate before any screen is built.
         */
        var appContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Config.context = applicationContext

        OneSignal.startInit(this).init()
        PaymentConfiguration.init(this, getString(R.string.stripe_publishable_key))
    }
}
