package com.sysania.shotl.Presentation.Contracts;

import android.location.Location;

import com.sysania.domain.entities.Car;
import com.sysania.domain.entities.Service;
import com.sysania.domain.entities.ShotlLocation;
import com.sysania.domain.entities.SignalType;
import com.sysania.domain.entities.Stop;

import java.util.List;

/**
 * The ride in progress: the vehicle on its way and on board, the stops, cancelling and changing how
 * the ride is paid.
 * <p>
 * Written in Java because the screen reads {@code presenter.driverName}, {@code carNumber},
 * {@code currentService} and {@code isPaymentsEnabled} as properties while the presenter
 * implements the getters.
 */
public interface IConfirmedRide {

    interface Presenter extends BasePresenter {

        void attachView(IBase base, View view);

        void saveCurrentServiceFromIntent(Service currentService);

        /** Empty while no vehicle is assigned. */
        String getDriverName();

        /** Empty while no vehicle is assigned. */
        String getCarNumber();

        Service getCurrentService();

        void connectLocationProvider();

        void disconnectLocationProvider();

        void stopLocationsUpdates();

        void cancelService();

        /** Asks for the ride's status now and then every 10 s while a view is attached. */
        void startRequestsServiceStatus();

        void stopRequestsServiceStatus();

        void showStops();

        boolean isPaymentsEnabled();

        boolean payLaterAllowed();

        void clickChangePaymentMethod();

        void payLater();

        void initPaymentFlow();

        void updateCard(String cardId);
    }

    interface View {

        void showProgressBar();

        void hideProgressBar();

        void showUserLocation(Location location);

        void hideUserLocation();

        void showMsgNoSignalGPS(SignalType.GPS signalType);

        void showRideId(String rideId);

        void hideRideId();

        void updateStatus(Service.STATUS status);

        void updateViewPaymentStatus();

        void updateTimePickup();

        void updateTimeDropoff();

        void hideCancelButton();

        void clearMap();

        void showPinDropoff();

        void showStops(List<Stop> stopList);

        void updateCarMarker(ShotlLocation location, Service.STATUS status);

        void updateOtherCars(List<Car> otherCars);

        void openPopupChangePaymentMethod();

        void updatePopupChangePaymentMethodWithOK(Service.PAYMENTS status);

        void updatePopupChangePaymentMethodWithError(String msg);

        void closePopupChangePaymentMethod();
    }
}
