/*
 * Holds the prebookings a user is assembling before confirmation, in a mutable list plus a counter
 * that numbers items added one at a time. Day lookups format each pickup timestamp as yyyyMMdd in
 * the given timezone and compare the result to the requested day key. Removal and update match
 * items on the id field.
 */
package com.sysania.usecases.rides.scheduleride

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.PrebookingDay
import com.sysania.utils.DateConverter
import java.io.Serializable

class ShoppingCartPrebooking : Serializable {
    private val TAG = ShoppingCartPrebooking::class.java.simpleName
    /**
     * Last id handed out by addItem, so the first item gets "1" and the next "2". Only empty()
     * resets it; addItems leaves it unchanged.
     */
    private var i = 0
    private var prebookings = emptyList<Prebooking>().toMutableList()

    fun addItem(prebooking: Prebooking) {
        // Store a copy carrying the next cart id
        prebookings.add(prebooking.copy(id = (++i).toString()))
    }

    fun addItems(prebookings: List<Prebooking>) {
        this.prebookings = prebookings.toMutableList()
    }

    fun removeItem(prebooking: Prebooking) {
        for (p in prebookings) {
            if (p.id == prebooking.id) {
                prebookings.remove(p)
                // Stopping after the first match also avoids changing the list while the for loop
                // is still iterating over it.
                break
            }
        }
    }

    fun updateItem(prebookingOld: Prebooking, prebookingNew: Prebooking) {
        var i = 0
        val trips = prebookings.size
        if (i < trips) {
            do {
                if (prebookings[i].id == prebookingOld.id)
                    // Every entry matching the old id is replaced by the new item exactly as
                    // given, keeping whatever id the new item carries.
                    prebookings[i] = prebookingNew
                i++
            } while (i < trips)
        }
    }

    fun getItemByDay(longDay: String, timezone: String?): Prebooking? {
        for (p in prebookings) {
            if (DateConverter.getDateByTimestampAndFormatAndTimezone(p.pickupTimeRequested, "yyyyMMdd", timezone) == longDay)
                return p
        }

        return null
    }

    fun exist(prebookingDay: PrebookingDay, timezone: String?): Boolean {
        for (p in prebookings) {
            val day = DateConverter.getDateByTimestampAndFormatAndTimezone(p.pickupTimeRequested, "yyyyMMdd", timezone)

            if (day == prebookingDay.longDay)
                return true
        }

        return false
    }

    fun getItems(): MutableList<Prebooking> {
        // Returns the live list, so changes made by the caller alter the cart.
        return prebookings
    }

    fun getItemsCount(): Int {
        return prebookings.size
    }

    fun isEmpty(): Boolean = prebookings.isEmpty()

    fun empty() {
        prebookings = emptyList<Prebooking>().toMutableList()
        i = 0
    }
}
