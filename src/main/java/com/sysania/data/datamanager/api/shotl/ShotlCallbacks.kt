/*
 * Declares the listener contracts that ShotlCalls and the two Directions callbacks report to. Each
 * nested interface matches one request and groups its outcomes, with the success method first. In
 * ShotlCalls one of three wrappers picks the outcome, so the set of methods shows which wrapper
 * feeds them. One success and one error method means the old wrapper. Success, error and fail
 * means the new one. A success without payload means the empty variant of the new one. Each
 * finished call reports to exactly one method.
 */
package com.sysania.data.datamanager.api.shotl

import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import com.sysania.domain.api.shotl.responses.Area.ResponseAreaData
import com.sysania.domain.api.shotl.responses.CancelService.ResponseCancelService
import com.sysania.domain.api.shotl.responses.ChangePassword.ResponseChangePassword
import com.sysania.domain.api.shotl.responses.CheckResetPassword.ResponseCheckResetPassword
import com.sysania.domain.api.shotl.responses.CheckService.ResponseCheckService
import com.sysania.domain.api.shotl.responses.ConfirmService.ResponseConfirmService
import com.sysania.domain.api.shotl.responses.FavoritesCreate.ResponseFavoritesCreate
import com.sysania.domain.api.shotl.responses.FavoritesDelete.ResponseFavoritesDelete
import com.sysania.domain.api.shotl.responses.FavoritesEdit.ResponseFavoritesEdit
import com.sysania.domain.api.shotl.responses.FavoritesGet.ResponseFavoritesGet
import com.sysania.domain.api.shotl.responses.History.ResponseHistoryService
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.Logout.ResponseLogout
import com.sysania.domain.api.shotl.responses.NewService.ResponseNewService
import com.sysania.domain.api.shotl.responses.PaymentMethod.ResponsePaymentMethod
import com.sysania.domain.api.shotl.responses.PaymentsGetCards.ResponsePaymentsCard
import com.sysania.domain.api.shotl.responses.PaymentsGetEphemeralKey.ResponsePaymentsGetEphemeralKey
import com.sysania.domain.api.shotl.responses.PaymentsSetupIntent.ResponsePaymentsSetupIntent
import com.sysania.domain.api.shotl.responses.PrebookingConfirm.ResponsePrebookingConfirm
import com.sysania.domain.api.shotl.responses.PrebookingMyBookings.ResponsePrebookingMyBookings
import com.sysania.domain.api.shotl.responses.PrebookingNew.ResponsePrebookingNew
import com.sysania.domain.api.shotl.responses.PrebookingTimeRanges.ResponsePrebookingTimeRanges
import com.sysania.domain.api.shotl.responses.Price.ResponsePrice
import com.sysania.domain.api.shotl.responses.Profile.ResponseProfile
import com.sysania.domain.api.shotl.responses.ReasonCancel.ResponseReasonCancel
import com.sysania.domain.api.shotl.responses.RegisterArea.ResponseRegisterArea
import com.sysania.domain.api.shotl.responses.ResetPassword.ResponseResetPassword
import com.sysania.domain.api.shotl.responses.SaveResetPassword.ResponseSaveResetPassword
import com.sysania.domain.api.shotl.responses.SaveTerms.ResponseSaveTerms
import com.sysania.domain.api.shotl.responses.SearchPlaces.ResponseSearchPlaces
import com.sysania.domain.api.shotl.responses.ServiceAvailability.ResponseServiceAvailability
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.areabases.ResponseAreaBases
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.api.shotl.responses.contact.ResponseContactInfoArea
import com.sysania.domain.api.shotl.responses.getnotifications.ResponseGetNotifications
import com.sysania.domain.api.shotl.responses.getnotificationssettings.ResponseGetNotificationsSettings
import com.google.gson.Gson

/**
 * Every callback of the backend and Directions calls, as nested interfaces. All methods are called
 * on the Android main thread.
 *
 * Two styles live side by side:
 * - old style (v1 calls): `onXSuccess(response)` also carries a refused call, with
 *   `response.isSuccess == false` and the API error in `response.error`; `onXError()` means that
 *   no answer could be read (no network, unreadable body);
 * - new style (v2 calls): `onXSuccess(payload)`, `onXError(ShotlNewAPIError)` for a refused call,
 *   and `onXFail()` when no answer could be read.
 *
 * The nested names `Area`, `History`, `Prebooking` and `Payments.Price` hide the domain entities of
 * the same names, so entities are written by their full names in here.
 */
interface ShotlCallbacks {

    /** Old style. [onLoginUserEmpty] is raised by the caller itself when no user is stored. */
    interface Login {
        /**
         * ShotlCalls.login reaches this with the parsed body of a 2xx answer. For a refused login
         * it gets the error body, parsed as ResponseLogin.
         */
        fun onLoginSuccess(responseLogin: ResponseLogin)
        /**
         * Used for a transport failure, a body Retrofit cannot convert, or an answer with nothing
         * that parses into ResponseLogin.
         */
        fun onLoginError()
        fun onLoginUserEmpty()
    }

    /**
     * Old style, like every interface below with a single argument-less error method and no fail
     * method, except MyBookings.Cancel and the two Directions listeners.
     */
    interface Logout {
        fun onLogoutSuccess(responseLogout: ResponseLogout)
        fun onLogoutError()
    }

    /**
     * The old and new passwords travel in one map. A refusal of the change comes back through
     * onChangePasswordSuccess as a response with its error set, not through the error method.
     */
    interface ChangePassword {
        fun onChangePasswordSuccess(responseChangePassword: ResponseChangePassword)
        fun onChangePasswordError()
    }

    /**
     * Answers a ResponseProfile for the fullname, email and wheelchair flag that were sent.
     */
    interface UpdateProfile {
        fun onUpdateProfileSuccess(responseProfile: ResponseProfile)
        fun onUpdateProfileError()
    }

    /**
     * The request carries only the session as bearer, besides the common headers.
     */
    interface SaveTerms {
        fun onSaveTermsSuccess(responseSaveTerms: ResponseSaveTerms)
        fun onSaveTermsError()
    }

    /**
     * Carries no session, only the email and the SMS hash. The check and save calls below each
     * take a validation token together with the code or the new password.
     */
    interface ResetPassword {
        fun onResetPasswordSuccess(responseResetPassword: ResponseResetPassword)
        fun onResetPasswordError()
    }

    interface ResetPasswordCheck {
        fun onResetPasswordCheckSuccess(responseCheckResetPassword: ResponseCheckResetPassword)
        fun onResetPasswordCheckError()
    }

    interface ResetPasswordSave {
        fun onResetPasswordSaveSuccess(responseResetPasswordSave: ResponseSaveResetPassword)
        fun onResetPasswordSaveError()
    }

    /**
     * Goes to v1 with the session as bearer. CheckServiceAvailability goes to v2 in the new style
     * instead.
     */
    interface CheckService {
        fun onCheckServiceSuccess(responseCheckService: ResponseCheckService)
        fun onCheckServiceError()
    }

    /** New style. */
    interface CheckServiceAvailability {
        fun onServiceAvailabilitySuccess(responseServiceAvailability: ResponseServiceAvailability)
        /**
         * Gets the object under the "error" key of a non-2xx body. A body without that key, or one
         * that is not a JSON object, goes to onServiceAvailabilityFail instead.
         */
        fun onServiceAvailabilityError(responseError: ShotlNewAPIError)
        /**
         * Also used for a 204/205 answer with no body, a transport failure, or a 2xx body Retrofit
         * cannot convert.
         */
        fun onServiceAvailabilityFail()
    }

    /**
     * The request carries passengers, wheelchair, start, end and client points, area id and device
     * id. The answer arrives here whether accepted or refused.
     */
    interface NewService {
        fun onNewServiceSuccess(responseNewService: ResponseNewService)
        fun onNewServiceError()
    }

    /**
     * The payment method id may be null and is put in the request map as is.
     */
    interface ConfirmService {
        fun onConfirmServiceSuccess(responseConfirmService: ResponseConfirmService)
        fun onConfirmServiceError()
    }

    /**
     * Cancels by service id, with the session sent inside the body rather than as a header.
     */
    interface CancelService {
        fun onCancelServiceSuccess(responseCancelService: ResponseCancelService)
        fun onCancelServiceError()
    }

    /**
     * Uses the same session-and-service-id body as CancelService.
     */
    interface ServiceStatus {
        fun onServiceStatusSuccess(responseServiceStatus: ResponseServiceStatus)
        fun onServiceStatusError()
    }

    /**
     * The service id and reason go in the request. The other reason may be null.
     */
    interface ReasonCancelService {
        fun onReasonCancelServiceSuccess(responseReasonCancel: ResponseReasonCancel)
        fun onReasonCancelServiceError()
    }

    /** New style: one page of past rides. */
    interface History {
        /**
         * One page, picked by the page and step numbers, which are sent unchecked. An empty list
         * is still a success.
         */
        fun onHistorySuccess(responseHistory: List<ResponseHistoryService>)
        fun onHistoryError(responseError: ShotlNewAPIError)
        fun onHistoryFail()
    }

    /**
     * The client point is put in the request body only when the caller has one.
     */
    interface SearchPlaces {
        fun onSearchPlacesSuccess(responseSearchPlaces: ResponseSearchPlaces)
        fun onSearchPlacesError()
    }

    /** New style. */
    interface ContactInfo {
        /**
         * Latitude and longitude are both sent as null when no current location is known.
         */
        fun onContactInfoSuccess(responseContactInfoAreas: MutableList<ResponseContactInfoArea>)
        fun onContactInfoError(responseError: ShotlNewAPIError)
        fun onContactInfoFail()
    }

    /** Legacy single-area lookup (v1): the area data as sent, or [onAreaError] when unreadable. */
    interface Area {
        /**
         * Without a current location the request uses the locationLatLng of a new ShotlLocation.
         */
        fun onAreaSuccess(responseAreaData: ResponseAreaData)
        fun onAreaError()
    }

    /** New style. */
    interface AreaV2 {
        /**
         * The request carries only the session besides the common headers.
         */
        interface Geo {
            /** [gson] parses the raw geometry that the response holds. */
            fun onAreaGeoSuccess(responseAreaGeo: ResponseAreaGeo, gson: Gson)
            fun onAreaGeoError(responseError: ShotlNewAPIError)
            fun onAreaGeoFail()
        }

        /**
         * Asked by the area id exactly as the caller gives it.
         */
        interface Config {
            fun onAreaConfigSuccess(responseAreaConfig: ResponseAreaConfig)
            fun onAreaConfigError(responseError: ShotlNewAPIError)
            fun onAreaConfigFail()
        }

        /**
         * A null area id is sent as an empty string. The area object passed to onAreaBasesSuccess
         * is the one the caller gave, unchanged.
         */
        interface Bases {
            /** [area] is the area the stops were asked for. */
            fun onAreaBasesSuccess(responseAreaBasesList: MutableList<ResponseAreaBases>, area: com.sysania.domain.entities.Area)
            fun onAreaBasesError(responseError: ShotlNewAPIError)
            fun onAreaBasesFail()
        }
    }

    /**
     * Reading favorites goes to v2 in the new style. Create, edit and delete stay old style on v1.
     */
    interface Favorites {
        /** New style. */
        interface Get {
            fun onGetFavoriteSuccess(responseFavoritesGet: List<ResponseFavoritesGet>)
            fun onGetFavoriteError(responseError: ShotlNewAPIError)
            fun onGetFavoriteFail()
        }

        /**
         * Create and Edit send the same body: the name (empty when null) and the location (a new
         * ShotlLocation when null). Edit also sends the place id.
         */
        interface Create {
            fun onCreateFavoriteSuccess(responseFavoritesCreate: ResponseFavoritesCreate)
            fun onCreateFavoriteError()
        }

        interface Edit {
            fun onEditFavoriteSuccess(responseFavoritesEdit: ResponseFavoritesEdit)
            fun onEditFavoriteError()
        }

        /**
         * A place without an id is deleted by an empty id.
         */
        interface Delete {
            fun onDeleteFavoriteSuccess(responseFavoritesDelete: ResponseFavoritesDelete)
            fun onDeleteFavoriteError()
        }
    }

    /** New style. */
    interface Notifications {
        /**
         * Paged by offset and limit, which are passed through. oldestDate may be null.
         */
        interface Get {
            fun onGetNotificationsSuccess(responseGetNotifications: List<ResponseGetNotifications>)
            fun onGetNotificationsError(responseError: ShotlNewAPIError)
            fun onGetNotificationsFail()
        }

        /**
         * No payload: any 2xx answer, with or without a body, counts as success.
         */
        interface Read {
            fun onReadNotificationSuccess()
            fun onReadNotificationError(responseError: ShotlNewAPIError)
            fun onReadNotificationFail()
        }

        interface GetSettings {
            fun onGetNotificationsSettingsSuccess(responseGetNotificationsSettings: ResponseGetNotificationsSettings)
            fun onGetNotificationsSettingsError(responseError: ShotlNewAPIError)
            fun onGetNotificationsSettingsFail()
        }

        /**
         * Every update sends all six flags at once, changed or not.
         */
        interface UpdateSettings {
            fun onUpdateNotificationsSettingsSuccess()
            fun onUpdateNotificationsSettingsError(responseError: ShotlNewAPIError)
            fun onUpdateNotificationsSettingsFail()
        }
    }

    /** New style: the registration steps, each checked by the server against the registration token. */
    interface Register {
        /**
         * The only registration step sent without a token. It carries the location, the app
         * version and build, and the device details.
         */
        interface Area {
            /** The registration token, the minimum age and the form screens to show. */
            fun onRegisterAreaSuccess(responseRegisterArea: ResponseRegisterArea)
            fun onRegisterAreaError(responseError: ShotlNewAPIError)
            fun onRegisterAreaFail()
        }

        /**
         * step also goes in the request body.
         */
        interface PhoneNumber {
            /** [step] is the one the code was asked with (first send or resend). */
            fun onRegisterPhoneNumberSuccess(step: Int)
            fun onRegisterPhoneNumberError(responseError: ShotlNewAPIError)
            fun onRegisterPhoneNumberFail()
        }

        /**
         * This step and the email, password and invitation code steps each send the token with
         * their one value and answer no payload.
         */
        interface SMSCode {
            fun onRegisterSMSCodeSuccess()
            fun onRegisterSMSCodeError(responseError: ShotlNewAPIError)
            fun onRegisterSMSCodeFail()
        }

        interface Email {
            fun onRegisterEmailSuccess()
            fun onRegisterEmailError(responseError: ShotlNewAPIError)
            fun onRegisterEmailFail()
        }

        interface Password {
            fun onRegisterPasswordSuccess()
            fun onRegisterPasswordError(responseError: ShotlNewAPIError)
            fun onRegisterPasswordFail()
        }

        interface InvitationCode {
            fun onRegisterInvitationCodeSuccess()
            fun onRegisterInvitationCodeError(responseError: ShotlNewAPIError)
            fun onRegisterInvitationCodeFail()
        }

        /**
         * Sends the whole collected profile again, together with the token.
         */
        interface Save {
            fun onRegisterSaveSuccess()
            fun onRegisterSaveError(responseError: ShotlNewAPIError)
            fun onRegisterSaveFail()
        }
    }

    /**
     * Get is old style on v1. Cancel goes to v2 and answers no payload.
     */
    interface MyBookings {
        interface Get {
            fun onGetMyBookingsSuccess(responsePrebookingMyBookings: ResponsePrebookingMyBookings)
            fun onGetMyBookingsError()
        }

        /** No payload: a refused or unreadable cancel both end in [onCancelMyBookingError]. */
        interface Cancel {
            fun onCancelMyBookingSuccess()
            /**
             * Gets no ShotlNewAPIError, because ShotlCalls drops it before calling.
             */
            fun onCancelMyBookingError()
        }
    }

    /**
     * All three are old style on v1. TimeRanges and New also send country, timezone and device id
     * besides the trip.
     */
    interface Prebooking {
        interface TimeRanges {
            fun onTimeRangesPrebookingSuccess(responsePrebookingTimeRanges: ResponsePrebookingTimeRanges)
            fun onTimeRangesPrebookingError()
        }

        interface New {
            fun onNewPrebookingSuccess(responsePrebookingNew: ResponsePrebookingNew)
            fun onNewPrebookingError()
        }

        /**
         * Confirms several bookings at once by their ids, with an optional payment method id.
         */
        interface Confirm {
            fun onConfirmPrebookingSuccess(responsePrebookingConfirm: ResponsePrebookingConfirm)
            fun onConfirmPrebookingError()
        }
    }

    /** New style. */
    interface Payments {
        /**
         * The request carries only the session as bearer.
         */
        interface EphemeralKey {
            fun onGetEphemeralKeySuccess(responsePaymentsGetEphemeralKey: ResponsePaymentsGetEphemeralKey)
            fun onGetEphemeralKeyError(responseError: ShotlNewAPIError)
            fun onGetEphemeralKeyFail()
        }

        interface SetupIntent {
            /** Carries the SetupIntent's client secret. */
            fun onSetupIntentSuccess(responsePaymentsSetupIntent: ResponsePaymentsSetupIntent)
            fun onSetupIntentError(responseError: ShotlNewAPIError)
            fun onSetupIntentFail()
        }

        /**
         * An empty list is still a success.
         */
        interface GetCards {
            fun onGetCardsSuccess(responsePaymentsCards: List<ResponsePaymentsCard>)
            fun onGetCardsError(responseError: ShotlNewAPIError)
            fun onGetCardsFail()
        }

        /**
         * Sends the payment method id, brand, last four digits and expiry month and year. No
         * payload comes back.
         */
        interface SetCard {
            fun onSetCardSuccess()
            fun onSetCardError(responseError: ShotlNewAPIError)
            fun onSetCardFail()
        }

        /**
         * Deletes the card by the id the caller gives.
         */
        interface DeleteCard {
            fun onDeleteCardSuccess()
            fun onDeleteCardError(responseError: ShotlNewAPIError)
            fun onDeleteCardFail()
        }

        /**
         * A missing end point is replaced by the start before the request is built.
         */
        interface Price {
            fun onPriceSuccess(responsePrice: ResponsePrice)
            fun onPriceError(responseError: ShotlNewAPIError)
            fun onPriceFail()
        }

        /** The four payment-method changes answer the new `payment_status` of the ride or booking. */
        interface ServiceUpdatePaymentMethod {
            fun onServiceUpdatePaymentMethodSuccess(responsePaymentMethod: ResponsePaymentMethod)
            fun onServiceUpdatePaymentMethodError(responseError: ShotlNewAPIError)
            fun onServiceUpdatePaymentMethodFail()
        }

        /**
         * The remove variants send no body. The update variants send the new id under
         * payment_method_id.
         */
        interface ServiceRemovePaymentMethod {
            fun onServiceRemovePaymentMethodSuccess(responsePaymentMethod: ResponsePaymentMethod)
            fun onServiceRemovePaymentMethodError(responseError: ShotlNewAPIError)
            fun onServiceRemovePaymentMethodFail()
        }

        interface PrebookingUpdatePaymentMethod {
            fun onPrebookingUpdatePaymentMethodSuccess(responsePaymentMethod: ResponsePaymentMethod)
            fun onPrebookingUpdatePaymentMethodError(responseError: ShotlNewAPIError)
            fun onPrebookingUpdatePaymentMethodFail()
        }

        interface PrebookingRemovePaymentMethod {
            fun onPrebookingRemovePaymentMethodSuccess(responsePaymentMethod: ResponsePaymentMethod)
            fun onPrebookingRemovePaymentMethodError(responseError: ShotlNewAPIError)
            fun onPrebookingRemovePaymentMethodFail()
        }
    }

    /** Directions legs; the step chosen by the caller picks the success method. */
    interface GMaps {
        /**
         * Fed by GetDirectionsCallback, where only leg 2 with a parsed body reaches the success
         * method.
         */
        interface GetDirections {
            fun onGetDirectionsPickupToDropoffSuccess(responseGetDirections: ResponseGetDirections)
            fun onGetDirectionsError()
        }

        /**
         * Fed by GetDirectionsWalkingCallback. Leg 1 goes to start-to-pickup and leg 3 to
         * drop-off-to-end. Any other leg, or a missing body, goes to the error method.
         */
        interface GetDirectionsWalking {
            fun onGetDirectionsWalkingStartToPickupSuccess(responseGetDirectionsWalking: ResponseGetDirections)
            fun onGetDirectionsWalkingDropoffToEndSuccess(responseGetDirectionsWalking: ResponseGetDirections)
            fun onGetDirectionsWalkingError()
        }
    }
}
