/*
 * Forwards notification requests to the user repository: fetching a page of notifications, marking
 * one as read, and reading or updating the notification settings. Each method passes its arguments
 * and callback straight through and returns nothing, so every result arrives through the
 * ShotlCallbacks callback.
 */
package com.sysania.usecases.device_app

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData

class UCPushNotifications {

    private val TAG = UCPushNotifications::class.java.simpleName

    /**
     * Taken once when the instance is built; DependencyProviderUseCases keeps a single
     * UCPushNotifications, so this repository is reused across calls.
     */
    private val userRepository = DependencyProviderData.provideUserRepository()

    fun getNotifications(offset: Int, limit: Int, oldestDate: String,  callback: ShotlCallbacks.Notifications.Get) {
        userRepository.getNotifications(offset, limit, oldestDate,callback)
    }

    fun markNotificationRead(id: String, callback: ShotlCallbacks.Notifications.Read) {
        userRepository.markNotificationRead(id,callback)
    }

    fun getNotificationsSettings(callback: ShotlCallbacks.Notifications.GetSettings) {
        userRepository.getNotificationsSettings(callback)
    }

    fun sendNotificationsSettings(imhere:Boolean,
                                  noshow:Boolean,
                                  scheduleRideReminder:Boolean,
                                  scheduleRideLastReminder:Boolean,
                                  generalAlerts:Boolean,
                                  serviceAlerts:Boolean,
                                  callback: ShotlCallbacks.Notifications.UpdateSettings) {
        // The six flags go to updateNotificationsSettings in this same order, so swapping two of
        // them changes which setting is saved.
        userRepository.updateNotificationsSettings(imhere,
                noshow,
                scheduleRideReminder,
                scheduleRideLastReminder,
                generalAlerts,
                serviceAlerts, callback)
    }

}
