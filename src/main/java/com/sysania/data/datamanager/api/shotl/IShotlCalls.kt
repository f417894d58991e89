/*
 * Declares the asynchronous client contract for the Shotl backend: no method returns a value, and
 * each reports its outcome through the nested ShotlCallbacks type passed as its last argument.
 * Most calls take a session string first; the registration calls carry a token instead,
 * registerArea takes neither, and login and the password-reset calls take credentials or a
 * validationToken. Locations travel as ShotlLocation except in getArea, which uses LatLng.
 * Bookings come in two forms, services and prebookings, each with its own confirm, cancel and
 * payment-method calls.
 */
package com.sysania.data.datamanager.api.shotl

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.ShotlLocation
import com.google.android.gms.maps.model.LatLng

interface IShotlCalls {

    fun login(username: String, password: String, callback: ShotlCallbacks.Login)

    fun changePassword(session: String, oldPassword: String, newPassword: String, callback: ShotlCallbacks.ChangePassword)

    fun checkService(session: String, callback: ShotlCallbacks.CheckService)

    /**
     * currentLocation may be null here and is a LatLng. getContactInfoAreas instead takes a
     * ShotlLocation.
     */
    fun getArea(session: String, currentLocation: LatLng?, callback: ShotlCallbacks.Area)
    /**
     * The area calls identify an area three ways: getBasesArea takes a whole Area, getConfigArea
     * only its id string, and getGeoAreas none.
     */
    fun getBasesArea(session: String, area: Area, callback: ShotlCallbacks.AreaV2.Bases)
    fun getConfigArea(session: String, areaId: String, callback: ShotlCallbacks.AreaV2.Config)
    fun getGeoAreas(session: String, callback: ShotlCallbacks.AreaV2.Geo)

    /**
     * Pages by page and step, unlike getNotifications, which uses offset, limit and a nullable
     * oldestDate.
     */
    fun history(session: String, page: Int, step: Int, callback: ShotlCallbacks.History)

    /**
     * startPoint, endPoint and clientPoint share the ShotlLocation type, so swapping them still
     * compiles; named arguments keep the order explicit.
     */
    fun newService(session: String, passengers: Int, wheelchair: Boolean, startPoint: ShotlLocation, endPoint: ShotlLocation, clientPoint: ShotlLocation, areaId: String, callback: ShotlCallbacks.NewService)

    /**
     * paymentMethodId may be null, as in prebookingConfirm, whereas serviceUpdatePaymentMethod and
     * prebookingUpdatePaymentMethod require one.
     */
    fun confirmService(session: String, service: String, paymentMethodId: String?, callback: ShotlCallbacks.ConfirmService)

    fun searchPlaces(session: String, text: String, clientPoint: ShotlLocation?, callback: ShotlCallbacks.SearchPlaces)

    /**
     * Edit, create and delete each take a full Place rather than an id, while favoritesGet needs
     * only the session.
     */
    fun favoritesEdit(session: String, place: Place, callback: ShotlCallbacks.Favorites.Edit)
    fun favoritesGet(session: String, callback: ShotlCallbacks.Favorites.Get)
    fun favoritesCreate(session: String, place: Place, callback: ShotlCallbacks.Favorites.Create)
    fun favoritesDelete(session: String, place: Place, callback: ShotlCallbacks.Favorites.Delete)

    fun getContactInfoAreas(session: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.ContactInfo)

    fun logout(session: String, callback: ShotlCallbacks.Logout)

    fun getNotificationsSettings(session: String, callback: ShotlCallbacks.Notifications.GetSettings)

    /**
     * Six Boolean flags in a row: a swapped pair still compiles, so pass them by name. None is
     * optional, so every call states all six settings.
     */
    fun updateNotificationsSettings(session: String, imHere: Boolean, noShow: Boolean,
                                    scheduleRideReminder: Boolean,
                                    scheduleRideLastReminder: Boolean, generalAndNews: Boolean,
                                    alertsAndIncidences: Boolean, callback: ShotlCallbacks.Notifications.UpdateSettings)

    /**
     * registerPhoneNumber shares hashSmsCode with resetPassword and also takes a step Int.
     */
    fun registerPhoneNumber(token: String, phoneNumber: String, countryCode: String,
                            language: String, hashSmsCode: String, step: Int,
                            callback: ShotlCallbacks.Register.PhoneNumber)

    fun registerSMSCode(token: String, smsCode: String, callback: ShotlCallbacks.Register.SMSCode)

    fun registerEmail(token: String, email: String, callback: ShotlCallbacks.Register.Email)

    fun registerPassword(token: String, password: String, callback: ShotlCallbacks.Register.Password)

    fun registerArea(currentLocation: ShotlLocation?, callback: ShotlCallbacks.Register.Area)

    fun registerInvitationCode(token: String, invitationCode: String,
                               callback: ShotlCallbacks.Register.InvitationCode)

    /**
     * Takes again the phone number, country code, language, email and password that earlier
     * register calls also accept, plus profile fields; gender and ethnicGroup are Ints and
     * birthdate a Long.
     */
    fun registerSave(token: String, phoneNumber: String, countryCode: String,
                     language: String, email: String, password: String,
                     fullname: String, wheelchair: Boolean, gender: Int,
                     birthdate: Long, ethnicGroup: Int, veteranStatus: Boolean,
                     idNumber: String,
                     callback: ShotlCallbacks.Register.Save)

    fun checkServiceAvailability(session: String, callback: ShotlCallbacks.CheckServiceAvailability)

    fun cancelService(session: String, service: String, callback: ShotlCallbacks.CancelService)

    fun getServiceStatus(session: String, serviceID: String, callback: ShotlCallbacks.ServiceStatus)

    /**
     * None of fullname, email or wheelchair is optional, so unchanged values must be passed as
     * they are.
     */
    fun updateProfile(session: String, fullname: String, email: String, wheelchair: Boolean, callback: ShotlCallbacks.UpdateProfile)

    fun prebookingMyBookings(session: String, callback: ShotlCallbacks.MyBookings.Get)

    /**
     * Takes Prebooking entities, while prebookingConfirm takes its prebookings as a list of
     * String.
     */
    fun prebookingNew(session: String, start: ShotlLocation,
                      end: ShotlLocation, passengers: Int, wheelchair: Boolean,
                      prebookings: MutableList<Prebooking>, areaId: String,
                      callback: ShotlCallbacks.Prebooking.New)

    fun prebookingConfirm(session: String,
                          prebookings: MutableList<String>,
                          paymentMethodId: String?,
                          callback: ShotlCallbacks.Prebooking.Confirm)

    /**
     * date is passed as a String, not a date type; end and areaId may be null, unlike in
     * prebookingNew.
     */
    fun prebookingTimeRanges(session: String, date: String, start: ShotlLocation,
                             end: ShotlLocation?, areaId: String?,
                             callback: ShotlCallbacks.Prebooking.TimeRanges)

    /**
     * Its callback type sits under MyBookings, not Prebooking.
     */
    fun prebookingCancel(session: String,
                         id: String, callback: ShotlCallbacks.MyBookings.Cancel)

    fun prebookingRemovePaymentMethod(session: String,
                                      prebookingId: String,
                                      callback: ShotlCallbacks.Payments.PrebookingRemovePaymentMethod)

    fun prebookingUpdatePaymentMethod(session: String,
                                      prebookingId: String,
                                      paymentMethodId: String,
                                      callback: ShotlCallbacks.Payments.PrebookingUpdatePaymentMethod)

    /**
     * The service payment calls take the same arguments as the prebooking ones, with serviceID in
     * place of prebookingId.
     */
    fun serviceRemovePaymentMethod(session: String,
                                   serviceID: String,
                                   callback: ShotlCallbacks.Payments.ServiceRemovePaymentMethod)

    fun serviceUpdatePaymentMethod(session: String,
                                   serviceID: String,
                                   paymentMethodId: String,
                                   callback: ShotlCallbacks.Payments.ServiceUpdatePaymentMethod)

    fun paymentsSetupIntent(session: String, callback: ShotlCallbacks.Payments.SetupIntent)

    fun paymentsGetsCards(session: String, callback: ShotlCallbacks.Payments.GetCards)

    fun paymentsSetCard(session: String, paymentMethodId: String, brand: String, last4: String,
                        expMonth: Int, expYear: Int, callback: ShotlCallbacks.Payments.SetCard)

    fun paymentsDeleteCard(session: String, id: String, callback: ShotlCallbacks.Payments.DeleteCard)

    fun paymentsGetEphemeralKey(session: String, callback: ShotlCallbacks.Payments.EphemeralKey)

    fun getNotifications(session: String, offset: Int, limit: Int, oldestDate: String?,
                         callback: ShotlCallbacks.Notifications.Get)

    fun markNotificationRead(session: String, notificationId: String, callback: ShotlCallbacks.Notifications.Read)

    /**
     * end may be null here, while passengers and wheelchair must always be given.
     */
    fun getPrice(session: String,
                 areaId: String, start: ShotlLocation,
                 end: ShotlLocation?, passengers: Int, wheelchair: Boolean,
                 callback: ShotlCallbacks.Payments.Price)

    fun reasonCancel(session: String,
                     serviceId: String, reason: String,
                     otherReason: String?, callback: ShotlCallbacks.ReasonCancelService)

    /**
     * The reset flow needs no session: resetPassword takes the email and hashSmsCode, and the
     * check and save calls both carry a validationToken, the check with a validationCode and the
     * save with the new password.
     */
    fun resetPassword(email: String, hashSmsCode: String, callback: ShotlCallbacks.ResetPassword)

    fun resetPasswordCheck(validationToken: String, validationCode: String, callback: ShotlCallbacks.ResetPasswordCheck)

    fun resetPasswordSave(validationToken: String, password: String, callback: ShotlCallbacks.ResetPasswordSave)

    fun saveTerms(session: String, callback: ShotlCallbacks.SaveTerms)
}
