package com.sysania.shotl.Presentation.Contracts

/**
 * Screen that shows the new terms and records their acceptance.
 */
interface IAcceptTermsAndConditions {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun acceptTerms()
        /**
         * Base URL of the backend the terms page is read from; empty when none is stored yet.
         */
        fun getUrlEnvironment(): String
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
    }
}
