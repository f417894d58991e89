package com.sysania.usecases.user_profile;

import com.sysania.domain.entities.Profile;

/**
 * The stored profile of the signed-in user and the changes made to it (name and e-mail, password,
 * wheelchair, acceptance of new terms).
 * <p>
 * A Java interface, because callers read both {@code profile} and {@code getProfile()}.
 */
public interface IProfileUseCase {

    /** The stored profile, null when no user is stored. */
    Profile getProfile();

    void setProfile(Profile profile);

    /** Sends the new full name and e-mail (the login name); the result goes to {@link CallbackProfile.Update}. */
    void updateProfile(String fullName, String username);

    /** The result goes to {@link CallbackProfile.ChangePassword}. */
    void changePassword(String oldPassword, String newPassword);

    /** "OK", "PASSWORD_INVALID" (a field is empty) or "PASSWORDS_NOT_MATCH". */
    String checkPasswords(String oldPassword, String newPassword1, String newPassword2);

    /** Hands the stored wheelchair flag to {@link CallbackProfile.Wheelchair}. */
    void checkActivationWheelchairByProfile();

    void updateWheelchair(boolean checked);

    /** Marks the new terms as accepted in the stored profile. */
    void acceptNewTermsAndConditions();

    /** Remembers today as the day "later" was pressed on the new-terms screen. */
    void updateLastDayLaterButtonClicked();
}
