/*
 * Sends a ride-cancellation reason through the cancellation use case and relays its callbacks to
 * the attached base screen. The use case exists only after attachView, so earlier sendReason calls
 * do nothing; after detachView, callbacks reach nobody.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IReasonCancel
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.rides.IReasonsCancelCallback
import com.sysania.usecases.rides.UCReasonsCancel

class ReasonCancelPresenter : IReasonCancel.Presenter, IReasonsCancelCallback {

    private val TAG = ReasonCancelPresenter::class.java.simpleName
    private var view: IReasonCancel.View? = null
    private var ucReasonCancel: UCReasonsCancel? = null
    private var base: IBase? = null

    override fun attachView(base: IBase, view: IReasonCancel.View) {
        this.base = base
        this.view = view
        // The use case gets this presenter as its callback, so its results return through
        // goToConfirmedCanceledReason and showSnackbar.
        this.ucReasonCancel = DependencyProviderUseCases.provideUCReasonCancel(this)
    }

    override fun detachView() {
        base = null
        view = null
    }

    override fun sendReason(needsOK: Boolean, reason: String, otherReason: String?, serviceId: String) {
        ucReasonCancel?.sendReason(needsOK, reason, otherReason, serviceId)
    }

    override fun goToConfirmedCanceledReason() {
        base?.goToConfirmedCanceledReason()
    }

    override fun showSnackbar(msg: String?) {
        base?.showSnackbar(msg)
    }
}
