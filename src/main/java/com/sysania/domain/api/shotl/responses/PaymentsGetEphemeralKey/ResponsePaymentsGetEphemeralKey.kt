package com.sysania.domain.api.shotl.responses.PaymentsGetEphemeralKey

import com.google.gson.JsonObject

/**
 * An ephemeral key of the payments service for the user. [key] is the key object exactly as the
 * payments service made it; it is handed on as JSON text.
 */
class ResponsePaymentsGetEphemeralKey {
    var key: JsonObject? = null
        private set
}
