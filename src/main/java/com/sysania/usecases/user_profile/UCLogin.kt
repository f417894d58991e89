package com.sysania.usecases.user_profile

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.User
import com.sysania.utils.Validations

/**
 * The signed-in user and the backend environment, shared by every screen: logs in (again) with the
 * stored credentials, stores the user a login returns, logs out and forgets the user. Storage is
 * the user repository's; this object holds no state of its own.
 */
object UCLogin {

    private val TAG = UCLogin::class.java.simpleName

    private val userRepository
        get() = DependencyProviderData.provideUserRepository()

    /**
     * Logs in again with the stored username and password. With none stored, nothing is sent and
     * [ShotlCallbacks.Login.onLoginUserEmpty] is called at once.
     */
    fun login(callback: ShotlCallbacks.Login) {
        val username = userRepository.getUsername()
        val password = userRepository.getPassword()
        if (Validations.isEmpty(username) || Validations.isEmpty(password)) {
            callback.onLoginUserEmpty()
            return
        }
        userRepository.login(username, password, callback)
    }

    /**
     * Logs in with credentials typed by the user. Nothing is stored here: the caller stores them
     * with [storeNewUser] once the login has succeeded.
     */
    fun loginNewUser(username: String, password: String, callback: ShotlCallbacks.Login) {
        userRepository.login(username, password, callback)
    }

    /**
     * "OK" when both fields hold text, otherwise the message code to show
     * ("USERNAME_INVALID" or "PASSWORD_INVALID").
     */
    fun validateCredentials(username: String, password: String): String {
        if (Validations.isEmpty(username.trim())) return "USERNAME_INVALID"
        if (Validations.isEmpty(password)) return "PASSWORD_INVALID"
        return "OK"
    }

    /**
     * Stores the user of a successful login (session and profile). The day on which "later" was
     * last pressed on the new-terms screen lives only on this device, so it is carried over from
     * the stored profile.
     */
    fun storeUser(user: User) {
        val lastDayLaterButtonClicked = userRepository.getProfile()?.lastDayLaterButtonClicked
        if (lastDayLaterButtonClicked != null && user.profile?.lastDayLaterButtonClicked == null) {
            user.profile?.lastDayLaterButtonClicked = lastDayLaterButtonClicked
        }
        userRepository.storeUser(user)
    }

    /**
     * Stores the credentials of a first login (from the login or sign-up screen) with its user, so
     * that [login] can sign in again later. A null credential is not stored.
     */
    fun storeNewUser(username: String?, password: String?, user: User) {
        username?.let { userRepository.storeUsername(it) }
        password?.let { userRepository.storePassword(it) }
        storeUser(user)
    }

    /** Forgets credentials, session and profile; the chosen environment is kept. */
    fun deleteUser() {
        userRepository.deleteUser()
    }

    fun logout(callback: ShotlCallbacks.Logout) {
        userRepository.logout(callback)
    }

    /** The v1 base URL of the backend, "" until one is set. */
    fun getEnvironment(): String = userRepository.getEnvironment()

    fun setEnvironment(url: String) {
        userRepository.setEnvironment(url)
    }

    /** The v2 base URL of the backend, "" until one is set. */
    fun getEnvironmentV2(): String = userRepository.getEnvironmentV2()

    fun setEnvironmentV2(url: String) {
        userRepository.setEnvironmentV2(url)
    }

    /**
     * Property form of [getEnvironment]/[setEnvironment], for callers that read and assign
     * `UCLogin.environment`. Its accessors get other JVM names so that they do not clash with the
     * two functions.
     */
    var environment: String
        @JvmName("environmentValue") get() = getEnvironment()
        @JvmName("environmentValue") set(url) = setEnvironment(url)
}
