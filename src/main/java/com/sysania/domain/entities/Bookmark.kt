/*
 * A named, typed saved place. Because coordinates is an array, the data-class equals compares it
 * by reference, not by content.
 */
package com.sysania.domain.entities

data class Bookmark(
    var name: String? = null,
    var type: String? = null,
    var coordinates: Array<Double?>? = null
)
