package com.sysania.domain.entities

/**
 * How weak a signal is, for the warnings shown to the user.
 */
class SignalType {
    enum class GPS {
        NO_SIGNAL,
        POOR
    }

    enum class Connectivity {
        NO_SIGNAL,
        LOW
    }
}
