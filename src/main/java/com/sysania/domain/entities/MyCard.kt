package com.sysania.domain.entities

/**
 * A saved payment card, as listed to the user; [id] is the payment method id.
 */
class MyCard(
    val id: String,
    val brand: String?,
    val last4: String?,
    val expMonth: Long?,
    val expYear: Long?
)
