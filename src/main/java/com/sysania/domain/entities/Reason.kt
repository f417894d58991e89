package com.sysania.domain.entities

/**
 * Why a ride was cancelled.
 */
class Reason {
    /**
     * [value] is the reason sent to the server. NOT_NOW is sent when the user skips the question;
     * OTHER_REASON comes with a free text.
     */
    enum class TYPE(val value: String) {
        REASON_WAITING_TIME_DELAY("REASON_WAITING_TIME_DELAY"),
        REASON_OTHER_ALTERNATIVE("REASON_OTHER_ALTERNATIVE"),
        REASON_DONT_NEED_TO_TRAVEL("REASON_DONT_NEED_TO_TRAVEL"),
        OTHER_REASON("OTHER_REASON"),
        NOT_NOW("NOT_NOW")
    }
}
