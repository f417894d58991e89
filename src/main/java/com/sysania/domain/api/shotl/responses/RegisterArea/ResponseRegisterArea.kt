package com.sysania.domain.api.shotl.responses.RegisterArea

/**
 * Answer to starting a sign-up: the registration [token] the next steps carry, the minimum age of
 * the area, and the form screens it asks for, in order (FormType names).
 */
class ResponseRegisterArea {
    var token: String? = null
        private set
    var min_age: Int? = null
        private set
    var forms: List<String>? = null
        private set
}
