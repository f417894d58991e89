package com.sysania.domain.entities

/**
 * How to reach the operator of an area; [contactTimes] is a free text such as opening hours.
 */
class ContactInfoArea(
    val areaName: String?,
    val phone: String?,
    val email: String?,
    val externalInfoUrl: String?,
    val contactTimes: String?
)
