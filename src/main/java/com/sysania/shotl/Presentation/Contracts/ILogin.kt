package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.SignalType

/**
 * Login screen, with the legal pages (opened once a location is known) and, in debug builds, the
 * choice of backend environment.
 */
interface ILogin {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun connectLocationProvider()
        fun disconnectLocationProvider()
        fun stopLocationsUpdates()
        fun goToImprint()
        fun gotoLegal()
        fun goToTermsAndConditions()
        fun goToPrivacyPolicy()
        fun goToAcknowledgments()
        /**
         * Stops waiting for a location before opening a legal page.
         */
        fun stopRunnable()
        fun confirmLogin(username: String, password: String)
        fun setDefaultEnvironment()
        fun setUrlEnvironmentBETA()
        fun setUrlEnvironmentPRE()
        fun setUrlEnvironmentPRO()
        fun setUrlEnvironmentSANDBOX()
        fun setUrlEnvironmentLOCAL(ip: String)
        /**
         * Name of the chosen environment ("PRO", "PRE", "BETA", "SANDBOX", "LOCAL"), null while
         * none is stored.
         */
        fun getEnvironment(): String?
        fun getUrlLocal(): String
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun showMsgNoSignalGPS(signalType: SignalType.GPS)
        /**
         * Hook for analytics with the signed-in username.
         */
        fun setUserFirebaseAndMixPanel(username: String)
        fun showNewVersionAvailable()
    }
}
