/*
 * Keeps a cart of ride prebookings for one service and drives three server steps against it:
 * fetching the free hours of a day, submitting the cart as new prebookings, and confirming them
 * with an optional card. setShoppingCartAndService must run first, because the cart and service
 * are lateinit and every other method reads them. Each request passes this object as its callback,
 * and the matching success or error method reports to the presenter. Before each request, one
 * retry flag is set. When a response carries error code "NG0002", the class logs in again and
 * onLoginSuccess repeats whichever request is flagged.
 */
package com.sysania.usecases.rides.scheduleride

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IServiceRepository
import com.sysania.data.repository.IUserRepository
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.PrebookingConfirm.ResponsePrebookingConfirm
import com.sysania.domain.api.shotl.responses.PrebookingNew.ResponsePrebookingNew
import com.sysania.domain.api.shotl.responses.PrebookingTimeRanges.ResponsePrebookingTimeRanges
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service
import com.sysania.domain.mappers.PrebookingMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.DateConverter

/**
 * The presenter is cast to IAddPrebookingCallback, IRequestPrebookingsCallback or
 * IConfirmPrebookingCallback depending on the step, so it must implement the sub-interface for
 * each flow it uses, or the cast throws a ClassCastException.
 */
class ScheduleRideUseCase(private val presenter: CallbackScheduleRideUseCase) : IScheduleRideUseCase, ShotlCallbacks.Login, ShotlCallbacks.Prebooking.TimeRanges, ShotlCallbacks.Prebooking.New, ShotlCallbacks.Prebooking.Confirm {

    private val userRepository: IUserRepository = DependencyProviderData.provideUserRepository()
    /**
     * Reading this before setShoppingCartAndService throws UninitializedPropertyAccessException;
     * the same holds for service and prebookingDayMarked, the latter until getTimeRangesByDay has
     * run.
     */
    private lateinit var shoppingCart: ShoppingCartPrebooking
    private lateinit var service: Service
    /**
     * Kept in a field so that a confirm repeated after re-login sends the same card id as the
     * first attempt.
     */
    private var cardIdToPay: String? = null

    /**
     * Each request method sets exactly one of these three flags and clears the other two, so
     * onLoginSuccess repeats only the most recently started kind of request.
     */
    private var tryToGetTimeRangesForInvalidSession: Boolean = false
    private var tryToRequestPrebookingsForInvalidSession: Boolean = false
    private var tryToConfirmPrebookingsForInvalidSession: Boolean = false

    // Auxiliar
    private lateinit var prebookingDayMarked: PrebookingDay

    private val serviceRepository: IServiceRepository = DependencyProviderData.provideServiceRepository()

    override fun setShoppingCartAndService(shoppingCartFromIntent: ShoppingCartPrebooking?, service: Service) {
        // A null cart from the caller becomes a new empty cart, so later calls never see a null
        // cart.
        this.shoppingCart = shoppingCartFromIntent ?: ShoppingCartPrebooking()
        this.service = service
    }

    override fun getShoppingCartPrebooking(): ShoppingCartPrebooking {
        return this.shoppingCart
    }

    override fun getPrebookingsFromCart(): List<Prebooking> {
        return this.shoppingCart.getItems()
    }

    /**
     * The number is one more than the rideN of the last item, not the largest rideN. For example,
     * a last rideN of 3 gives 4, and a null rideN or an empty cart gives 1.
     */
    override fun getNextPrebookingN(): Int {
        val numberOfPrebookings: Int = this.getPrebookingsFromCart().size

        if (numberOfPrebookings > 0) {
            return 1 + (this.getPrebookingsFromCart().last().rideN ?: 0)
        }

        return 1
    }

    override fun checkWhichDayIsAlreadyPrebooked(prebookingDays: List<PrebookingDay>): List<PrebookingDay> {

        // Changes the given days in place and returns the same list. A day is only ever set to
        // prebooked, never reset to false.
        prebookingDays.forEach { prebookingDay ->
            if (this.shoppingCart.exist(prebookingDay, service.area?.timezone)) {
                prebookingDay.isPrebooked = true
            }
        }

        return prebookingDays
    }

    override fun getTimeRangesByDay(prebookingDay: PrebookingDay) {
        // A copy is stored so that setting hours later does not change the caller's object. The
        // response handler, addPrebookingToCart and the re-login repeat all read this copy.
        prebookingDayMarked = prebookingDay.copy()

        // If start, end or area id is missing, no request is sent and an error message is shown
        // instead.
        if (service.start != null && service.end != null && service.area?.id != null) {
            presenter.showProgressBar()

            this.tryToGetTimeRangesForInvalidSession = true
            this.tryToRequestPrebookingsForInvalidSession = false
            this.tryToConfirmPrebookingsForInvalidSession = false

            val userSession = userRepository.userSession
            val prebookingDayString = prebookingDay.longDay

            serviceRepository.getTimeRangesPrebooking(userSession, prebookingDayString, service.start!!, service.end!!, service.area!!.id!!, this)
        } else {
            (presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).showErrorMsg()
        }
    }

    override fun onTimeRangesPrebookingSuccess(responsePrebookingTimeRanges: ResponsePrebookingTimeRanges) {
        presenter.hideProgressBar()

        if (responsePrebookingTimeRanges.isSuccess) {
           if (responsePrebookingTimeRanges.time_ranges.isNullOrEmpty()) {
               (presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).showPrebookingNotAvailable()
           } else {
               val hours: MutableList<String> = mutableListOf()

               // Each range start, given in seconds of the day, becomes an hour string, and a null
               // start counts as 0. The order is kept, so an index into hours matches the range
               // the user picks.
               responsePrebookingTimeRanges.time_ranges!!.forEach { time_ranges ->
                   hours.add(DateConverter.getHourBySecondsOfDay(time_ranges.start ?: 0L))
               }

               prebookingDayMarked.hours = hours

               if (prebookingDayMarked.hours.isNotEmpty()) {
                   (presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).printHours(prebookingDayMarked)
               }
           }
        } else {
            (presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).showPrebookingNotAvailable()

            val error_code = responsePrebookingTimeRanges.error?.code
            val error_message = responsePrebookingTimeRanges.error?.message

            when (error_code) {
                "NG0002" -> {
                    invalidSession()
                }
                else -> presenter.showSnackbar(error_message)
            }
        }
    }

    override fun onTimeRangesPrebookingError() {
        this.presenter.hideProgressBar()
        (this.presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).showErrorMsg()
    }

    override fun addPrebookingToCart(requestedHour: Int) {
        // requestedHour is an index into the hours from the last time-range response, not a clock
        // hour. An index at or past the list size only shows a snackbar with no message.
        if (requestedHour < prebookingDayMarked.hours.size) {
            // Joins the day and the hour so the string fits the "yyyyMMdd HH:mm" pattern parsed on
            // the next line, in the area's timezone.
            val day = "${prebookingDayMarked.longDay} ${prebookingDayMarked.hours[requestedHour]}"

            val requestedEpoch = DateConverter.getTimestampByDateAndFormatAndTimezone(day, "yyyyMMdd HH:mm", service.area?.timezone)

            if (service.start != null && service.end != null && service.area?.id != null) {
                // The new item starts with an empty id. The cart receives ids only when
                // onNewPrebookingSuccess replaces the locally built items with the mapped
                // response.
                val prebooking = Prebooking(
                    "",
                    service.start!!,
                    service.end!!,
                    service.passengers,
                    service.wheelchair,
                    requestedEpoch,
                    requestedHour,
                    0L,
                    0L,
                    true,
                    service.area?.timezone,
                    null,
                    null,
                    this.getNextPrebookingN()
                )

                this.shoppingCart.addItem(prebooking)

                (presenter as CallbackScheduleRideUseCase.IAddPrebookingCallback).prebookingAddedToCartSuccessfully(this.service, this.shoppingCart)
            } else {
                presenter.showSnackbar(null)
            }
        } else {
            presenter.showSnackbar(null)
        }
    }

    override fun deletePrebookingFromCart(prebooking: Prebooking) {
        this.shoppingCart.removeItem(prebooking)
    }

    override fun emptyCart() {
        this.shoppingCart.empty()
    }

    override fun requestPrebookings() {
        // An empty cart sends nothing and shows nothing.
        if (!this.shoppingCart.isEmpty()) {
            if (service.start != null && service.end != null && service.area?.id != null) {
                presenter.showProgressBar()

                this.tryToGetTimeRangesForInvalidSession = false
                this.tryToRequestPrebookingsForInvalidSession = true
                this.tryToConfirmPrebookingsForInvalidSession = false

                val user_session = userRepository.userSession

                // The whole cart is sent in one request, along with the service's passenger count
                // and wheelchair value.
                serviceRepository.newPrebooking(user_session, service.start!!, service.end!!, service.passengers, service.wheelchair, this.getPrebookingsFromCart(), service.area?.id!!, this)
            } else {
                presenter.showSnackbar(null)
            }
        }
    }

    override fun onNewPrebookingSuccess(responsePrebookingNew: ResponsePrebookingNew) {
        presenter.hideProgressBar()

        if (responsePrebookingNew.isSuccess) {
            // Items added locally carry empty ids. This replacement is what puts the mapper's
            // prebookings, and their ids, into the cart for confirmPrebookings.
            val prebookings = PrebookingMapper.transform(responsePrebookingNew, this.service)

            // If the mapper returns no prebookings, the cart is left unchanged and a snackbar with
            // no message is shown.
            if (prebookings.isNotEmpty()) {
                this.shoppingCart.empty()
                this.shoppingCart.addItems(prebookings)

                (presenter as CallbackScheduleRideUseCase.IRequestPrebookingsCallback).prebookingsRequestedsSuccessfully(this.service, this.shoppingCart)
            } else {
                presenter.showSnackbar(null)
            }
        } else {
            val error_code = responsePrebookingNew.error?.code
            val error_message = responsePrebookingNew.error?.message

            when (error_code) {
                "NG0002" -> {
                    invalidSession()
                }
                else -> presenter.showSnackbar(error_message)
            }
        }
    }

    /**
     * A failed call, as opposed to an unsuccessful response, sends the user to the error screen
     * instead of showing a snackbar.
     */
    override fun onNewPrebookingError() {
        this.presenter.hideProgressBar()
        this.presenter.goToError()
    }



    override fun confirmPrebookings(cardId: String?) {
        // Unlike the other two requests, this one does not check the service fields, because it
        // only sends the cart item ids and the card id.
        if (!this.shoppingCart.isEmpty()) {
            presenter.showProgressBar()

            this.cardIdToPay = cardId

            this.tryToGetTimeRangesForInvalidSession = false
            this.tryToRequestPrebookingsForInvalidSession = false
            this.tryToConfirmPrebookingsForInvalidSession = true

            serviceRepository.confirmPrebooking(userRepository.userSession, this.getIdsOfPrebookings(this.getPrebookingsFromCart()), this.cardIdToPay, this)
        }
    }

    /**
     * Ids come out in cart order, one per item, including any empty ids.
     */
    private fun getIdsOfPrebookings(prebookings: List<Prebooking>): List<String> {
        val ids: MutableList<String> = mutableListOf()

        prebookings.forEach { prebooking ->
            ids.add(prebooking.id)
        }

        return ids
    }

    override fun onConfirmPrebookingSuccess(responsePrebookingConfirm: ResponsePrebookingConfirm) {
        presenter.hideProgressBar()

        if (responsePrebookingConfirm.isSuccess) {
            // The cart is cleared only after the server reports that confirmation succeeded.
            this.shoppingCart.empty()

            (presenter as CallbackScheduleRideUseCase.IConfirmPrebookingCallback).prebookingsConfirmedsSuccessfully()
        } else {
            val error_code = responsePrebookingConfirm.error?.code
            val error_message = responsePrebookingConfirm.error?.message

            when (error_code) {
                "NG0002" -> {
                    invalidSession()
                }
                else -> presenter.showSnackbar(error_message)
            }
        }
    }

    override fun onConfirmPrebookingError() {
        this.presenter.hideProgressBar()
        this.presenter.goToError()
    }


    // SESSÃO INVALIDA

    private fun invalidSession() {
        // Logs in again with this object as callback, so the result arrives in onLoginSuccess,
        // onLoginError or onLoginUserEmpty.
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)

            // Salvar dados do usuário
            UCLogin.storeUser(user)

            // The flags are not cleared here, so another "NG0002" response to the repeated request
            // starts another login and another repeat.
            if (tryToGetTimeRangesForInvalidSession) {
                val user_session = userRepository.userSession
                val prebookingDayString = prebookingDayMarked.longDay

                serviceRepository.getTimeRangesPrebooking(user_session, prebookingDayString, service.start!!, service.end!!, service.area!!.id!!, this)
            } else if (tryToRequestPrebookingsForInvalidSession) {
                val user_session = userRepository.userSession

                serviceRepository.newPrebooking(user_session, service.start!!, service.end!!, service.passengers, service.wheelchair, this.getPrebookingsFromCart(), service.area?.id!!, this)
            } else if (tryToConfirmPrebookingsForInvalidSession) {
                // Reuses the stored cardIdToPay and the current cart ids, so the cart must not
                // have changed since the first confirm attempt.
                serviceRepository.confirmPrebooking(userRepository.userSession, this.getIdsOfPrebookings(this.getPrebookingsFromCart()), this.cardIdToPay, this)
            }
        } else {
            // Mensagem
            this.presenter.hideProgressBar()

            // An unsuccessful login shows the server's error message, which may be null.
            val errorMessage = responseLogin.error?.message

            this.presenter.showSnackbar(errorMessage)
        }
    }

    /**
     * A failed login call shows a snackbar with no message, and the original request is not
     * repeated.
     */
    override fun onLoginError() {
        this.presenter.hideProgressBar()
        this.presenter.showSnackbar(null)
    }

    /**
     * Reached when there is no stored user to log in with. It is handled the same way as a failed
     * login.
     */
    override fun onLoginUserEmpty() {
        this.presenter.hideProgressBar()
        this.presenter.showSnackbar(null)
    }
}
