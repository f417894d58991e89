package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.MyNotification

/**
 * Inbox of the notifications of the last 30 days.
 */
interface IMyNotifications {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getNotifications(offset: Int, limit: Int)
        fun markNotificationRead(id: String)
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun showNotifications(myNotifications: List<MyNotification>)
        fun showMsgNoNotifications()
        fun hideMsgNoNotifications()
        fun removeTagNew(notificationIdMarked: String)
        /**
         * Called by the list when a notification is tapped.
         */
        fun markNotification(id: String)
        fun goToLink(url: String)
    }
}
