package com.sysania.shotl.Presentation.Contracts

/**
 * Acknowledgments page: the presenter only supplies the backend base URL of the page.
 */
interface IAcknowledgments {

    interface Presenter : BasePresenter {

        fun attachView(view: View)
        fun getUrlEnvironment(): String
    }

    interface View
}
