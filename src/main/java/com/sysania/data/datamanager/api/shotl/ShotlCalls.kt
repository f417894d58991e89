/*
 * Implements the backend calls on two Retrofit services that share one OkHttp client, one built on
 * the v1 base URL and one on the v2 base URL. Each public method builds its request from its
 * arguments, with the session as a bearer header or inside the body and with device and locale
 * details where needed. It then enqueues the call through one of three private wrappers. The old
 * wrapper feeds a success and one error method. The new wrapper tells a refused call, with a
 * parsed ShotlNewAPIError, apart from an unreadable one. The empty wrapper adapts the new one for
 * calls without a payload.
 */
package com.sysania.data.datamanager.api.shotl

import android.os.Handler
import android.os.Looper
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.bodies.Area.BodyAreaData
import com.sysania.domain.api.shotl.bodies.CurrentService.BodyCurrentService
import com.sysania.domain.api.shotl.bodies.FavoritesCreate.BodyFavoritesCreate
import com.sysania.domain.api.shotl.bodies.Location.GeneralBodyAddress
import com.sysania.domain.api.shotl.bodies.NewService.BodyNewServiceData
import com.sysania.domain.api.shotl.bodies.PrebookingNew.BodyPrebookingNew
import com.sysania.domain.api.shotl.bodies.PrebookingTimeRanges.BodyPrebookingTimeRanges
import com.sysania.domain.api.shotl.bodies.Price.BodyPrice
import com.sysania.domain.api.shotl.bodies.RegisterArea.BodyRegisterAreaData
import com.sysania.domain.api.shotl.bodies.SearchPlaces.BodySearchPlacesData
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation
import com.sysania.utils.Config
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * [IShotlCalls] over Retrofit and Gson ([ShotlService]).
 *
 * The base URLs are read once, when the instance is built, from the stored environments of the
 * user repository (falling back to [Config.API_URL] / [Config.API_URL_V2] while none is stored), so
 * `DependencyProviderData.removeDependencyShotlCalls()` makes the next call use a newly chosen
 * environment. Every request carries the headers of [Info.Header]. Results are handed to the
 * callbacks on the Android main thread, in the style of each callback (see [ShotlCallbacks]).
 */
class ShotlCalls : IShotlCalls {

    /**
     * One instance serves both converters, the error-body parsing in old and new, and
     * onAreaGeoSuccess, so every parse uses the same Gson settings.
     */
    private val gson = DependencyProviderData.provideGson()
    /**
     * Used as the callback executor of both Retrofit instances. Retrofit posts each onResponse and
     * onFailure here, so the wrappers and listeners run on the main looper while the network work
     * stays on OkHttp's threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The client headers; built on the first request, when the app context is surely set. */
    private val infoHeaders by lazy {
        // A single Info.Header is built here. The resulting map is then reused for every request.
        val header = Info.Header()
        mapOf(
            "User-Agent" to header.userAgent(),
            HEADER_PASSENGER_APP to header.shotlPassengerApp,
            "Accept-Language" to header.acceptanceLanguage()
        )
    }

    /**
     * Shared by v1 and v2, so both use its connection pool and the header interceptor.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // header() replaces any value the request already holds under that name, so these
            // three override a same-named header set on a single call.
            infoHeaders.forEach { (name, value) -> request.header(name, value) }
            chain.proceed(request.build())
        }
        .build()

    /**
     * Property initializers run top to bottom. v1 and v2 must stay below gson, mainHandler and
     * client, because service() reads all three and would see null if moved above them. Retrofit
     * rejects a base URL without a trailing slash, so a stored environment without one makes
     * construction throw.
     */
    private val v1: ShotlService = service(
        DependencyProviderData.provideUserRepository().getEnvironment().ifEmpty { Config.API_URL })
    private val v2: ShotlService = service(
        DependencyProviderData.provideUserRepository().getEnvironmentV2().ifEmpty { Config.API_URL_V2 })

    /**
     * Both services reuse the client, the converter settings and the main-thread executor. Only
     * the base URL differs.
     */
    private fun service(baseUrl: String): ShotlService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .callbackExecutor { mainHandler.post(it) }
        .build()
        .create(ShotlService::class.java)

    /**
     * Builds the authorization value through a new Info.Header. It is the header argument of every
     * call that does not put the session in the body.
     */
    private fun bearer(session: String) = Info.Header().authorization(session)

    /**
     * Old style: a refused call arrives through [success] too, as the response object that the
     * error status carries (its `error` set, so `isSuccess` is false). [error] only when nothing
     * readable came back.
     */
    private inline fun <reified T> Call<T>.old(crossinline success: (T) -> Unit, crossinline error: () -> Unit) =
        enqueue(object : Callback<T> {
            // Retrofit leaves body() null for any non-2xx status and for 204/205. errorBody() is
            // set only for non-2xx, so a 2xx without a body ends in error().
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body() ?: try {
                    // Reified T lets Gson parse the error body into the same response class. For
                    // example, a 401 whose JSON holds an error field becomes a T handed to
                    // success. string() reads the stream once, and a non-JSON or mismatched body
                    // throws and is caught below.
                    response.errorBody()?.string()?.let { gson.fromJson(it, T::class.java) }
                } catch (e: Exception) {
                    null
                }
                // A parse that yields null, such as from an empty error body, also lands in
                // error().
                if (body != null) success(body) else error()
            }

            // Network errors, timeouts, cancellation, and a 2xx body the converter cannot read all
            // arrive here.
            override fun onFailure(call: Call<T>, t: Throwable) = error()
        })

    /**
     * New style: the payload to [success], the `error` of a refused call to [error], and [fail]
     * when nothing readable came back. [empty] stands for the payload of calls that answer nothing.
     */
    private fun <T> Call<T>.new(success: (T) -> Unit, error: (ShotlNewAPIError) -> Unit, fail: () -> Unit, empty: T? = null) =
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // isSuccessful means a status from 200 to 299.
                if (response.isSuccessful) {
                    // empty only matters when the body is null. For data calls it is null too, so
                    // a 204 there ends in fail().
                    val body = response.body() ?: empty
                    if (body != null) success(body) else fail()
                } else {
                    // Two-step parse: first the error body as a JsonObject, then its "error"
                    // member as ShotlNewAPIError. A 422 with an "error" object reaches error(). A
                    // body without that key makes get() return null, an HTML page throws, and an
                    // empty body yields null, and all three reach fail().
                    val apiError = try {
                        response.errorBody()?.string()
                            ?.let { gson.fromJson(it, JsonObject::class.java)?.get("error") }
                            ?.let { gson.fromJson(it, ShotlNewAPIError::class.java) }
                    } catch (e: Exception) {
                        null
                    }
                    if (apiError != null) error(apiError) else fail()
                }
            }

            // Covers the same causes as the old wrapper's onFailure, all reported as fail().
            override fun onFailure(call: Call<T>, t: Throwable) = fail()
        })

    /** New style for calls that answer nothing. */
    private fun Call<Unit>.empty(success: () -> Unit, error: (ShotlNewAPIError) -> Unit, fail: () -> Unit) =
        new({ success() }, error, fail, Unit)

    // ---------------------------------------------------------------- user and session

    override fun login(username: String, password: String, callback: ShotlCallbacks.Login) {
        // A new Info.Device supplies the device id and player id sent along with the credentials.
        val device = Info.Device()
        v1.login(mapOf("username" to username, "password" to password,
            "device_id" to device.id(), "player_id" to device.playerId))
            .old(callback::onLoginSuccess, callback::onLoginError)
    }

    override fun changePassword(session: String, oldPassword: String, newPassword: String, callback: ShotlCallbacks.ChangePassword) {
        // Both passwords go in one map with the session as bearer.
        v1.changePassword(bearer(session), mapOf("old_password" to oldPassword, "new_password" to newPassword))
            .old(callback::onChangePasswordSuccess, callback::onChangePasswordError)
    }

    override fun logout(session: String, callback: ShotlCallbacks.Logout) {
        v1.logout(bearer(session)).old(callback::onLogoutSuccess, callback::onLogoutError)
    }

    override fun updateProfile(session: String, fullname: String, email: String, wheelchair: Boolean, callback: ShotlCallbacks.UpdateProfile) {
        // The Boolean wheelchair flag sits in the same map as the strings, so the map's values are
        // typed Any.
        v1.updateProfile(bearer(session), mapOf("fullname" to fullname, "email" to email, "wheelchair" to wheelchair))
            .old(callback::onUpdateProfileSuccess, callback::onUpdateProfileError)
    }

    override fun saveTerms(session: String, callback: ShotlCallbacks.SaveTerms) {
        v1.saveTerms(bearer(session)).old(callback::onSaveTermsSuccess, callback::onSaveTermsError)
    }

    override fun resetPassword(email: String, hashSmsCode: String, callback: ShotlCallbacks.ResetPassword) {
        // Carries no session, only the email and the SMS hash.
        v1.resetPassword(mapOf("email" to email, "hash_sms_code" to hashSmsCode))
            .old(callback::onResetPasswordSuccess, callback::onResetPasswordError)
    }

    override fun resetPasswordCheck(validationToken: String, validationCode: String, callback: ShotlCallbacks.ResetPasswordCheck) {
        // The caller's validation token goes with the code. resetPasswordSave sends the same kind
        // of token with the new password.
        v1.resetPasswordCheck(mapOf("validation_token" to validationToken, "validation_code" to validationCode))
            .old(callback::onResetPasswordCheckSuccess, callback::onResetPasswordCheckError)
    }

    override fun resetPasswordSave(validationToken: String, password: String, callback: ShotlCallbacks.ResetPasswordSave) {
        v1.resetPasswordSave(mapOf("validation_token" to validationToken, "password" to password))
            .old(callback::onResetPasswordSaveSuccess, callback::onResetPasswordSaveError)
    }

    // ---------------------------------------------------------------- areas and places

    override fun getArea(session: String, currentLocation: LatLng?, callback: ShotlCallbacks.Area) {
        // A null location falls back to the locationLatLng of a new ShotlLocation. The session
        // goes inside the body.
        v1.getArea(BodyAreaData(session, currentLocation ?: ShotlLocation().locationLatLng))
            .old(callback::onAreaSuccess, callback::onAreaError)
    }

    override fun getGeoAreas(session: String, callback: ShotlCallbacks.AreaV2.Geo) {
        // Passes gson along so the listener parses the raw geometry with the same settings.
        v2.getGeoAreas(bearer(session))
            .new({ callback.onAreaGeoSuccess(it, gson) }, callback::onAreaGeoError, callback::onAreaGeoFail)
    }

    override fun getConfigArea(session: String, areaId: String, callback: ShotlCallbacks.AreaV2.Config) {
        v2.getConfigArea(bearer(session), areaId)
            .new(callback::onAreaConfigSuccess, callback::onAreaConfigError, callback::onAreaConfigFail)
    }

    override fun getBasesArea(session: String, area: Area, callback: ShotlCallbacks.AreaV2.Bases) {
        // A null area id is sent as an empty string. The area captured by the lambda is handed
        // back unchanged with the list.
        v2.getBasesArea(bearer(session), area.id ?: "")
            .new({ callback.onAreaBasesSuccess(it, area) }, callback::onAreaBasesError, callback::onAreaBasesFail)
    }

    override fun getContactInfoAreas(session: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.ContactInfo) {
        // Latitude and longitude are both null when no location is given.
        v2.getContactInfoAreas(bearer(session), currentLocation?.latitude, currentLocation?.longitude)
            .new(callback::onContactInfoSuccess, callback::onContactInfoError, callback::onContactInfoFail)
    }

    override fun searchPlaces(session: String, text: String, clientPoint: ShotlLocation?, callback: ShotlCallbacks.SearchPlaces) {
        // Two constructors: the client point goes into the body only when it is known.
        val body = if (clientPoint == null) BodySearchPlacesData(session, text)
        else BodySearchPlacesData(session, text, clientPoint.locationLatLng)
        v1.searchPlaces(body).old(callback::onSearchPlacesSuccess, callback::onSearchPlacesError)
    }

    override fun favoritesGet(session: String, callback: ShotlCallbacks.Favorites.Get) {
        v2.favoritesGet(bearer(session))
            .new(callback::onGetFavoriteSuccess, callback::onGetFavoriteError, callback::onGetFavoriteFail)
    }

    override fun favoritesCreate(session: String, place: Place, callback: ShotlCallbacks.Favorites.Create) {
        v1.favoritesCreate(favoriteBody(session, place))
            .old(callback::onCreateFavoriteSuccess, callback::onCreateFavoriteError)
    }

    override fun favoritesEdit(session: String, place: Place, callback: ShotlCallbacks.Favorites.Edit) {
        // A place without an id is edited under an empty id. The body is built the same way as for
        // create.
        v1.favoritesEdit(place.id ?: "", favoriteBody(session, place))
            .old(callback::onEditFavoriteSuccess, callback::onEditFavoriteError)
    }

    override fun favoritesDelete(session: String, place: Place, callback: ShotlCallbacks.Favorites.Delete) {
        // The session goes as bearer, and a missing place id becomes an empty string.
        v1.favoritesDelete(bearer(session), place.id ?: "")
            .old(callback::onDeleteFavoriteSuccess, callback::onDeleteFavoriteError)
    }

    /**
     * Shared by create and edit. A missing name becomes an empty string and a missing location a
     * new ShotlLocation.
     */
    private fun favoriteBody(session: String, place: Place) =
        BodyFavoritesCreate(session, place.name ?: "", place.location ?: ShotlLocation())

    // ---------------------------------------------------------------- ride now

    override fun checkService(session: String, callback: ShotlCallbacks.CheckService) {
        // Uses v1 and the old style, while checkServiceAvailability below uses v2 and the new
        // style.
        v1.checkService(bearer(session)).old(callback::onCheckServiceSuccess, callback::onCheckServiceError)
    }

    override fun checkServiceAvailability(session: String, callback: ShotlCallbacks.CheckServiceAvailability) {
        v2.checkServiceAvailability(bearer(session))
            .new(callback::onServiceAvailabilitySuccess, callback::onServiceAvailabilityError, callback::onServiceAvailabilityFail)
    }

    override fun newService(session: String, passengers: Int, wheelchair: Boolean, startPoint: ShotlLocation, endPoint: ShotlLocation, clientPoint: ShotlLocation, areaId: String, callback: ShotlCallbacks.NewService) {
        // The device id comes from a new Info.Device at call time. The session is part of the
        // body, not a header.
        v1.newService(BodyNewServiceData(session, passengers, startPoint, endPoint, clientPoint,
            Info.Device().id(), wheelchair, areaId))
            .old(callback::onNewServiceSuccess, callback::onNewServiceError)
    }

    override fun confirmService(session: String, service: String, paymentMethodId: String?, callback: ShotlCallbacks.ConfirmService) {
        // paymentMethodId may be null and is put in the map as is, so the map holds a nullable
        // value.
        v1.confirmService(bearer(session), service, mapOf("payment_method_id" to paymentMethodId))
            .old(callback::onConfirmServiceSuccess, callback::onConfirmServiceError)
    }

    override fun cancelService(session: String, service: String, callback: ShotlCallbacks.CancelService) {
        // Cancel and status both send the session and service id in one BodyCurrentService.
        v1.cancelService(BodyCurrentService(session, service))
            .old(callback::onCancelServiceSuccess, callback::onCancelServiceError)
    }

    override fun getServiceStatus(session: String, serviceID: String, callback: ShotlCallbacks.ServiceStatus) {
        v1.getServiceStatus(BodyCurrentService(session, serviceID))
            .old(callback::onServiceStatusSuccess, callback::onServiceStatusError)
    }

    override fun reasonCancel(session: String, serviceId: String, reason: String, otherReason: String?, callback: ShotlCallbacks.ReasonCancelService) {
        // otherReason may be null and goes into the map unchanged.
        v1.reasonCancel(bearer(session), serviceId, mapOf("reason" to reason, "other_reason" to otherReason))
            .old(callback::onReasonCancelServiceSuccess, callback::onReasonCancelServiceError)
    }

    override fun history(session: String, page: Int, step: Int, callback: ShotlCallbacks.History) {
        // page and step are passed through unchecked.
        v2.history(bearer(session), page, step)
            .new(callback::onHistorySuccess, callback::onHistoryError, callback::onHistoryFail)
    }

    override fun getPrice(session: String, areaId: String, start: ShotlLocation, end: ShotlLocation?, passengers: Int, wheelchair: Boolean, callback: ShotlCallbacks.Payments.Price) {
        // Without an end the price is asked for a ride that ends where it starts.
        v2.getPrice(bearer(session), BodyPrice(areaId, GeneralBodyAddress(start),
            GeneralBodyAddress(end ?: start), passengers, wheelchair))
            .new(callback::onPriceSuccess, callback::onPriceError, callback::onPriceFail)
    }

    // ---------------------------------------------------------------- prebookings

    override fun prebookingMyBookings(session: String, callback: ShotlCallbacks.MyBookings.Get) {
        v1.prebookingMyBookings(bearer(session)).old(callback::onGetMyBookingsSuccess, callback::onGetMyBookingsError)
    }

    override fun prebookingTimeRanges(session: String, date: String, start: ShotlLocation, end: ShotlLocation?, areaId: String?, callback: ShotlCallbacks.Prebooking.TimeRanges) {
        // Country and timezone come from a new Info.Internationalization at call time. A missing
        // areaId is sent as an empty string.
        val international = Info.Internationalization()
        // Without an end the time ranges are asked for the start point alone.
        v1.prebookingTimeRanges(BodyPrebookingTimeRanges(session, international.country(),
            international.getTimezone(), date, start, end ?: start, Info.Device().id(), areaId ?: ""))
            .old(callback::onTimeRangesPrebookingSuccess, callback::onTimeRangesPrebookingError)
    }

    override fun prebookingNew(session: String, start: ShotlLocation, end: ShotlLocation, passengers: Int, wheelchair: Boolean, prebookings: MutableList<Prebooking>, areaId: String, callback: ShotlCallbacks.Prebooking.New) {
        val international = Info.Internationalization()
        // Sends the same country, timezone and device id details as the time-range request, plus
        // the list of prebookings.
        v1.prebookingNew(BodyPrebookingNew(session, start, end, passengers, wheelchair, international.country(),
            Info.Device().id(), international.getTimezone(), prebookings, areaId))
            .old(callback::onNewPrebookingSuccess, callback::onNewPrebookingError)
    }

    override fun prebookingConfirm(session: String, prebookings: MutableList<String>, paymentMethodId: String?, callback: ShotlCallbacks.Prebooking.Confirm) {
        // Several booking ids go as one list under bookings, next to the optional payment method
        // id.
        v1.prebookingConfirm(bearer(session), mapOf("bookings" to prebookings, "payment_method_id" to paymentMethodId))
            .old(callback::onConfirmPrebookingSuccess, callback::onConfirmPrebookingError)
    }

    override fun prebookingCancel(session: String, id: String, callback: ShotlCallbacks.MyBookings.Cancel) {
        // MyBookings.Cancel takes no argument for the API error, so the lambda drops it. Refused
        // and unreadable cancels both call onCancelMyBookingError.
        v2.prebookingCancel(bearer(session), id)
            .empty(callback::onCancelMyBookingSuccess, { callback.onCancelMyBookingError() }, callback::onCancelMyBookingError)
    }

    // ---------------------------------------------------------------- notifications

    override fun getNotifications(session: String, offset: Int, limit: Int, oldestDate: String?, callback: ShotlCallbacks.Notifications.Get) {
        // offset, limit and oldestDate go as given. oldestDate may be null.
        v2.getNotifications(bearer(session), offset, limit, oldestDate)
            .new(callback::onGetNotificationsSuccess, callback::onGetNotificationsError, callback::onGetNotificationsFail)
    }

    override fun markNotificationRead(session: String, notificationId: String, callback: ShotlCallbacks.Notifications.Read) {
        // Through empty, any 2xx counts as success, body or not.
        v2.markNotificationRead(bearer(session), notificationId)
            .empty(callback::onReadNotificationSuccess, callback::onReadNotificationError, callback::onReadNotificationFail)
    }

    override fun getNotificationsSettings(session: String, callback: ShotlCallbacks.Notifications.GetSettings) {
        v2.getNotificationsSettings(bearer(session))
            .new(callback::onGetNotificationsSettingsSuccess, callback::onGetNotificationsSettingsError, callback::onGetNotificationsSettingsFail)
    }

    override fun updateNotificationsSettings(session: String, imHere: Boolean, noShow: Boolean, scheduleRideReminder: Boolean, scheduleRideLastReminder: Boolean, generalAndNews: Boolean, alertsAndIncidences: Boolean, callback: ShotlCallbacks.Notifications.UpdateSettings) {
        // All six flags are sent in every call, whether changed or not.
        v2.updateNotificationsSettings(bearer(session), mapOf("im_here" to imHere, "no_show" to noShow,
            "schedule_ride_reminder" to scheduleRideReminder, "schedule_ride_last_reminder" to scheduleRideLastReminder,
            "general_and_news" to generalAndNews, "alerts_and_incidences" to alertsAndIncidences))
            .empty(callback::onUpdateNotificationsSettingsSuccess, callback::onUpdateNotificationsSettingsError, callback::onUpdateNotificationsSettingsFail)
    }

    // ---------------------------------------------------------------- registration

    override fun registerArea(currentLocation: ShotlLocation?, callback: ShotlCallbacks.Register.Area) {
        val device = Info.Device()
        val app = Info.App()
        // The only registration call with neither token nor session. A null location falls back to
        // a new ShotlLocation, and the app version and build plus the device OS version, model,
        // maker, id and name go along.
        v2.registerArea(BodyRegisterAreaData((currentLocation ?: ShotlLocation()).locationLatLng,
            app.versionName(), app.compilation(), device.osVersion, device.model, device.manufacturer,
            device.id(), device.name))
            .new(callback::onRegisterAreaSuccess, callback::onRegisterAreaError, callback::onRegisterAreaFail)
    }

    override fun registerPhoneNumber(token: String, phoneNumber: String, countryCode: String, language: String, hashSmsCode: String, step: Int, callback: ShotlCallbacks.Register.PhoneNumber) {
        // step goes in the body, and the lambda also hands it back to the listener.
        v2.registerPhoneNumber(mapOf("token" to token, "phone_number" to phoneNumber, "country_code" to countryCode,
            "language" to language, "hash_sms_code" to hashSmsCode, "step" to step))
            .empty({ callback.onRegisterPhoneNumberSuccess(step) }, callback::onRegisterPhoneNumberError, callback::onRegisterPhoneNumberFail)
    }

    override fun registerSMSCode(token: String, smsCode: String, callback: ShotlCallbacks.Register.SMSCode) {
        // This step and the next three each send the token with one value and report through
        // empty.
        v2.registerSMSCode(mapOf("token" to token, "sms_code" to smsCode))
            .empty(callback::onRegisterSMSCodeSuccess, callback::onRegisterSMSCodeError, callback::onRegisterSMSCodeFail)
    }

    override fun registerEmail(token: String, email: String, callback: ShotlCallbacks.Register.Email) {
        v2.registerEmail(mapOf("token" to token, "email" to email))
            .empty(callback::onRegisterEmailSuccess, callback::onRegisterEmailError, callback::onRegisterEmailFail)
    }

    override fun registerPassword(token: String, password: String, callback: ShotlCallbacks.Register.Password) {
        v2.registerPassword(mapOf("token" to token, "password" to password))
            .empty(callback::onRegisterPasswordSuccess, callback::onRegisterPasswordError, callback::onRegisterPasswordFail)
    }

    override fun registerInvitationCode(token: String, invitationCode: String, callback: ShotlCallbacks.Register.InvitationCode) {
        v2.registerInvitationCode(mapOf("token" to token, "invitation_code" to invitationCode))
            .empty(callback::onRegisterInvitationCodeSuccess, callback::onRegisterInvitationCodeError, callback::onRegisterInvitationCodeFail)
    }

    override fun registerSave(token: String, phoneNumber: String, countryCode: String, language: String, email: String, password: String, fullname: String, wheelchair: Boolean, gender: Int, birthdate: Long, ethnicGroup: Int, veteranStatus: Boolean, idNumber: String, callback: ShotlCallbacks.Register.Save) {
        // Sends every registration field again with the token. birthdate goes as a Long, and
        // gender and ethnic group as Ints, exactly as given.
        v2.registerSave(mapOf("token" to token, "phone_number" to phoneNumber, "country_code" to countryCode,
            "language" to language, "email" to email, "password" to password, "fullname" to fullname,
            "wheelchair" to wheelchair, "gender" to gender, "birthdate" to birthdate, "ethnic_group" to ethnicGroup,
            "veteran_status" to veteranStatus, "id_number" to idNumber))
            .empty(callback::onRegisterSaveSuccess, callback::onRegisterSaveError, callback::onRegisterSaveFail)
    }

    // ---------------------------------------------------------------- payments

    override fun paymentsSetupIntent(session: String, callback: ShotlCallbacks.Payments.SetupIntent) {
        v2.paymentsSetupIntent(bearer(session))
            .new(callback::onSetupIntentSuccess, callback::onSetupIntentError, callback::onSetupIntentFail)
    }

    override fun paymentsGetsCards(session: String, callback: ShotlCallbacks.Payments.GetCards) {
        // The interface's paymentsGetsCards maps to paymentsGetCards on the service.
        v2.paymentsGetCards(bearer(session))
            .new(callback::onGetCardsSuccess, callback::onGetCardsError, callback::onGetCardsFail)
    }

    override fun paymentsSetCard(session: String, paymentMethodId: String, brand: String, last4: String, expMonth: Int, expYear: Int, callback: ShotlCallbacks.Payments.SetCard) {
        // The card's brand, last four digits and expiry go with its payment method id. No payload
        // comes back.
        v2.paymentsSetCard(bearer(session), mapOf("payment_method_id" to paymentMethodId, "brand" to brand,
            "last4" to last4, "exp_month" to expMonth, "exp_year" to expYear))
            .empty(callback::onSetCardSuccess, callback::onSetCardError, callback::onSetCardFail)
    }

    override fun paymentsDeleteCard(session: String, id: String, callback: ShotlCallbacks.Payments.DeleteCard) {
        // Deletes by the card id the caller gives, through empty.
        v2.paymentsDeleteCard(bearer(session), id)
            .empty(callback::onDeleteCardSuccess, callback::onDeleteCardError, callback::onDeleteCardFail)
    }

    override fun paymentsGetEphemeralKey(session: String, callback: ShotlCallbacks.Payments.EphemeralKey) {
        v2.paymentsGetEphemeralKey(bearer(session))
            .new(callback::onGetEphemeralKeySuccess, callback::onGetEphemeralKeyError, callback::onGetEphemeralKeyFail)
    }

    override fun serviceUpdatePaymentMethod(session: String, serviceID: String, paymentMethodId: String, callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod) {
        // The update and remove pairs differ only in the path id (service or prebooking) and in
        // whether a payment_method_id map is sent. All four answer a ResponsePaymentMethod through
        // new.
        v2.serviceUpdatePaymentMethod(bearer(session), serviceID, mapOf("payment_method_id" to paymentMethodId))
            .new(callback::onServiceUpdatePaymentMethodSuccess, callback::onServiceUpdatePaymentMethodError, callback::onServiceUpdatePaymentMethodFail)
    }

    override fun serviceRemovePaymentMethod(session: String, serviceID: String, callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod) {
        v2.serviceRemovePaymentMethod(bearer(session), serviceID)
            .new(callback::onServiceRemovePaymentMethodSuccess, callback::onServiceRemovePaymentMethodError, callback::onServiceRemovePaymentMethodFail)
    }

    override fun prebookingUpdatePaymentMethod(session: String, prebookingId: String, paymentMethodId: String, callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod) {
        v2.prebookingUpdatePaymentMethod(bearer(session), prebookingId, mapOf("payment_method_id" to paymentMethodId))
            .new(callback::onPrebookingUpdatePaymentMethodSuccess, callback::onPrebookingUpdatePaymentMethodError, callback::onPrebookingUpdatePaymentMethodFail)
    }

    override fun prebookingRemovePaymentMethod(session: String, prebookingId: String, callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod) {
        v2.prebookingRemovePaymentMethod(bearer(session), prebookingId)
            .new(callback::onPrebookingRemovePaymentMethodSuccess, callback::onPrebookingRemovePaymentMethodError, callback::onPrebookingRemovePaymentMethodFail)
    }

    /**
     * Only HEADER_PASSENGER_APP lives here. The other two header names are written inline in
     * infoHeaders.
     */
    companion object {
        /** Header that names the passenger app ([Info.Header.shotlPassengerApp]). */
        private const val HEADER_PASSENGER_APP = "X-Passenger-App"
    }
}
