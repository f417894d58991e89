package com.sysania.domain.entities

import java.io.Serializable

/**
 * A fare: amount in [currency] units (ISO 4217 code).
 */
class Price(
    var amount: Float? = null,
    var currency: String? = null
) : Serializable
