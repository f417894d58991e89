/*
 * Decides whether the new terms screen and its later button are shown, using the profile from
 * ProfileUseCase, and forwards saving the terms to the user repository. The screen appears only
 * when a profile exists, its terms are not accepted, and the later button was not pressed today.
 * The later button is hidden only when a profile exists and canAcceptLaterTerms is not true.
 */
package com.sysania.usecases.device_app

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.utils.DateManagement
import com.sysania.utils.Log

class UCTermsAndConditions : IUCNewTermsAndConditions, CallbackProfile {

    private val TAG = UCTermsAndConditions::class.java.simpleName

    private val userRepository = DependencyProviderData.provideUserRepository()

    /**
     * Built with this object as its CallbackProfile.
     */
    private val ucProfile : IProfileUseCase = ProfileUseCase(this)


    /**
     * Example: termsAccepteds null and lastDayLaterButtonClicked set to yesterday gives true; no
     * profile gives false.
     */
    override fun haveToShowNewTermsScreen(): Boolean {
        ucProfile.getProfile()?.let {
            // si he aceptado my therms -> no mostrar
            if(it.termsAccepteds == true)
                return false
            else {
                // Si he pulsado en later, tendré una fecha => compruebo si es hoy
                it.lastDayLaterButtonClicked?.let {
                    if(DateManagement.isToday(it))
                        return false
                }
                return true
            }
        }
        return false
    }

    override fun haveToShowLaterButtonInNewTermsScreen(): Boolean {
        ucProfile.getProfile()?.let {
            Log.d(TAG, "[PROFILE] can accept later terms? ${it.canAcceptLaterTerms}")
            if(it.canAcceptLaterTerms == true)
                return true
            else {
                return false
            }
        }
        // With no profile the later button is offered, the opposite default from
        // haveToShowNewTermsScreen.
        return true
    }

    override fun saveTerms(callback : ShotlCallbacks.SaveTerms) {
        userRepository.saveTerms(callback)
    }

}
