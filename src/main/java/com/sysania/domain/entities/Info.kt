/*
 * Gathers device, app, locale and request-header values from Android build constants, the package
 * manager and the shared context in Config. Header builds its strings by creating fresh Device,
 * App and Internationalization instances on every call, so each value is read again at call time.
 * Every method that touches Config.context uses !!, so that context must be set before any of them
 * runs.
 */
package com.sysania.domain.entities

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.sysania.utils.Config
import com.onesignal.OneSignal

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class Info {

    class Device {
        val api: Int = Build.VERSION.SDK_INT
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val name = Build.DEVICE
        /**
         * Read once when a Device is constructed, from OneSignal's subscription state; declared
         * nullable.
         */
        val playerId: String? = OneSignal.getPermissionSubscriptionState().subscriptionStatus.userId
        val osVersion = Build.VERSION.RELEASE
        fun id(): String = Config.context!!.contentResolver.run {
            Settings.Secure.getString(this, Settings.Secure.ANDROID_ID)
        }
    }

    class App {
        /**
         * From API 28 the long version code is used, below that the int one; a missing package
         * yields "".
         */
        fun compilation(): String = Config.context!!.packageManager.let {
            try {
                val version = it.getPackageInfo(Config.context!!.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    "${version.longVersionCode}"
                else
                    "${version.versionCode}"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

        fun versionName(): String {
            return Config.context!!.packageManager.run {
                try {
                    // versionName can be null in PackageInfo, hence the "" fallback.
                    this.getPackageInfo(Config.context!!.packageName, 0).versionName ?: ""
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    ""
                }
            }
        }

        /**
         * Always reads the int versionCode whatever the API level, and gives 0 when the package
         * lookup fails.
         */
        fun versionCode(): Int = Config.context!!.packageManager.run {
            val info = try {
                this.getPackageInfo(Config.context!!.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
            info?.versionCode ?: 0
        }
    }

    class Internationalization {
        val language: String = Locale.getDefault().language

        fun country(): String = getCountryCode(locale().toString())

        // Local UTC offset as "GMT" followed by the hours without a leading zero, and the minutes if any
        fun getTimezone(): String {
            val calendar = Calendar.getInstance(
                TimeZone.getTimeZone("GMT"),
                Locale.getDefault()
            )
            val currentLocalTime = calendar.time
            // The Calendar only supplies the current instant. This formatter uses the default time
            // zone, so "Z" prints the device's offset, e.g. "-0300" for "GMT-3".
            val offsetFormat = SimpleDateFormat("Z")
            val localTime = offsetFormat.format(currentLocalTime)
            // "+0100" becomes "GMT+1", "+0530" "GMT+5:30", "+1000" "GMT+10" and "+0000" "GMT+0".
            return "GMT" + localTime.take(1) + localTime.substring(1, 3).toInt() + (if (localTime.endsWith("00")) "" else ":" + localTime.takeLast(2))
        }

        /**
         * API 24+ takes the first configured locale, older versions the single one; the trailing
         * !! throws if either yields null.
         */
        fun locale(): Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Config.context!!.resources?.configuration?.locales?.get(0)
        } else {
            Config.context!!.resources?.configuration?.locale
        }!!

        // Country part of a locale string such as "en_US"; "US" when there is none
        private fun getCountryCode(locale: String): String {
            // Trailing empty parts are dropped, so "en" or "en_" leaves one element, index 1
            // throws and "US" is returned; "zh_CN_#Hans" gives "CN".
            val countryCode = locale.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return try {
                countryCode[1]
            } catch (e: Exception) {
                "US"
            }
        }
    }

    class Header {

        val shotlPassengerApp: String = Config.APP

        fun userAgent(): String {
            // Each call creates three Device and two App instances, looking up package info twice.
            return "${Config.APP}/${App().versionName()} (${Config.context!!.packageName}; ${App().compilation()}) " +
                    "android/${Device().osVersion}(${Device().api}) ${Device().model}/${Device().manufacturer} okhttp3/4.5.0"
        }

        /**
         * Language comes from Locale.getDefault() but country from the configuration locale, e.g.
         * "en" and "en_GB" give "en-GB".
         */
        fun acceptanceLanguage() = "${Internationalization().language}-${Internationalization().country()}"

        fun authorization(session: String): String = "Bearer $session"

    }

}
