/*
 * Holds a latitude and longitude pair as plain private doubles, with no type tag.
 */
package com.sysania.domain.api.shotl.bodies.Location

class GeneralBodyAddressCoordinates(private val latitude: Double, private val longitude: Double) {
}
