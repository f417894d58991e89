package com.sysania.domain.entities

/**
 * A message of the notifications inbox; [day] is epoch seconds.
 */
class MyNotification(
    val id: String?,
    val day: Long?,
    val title: String?,
    val description: String?,
    val link: String?,
    var read: Boolean?
)
