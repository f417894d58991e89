/*
 * Edits the stored user's profile. Name, username and password changes go to the server, while the
 * wheelchair flag, terms acceptance and the later-button day only change the repository's stored
 * profile. The values sent are kept in fields so the asynchronous success handlers can apply them
 * locally. A successful profile update triggers a fresh login through UCLogin, whose result is
 * stored silently. Each reply handler casts the presenter to the CallbackProfile sub-interface for
 * that action.
 */
package com.sysania.usecases.user_profile

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.ChangePassword.ResponseChangePassword
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.Profile.ResponseProfile
import com.sysania.domain.entities.Profile
import com.sysania.domain.mappers.UserMapper
import com.sysania.utils.DateManagement
import com.sysania.utils.Validations

class ProfileUseCase(private val presenter: CallbackProfile) : IProfileUseCase, ShotlCallbacks.ChangePassword, ShotlCallbacks.UpdateProfile, ShotlCallbacks.Login {

    /**
     * Set only in updateProfile and read in its success handler, so that handler must not run
     * before an update has started.
     */
    private lateinit var newFullname: String
    private lateinit var newUsername: String
    private var newPasswordChanged: String? = null
    private val userRepository = DependencyProviderData.provideUserRepository()

    override fun getProfile(): Profile? {
        return userRepository.profile
    }

    override fun setProfile(profile: Profile?) {
        userRepository.profile = profile
    }

    //Edit Profile
    override fun updateProfile(fullName: String, username: String) {
        newFullname = fullName
        newUsername = username

        // The current wheelchair flag is sent back unchanged, or false when no profile is stored.
        userRepository.updateProfile(fullName, username, getProfile()?.wheelchair ?: false, this)
    }

    override fun onUpdateProfileSuccess(responseProfile: ResponseProfile) {
        if (responseProfile.isSuccess) {
            updateFullnameAndUsername(newFullname, newUsername)
            (presenter as CallbackProfile.Update).profileUpdated()

            // Runs after the presenter is told, so the relogin result arrives later and never
            // reaches the presenter.
            relogin()
        } else {
            (presenter as CallbackProfile.Update).showError(responseProfile.error?.message)
        }
    }

    override fun onUpdateProfileError() {
        (presenter as CallbackProfile.Update).showError(null)
    }

    private fun updateFullnameAndUsername(fullname: String, username: String?) {
        val profile = getProfile()
        profile?.fullname = fullname
        // The username is written into the profile's email field and, when it is non-null, is also
        // stored on its own.
        profile?.email = username
        setProfile(profile)
        if (username != null) {
            userRepository.storeUsername(username)
        }
    }

    private fun relogin() {
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            // Only a successful login replaces the stored user; any failure leaves the previous
            // one in place.
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)
        }
    }

    override fun onLoginError() {
        // Relogin failures are ignored
    }

    override fun onLoginUserEmpty() {
        // Relogin failures are ignored
    }

    //Change Password
    override fun changePassword(oldPassword: String, newPassword: String) {
        newPasswordChanged = newPassword
        userRepository.changePassword(oldPassword, newPassword, this)
    }

    override fun onChangePasswordSuccess(responseChangePassword: ResponseChangePassword) {
        if (responseChangePassword.isSuccess) {
            if (!Validations.isEmpty(responseChangePassword.session)) {
                // The new password and session are stored only when a session comes back; the
                // presenter hears passwordChanged either way.
                userRepository.storePassword(newPasswordChanged!!)
                userRepository.storeUserSession(responseChangePassword.session!!)
            }
            (presenter as CallbackProfile.ChangePassword).passwordChanged()
        } else {
            val code = responseChangePassword.error?.code
            val errorMessage = responseChangePassword.error?.message

            val callback = presenter as CallbackProfile.ChangePassword
            // NG0002 is routed to invalidSession; every other code, or none, shows the server
            // message.
            when (code) {
                "NG0002" -> callback.invalidSession()
                else -> callback.showError(errorMessage)
            }
        }
    }

    override fun onChangePasswordError() {
        (presenter as CallbackProfile.ChangePassword).showError(null)
    }

    /**
     * The old password must also be non-empty, so ("", "a", "a") gives PASSWORD_INVALID.
     */
    override fun checkPasswords(oldPassword: String, newPassword1: String, newPassword2: String): String {
        if (Validations.isEmpty(oldPassword) || Validations.isEmpty(newPassword1) || Validations.isEmpty(newPassword2))
            return "PASSWORD_INVALID"
        if (!Validations.isEqual(newPassword1, newPassword2))
            return "PASSWORDS_NOT_MATCH"

        return "OK"
    }

    //Wheelchair
    override fun checkActivationWheelchairByProfile() {
        (presenter as CallbackProfile.Wheelchair).setInitWheelchair(getProfile()?.wheelchair ?: false)
    }

    override fun updateWheelchair(checked: Boolean) {
        // Local only, with no server call. With no stored profile, the safe call does nothing and
        // null is written back.
        val profile = getProfile()
        profile?.wheelchair = checked
        setProfile(profile)
    }

    //New Terms And Conditions
    override fun acceptNewTermsAndConditions() {
        val profile = getProfile()
        profile?.termsAccepteds = true
        setProfile(profile)
    }

    override fun updateLastDayLaterButtonClicked() {
        val profile = getProfile()
        profile?.lastDayLaterButtonClicked = DateManagement.getTimeWithoutHours()
        setProfile(profile)
    }
}
