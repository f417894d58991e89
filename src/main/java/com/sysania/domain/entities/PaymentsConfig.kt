/*
 * Serializable payment settings whose flags default to off and whose price is null.
 */
package com.sysania.domain.entities

import java.io.Serializable

data class PaymentsConfig(

    var paymentsEnabled: Boolean = false,
    var payLaterOnBusAllowed: Boolean = false,
    var price: Price? = null

): Serializable
