/*
 * Wraps the session and service pair inside a privately held BodyCurrentServiceData.
 */
package com.sysania.domain.api.shotl.bodies.CurrentService

class BodyCurrentService(session: String, service: String) {

    private val data = BodyCurrentServiceData(session, service)

}
