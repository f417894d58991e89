package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.History

/**
 * The user's past rides, loaded page by page.
 */
interface IHistory {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getInitialHistory()
        fun getHistory(page: Int)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        /**
         * Replaces the list with a first page.
         */
        fun setHistories(histories: List<History>)
        /**
         * Adds a further page to the list.
         */
        fun addHistories(histories: List<History>)
        fun showDoAService()
    }
}
