package com.sysania.domain.entities

/**
 * The screens of the sign-up form. The server names, by these constant names, which of them an area
 * asks for.
 */
enum class FormType {
    GPS_LOCATION,
    PHONE_NUMBER,
    SMS_CODE,
    EMAIL,
    PASSWORD,
    USERNAME,
    INVITATION_CODE,
    ID_NUMBER,
    DATE_BIRTH,
    ETNY,
    WHEELCHAIR,
    TERMS_CONDITIONS,
    PUSH_NOTIFICATIONS,
    PAYMENT,
    FAVORITES
}
