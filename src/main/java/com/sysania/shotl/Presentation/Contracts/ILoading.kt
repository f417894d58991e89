package com.sysania.shotl.Presentation.Contracts

/**
 * Start screen: silent login with the stored user, version check, then the main map or the welcome
 * screen.
 */
interface ILoading {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun loginAndDispatch()
    }

    interface View {

        fun animateActivity()
        /**
         * Offers to retry the login when there is no network.
         */
        fun showSnackbarReLogin()
        fun showNewVersionAvailable()
        /**
         * Hook for analytics with the signed-in username.
         */
        fun setUserFirebaseAndMixPanel(username: String)
    }
}
