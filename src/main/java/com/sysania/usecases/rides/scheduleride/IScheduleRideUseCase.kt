/*
 * Declares the schedule-ride use case. It is seeded with a cart and a service, then queries time
 * ranges, adds, deletes or requests prebookings, and finally confirms them with an optional card
 * id or empties the cart.
 */
package com.sysania.usecases.rides.scheduleride

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service

interface IScheduleRideUseCase {

    /**
     * The cart argument is nullable, so an implementation must handle being given no cart.
     */
    fun setShoppingCartAndService(shoppingCartFromIntent: ShoppingCartPrebooking?, service: Service)
    fun getShoppingCartPrebooking(): ShoppingCartPrebooking
    fun getTimeRangesByDay(prebookingDay: PrebookingDay)

    /**
     * An implementation may mark the given days themselves and return that same list.
     */
    fun checkWhichDayIsAlreadyPrebooked(prebookingDays: List<PrebookingDay>): List<PrebookingDay>

    fun addPrebookingToCart(requestedHour: Int)
    fun requestPrebookings()
    fun getPrebookingsFromCart(): List<Prebooking>
    fun deletePrebookingFromCart(prebooking: Prebooking)

    fun confirmPrebookings(cardId: String?)
    fun emptyCart()

    fun getNextPrebookingN(): Int
}
