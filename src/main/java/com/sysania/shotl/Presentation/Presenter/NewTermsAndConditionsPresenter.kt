/*
 * Backs the new-terms screen with two use cases. UCTermsAndConditions decides whether the later
 * button stays visible, and ProfileUseCase records the day that button was clicked. The presenter
 * passes itself as the CallbackProfile but overrides no callback methods here, so neither action
 * sends anything back to the view.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.INewTermsAndConditions
import com.sysania.usecases.device_app.IUCNewTermsAndConditions
import com.sysania.usecases.device_app.UCTermsAndConditions
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase

class NewTermsAndConditionsPresenter : INewTermsAndConditions.Presenter, CallbackProfile {

    private val TAG = NewTermsAndConditionsPresenter::class.java.simpleName

    private var base: IBase? = null
    private var view: INewTermsAndConditions.View? = null

    private val ucNewTermsAndConditions: IUCNewTermsAndConditions = UCTermsAndConditions()
    /**
     * Built with this presenter as its callback, so the use case holds a reference back to it.
     */
    private val ucProfile: IProfileUseCase =
        ProfileUseCase(this)

    override fun attachView(
        base: IBase,
        view: INewTermsAndConditions.View
    ) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * This only hides the button. When the use case allows it, the view is left as it is.
     */
    override fun checkLaterButtonVisibility() {
        if (!ucNewTermsAndConditions.haveToShowLaterButtonInNewTermsScreen()) {
            view?.hideLaterButton()
        }
    }

    /**
     * This only records the click. Nothing here closes the screen or changes the view.
     */
    override fun updateDayClickedinLaterButton() {
        ucProfile.updateLastDayLaterButtonClicked()
    }
}
