package com.sysania.domain.entities;

/**
 * State shared by the screens of the running app: the user's last known position, the place picked
 * in the address searcher (an empty Place when none) and whether the ride options screen was left
 * with its back button. Java, so that Kotlin callers can write both Singleton.instance and
 * Singleton.getInstance().
 */
public class Singleton {

    public static final Singleton instance = new Singleton();

    private ShotlLocation currentLocation;
    private Place placeSelected = new Place();
    private boolean backBtnChooseRideActivityIsClicked = false;

    private Singleton() {
    }

    public static Singleton getInstance() {
        return instance;
    }

    public ShotlLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(ShotlLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Place getPlaceSelected() {
        return placeSelected;
    }

    public void setPlaceSelected(Place placeSelected) {
        this.placeSelected = placeSelected;
    }

    public boolean getBackBtnChooseRideActivityIsClicked() {
        return backBtnChooseRideActivityIsClicked;
    }

    public void setBackBtnChooseRideActivityIsClicked(boolean backBtnChooseRideActivityIsClicked) {
        this.backBtnChooseRideActivityIsClicked = backBtnChooseRideActivityIsClicked;
    }
}
