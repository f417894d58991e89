/*
 * Fetches the user's notifications and marks single ones as read through UCPushNotifications, with
 * this presenter as the callback for both requests. Each request shows a progress bar, and each of
 * its callbacks hides it. Between markNotificationRead and its answer, the id is kept in
 * notificationIdMarked, because the success callback carries no id. On success the view removes
 * that notification's new tag, and every outcome clears the field. Load errors go to a snackbar;
 * mark errors only hide the progress bar.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.getnotifications.ResponseGetNotifications
import com.sysania.domain.entities.MyNotification
import com.sysania.domain.mappers.NotificationsMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMyNotifications
import com.sysania.usecases.device_app.UCPushNotifications
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.utils.DateConverter

class MyNotificationsPresenter : IMyNotifications.Presenter, ShotlCallbacks.Notifications.Get,
        ShotlCallbacks.Notifications.Read{

    private val TAG = MyNotificationsPresenter::class.java.simpleName

    private var base: IBase? = null
    private var view: IMyNotifications.View? = null

    private val ucPushNotifications: UCPushNotifications = DependencyProviderUseCases.provideUCPushNotifications()
    /**
     * Holds a single id, so a second markNotificationRead before the first answer replaces it.
     */
    private var notificationIdMarked: String? = null

    override fun attachView(base: IBase, view: IMyNotifications.View) {
        this.base = base
        this.view = view
    }

    /**
     * offset and limit are passed on unchanged. The third argument comes from DateConverter, given
     * the yyyy-MM-dd pattern and 30 as the number of days ago.
     */
    override fun getNotifications(offset: Int, limit: Int) {
        view?.showProgressBar()
        ucPushNotifications.getNotifications(offset, limit, DateConverter.getDaybyFormatAndDaysAgo("yyyy-MM-dd", 30), this)
    }

    override fun markNotificationRead(id: String) {
        view?.showProgressBar()
        notificationIdMarked = id
        ucPushNotifications.markNotificationRead(id, this)
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * An empty mapped list only shows the no-notifications message and leaves the shown list
     * untouched. A non-empty list hides the message before it is shown.
     */
    override fun onGetNotificationsSuccess(responseGetNotifications: List<ResponseGetNotifications>) {
        view?.hideProgressBar()
        val myNotifications: List<MyNotification> = NotificationsMapper.transform(responseGetNotifications)
        if(myNotifications.isNotEmpty()){
            view?.hideMsgNoNotifications()
            view?.showNotifications(myNotifications)
        }else{
            view?.showMsgNoNotifications()
        }
    }

    override fun onGetNotificationsError(responseError: ShotlNewAPIError) {
        view?.hideProgressBar()
        base?.showSnackbar(responseError.message)
    }

    override fun onGetNotificationsFail() {
        view?.hideProgressBar()
        base?.showSnackbar(null)
    }

    /**
     * removeTagNew runs only if an id was stored. The field is reset afterwards, ready for the
     * next mark request.
     */
    override fun onReadNotificationSuccess() {
        view?.hideProgressBar()
        notificationIdMarked?.let { view?.removeTagNew(it) }
        notificationIdMarked = null
    }

    /**
     * The id is cleared without touching the view, so the notification keeps its new tag.
     */
    override fun onReadNotificationError(responseError: ShotlNewAPIError) {
        view?.hideProgressBar()
        notificationIdMarked = null
    }

    override fun onReadNotificationFail() {
        view?.hideProgressBar()
        notificationIdMarked = null
    }
}
