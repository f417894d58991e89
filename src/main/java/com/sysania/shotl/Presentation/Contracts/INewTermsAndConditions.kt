package com.sysania.shotl.Presentation.Contracts

/**
 * Notice that the terms have changed, with "review" and, when allowed, "not now".
 */
interface INewTermsAndConditions {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun checkLaterButtonVisibility()
        /**
         * Records that "not now" was pressed today.
         */
        fun updateDayClickedinLaterButton()
    }

    interface View {

        fun hideLaterButton()
    }
}
