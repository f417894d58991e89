package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.getnotifications.ResponseGetNotifications
import com.sysania.domain.api.shotl.responses.getnotificationssettings.ResponseGetNotificationsSettings
import com.sysania.domain.entities.MyNotification
import com.sysania.domain.entities.PushNotificationsSettings

/**
 * Turns the inbox and the push settings into what their screens show.
 */
class NotificationsMapper {

    companion object {

        /**
         * The six settings in their fixed order: I am here, no-show, booking reminder, last booking
         * reminder, general news, alerts and incidences.
         */
        fun transform(responseGetNotificationsSettings: ResponseGetNotificationsSettings): List<PushNotificationsSettings> =
            with(responseGetNotificationsSettings) {
                listOf(im_here, no_show, schedule_ride_reminder, schedule_ride_last_reminder,
                    general_and_news, alerts_and_incidences)
            }.map { PushNotificationsSettings(it) }

        /**
         * The inbox messages, in the order given.
         */
        fun transform(responseGetNotifications: List<ResponseGetNotifications>): List<MyNotification> =
            responseGetNotifications.map {
                MyNotification(it.id, it.day, it.title, it.description, it.link, it.read)
            }
    }
}
