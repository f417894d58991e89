/*
 * Contract between the profile screen and its presenter: the screen attaches itself and its base
 * through attachView, then calls the presenter, which answers through View with the starting
 * wheelchair state, the progress bar and a success popup.
 */
package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Profile

/**
 * The user's profile: name, e-mail, wheelchair preference, and logout.
 */
interface IProfile {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * Nullable, so callers must handle the case where no profile is returned.
         */
        fun getProfile(): Profile?
        fun updateProfile(fullName: String, email: String)
        fun checkActivationWheelchairByProfile()
        fun setWheelchair(checked: Boolean)
        fun logout()
    }

    interface View {

        fun setInitWheelchair(wheelchairActivated: Boolean)
        fun showProgressBar()
        fun hideProgressBar()
        fun showPopupSuccessfully()
    }
}
