/*
 * Groups the area id, start and end addresses, passenger count and wheelchair flag as public
 * read-only values with data-class equality and copy.
 */
package com.sysania.domain.api.shotl.bodies.Price

import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddress

data class BodyPrice(
                val area_id: String,
                val start: GeneralBodyAddress,
                val end: GeneralBodyAddress,
                val passengers: Int,
                val wheelchair: Boolean
    )
