/*
 * Keeps the session and service strings as private read-only properties.
 */
package com.sysania.domain.api.shotl.bodies.CurrentService

class BodyCurrentServiceData(private val session: String, private val service: String) {


}
