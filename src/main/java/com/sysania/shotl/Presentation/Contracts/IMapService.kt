package com.sysania.shotl.Presentation.Contracts

import android.location.Location
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Profile
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType
import com.google.android.gms.maps.model.LatLng

/**
 * Main map: the service areas and their stops, choosing pickup and drop-off, and the ride in
 * progress.
 */
interface IMapService {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getProfile(): Profile?
        fun isGPSEnabled()
        fun checkConnectivity(): Boolean
        fun connectLocationProvider()
        fun disconnectLocationProvider()
        fun stopLocationsUpdates()
        fun checkNewTermsAndContitions()
        /**
         * Checks now and then every 30 s whether the user has a ride in progress.
         */
        fun startCheckService()
        fun stopCheckService()
        fun goToServiceInProgress()
        fun setStartPointInNewService(location: LatLng, addr: String)
        fun setEndPointInNewService(location: LatLng, addr: String)
        fun setPassengersInNewService(passengersSelecteds: Int)
        fun setClientPointInNewService(currentUserLocation: Location?)
        fun removeStartPointInNewService()
        fun getStartPointInNewService(): ShotlLocation?
        fun getNearestAreaCenter(currentUserLocation: Location?): ShotlLocation?
        fun getGeoOfAreas()
        fun wantToPrintNearAreas(cameraLocation: LatLng, pickupSelected: Boolean)
        fun wantToPrintCenterPins()
        fun getAreas(): List<Area>
        fun crossZoomThreshold()
        fun enableAllBases()
        fun disableOtherBases(areasSelectedsIds: List<String>)
        fun canGoToHereFromPickup(possiblesAreasIdsDropoff: List<String>): Boolean
        fun setDropoffAreas(dropoffAreasId: List<String>)
        /**
         * Works out the areas that can serve the ride, then opens the ride options or the choice
         * between overlapping areas.
         */
        fun pickupAndDropoffSelected()
    }

    interface View {

        fun handleNewLocation(location: Location)
        fun showMsgNoSignalGPS(signalType: SignalType.GPS)
        fun showDialogGPS()
        fun showPopupNewVersionAvailable()
        fun showServiceInProgress()
        fun hideServiceInProgress()
        fun showAreas(areas: List<Area>)
        fun showBasesOfArea(area: Area)
        fun showCenterPins(centerPins: List<ShotlLocation>)
        fun enableOrDisableBasesForEachArea(areas: List<Area>)
        fun showProgressBar()
        fun hideProgressBar()
        fun unSetDrawer()
        fun showPaymentsInMenu()
    }
}
