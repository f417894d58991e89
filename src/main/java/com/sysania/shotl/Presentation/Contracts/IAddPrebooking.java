package com.sysania.shotl.Presentation.Contracts;

import com.sysania.domain.entities.PrebookingDay;
import com.sysania.domain.entities.Service;
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking;

import java.util.List;

/**
 * Adding one ride to the prebooking cart: a day, then one of the times the server offers for it.
 * <p>
 * Written in Java because the screen reads the service as {@code presenter.service} while the
 * presenter implements {@code getService()}.
 */
public interface IAddPrebooking {

    interface Presenter extends BasePresenter {

        void attachView(IBase base, View view);

        /** The cart may be null when the first ride is being added. */
        void saveShoppingCartPrebookingAndService(ShoppingCartPrebooking shoppingCartPrebookingsFromIntent, Service serviceFromIntent);

        ShoppingCartPrebooking getShoppingCartPrebookings();

        Service getService();

        void getTimeRangesByDay(PrebookingDay prebookingDay);

        /** Marks the days that already hold a ride in the cart. */
        List<PrebookingDay> updatePrebookingsPrebookeds(List<PrebookingDay> days);

        /** requestedHour is the position in the offered times of the chosen day. */
        void addPrebooking(int requestedHour);
    }

    interface View {

        void setHours(PrebookingDay prebookingDay);

        void showHours();

        void showBookingNotAvailable();

        void showErrorMsg();

        void activateButtonAdd();

        void deactivateButtonAdd();

        void showProgressBar();

        void hideProgressBar();
    }
}
