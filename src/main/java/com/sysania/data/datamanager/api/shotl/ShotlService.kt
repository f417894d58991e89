package com.sysania.data.datamanager.api.shotl

import com.sysania.domain.api.shotl.bodies.Area.BodyAreaData
import com.sysania.domain.api.shotl.bodies.CurrentService.BodyCurrentService
import com.sysania.domain.api.shotl.bodies.FavoritesCreate.BodyFavoritesCreate
import com.sysania.domain.api.shotl.bodies.NewService.BodyNewServiceData
import com.sysania.domain.api.shotl.bodies.PrebookingNew.BodyPrebookingNew
import com.sysania.domain.api.shotl.bodies.PrebookingTimeRanges.BodyPrebookingTimeRanges
import com.sysania.domain.api.shotl.bodies.Price.BodyPrice
import com.sysania.domain.api.shotl.bodies.RegisterArea.BodyRegisterAreaData
import com.sysania.domain.api.shotl.bodies.SearchPlaces.BodySearchPlacesData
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
import com.sysania.domain.api.shotl.responses.areabases.ResponseAreaBases
import com.sysania.domain.api.shotl.responses.areaconfig.ResponseAreaConfig
import com.sysania.domain.api.shotl.responses.areageo.ResponseAreaGeo
import com.sysania.domain.api.shotl.responses.contact.ResponseContactInfoArea
import com.sysania.domain.api.shotl.responses.getnotifications.ResponseGetNotifications
import com.sysania.domain.api.shotl.responses.getnotificationssettings.ResponseGetNotificationsSettings
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit description of the backend API. Two generations share it:
 *
 * - **v1** paths (`shotl/client/…`) are resolved against `UCLogin.getEnvironment()` (Config.API_URL).
 *   They answer HTTP 200 with an object that carries its own `error` (`{"code","message"}`) when the
 *   call is refused; a refused call may also come with an HTTP 4xx status and the same object.
 * - **v2** paths (no prefix) are resolved against `UCLogin.getEnvironmentV2()` (Config.API_URL_V2).
 *   Their success body is the bare payload (a list, an object, or nothing), and a refusal is an HTTP
 *   4xx/5xx status with the body `{"error":{"code","message"}}`.
 *
 * The session travels inside the body where the body class has a `session` field, and otherwise
 * as `Authorization: Bearer <session>`. Registration steps carry their registration `token` and
 * the reset-password steps their `validation_token` in the body. Bodies without a class of their
 * own are JSON objects whose snake_case keys are given on each method. Every request also carries
 * the headers that `Info.Header` builds (added by [ShotlCalls]).
 */
@JvmSuppressWildcards
interface ShotlService {

    // ---------------------------------------------------------------- v1: user and session

    /** Logs in. Body `{username, password, device_id, player_id}`; answers [ResponseLogin] (session, profile, terms and version flags). */
    @POST("shotl/client/login")
    fun login(@Body body: Map<String, Any?>): Call<ResponseLogin>

    /** Changes the password. Body `{old_password, new_password}`; answers [ResponseChangePassword] with the new `session`. */
    @POST("shotl/client/password")
    fun changePassword(@Header("Authorization") authorization: String, @Body body: Map<String, Any?>): Call<ResponseChangePassword>

    /** Revokes the session; answers [ResponseLogout]. */
    @POST("shotl/client/logout")
    fun logout(@Header("Authorization") authorization: String): Call<ResponseLogout>

    /** Updates the profile. Body `{fullname, email, wheelchair}`; answers [ResponseProfile]. */
    @PUT("shotl/client/profile")
    fun updateProfile(@Header("Authorization") authorization: String, @Body body: Map<String, Any?>): Call<ResponseProfile>

    /** Accepts the current terms and conditions; answers [ResponseSaveTerms]. */
    @POST("shotl/client/terms/accept")
    fun saveTerms(@Header("Authorization") authorization: String): Call<ResponseSaveTerms>

    /** Starts a password reset: sends a code by SMS. Body `{email, hash_sms_code}`; answers [ResponseResetPassword] (`data.validation_token`). */
    @POST("shotl/client/password/reset")
    fun resetPassword(@Body body: Map<String, Any?>): Call<ResponseResetPassword>

    /** Checks the SMS code of a reset. Body `{validation_token, validation_code}`; answers [ResponseCheckResetPassword] (`status` "OK"). */
    @POST("shotl/client/password/reset/check")
    fun resetPasswordCheck(@Body body: Map<String, Any?>): Call<ResponseCheckResetPassword>

    /** Sets the new password of a reset. Body `{validation_token, password}`; answers [ResponseSaveResetPassword] (`status` "OK"). */
    @POST("shotl/client/password/reset/save")
    fun resetPasswordSave(@Body body: Map<String, Any?>): Call<ResponseSaveResetPassword>

    // ---------------------------------------------------------------- v1: areas and places

    /** Legacy: the area that contains the point in [BodyAreaData]; answers [ResponseAreaData]. */
    @POST("shotl/client/area")
    fun getArea(@Body body: BodyAreaData): Call<ResponseAreaData>

    /** Searches addresses, stops and favourites around the optional point; answers [ResponseSearchPlaces]. */
    @POST("shotl/client/places/search")
    fun searchPlaces(@Body body: BodySearchPlacesData): Call<ResponseSearchPlaces>

    /** Creates a favourite place; answers [ResponseFavoritesCreate]. */
    @POST("shotl/client/favorites")
    fun favoritesCreate(@Body body: BodyFavoritesCreate): Call<ResponseFavoritesCreate>

    /** Renames or moves favourite [id]. Body as for create (`{session, name, address, coordinates}`); answers [ResponseFavoritesEdit] (`success`). */
    @PUT("shotl/client/favorites/{id}")
    fun favoritesEdit(@Path("id") id: String, @Body body: BodyFavoritesCreate): Call<ResponseFavoritesEdit>

    /** Deletes favourite [id]; answers [ResponseFavoritesDelete] (`success`). */
    @DELETE("shotl/client/favorites/{id}")
    fun favoritesDelete(@Header("Authorization") authorization: String, @Path("id") id: String): Call<ResponseFavoritesDelete>

    // ---------------------------------------------------------------- v1: ride now

    /** The user's ride in progress, if any; answers [ResponseCheckService] (`data.service`, empty when none). */
    @GET("shotl/client/service/check")
    fun checkService(@Header("Authorization") authorization: String): Call<ResponseCheckService>

    /** Asks for a ride: picks stops, vehicle and times and creates a pending service; answers [ResponseNewService]. */
    @POST("shotl/client/service")
    fun newService(@Body body: BodyNewServiceData): Call<ResponseNewService>

    /** Confirms pending service [service]. Body `{payment_method_id}` (null = pay on board); answers [ResponseConfirmService]. */
    @POST("shotl/client/service/{service}/confirm")
    fun confirmService(@Header("Authorization") authorization: String, @Path("service") service: String, @Body body: Map<String, Any?>): Call<ResponseConfirmService>

    /** Cancels the service in [BodyCurrentService]; answers [ResponseCancelService] (`status` "OK"). */
    @POST("shotl/client/service/cancel")
    fun cancelService(@Body body: BodyCurrentService): Call<ResponseCancelService>

    /** Live state of the service in [BodyCurrentService]: status, vehicle, times, timeline; answers [ResponseServiceStatus]. */
    @POST("shotl/client/service/status")
    fun getServiceStatus(@Body body: BodyCurrentService): Call<ResponseServiceStatus>

    /** Records why service [service] was cancelled. Body `{reason, other_reason}`; answers [ResponseReasonCancel]. */
    @POST("shotl/client/service/{service}/reason")
    fun reasonCancel(@Header("Authorization") authorization: String, @Path("service") service: String, @Body body: Map<String, Any?>): Call<ResponseReasonCancel>

    // ---------------------------------------------------------------- v1: prebookings

    /** The user's future prebookings; answers [ResponsePrebookingMyBookings]. */
    @GET("shotl/client/prebookings")
    fun prebookingMyBookings(@Header("Authorization") authorization: String): Call<ResponsePrebookingMyBookings>

    /** Bookable pickup times of a day on a route; answers [ResponsePrebookingTimeRanges] (`time_ranges`, seconds of day). */
    @POST("shotl/client/prebookings/time_ranges")
    fun prebookingTimeRanges(@Body body: BodyPrebookingTimeRanges): Call<ResponsePrebookingTimeRanges>

    /** Asks for offers for the requested dates and times; answers [ResponsePrebookingNew]. */
    @POST("shotl/client/prebookings/new")
    fun prebookingNew(@Body body: BodyPrebookingNew): Call<ResponsePrebookingNew>

    /** Turns offers into bookings. Body `{bookings: [id…], payment_method_id}` (null = pay on board); answers [ResponsePrebookingConfirm]. */
    @POST("shotl/client/prebookings/confirm")
    fun prebookingConfirm(@Header("Authorization") authorization: String, @Body body: Map<String, Any?>): Call<ResponsePrebookingConfirm>

    // ---------------------------------------------------------------- v2: areas

    /** Every area the user may ride in (id, name, polygon, center, timezone, show_stops); answers [ResponseAreaGeo]. */
    @GET("areas/geo")
    fun getGeoAreas(@Header("Authorization") authorization: String): Call<ResponseAreaGeo>

    /** Service, payments and typeform configuration of area [areaId]; answers [ResponseAreaConfig]. */
    @GET("areas/{areaId}/config")
    fun getConfigArea(@Header("Authorization") authorization: String, @Path("areaId") areaId: String): Call<ResponseAreaConfig>

    /** The stops (bases) of area [areaId]; answers a list of [ResponseAreaBases]. */
    @GET("areas/{areaId}/bases")
    fun getBasesArea(@Header("Authorization") authorization: String, @Path("areaId") areaId: String): Call<MutableList<ResponseAreaBases>>

    /** Contact data of the areas around the point (all areas when no point is given); answers a list of [ResponseContactInfoArea]. */
    @GET("areas/contact")
    fun getContactInfoAreas(@Header("Authorization") authorization: String, @Query("latitude") latitude: Double?, @Query("longitude") longitude: Double?): Call<MutableList<ResponseContactInfoArea>>

    // ---------------------------------------------------------------- v2: rides

    /** Whether a ride may be asked for now; answers [ResponseServiceAvailability] (`available`, `reason`). */
    @GET("service/availability")
    fun checkServiceAvailability(@Header("Authorization") authorization: String): Call<ResponseServiceAvailability>

    /** One page of past rides; answers a list of [ResponseHistoryService]. */
    @GET("history")
    fun history(@Header("Authorization") authorization: String, @Query("page") page: Int, @Query("step") step: Int): Call<List<ResponseHistoryService>>

    /** Prices a ride; answers [ResponsePrice] (`amount`, `currency`). */
    @POST("price")
    fun getPrice(@Header("Authorization") authorization: String, @Body body: BodyPrice): Call<ResponsePrice>

    /** Cancels prebooking [id]; answers nothing. */
    @DELETE("prebookings/{id}")
    fun prebookingCancel(@Header("Authorization") authorization: String, @Path("id") id: String): Call<Unit>

    // ---------------------------------------------------------------- v2: favourites

    /** The user's favourite places; answers a list of [ResponseFavoritesGet]. */
    @GET("favorites")
    fun favoritesGet(@Header("Authorization") authorization: String): Call<List<ResponseFavoritesGet>>

    // ---------------------------------------------------------------- v2: notifications

    /** One page of the inbox since `oldest_date` (yyyy-MM-dd, optional); answers a list of [ResponseGetNotifications]. */
    @GET("notifications")
    fun getNotifications(@Header("Authorization") authorization: String, @Query("offset") offset: Int, @Query("limit") limit: Int, @Query("oldest_date") oldestDate: String?): Call<List<ResponseGetNotifications>>

    /** Marks notification [id] as read; answers nothing. */
    @POST("notifications/{id}/read")
    fun markNotificationRead(@Header("Authorization") authorization: String, @Path("id") id: String): Call<Unit>

    /** The six push preferences; answers [ResponseGetNotificationsSettings]. */
    @GET("notifications/settings")
    fun getNotificationsSettings(@Header("Authorization") authorization: String): Call<ResponseGetNotificationsSettings>

    /** Stores the push preferences. Body `{im_here, no_show, schedule_ride_reminder, schedule_ride_last_reminder, general_and_news, alerts_and_incidences}`; answers nothing. */
    @PUT("notifications/settings")
    fun updateNotificationsSettings(@Header("Authorization") authorization: String, @Body body: Map<String, Any?>): Call<Unit>

    // ---------------------------------------------------------------- v2: registration

    /** Starts a registration at the given place; answers [ResponseRegisterArea] (`token`, `min_age`, `forms`). */
    @POST("register/area")
    fun registerArea(@Body body: BodyRegisterAreaData): Call<ResponseRegisterArea>

    /** Sends the SMS code. Body `{token, phone_number, country_code, language, hash_sms_code, step}` (step 1 = first send, 2 = resend); answers nothing. */
    @POST("register/phone")
    fun registerPhoneNumber(@Body body: Map<String, Any?>): Call<Unit>

    /** Checks the SMS code. Body `{token, sms_code}`; answers nothing. */
    @POST("register/sms_code")
    fun registerSMSCode(@Body body: Map<String, Any?>): Call<Unit>

    /** Checks the e-mail is valid and free. Body `{token, email}`; answers nothing. */
    @POST("register/email")
    fun registerEmail(@Body body: Map<String, Any?>): Call<Unit>

    /** Checks the password policy. Body `{token, password}`; answers nothing. */
    @POST("register/password")
    fun registerPassword(@Body body: Map<String, Any?>): Call<Unit>

    /** Checks the invitation code. Body `{token, invitation_code}`; answers nothing. */
    @POST("register/invitation_code")
    fun registerInvitationCode(@Body body: Map<String, Any?>): Call<Unit>

    /**
     * Creates the account. Body `{token, phone_number, country_code, language, email, password,
     * fullname, wheelchair, gender, birthdate, ethnic_group, veteran_status, id_number}`; answers nothing.
     */
    @POST("register/save")
    fun registerSave(@Body body: Map<String, Any?>): Call<Unit>

    // ---------------------------------------------------------------- v2: payments

    /** Creates a card SetupIntent for the user; answers [ResponsePaymentsSetupIntent] (`client_secret`). */
    @POST("payments/setup_intent")
    fun paymentsSetupIntent(@Header("Authorization") authorization: String): Call<ResponsePaymentsSetupIntent>

    /** The user's saved cards; answers a list of [ResponsePaymentsCard]. */
    @GET("payments/cards")
    fun paymentsGetCards(@Header("Authorization") authorization: String): Call<List<ResponsePaymentsCard>>

    /** Saves a confirmed card. Body `{payment_method_id, brand, last4, exp_month, exp_year}`; answers nothing. */
    @POST("payments/cards")
    fun paymentsSetCard(@Header("Authorization") authorization: String, @Body body: Map<String, Any?>): Call<Unit>

    /** Removes card [id]; answers nothing. */
    @DELETE("payments/cards/{id}")
    fun paymentsDeleteCard(@Header("Authorization") authorization: String, @Path("id") id: String): Call<Unit>

    /** A payments ephemeral key for the user; answers [ResponsePaymentsGetEphemeralKey] (`key`, the raw key object). */
    @POST("payments/ephemeral_key")
    fun paymentsGetEphemeralKey(@Header("Authorization") authorization: String): Call<ResponsePaymentsGetEphemeralKey>

    /** Sets the card of ride [id]. Body `{payment_method_id}`; answers [ResponsePaymentMethod] (`payment_status`). */
    @PUT("service/{id}/payment_method")
    fun serviceUpdatePaymentMethod(@Header("Authorization") authorization: String, @Path("id") id: String, @Body body: Map<String, Any?>): Call<ResponsePaymentMethod>

    /** Makes ride [id] paid on board; answers [ResponsePaymentMethod] (`payment_status`). */
    @DELETE("service/{id}/payment_method")
    fun serviceRemovePaymentMethod(@Header("Authorization") authorization: String, @Path("id") id: String): Call<ResponsePaymentMethod>

    /** Sets the card of prebooking [id]. Body `{payment_method_id}`; answers [ResponsePaymentMethod] (`payment_status`). */
    @PUT("prebookings/{id}/payment_method")
    fun prebookingUpdatePaymentMethod(@Header("Authorization") authorization: String, @Path("id") id: String, @Body body: Map<String, Any?>): Call<ResponsePaymentMethod>

    /** Makes prebooking [id] paid on board; answers [ResponsePaymentMethod] (`payment_status`). */
    @DELETE("prebookings/{id}/payment_method")
    fun prebookingRemovePaymentMethod(@Header("Authorization") authorization: String, @Path("id") id: String): Call<ResponsePaymentMethod>
}
