package com.sysania.shotl.Presentation.Contracts

import android.location.Location
import com.sysania.domain.entities.SignalType

/**
 * Picking a favourite place on the map, starting at the user's location.
 */
interface IMapFavorite {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun connectLocationProvider()
        fun disconnectLocationProvider()
        fun startLocationsUpdates()
        fun stopLocationsUpdates()
        fun checkConnectivity(): Boolean
        fun goToCurrentLocation()
    }

    interface View {

        /**
         * Returns false while the map is not ready; the presenter then tries again later.
         */
        fun moveCameraToUserLocation(currentLocation: Location): Boolean
        fun showMsgNoSignalGPS(signalType: SignalType.GPS)
    }
}
