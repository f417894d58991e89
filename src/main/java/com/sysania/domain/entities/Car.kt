/*
 * A serializable vehicle record joining identity, driver, model, last location, a map marker and
 * whether it is on the map.
 */
package com.sysania.domain.entities

import com.google.android.gms.maps.model.Marker

import java.io.Serializable

class Car(
    id: String? = null,
    driver: String? = null,
    model: String? = null,
    currentLocation: com.sysania.domain.entities.ShotlLocation? = null,
    marker: Marker? = null,
    inMap: Boolean = false
) : Serializable {
    var id: String? = null
    var driver: String? = null
    var model: String? = null
    var currentLocation: com.sysania.domain.entities.ShotlLocation? = null
    /**
     * Transient, so Java serialization skips it and a deserialized Car comes back with a null
     * marker that must be set again.
     */
    @Transient var marker: Marker? = null
    var isInMap: Boolean = false

    /**
     * Copies each constructor parameter into the matching property, with inMap going to isInMap.
     */
    init {
        this.id = id
        this.driver = driver
        this.model = model
        this.currentLocation = currentLocation
        this.marker = marker
        isInMap = inMap
    }
}
