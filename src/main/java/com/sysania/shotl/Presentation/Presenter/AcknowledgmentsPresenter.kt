/*
 * Presenter for the acknowledgments screen. It only holds the view between attach and detach, and
 * reports the current backend environment from UCLogin.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IAcknowledgments
import com.sysania.usecases.user_profile.UCLogin

class AcknowledgmentsPresenter : IAcknowledgments.Presenter {

    private val TAG = AcknowledgmentsPresenter::class.java.simpleName

    // Setup
    private var view: IAcknowledgments.View? = null

    override fun attachView(view: IAcknowledgments.View) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    /**
     * Delegates to the shared login use case, so every presenter reports the same environment.
     */
    override fun getUrlEnvironment(): String {
        return UCLogin.getEnvironment()
    }
}
