package com.sysania.usecases.user_profile

/**
 * What [ProfileUseCase] reports to its presenter. The base interface has no members: a presenter
 * that only reads or changes the stored profile implements just this, and one that waits for a
 * result also implements the nested interface that [ProfileUseCase] casts it to.
 */
interface CallbackProfile {

    /** Result of a profile update (name and e-mail). */
    interface Update : CallbackProfile {
        fun profileUpdated()
        fun showError(msg: String?)
    }

    /** Result of a password change; [invalidSession] asks the presenter to log in again and retry. */
    interface ChangePassword : CallbackProfile {
        fun passwordChanged()
        fun showError(msg: String?)
        fun invalidSession()
    }

    /** The wheelchair switch as stored in the profile. */
    interface Wheelchair : CallbackProfile {
        fun setInitWheelchair(wheelchairActivated: Boolean)
    }
}
