package com.sysania.domain.entities

/**
 * Whether one kind of push notification is on. The settings come as a list in a fixed order: I am
 * here, no-show, booking reminder, last booking reminder, general news, alerts and incidences.
 */
class PushNotificationsSettings(var enable: Boolean?)
