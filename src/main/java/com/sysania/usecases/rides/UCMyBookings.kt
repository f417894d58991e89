/*
 * Loads and cancels the user's prebookings for a presenter, acting as its own callback for
 * repository and login results. A fetch shows progress and maps a successful response to a list of
 * Prebooking. An NG0002 error triggers a re-login through UCLogin, which stores the user and
 * repeats the fetch. A cancellation remembers its prebooking so that its entry can be removed from
 * the UI once the repository reports success.
 */
package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.PrebookingMyBookings.ResponsePrebookingMyBookings
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.User
import com.sysania.domain.mappers.PrebookingMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.usecases.user_profile.UCLogin

class UCMyBookings(private val callbackPresenter: com.sysania.usecases.rides.MyBookingsCallback): ShotlCallbacks.MyBookings.Get,
                                                                               ShotlCallbacks.MyBookings.Cancel,
                                                                               ShotlCallbacks.Login {

    private val TAG = UCMyBookings::class.java.simpleName

    private val iUserRepository = DependencyProviderData.provideUserRepository()
    private val iServiceRepository = DependencyProviderData.provideServiceRepository()

    /**
     * Set by cancelBookingConfirmed before the request is sent. onCancelMyBookingSuccess asserts
     * it is non-null, so that callback must follow a cancelBookingConfirmed call.
     */
    private var prebookingCancelled: Prebooking? = null

    fun requestMyBookings() {
        callbackPresenter.showProgressBar()
        iServiceRepository.getMyBookkings(iUserRepository.getUserSession(), this)
    }

    fun cancelBookingConfirmed(prebooking: Prebooking) {
        prebookingCancelled = prebooking
        callbackPresenter.showProgressBar()
        iServiceRepository.cancelMyBooking(iUserRepository.getUserSession(), prebooking.id, this)
    }

    override fun onGetMyBookingsSuccess(responsePrebookingMyBookings: ResponsePrebookingMyBookings) {
        callbackPresenter.hideProgressBar()
        if(responsePrebookingMyBookings.isSuccess){
            val prebookings: List<Prebooking> =
                    PrebookingMapper.transform(responsePrebookingMyBookings)
            callbackPresenter.showPrebookings(prebookings)
        }else{
            val errorCode = responsePrebookingMyBookings.error?.code
            val errorMessage = responsePrebookingMyBookings.error?.message

            if(errorCode != null){
                // Codes other than the three listed produce no message; the progress bar has
                // already been hidden.
                when(errorCode){
                    "NG0001" -> callbackPresenter.showSnackbar(errorMessage)
                    "NG0002" -> UCLogin.login(this)
                    "GE0000" -> callbackPresenter.showSnackbar(errorMessage)
                }
            }
        }
    }

    override fun onGetMyBookingsError() {
        callbackPresenter.hideProgressBar()
        callbackPresenter.goToError()
    }

    /**
     * After a successful re-login, the fetch is repeated with the newly stored session. An
     * unsuccessful login response does nothing further.
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if(responseLogin.isSuccess){
            val user: User= UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)

            // This repeat fetch does not show the progress bar again, but its success handler
            // still hides it.
            iServiceRepository.getMyBookkings(iUserRepository.getUserSession(), this)
        }
    }

    /**
     * A failed login or a missing stored user sends the presenter to the loading screen instead of
     * retrying.
     */
    override fun onLoginError() {
        callbackPresenter.goToLoading()
    }

    override fun onLoginUserEmpty() {
        callbackPresenter.goToLoading()
    }

    override fun onCancelMyBookingSuccess() {
        callbackPresenter.hideProgressBar()
        callbackPresenter.removePrebookingUI(prebookingCancelled!!)
    }

    override fun onCancelMyBookingError() {
        callbackPresenter.hideProgressBar()
        callbackPresenter.goToError()
    }
}
