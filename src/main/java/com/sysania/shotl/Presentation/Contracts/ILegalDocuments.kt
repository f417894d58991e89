package com.sysania.shotl.Presentation.Contracts

/**
 * List of the legal documents; the presenter keeps only its view.
 */
interface ILegalDocuments {

    interface Presenter : BasePresenter {

        fun attachView(view: View)
    }

    interface View
}
