/*
 * Loads ride history for a view. getInitialHistory and getHistory(page) show the progress bar and
 * hand off to the use case. The use case answers through showHistories, addHistoriesAndShowThem or
 * showError, and each of these hides the bar. If the use case reports invalidSession, the
 * presenter logs in again through UCLogin with itself as the callback. A successful login stores
 * the mapped user and requests the initial history again. A failed login is routed by error code,
 * or sent to the loading screen.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.entities.History
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IHistory
import com.sysania.usecases.rides.CallbackHistory
import com.sysania.usecases.rides.HistoryUseCase
import com.sysania.usecases.rides.IHistoryUseCase
import com.sysania.usecases.user_profile.UCLogin

class HistoryPresenter: IHistory.Presenter, ShotlCallbacks.Login, CallbackHistory{

    private val TAG = HistoryPresenter::class.java.simpleName

    /**
     * Vars Dependecys
     */
    private var base: IBase? = null
    private var view: IHistory.View? = null
    private val ucHistory: IHistoryUseCase = HistoryUseCase(this)

    /**
     * Attach Detach Methods
     */
    override fun attachView(base: IBase, view: IHistory.View){
        this.base = base
        this.view = view
    }
    override fun detachView(){
        this.base = null
        this.view = null
    }

    /**
     * Main Methods
     */
    override fun getInitialHistory() {
        //show PD
        view?.showProgressBar()

        //get initial history
        ucHistory.getInitialHistory()
    }
    override fun getHistory(page : Int) {
        //show PD
        view?.showProgressBar()

        //get history page
        ucHistory.getHistory(page)
    }

    /**
     * Triggers a background re-login; the result arrives in onLoginSuccess, onLoginError or
     * onLoginUserEmpty.
     */
    override fun invalidSession() {
        //mandamos a hacer login
        UCLogin.login(this)
    }
    /**
     * The progress bar shown by the original request stays up on success, because the repeated
     * getInitialHistory call ends in a use-case callback that hides it.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            // The user is stored before history is requested again, so the new request can use the
            // refreshed session.
            UCLogin.storeUser(user)

            //get initial history
            ucHistory.getInitialHistory()
        } else {

            // The bar is hidden only on this failure path, since no further request follows.
            view?.hideProgressBar()

            val msg: String? = responseLogin.error?.message

            // NG0019 shows a toast and NG0033 shows the mandatory-update dialog. Every other code,
            // including an unknown or null one, shows msg in a snackbar.
            when (responseLogin.error?.code) {
                "NG0001" ->
                    base?.showSnackbar(msg)

                "NG0003" ->
                    base?.showSnackbar(msg)

                "NG0004" ->
                    base?.showSnackbar(msg)

                "NG0005" ->
                    base?.showSnackbar(msg)

                "NG0019" ->
                    base?.showToast(msg)

                "NG0033" ->
                    base?.showNewVersionMandatory()

                "GE0000" ->
                    base?.showSnackbar(msg)

                else ->
                    base?.showSnackbar(msg)
            }
        }
    }
    /**
     * Both a login error and an empty stored user lead back to the loading screen.
     */
    override fun onLoginError() {
        base?.goToLoading()
    }
    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }

    /**
     * Implements Listeners
     */
    override fun showHistories(histories: List<History>) {
        //hide PD
        view?.hideProgressBar()

        view?.setHistories(histories)
    }

    override fun addHistoriesAndShowThem(histories: List<History>) {
        //hide PD
        view?.hideProgressBar()

        view?.addHistories(histories)
    }
    override fun showError(msg: String?) {
        //hide PD
        view?.hideProgressBar()

        base?.showSnackbar(msg)
    }
}
