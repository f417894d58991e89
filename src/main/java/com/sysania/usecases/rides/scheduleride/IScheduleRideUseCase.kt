package com.sysania.usecases.rides.scheduleride

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service

interface IScheduleRideUseCase {

    fun setShoppingCartAndService(shoppingCartFromIntent: ShoppingCartPrebooking, service: Service)
    fun getShoppingCartPrebooking(): ShoppingCartPrebooking
    fun getTimeRangesByDay(prebookingDay: PrebookingDay)

    /**
     * The MutableList signature lets an implementation change the given days and return that same
     * list.
     */
    fun checkWhichDayIsAlreadyPrebooked(prebookingDays: MutableList<PrebookingDay>): MutableList<PrebookingDay>

    fun addPrebookingToCart(requestedHour: Int)
    fun requestPrebookings()
    fun getPrebookingsFromCart(): MutableList<Prebooking>
    fun deletePrebookingFromCart(prebooking: Prebooking)

    fun confirmPrebookings(cardId: String)
    fun emptyCart()

    fun getNextPrebookingN(): Int
}
