/*
 * Maps the current sign-up step, a FormType, to what one registration screen needs: a renderer
 * picked once at construction, plus title, subtitle, hint, icon, keyboard type, prefilled value
 * and checkbox or spinner content. The renderer gets this object back through render and reads
 * these getters to fill the views. Each getter is recomputed from currentScreen and modelRegister
 * on every access. Most of them resolve strings through Config.context, which must be set before
 * they are read, or the non-null assertion throws.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews
import com.sysania.shotl.R
import com.sysania.utils.Config

/**
 * currentScreen is nullable, and a null value takes every else branch, just like an unlisted type.
 */
class RegisterConfig(private val currentScreen: FormType?, private val modelRegister: ModelRegister) {
    private val TAG: String = RegisterConfig::class.java.simpleName
    /**
     * Set once in init and never reassigned. Every branch of getRenderClass constructs a renderer,
     * so this is non-null after construction.
     */
    private var renderClass: RegisterRender? = null

    init {
        renderClass = getRenderClass(currentScreen)
    }

    /**
     * Several types share one renderer: EMAIL, USERNAME, PASSWORD, INVITATION_CODE, ETNY, PAYMENT
     * and ID_NUMBER use RenderTextInputField, and four image screens use RenderCentralImg. The
     * differences between those screens come only from the getters below. A null or unlisted type
     * also gets a text field.
     */
    private fun getRenderClass(formType: FormType?): RegisterRender? {
        return when (formType) {
            FormType.GPS_LOCATION -> RenderSpinning()
            FormType.EMAIL -> RenderTextInputField()
            FormType.USERNAME -> RenderTextInputField()
            FormType.PASSWORD -> RenderTextInputField()
            FormType.PHONE_NUMBER -> RenderPhone()
            FormType.INVITATION_CODE -> RenderTextInputField()
            FormType.SMS_CODE -> RenderSeparateInputs()
            FormType.TERMS_CONDITIONS -> RenderCentralImg()
            FormType.FAVORITES -> RenderCentralImg()
            FormType.ETNY -> RenderTextInputField()
            FormType.PAYMENT -> RenderTextInputField()
            FormType.PUSH_NOTIFICATIONS -> RenderCentralImg()
            FormType.WHEELCHAIR -> RenderCentralImg()
            FormType.DATE_BIRTH -> RenderDatePicker()
            FormType.ID_NUMBER -> RenderTextInputField()
            else -> RenderTextInputField()
        }
    }

    /**
     * Passes this config so the renderer can pull screen text and flags. The getters here read the
     * modelRegister given to the constructor, not this argument, which goes only to the renderer.
     */
    fun render(views: RegisterViews, modelRegister: ModelRegister){
        renderClass?.rendering(this, views, modelRegister)
    }

    /**
     * An unlisted or null type shows the literal "Not found" rather than a resource string.
     */
    val title: String get() {
        return when (currentScreen){
            FormType.GPS_LOCATION -> Config.context!!.getString(R.string.service_needs_to_know_your_location)
            FormType.EMAIL -> Config.context!!.getString(R.string.whats_your_email)
            FormType.USERNAME -> Config.context!!.getString(R.string.whats_your_name)
            FormType.PASSWORD -> Config.context!!.getString(R.string.create_your_password)
            FormType.PHONE_NUMBER -> Config.context!!.getString(R.string.whats_your_mobile)
            FormType.INVITATION_CODE -> Config.context!!.getString(R.string.whats_your_invitation_code)
            FormType.SMS_CODE -> Config.context!!.getString(R.string.whats_the_code)
            FormType.TERMS_CONDITIONS -> Config.context!!.getString(R.string.legal_conditions)
            FormType.FAVORITES -> Config.context!!.getString(R.string.type_less_ride_more)
            FormType.ETNY -> Config.context!!.getString(R.string.recollect_anonymised_data)
            FormType.PAYMENT -> Config.context!!.getString(R.string.pick_how_to_pay)
            FormType.PUSH_NOTIFICATIONS -> Config.context!!.getString(R.string.track_with_push_notifications)
            FormType.WHEELCHAIR -> Config.context!!.getString(R.string.i_use_wheelchair)
            FormType.DATE_BIRTH -> Config.context!!.getString(R.string.date_of_birth)
            FormType.ID_NUMBER -> Config.context!!.getString(R.string.id_number)
            else -> "Not found"
        }
    }

    /**
     * For SMS_CODE, phoneWithCountryCode is formatted into the resource when the getter is read,
     * so it reflects the model at that moment. Types without a subtitle, such as GPS_LOCATION or
     * WHEELCHAIR, get "".
     */
    val subtitle: String get() {
        return when (currentScreen){
            FormType.EMAIL -> Config.context!!.getString(R.string.well_send_you_updates)
            FormType.USERNAME -> Config.context!!.getString(R.string.drivers_need_your_name_to_verify)
            FormType.PASSWORD -> Config.context!!.getString(R.string.enter_your_password)
            FormType.PHONE_NUMBER -> Config.context!!.getString(R.string.well_text_a_code)
            FormType.INVITATION_CODE -> Config.context!!.getString(R.string.insert_your_invitation_code)
            FormType.SMS_CODE -> Config.context!!.getString(R.string.enter_the_code, modelRegister.phoneWithCountryCode)
            FormType.TERMS_CONDITIONS -> Config.context!!.getString(R.string.do_you_agree_our_terms_and_privacy)
            FormType.DATE_BIRTH -> Config.context!!.getString(R.string.select_your_birth_date)
            FormType.ID_NUMBER -> Config.context!!.getString(R.string.type_your_id_number)
            else -> ""
        }
    }

    /**
     * Writes straight to the title view rather than through the title getter. The ?. call skips
     * the write when views.title is null.
     */
    fun setTitleLocationActivated(views: RegisterViews){
        views.title?.text = Config.context!!.getString(R.string.we_have_found_your_location)
    }

    /**
     * 0 signals "no image" for every type other than the four central-image screens. Android never
     * assigns 0 as a resource id.
     */
    val centralImg: Int get() {
        return when (currentScreen) {
            FormType.TERMS_CONDITIONS -> R.drawable.terms_register
            FormType.FAVORITES -> R.drawable.favorites_register
            FormType.PUSH_NOTIFICATIONS -> R.drawable.notifications_register
            FormType.WHEELCHAIR -> R.drawable.wheelchair_register
            else -> 0
        }
    }

    val isPassword: Boolean get() {
        return currentScreen == FormType.PASSWORD
    }

    val isDoubleButtons: Boolean get() {
        return currentScreen == FormType.WHEELCHAIR
    }

    /**
     * Returns 0 for types with no leading input icon, including INVITATION_CODE, SMS_CODE and
     * ID_NUMBER.
     */
    fun iconInInput(): Int {
        return when (currentScreen) {
            FormType.EMAIL -> R.drawable.mini_icon_mail
            FormType.USERNAME -> R.drawable.mini_icon_name
            FormType.PASSWORD -> R.drawable.mini_icon_password
            FormType.PHONE_NUMBER -> R.drawable.no_flat
            FormType.PAYMENT -> R.drawable.mini_icon_add
            else -> 0
        }
    }

    val placeHolder: String get() {
        return when (currentScreen) {
            FormType.EMAIL -> Config.context!!.getString(R.string.your_email)
            FormType.USERNAME -> Config.context!!.getString(R.string.full_name)
            FormType.PASSWORD -> Config.context!!.getString(R.string.password)
            FormType.PHONE_NUMBER -> Config.context!!.getString(R.string.your_mobile_phone)
            FormType.INVITATION_CODE -> Config.context!!.getString(R.string.your_invitation_code)
            FormType.ID_NUMBER -> Config.context!!.getString(R.string.your_id_number)
            else -> ""
        }
    }

    /**
     * Hint for a second input field. Only PASSWORD has one, the confirm-password field; every
     * other type gets "".
     */
    fun getPlaceHolder2(): String {
        return when (currentScreen) {
            FormType.PASSWORD -> Config.context!!.getString(R.string.confirm_password)
            else -> ""
        }
    }

    /**
     * Types not listed here, such as DATE_BIRTH, PAYMENT or GPS_LOCATION, get TYPE_NULL.
     */
    val inputType: Int get() {
        return when (currentScreen) {
            FormType.EMAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            FormType.USERNAME -> InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            FormType.PASSWORD -> InputType.TYPE_TEXT_VARIATION_PASSWORD
            FormType.PHONE_NUMBER -> InputType.TYPE_CLASS_PHONE
            FormType.INVITATION_CODE -> InputType.TYPE_CLASS_TEXT
            FormType.SMS_CODE -> InputType.TYPE_CLASS_NUMBER
            FormType.ID_NUMBER -> InputType.TYPE_CLASS_TEXT
            else -> InputType.TYPE_NULL
        }
    }

    val data: String get() {
        return when (currentScreen) {
            FormType.EMAIL -> modelRegister.email ?: modelRegister.emailFromGoogle
            FormType.USERNAME -> modelRegister.username
            FormType.PHONE_NUMBER -> modelRegister.phoneFromSIM
            FormType.INVITATION_CODE -> modelRegister.invitationCode
            FormType.ID_NUMBER -> modelRegister.idNumber
            else -> null
        } ?: ""
    }

    /**
     * Returns a View visibility constant, so the caller can pass it directly to setVisibility.
     * Only TERMS_CONDITIONS shows the checkboxes.
     */
    val checkboxVisibility: Int get() {
        return if (currentScreen == FormType.TERMS_CONDITIONS) View.VISIBLE else View.GONE
    }

    /**
     * This checkbox text and the next are non-empty only on TERMS_CONDITIONS.
     */
    val textCheckbox1: String get() {
        return if (currentScreen == FormType.TERMS_CONDITIONS) Config.context!!.getString(R.string.accept_terms_and_conditions) else ""
    }

    val textCheckbox2: String get() {
        return if (currentScreen == FormType.TERMS_CONDITIONS) Config.context!!.getString(R.string.accept_privacy_policy) else ""
    }

    /**
     * The third checkbox belongs to ETNY, not to the terms screen.
     */
    val textCheckbox3: String get() {
        return if (currentScreen == FormType.ETNY) Config.context!!.getString(R.string.consent_processing_personal_data_racial) else ""
    }

    /**
     * True only for ETNY, the same type for which textCheckbox3 is non-empty.
     */
    val isOtherScreen: Boolean
        get() = currentScreen == FormType.ETNY

    /**
     * Builds a new adapter and list on every access, so two reads yield independent adapters.
     * Insertion order fixes the spinner positions: 0 male, 1 female, 2 other.
     */
    val dataSpinner1: ArrayAdapter<String> get() {
        val data: MutableList<String> = ArrayList()
        data.add(Config.context!!.getString(R.string.male))
        data.add(Config.context!!.getString(R.string.female))
        data.add(Config.context!!.getString(R.string.other))
        val dataAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(Config.context!!, R.layout.support_simple_spinner_dropdown_item, data)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        return dataAdapter
    }

    /**
     * Also rebuilt on every access, with eight entries at positions 0 to 7. The last entry reuses
     * the same "other" string resource as dataSpinner1.
     */
    val dataSpinner2: ArrayAdapter<String> get() {
        val data: MutableList<String> = ArrayList()
        data.add(Config.context!!.getString(R.string.white_or_caucasian))
        data.add(Config.context!!.getString(R.string.hispanic))
        data.add(Config.context!!.getString(R.string.african_american))
        data.add(Config.context!!.getString(R.string.native_american))
        data.add(Config.context!!.getString(R.string.asian_american))
        data.add(Config.context!!.getString(R.string.pacific_islander_american))
        data.add(Config.context!!.getString(R.string.mixed_race))
        data.add(Config.context!!.getString(R.string.other))
        val dataAdapter: ArrayAdapter<String> =
            ArrayAdapter<String>(Config.context!!, R.layout.support_simple_spinner_dropdown_item, data)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        return dataAdapter
    }

    /**
     * Unlike the getters above, this does not depend on currentScreen. It always formats
     * modelRegister.phoneWithCountryCode into new_code_sent_to.
     */
    fun getMsgSentNewCode(): String {
        return Config.context!!.getString(R.string.new_code_sent_to, modelRegister.phoneWithCountryCode)
    }
}
