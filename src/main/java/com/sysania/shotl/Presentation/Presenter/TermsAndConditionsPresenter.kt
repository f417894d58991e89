/*
 * Keeps the terms view between attach and detach, and returns the environment base URL that
 * UCLogin reports.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.ITermsAndConditions
import com.sysania.usecases.user_profile.UCLogin

class TermsAndConditionsPresenter : ITermsAndConditions.Presenter {

    private val TAG = TermsAndConditionsPresenter::class.java.simpleName

    private var view: ITermsAndConditions.View? = null

    override fun attachView(view: ITermsAndConditions.View) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    override fun getUrlEnvironment(): String {
        return UCLogin.getEnvironment()
    }
}
