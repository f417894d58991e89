package com.sysania.shotl.Presentation.Contracts

import android.text.Spanned
import android.view.View
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking

/**
 * What every screen (BaseActivity) offers to the presenters: navigation to each screen of the app,
 * the shared messages (toast, snackbar, GPS and new-version dialogs) and small view helpers.
 */
interface IBase {

    // Navigation
    fun goToLoading()
    fun goToLaunch()
    /**
     * Also drops every cached presenter before the login screen opens.
     */
    fun goToLogin()
    fun goToForgotPassword()
    fun goToInsertCode(validationToken: String, username: String)
    fun goToResetPassword(validationToken: String)
    fun goToNewTermsAndConditions()
    fun goToRegister()
    fun goToAcceptTermsAndConditions()
    fun goToMain()
    fun goToAddressSearcher(currentLocation: ShotlLocation)
    /**
     * initFlow names the screen the favourite flow started from, where it returns when done.
     */
    fun goToAddFavorite(currentLocation: ShotlLocation?, initFlow: String)
    fun goToMapFavorite(currentLocation: ShotlLocation?, initFlow: String)
    /**
     * from is "CREATE_FAVORITE" or "EDIT_FAVORITE".
     */
    fun goToSummaryFavorite(favoritePlace: Place?, currentLocation: ShotlLocation?, from: String, initFlow: String)
    fun goToProfile()
    fun goToChangePassword()
    fun goToHistory()
    fun goToScheduledV2()
    fun goToContactUs(currentLocation: ShotlLocation?)
    fun goToContactInfoUrl(url: String)
    fun goToImprint()
    fun goToLegal()
    fun goToLegalDocuments()
    fun goToTermsAndConditions()
    fun goToPrivacyPolicy()
    fun goToAcknowledgments()
    fun goToLocalDocuments(document: String)
    fun goToChooseRide(newService: Service)
    fun goToChooseRideClearStack(newService: Service)
    fun goToAddPrebooking(prebookingN: Int, service: Service, shoppingCartPrebooking: ShoppingCartPrebooking?)
    fun goToRequestPrebookings(service: Service, shoppingCartPrebooking: ShoppingCartPrebooking?)
    fun goToConfirmPrebooking(service: Service, shoppingCartPrebooking: ShoppingCartPrebooking)
    fun goToRequestedRide(paymentMethodId: String?)
    fun goToRequestedRide(requestedService: Service, paymentMethodId: String?)
    fun goToBookedRide(currentService: Service)
    fun goToConfirmedRide(currentService: Service)
    fun goToSurvey(typeform: String, serviceId: String)
    fun goToReasonCancel(serviceId: String)
    fun goToConfirmedCanceledReason()
    /**
     * from names the calling screen ("CHOOSE_RIDE_ACTIVITY", "CONFIRMED_RIDE_ACTIVITY",
     * "CONFIRM_PREBOOKING_ACTIVITY", "SCHEDULED_ACTIVITY", "MAIN_ACTIVITY"); the chosen card comes
     * back as the "CARD_ID" result.
     */
    fun goToMyCards(from: String)
    fun goToNotifications()
    fun goToManageNotifications()
    fun goToMyNotifications()
    fun goToMyNotificationLink(url: String)
    fun goToMyFavorites()
    fun goToOverlappingAreas(newService: Service, overlappingAreas: List<Area>)
    fun goToError()
    /**
     * action 1 shows "ride booked", action 2 "ride cancelled" (then the cancel reason for serviceId).
     */
    fun goToTranslucent(action: Int, subtitle: String?, serviceId: String?)
    fun goToGooglePlay()

    // Messages
    fun showDialogGPS()
    /**
     * msg is a key such as "ERROR_NETWORK" or "PASSWORD_INVALID" mapped to a localized text, or a
     * text shown as given; null shows the generic error.
     */
    fun showToast(msg: String?)
    /**
     * Same keys as showToast, plus "EMAIL_NOT_VALID", "PASSWORDS_NOT_MATCH" and
     * "UPDATE_NOTIFICATIONS_SETTINGS_SUCCESSFULLY".
     */
    fun showSnackbar(msg: String?)
    fun showNewVersionMandatory()
    fun showNewVersionAvailable()

    // View helpers
    fun View.show(): View
    fun View.hide(): View
    fun View.invisible(): View
    /**
     * Reads the string as HTML.
     */
    fun String.toSpanned(): Spanned
}
