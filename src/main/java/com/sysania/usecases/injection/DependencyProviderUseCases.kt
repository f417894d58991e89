package com.sysania.usecases.injection

import com.sysania.usecases.device_app.UCPushNotifications
import com.sysania.usecases.payments.UCPayments
import com.sysania.usecases.rides.IReasonsCancelCallback
import com.sysania.usecases.rides.MyBookingsCallback
import com.sysania.usecases.rides.UCMyBookings
import com.sysania.usecases.rides.UCReasonsCancel
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.usecases.user_profile.UCPlaces

/**
 * Each provider builds its instance on the first call and returns that same instance on every
 * later call, except the two that take a callback, which build one per call.
 */
class DependencyProviderUseCases {

    companion object {

        private val TAG = DependencyProviderUseCases::class.java.simpleName

        private var shoppingCartPrebooking : ShoppingCartPrebooking? = null
        private var ucPayments : UCPayments? = null
        private var ucPushNotifications : UCPushNotifications? = null
        private var ucPlaces : UCPlaces? = null

        fun provideUCPayments() : UCPayments {
            if (ucPayments == null) {
                ucPayments = UCPayments()
            }
            return ucPayments!!
        }

        fun provideUCPlaces() : UCPlaces {
            if (ucPlaces == null) {
                ucPlaces = UCPlaces()
            }
            return ucPlaces!!
        }

        fun provideShoppingCart() : ShoppingCartPrebooking {
            if(shoppingCartPrebooking == null) {
                shoppingCartPrebooking = ShoppingCartPrebooking()
            }
            return shoppingCartPrebooking!!
        }

        /**
         * Built for each caller, so that results reach the presenter that asked, not one left
         * from before a sign-out.
         */
        fun provideUCReasonCancel(callback: IReasonsCancelCallback) : UCReasonsCancel {
            return UCReasonsCancel(callback)
        }

        /**
         * Built for each caller, as provideUCReasonCancel.
         */
        fun provideUCMyBookings(callback: MyBookingsCallback) : UCMyBookings {
            return UCMyBookings(callback)
        }

        fun provideUCPushNotifications() : UCPushNotifications {
            if (ucPushNotifications == null) {
                ucPushNotifications = UCPushNotifications()
            }
            return ucPushNotifications!!
        }

    }
}
