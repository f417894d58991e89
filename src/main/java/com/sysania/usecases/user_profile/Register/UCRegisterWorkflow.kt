package com.sysania.usecases.user_profile.Register

import android.util.Patterns
import android.widget.TextView
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews
import com.sysania.domain.entities.ShotlLocation
import com.sysania.utils.AppSignatureHelper
import com.sysania.utils.Config
import com.sysania.utils.DateConverter
import com.sysania.utils.DateManagement
import com.sysania.utils.Validations
import java.util.Date

/**
 * Walks the sign-up form: the location screen first, then the screens the area's form asks for,
 * in the server's order. It keeps the answers in one [ModelRegister], reads each screen's answer
 * from its views, and decides whether the user may leave the screen. Answers the server must check
 * (invitation code, phone, SMS code, e-mail, password) are sent through [callback]; the next screen
 * then opens when the server accepts them, so [canGoToNextScreen] answers false for those.
 */
class UCRegisterWorkflow(formTypes: List<FormType>, private val callback: CallbackRegisterWorkflow) {

    private val TAG = UCRegisterWorkflow::class.java.simpleName

    private var currentScreen: FormType? = formTypes.firstOrNull()
    private var modelRegister = ModelRegister()

    fun getCurrentScreen(): FormType? = currentScreen

    /** The answers so far; the screens fill this same instance. */
    fun getModelRegister(): ModelRegister = modelRegister

    fun setModelRegister(modelRegister: ModelRegister) {
        this.modelRegister = modelRegister
    }

    /**
     * Makes [currentScreen], one of the form's screens [formTypes] (kept in order by the screen),
     * the screen shown. Entering the phone screen offers the SIM's number, if it can be read.
     */
    fun workflow(formTypes: List<FormType>, currentScreen: FormType) {
        this.currentScreen = currentScreen
        if (currentScreen == FormType.PHONE_NUMBER && modelRegister.phoneFromSIM == null) {
            modelRegister.phoneFromSIM = callback.getPhoneFromSIM()
        }
    }

    /** Reads the answer of the current screen from [views] into the model. */
    fun updateModelRegister(views: RegisterViews, currentLocation: ShotlLocation?) {
        when (currentScreen) {
            FormType.GPS_LOCATION -> currentLocation?.let { modelRegister.currentLocation = it }
            FormType.INVITATION_CODE -> modelRegister.invitationCode = text(views.input1)
            FormType.PHONE_NUMBER -> {
                val countryCode = views.ccp?.selectedCountryCodeWithPlus ?: ""
                modelRegister.countryCode = countryCode
                modelRegister.phoneWithCountryCode = countryCode + text(views.phone).filter { it.isDigit() }
                modelRegister.language = Info.Internationalization().language
            }
            FormType.SMS_CODE -> modelRegister.smsCode =
                    text(views.input3_1) + text(views.input3_2) + text(views.input3_3) + text(views.input3_4)
            FormType.EMAIL -> modelRegister.email = text(views.input1)
            FormType.PASSWORD -> {
                modelRegister.password = views.input2a?.text?.toString()
                modelRegister.password2 = views.input2b?.text?.toString()
            }
            FormType.USERNAME -> modelRegister.username = text(views.input1)
            FormType.ID_NUMBER -> modelRegister.idNumber = text(views.input1)
            FormType.DATE_BIRTH -> {
                val birthdate = text(views.dateBirth)
                modelRegister.birthdate = birthdate
                modelRegister.birthdateTimestamp =
                        DateConverter.getTimestampByDateAndCountry(birthdate, Info.Internationalization().country())
            }
            FormType.ETNY -> {
                views.spinner1?.let { modelRegister.gender = ModelRegister.Gender.values().getOrNull(it.selectedItemPosition) }
                views.spinner2?.let { modelRegister.etny = etnyAt(it.selectedItemPosition) }
                views.switch1?.let { modelRegister.veteran = it.isChecked }
                views.checkBox3?.let { modelRegister.policyEtnyAccepted = it.isChecked }
            }
            FormType.TERMS_CONDITIONS -> {
                views.checkBox1?.let { modelRegister.termsAccepteds = it.isChecked }
                views.checkBox2?.let { modelRegister.policyAccepted = it.isChecked }
            }
            // The wheelchair answer is set by the screen's buttons; the other screens ask nothing.
            else -> {}
        }
    }

    /**
     * Whether the current screen's answer lets the user go on. Answers the server checks are sent
     * here and give false; an answer that is not valid is reported through
     * [CallbackRegisterWorkflow.showError].
     */
    fun canGoToNextScreen(): Boolean {
        val token = modelRegister.token ?: ""
        when (currentScreen) {
            FormType.GPS_LOCATION -> {
                if (modelRegister.token != null) return true
                // No sign-up started yet: ask for the area of the known location.
                modelRegister.currentLocation?.let { callback.area(it, modelRegister) }
                return false
            }
            FormType.INVITATION_CODE -> {
                val code = modelRegister.invitationCode
                if (Validations.isEmpty(code)) return invalid("INVALID_FIELD")
                callback.invitationCode(token, code!!)
                return false
            }
            FormType.PHONE_NUMBER -> {
                val phoneNumber = nationalPhoneNumber()
                if (Validations.isEmpty(phoneNumber)) return invalid("INVALID_FIELD")
                callback.phoneNumber(token, phoneNumber, modelRegister.countryCode ?: "", language(), hashSMSCode())
                return false
            }
            FormType.SMS_CODE -> {
                val smsCode = modelRegister.smsCode
                if (smsCode == null || smsCode.length < SMS_CODE_LENGTH) return invalid("INVALID_FIELD")
                callback.smsCode(token, smsCode)
                return false
            }
            FormType.EMAIL -> {
                val email = modelRegister.email
                if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) return invalid("INVALID_FIELD")
                callback.email(token, email)
                return false
            }
            FormType.PASSWORD -> {
                val password = modelRegister.password
                if (Validations.isEmpty(password) || Validations.isEmpty(modelRegister.password2)) return invalid("PASSWORD_INVALID")
                if (!Validations.isEqual(password!!, modelRegister.password2!!)) return invalid("INVALID_FIELD")
                callback.password(token, password)
                return false
            }
            FormType.USERNAME -> return Validations.isEmpty(modelRegister.username).not() || invalid("INVALID_FIELD")
            FormType.ID_NUMBER -> return Validations.isEmpty(modelRegister.idNumber).not() || invalid("INVALID_FIELD")
            FormType.DATE_BIRTH -> return isOldEnough() || invalid("AGE_NOT_ENOUGHT")
            FormType.TERMS_CONDITIONS -> return (modelRegister.termsAccepteds && modelRegister.policyAccepted) || invalid("INVALID_FIELD")
            null -> return false
            else -> return true
        }
    }

    /** Sends the phone number again, for a new SMS code. */
    fun requestNewSMSCode() {
        callback.resendPhoneNumber(modelRegister.token ?: "", nationalPhoneNumber(),
                modelRegister.countryCode ?: "", language(), hashSMSCode())
    }

    /**
     * True when the birth date was read and the user has reached the area's minimum age (any age
     * when the area sets none).
     */
    private fun isOldEnough(): Boolean {
        val birthdateTimestamp = modelRegister.birthdateTimestamp
        if (birthdateTimestamp == null || birthdateTimestamp == 0L) return false
        val minAge = modelRegister.minAge ?: return true
        return DateManagement.getDiffYears(Date(birthdateTimestamp * 1000), Date()) >= minAge
    }

    private fun invalid(msg: String): Boolean {
        callback.showError(msg)
        return false
    }

    private fun text(view: TextView?): String = view?.text?.toString()?.trim() ?: ""

    /** The phone number without its country code. */
    private fun nationalPhoneNumber(): String =
            (modelRegister.phoneWithCountryCode ?: "").removePrefix(modelRegister.countryCode ?: "")

    private fun language(): String = modelRegister.language ?: Info.Internationalization().language

    /** The app's hash, which the server puts in the SMS so that the phone hands it to the app. */
    private fun hashSMSCode(): String = AppSignatureHelper(Config.context!!).appSignatures.firstOrNull() ?: ""

    /**
     * The ethnic group at [position] of the screen's list, which holds the groups in their order
     * and ends with "other".
     */
    private fun etnyAt(position: Int): ModelRegister.Etny? {
        val groups = ModelRegister.Etny.values().filter { it != ModelRegister.Etny.OTHER } + ModelRegister.Etny.OTHER
        return groups.getOrNull(position)
    }

    companion object {
        private const val SMS_CODE_LENGTH = 4
    }
}
