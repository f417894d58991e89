package com.sysania.shotl.Presentation.Contracts

/**
 * Why the user cancelled a ride.
 */
interface IReasonCancel {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * needsOK is false when the user leaves without choosing (the "not now" reason is sent
         * silently).
         */
        fun sendReason(needsOK: Boolean, reason: String, otherReason: String?, serviceId: String)
    }

    interface View {

        /**
         * Called by the reasons list with the chosen reason.
         */
        fun buildReasonFromAdapter(msg: String)
    }
}
