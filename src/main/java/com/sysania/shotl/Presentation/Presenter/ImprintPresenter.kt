/*
 * Holds an optional view between attachView and detachView. getUrlEnvironment returns the
 * environment string kept by UCLogin. No method here reads the view reference.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IImprint
import com.sysania.usecases.user_profile.UCLogin

class ImprintPresenter: IImprint.Presenter{

    private val TAG = ImprintPresenter::class.java.simpleName
    /**
     * Vars Dependecys
     */
    private var view: IImprint.View? = null

    /**
     * Attach Detach Methods
     */
    override fun attachView(view: IImprint.View) {
        this.view = view
    }
    override fun detachView() {
        this.view = null
    }

    /**
     * Implement Methods
     */
    override fun getUrlEnvironment(): String {
        return UCLogin.getEnvironment()
    }
}
