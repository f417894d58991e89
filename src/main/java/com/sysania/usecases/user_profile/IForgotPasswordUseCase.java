package com.sysania.usecases.user_profile;

/**
 * Password reset in three steps: the e-mail (the server sends a code by SMS and returns a
 * validation token), the code, and the new password.
 * <p>
 * A Java interface, because callers use both {@code username = ...} and {@code setUsername(...)}.
 */
public interface IForgotPasswordUseCase {

    /** "OK", "PASSWORD_INVALID" (a field is empty) or "PASSWORDS_NOT_MATCH". */
    String checkPasswords(String newPassword1, String newPassword2);

    void setValidationToken(String validationToken);

    /** The token of the reset under way; set by a successful {@link #forgotPassword()} or by the caller. */
    String getValidationToken();

    /** The e-mail of the account to reset. */
    void setUsername(String username);

    String getUsername();

    /** Asks for a code for the account of {@link #getUsername()}. */
    void forgotPassword();

    void sendSMSCode(String code);

    void sendNewPassword(String newPassword);
}
