package com.sysania.data.repository;

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks;
import com.sysania.domain.entities.Place;
import com.sysania.domain.entities.Profile;
import com.sysania.domain.entities.ShotlLocation;
import com.sysania.domain.entities.User;

/**
 * The signed-in user: what is stored on the device (credentials, session, user, profile and the
 * chosen backend environments) and the backend calls made on the user's behalf, which send the
 * stored session themselves.
 * <p>
 * A Java interface, because callers read both {@code userSession} and {@code getUserSession()}.
 */
public interface IUserRepository {

    // ------------------------------------------------------------ stored on the device

    /** The stored login name (e-mail), "" when none. */
    String getUsername();

    void storeUsername(String username);

    /** The stored password, "" when none. */
    String getPassword();

    void storePassword(String password);

    /** The stored session, "" when none. */
    String getUserSession();

    void storeUserSession(String session);

    /** The stored user, null when none. */
    User getUser();

    /** Stores the user together with its session and profile. */
    void storeUser(User user);

    /** The stored profile, null when none. */
    Profile getProfile();

    void setProfile(Profile profile);

    /** Forgets credentials, session, user and profile (the environments are kept). */
    void deleteUser();

    /** The v1 base URL of the backend, "" until one is set. */
    String getEnvironment();

    void setEnvironment(String url);

    /** The v2 base URL of the backend, "" until one is set. */
    String getEnvironmentV2();

    void setEnvironmentV2(String url);

    // ------------------------------------------------------------ session

    void login(String username, String password, ShotlCallbacks.Login callback);

    void logout(ShotlCallbacks.Logout callback);

    void changePassword(String oldPassword, String newPassword, ShotlCallbacks.ChangePassword callback);

    void updateProfile(String fullname, String email, boolean wheelchair, ShotlCallbacks.UpdateProfile callback);

    void saveTerms(ShotlCallbacks.SaveTerms callback);

    void resetPassword(String email, String hashSmsCode, ShotlCallbacks.ResetPassword callback);

    void resetPasswordCheck(String validationToken, String code, ShotlCallbacks.ResetPasswordCheck callback);

    void resetPasswordSave(String validationToken, String password, ShotlCallbacks.ResetPasswordSave callback);

    // ------------------------------------------------------------ notifications

    void getNotifications(int offset, int limit, String oldestDate, ShotlCallbacks.Notifications.Get callback);

    void markNotificationRead(String id, ShotlCallbacks.Notifications.Read callback);

    void getNotificationsSettings(ShotlCallbacks.Notifications.GetSettings callback);

    void updateNotificationsSettings(boolean imHere, boolean noShow, boolean scheduleRideReminder,
                                     boolean scheduleRideLastReminder, boolean generalAndNews,
                                     boolean alertsAndIncidences,
                                     ShotlCallbacks.Notifications.UpdateSettings callback);

    // ------------------------------------------------------------ favourites

    void favoritesGet(ShotlCallbacks.Favorites.Get callback);

    void favoritesCreate(Place place, ShotlCallbacks.Favorites.Create callback);

    void favoritesEdit(Place place, ShotlCallbacks.Favorites.Edit callback);

    void favoritesDelete(Place place, ShotlCallbacks.Favorites.Delete callback);

    // ------------------------------------------------------------ registration (no session yet)

    void registerArea(ShotlLocation currentLocation, ShotlCallbacks.Register.Area callback);

    void registerPhoneNumber(String token, String phoneNumber, String countryCode, String language,
                             String hashSmsCode, int step, ShotlCallbacks.Register.PhoneNumber callback);

    void registerSMSCode(String token, String smsCode, ShotlCallbacks.Register.SMSCode callback);

    void registerEmail(String token, String email, ShotlCallbacks.Register.Email callback);

    void registerPassword(String token, String password, ShotlCallbacks.Register.Password callback);

    void registerInvitationCode(String token, String invitationCode, ShotlCallbacks.Register.InvitationCode callback);

    void registerSave(String token, String phoneNumber, String countryCode, String language,
                      String email, String password, String fullname, boolean wheelchair,
                      int gender, long birthdate, int ethnicGroup, boolean veteranStatus,
                      String idNumber, ShotlCallbacks.Register.Save callback);

    // ------------------------------------------------------------ payments

    void paymentsSetupIntent(ShotlCallbacks.Payments.SetupIntent callback);

    void paymentsGetCards(ShotlCallbacks.Payments.GetCards callback);

    void paymentsSetCard(String paymentMethodId, String brand, String last4, int expMonth, int expYear,
                         ShotlCallbacks.Payments.SetCard callback);

    void paymentsDeleteCard(String id, ShotlCallbacks.Payments.DeleteCard callback);

    void getEphemeralKey(ShotlCallbacks.Payments.EphemeralKey callback);
}
