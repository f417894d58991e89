/*
 * Gives the privacy-policy screen the environment string from UCLogin. The view reference is
 * stored but not used here.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IPrivacyPolicy
import com.sysania.usecases.user_profile.UCLogin

class PrivacyPolicyPresenter : IPrivacyPolicy.Presenter {

    private val TAG = PrivacyPolicyPresenter::class.java.simpleName

    private var view: IPrivacyPolicy.View? = null

    override fun attachView(view: IPrivacyPolicy.View) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    /**
     * The value is read from UCLogin on every call and is not cached.
     */
    override fun getUrlEnvironment(): String {
        return UCLogin.getEnvironment()
    }
}
