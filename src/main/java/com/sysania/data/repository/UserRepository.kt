/*
 * Credentials, session, user and profile are kept under fixed keys, and each backend call is
 * forwarded with the same arguments. Calls that act for the signed-in user first read the session
 * with getUserSession(). Those calls send "" until storeUser or storeUserSession has saved a
 * session, so a session must be stored before they are made. Login, password reset and
 * registration send no session.
 */
package com.sysania.data.repository

import com.sysania.data.datamanager.api.shotl.IShotlCalls
import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.datamanager.sharedpreferences.SharedPreferencesManager
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Profile
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.User

/**
 * Keeps the user in [SharedPreferencesManager] (user and profile as Gson JSON) and makes the user's
 * backend calls with the stored session. The calls object is fetched on every call, so a new
 * environment takes effect at once.
 */
class UserRepository : IUserRepository {

    /**
     * The same instance writes and reads back User and Profile, so the JSON written by storeUser
     * and setProfile matches what getUser and getProfile parse.
     */
    private val gson = DependencyProviderData.provideGson()

    /**
     * Has no backing field: each use calls provideShotlCalls() again instead of keeping the first
     * instance.
     */
    private val shotlCalls: IShotlCalls
        get() = DependencyProviderData.provideShotlCalls()

    // ------------------------------------------------------------ stored on the device

    override fun getUsername(): String = SharedPreferencesManager.getString(KEY_USERNAME) ?: ""

    /**
     * An empty name is stored as given, and getUsername reads it back the same as a missing key.
     */
    override fun storeUsername(username: String) = SharedPreferencesManager.storeString(KEY_USERNAME, username)

    /**
     * A missing key reads as "", so callers cannot tell "never stored" from "stored empty".
     */
    override fun getPassword(): String = SharedPreferencesManager.getString(KEY_PASSWORD) ?: ""

    override fun storePassword(password: String) = SharedPreferencesManager.storeString(KEY_PASSWORD, password)

    /**
     * Every session-bearing call below reads the session here at the moment it is made, so a newer
     * stored session is used from the next call on.
     */
    override fun getUserSession(): String = SharedPreferencesManager.getString(KEY_SESSION) ?: ""

    /**
     * storeUser overwrites this key with user.session, so a session set here lasts only until the
     * next storeUser.
     */
    override fun storeUserSession(session: String) = SharedPreferencesManager.storeString(KEY_SESSION, session)

    /**
     * Null when the key is absent; otherwise the JSON that storeUser wrote is parsed back with the
     * same gson.
     */
    override fun getUser(): User? = SharedPreferencesManager.getString(KEY_USER)?.let { gson.fromJson(it, User::class.java) }

    /**
     * Writes three keys in three separate edits: user JSON, then session, then profile. After it
     * returns, getUser, getUserSession and getProfile all reflect this user.
     */
    override fun storeUser(user: User) {
        SharedPreferencesManager.storeString(KEY_USER, gson.toJson(user))
        // If user.session is null, Android's putString with null removes the key, so
        // getUserSession then returns "".
        SharedPreferencesManager.storeString(KEY_SESSION, user.session)
        // A null profile here removes any profile stored earlier, so getProfile returns null for
        // this user.
        setProfile(user.profile)
    }

    override fun getProfile(): Profile? =
        SharedPreferencesManager.getString(KEY_PROFILE)?.let { gson.fromJson(it, Profile::class.java) }

    /**
     * Passing null stores null, which removes the key, so the next getProfile returns null rather
     * than an old profile.
     */
    override fun setProfile(profile: Profile?) =
        SharedPreferencesManager.storeString(KEY_PROFILE, profile?.let { gson.toJson(it) })

    /**
     * All five keys go in one edit. The environment keys stay, so the next login uses the same
     * backend URLs.
     */
    override fun deleteUser() =
        SharedPreferencesManager.remove(KEY_USERNAME, KEY_PASSWORD, KEY_SESSION, KEY_USER, KEY_PROFILE)

    override fun getEnvironment(): String = SharedPreferencesManager.getString(KEY_ENVIRONMENT) ?: ""

    override fun setEnvironment(url: String) = SharedPreferencesManager.storeString(KEY_ENVIRONMENT, url)

    override fun getEnvironmentV2(): String = SharedPreferencesManager.getString(KEY_ENVIRONMENT_V2) ?: ""

    override fun setEnvironmentV2(url: String) = SharedPreferencesManager.storeString(KEY_ENVIRONMENT_V2, url)

    // ------------------------------------------------------------ session

    override fun login(username: String, password: String, callback: ShotlCallbacks.Login) =
        shotlCalls.login(username, password, callback)

    /**
     * Only tells the backend: the stored user is not removed here, and that needs a separate
     * deleteUser call.
     */
    override fun logout(callback: ShotlCallbacks.Logout) = shotlCalls.logout(getUserSession(), callback)

    /**
     * The new session in the answer is not stored here; until the caller stores it, later calls
     * keep sending the old session.
     */
    override fun changePassword(oldPassword: String, newPassword: String, callback: ShotlCallbacks.ChangePassword) =
        shotlCalls.changePassword(getUserSession(), oldPassword, newPassword, callback)

    override fun updateProfile(fullname: String, email: String, wheelchair: Boolean, callback: ShotlCallbacks.UpdateProfile) =
        shotlCalls.updateProfile(getUserSession(), fullname, email, wheelchair, callback)

    override fun saveTerms(callback: ShotlCallbacks.SaveTerms) = shotlCalls.saveTerms(getUserSession(), callback)

    /**
     * This reset call and the two after it send no session, only the e-mail, code or validation
     * token they are given.
     */
    override fun resetPassword(email: String, hashSmsCode: String, callback: ShotlCallbacks.ResetPassword) =
        shotlCalls.resetPassword(email, hashSmsCode, callback)

    override fun resetPasswordCheck(validationToken: String, code: String, callback: ShotlCallbacks.ResetPasswordCheck) =
        shotlCalls.resetPasswordCheck(validationToken, code, callback)

    override fun resetPasswordSave(validationToken: String, password: String, callback: ShotlCallbacks.ResetPasswordSave) =
        shotlCalls.resetPasswordSave(validationToken, password, callback)

    // ------------------------------------------------------------ notifications

    override fun getNotifications(offset: Int, limit: Int, oldestDate: String?, callback: ShotlCallbacks.Notifications.Get) =
        shotlCalls.getNotifications(getUserSession(), offset, limit, oldestDate, callback)

    /**
     * The id is passed unchanged, together with the session read at call time.
     */
    override fun markNotificationRead(id: String, callback: ShotlCallbacks.Notifications.Read) =
        shotlCalls.markNotificationRead(getUserSession(), id, callback)

    override fun getNotificationsSettings(callback: ShotlCallbacks.Notifications.GetSettings) =
        shotlCalls.getNotificationsSettings(getUserSession(), callback)

    /**
     * The six flags are forwarded in the declared order, so swapping two arguments of the same
     * Boolean type changes the wrong setting without any compile error.
     */
    override fun updateNotificationsSettings(imHere: Boolean, noShow: Boolean, scheduleRideReminder: Boolean,
                                             scheduleRideLastReminder: Boolean, generalAndNews: Boolean,
                                             alertsAndIncidences: Boolean,
                                             callback: ShotlCallbacks.Notifications.UpdateSettings) =
        shotlCalls.updateNotificationsSettings(getUserSession(), imHere, noShow, scheduleRideReminder,
            scheduleRideLastReminder, generalAndNews, alertsAndIncidences, callback)

    // ------------------------------------------------------------ favourites

    override fun favoritesGet(callback: ShotlCallbacks.Favorites.Get) = shotlCalls.favoritesGet(getUserSession(), callback)

    /**
     * The Place goes to the calls object unchanged, and the same holds for edit and delete.
     */
    override fun favoritesCreate(place: Place, callback: ShotlCallbacks.Favorites.Create) =
        shotlCalls.favoritesCreate(getUserSession(), place, callback)

    override fun favoritesEdit(place: Place, callback: ShotlCallbacks.Favorites.Edit) =
        shotlCalls.favoritesEdit(getUserSession(), place, callback)

    override fun favoritesDelete(place: Place, callback: ShotlCallbacks.Favorites.Delete) =
        shotlCalls.favoritesDelete(getUserSession(), place, callback)

    // ------------------------------------------------------------ registration

    override fun registerArea(currentLocation: ShotlLocation?, callback: ShotlCallbacks.Register.Area) =
        shotlCalls.registerArea(currentLocation, callback)

    /**
     * The registration calls carry the token they are given instead of the stored session. step
     * and hashSmsCode are passed through unchanged.
     */
    override fun registerPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String,
                                     hashSmsCode: String, step: Int, callback: ShotlCallbacks.Register.PhoneNumber) =
        shotlCalls.registerPhoneNumber(token, phoneNumber, countryCode, language, hashSmsCode, step, callback)

    override fun registerSMSCode(token: String, smsCode: String, callback: ShotlCallbacks.Register.SMSCode) =
        shotlCalls.registerSMSCode(token, smsCode, callback)

    override fun registerEmail(token: String, email: String, callback: ShotlCallbacks.Register.Email) =
        shotlCalls.registerEmail(token, email, callback)

    override fun registerPassword(token: String, password: String, callback: ShotlCallbacks.Register.Password) =
        shotlCalls.registerPassword(token, password, callback)

    override fun registerInvitationCode(token: String, invitationCode: String, callback: ShotlCallbacks.Register.InvitationCode) =
        shotlCalls.registerInvitationCode(token, invitationCode, callback)

    /**
     * Thirteen values are forwarded in the same order as the parameters. Several share the types
     * String, Int or Boolean, so their order must match IShotlCalls.registerSave exactly.
     */
    override fun registerSave(token: String, phoneNumber: String, countryCode: String, language: String,
                              email: String, password: String, fullname: String, wheelchair: Boolean,
                              gender: Int, birthdate: Long, ethnicGroup: Int, veteranStatus: Boolean,
                              idNumber: String, callback: ShotlCallbacks.Register.Save) =
        shotlCalls.registerSave(token, phoneNumber, countryCode, language, email, password, fullname,
            wheelchair, gender, birthdate, ethnicGroup, veteranStatus, idNumber, callback)

    // ------------------------------------------------------------ payments

    override fun paymentsSetupIntent(callback: ShotlCallbacks.Payments.SetupIntent) =
        shotlCalls.paymentsSetupIntent(getUserSession(), callback)

    /**
     * Forwards to paymentsGetsCards, the calls object's name for this request.
     */
    override fun paymentsGetCards(callback: ShotlCallbacks.Payments.GetCards) =
        shotlCalls.paymentsGetsCards(getUserSession(), callback)

    override fun paymentsSetCard(paymentMethodId: String, brand: String, last4: String, expMonth: Int, expYear: Int,
                                 callback: ShotlCallbacks.Payments.SetCard) =
        shotlCalls.paymentsSetCard(getUserSession(), paymentMethodId, brand, last4, expMonth, expYear, callback)

    override fun paymentsDeleteCard(id: String, callback: ShotlCallbacks.Payments.DeleteCard) =
        shotlCalls.paymentsDeleteCard(getUserSession(), id, callback)

    /**
     * Forwards to paymentsGetEphemeralKey, with the session read at call time.
     */
    override fun getEphemeralKey(callback: ShotlCallbacks.Payments.EphemeralKey) =
        shotlCalls.paymentsGetEphemeralKey(getUserSession(), callback)

    /**
     * These keys share one preferences file with SharedPreferencesManager's "build" key, so none
     * may equal it. Renaming a key leaves values stored under the old name unread.
     */
    companion object {
        private const val KEY_USERNAME = "username"
        private const val KEY_PASSWORD = "password"
        private const val KEY_SESSION = "session"
        private const val KEY_USER = "user"
        private const val KEY_PROFILE = "profile"
        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_ENVIRONMENT_V2 = "environment_v2"
    }
}
