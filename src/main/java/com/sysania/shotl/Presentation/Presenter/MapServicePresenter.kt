/*
 * Sits between a map screen and its use cases for location, version control, polling for an active
 * ride, areas, building a new ride request and re-login. The view and navigation `base` call in
 * here, and the presenter hands the work to use cases. Those use cases, given `this` at
 * construction or per call, report back through the callback interfaces below, and the presenter
 * passes the results on to `view` or `base`. `view` and `base` exist only between `attachView` and
 * `detachView`, so callbacks that arrive outside that window do nothing. A status reply with code
 * NG0002 triggers a login, and a successful login asks for the service status again.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IDeviceRepository
import com.sysania.domain.api.gmaps.responses.getDirections.ResponseGetDirections
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.api.shotl.responses.ServiceStatus.ResponseServiceStatus
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.Profile
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.ShotlRoute
import com.sysania.domain.entities.SignalType
import com.sysania.domain.mappers.ServiceMapper
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMapService
import com.sysania.shotl.ShotlApplication
import com.sysania.usecases.areas.AreasUseCase
import com.sysania.usecases.areas.CallbackAreasUseCase
import com.sysania.usecases.areas.IAreasUseCase
import com.sysania.usecases.device_app.Connectivity
import com.sysania.usecases.device_app.IUCNewTermsAndConditions
import com.sysania.usecases.device_app.UCTermsAndConditions
import com.sysania.usecases.device_app.UCVersionControl
import com.sysania.usecases.device_app.VersionControlCallback
import com.sysania.usecases.rides.CallbackCurrentService
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.CurrentServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase
import com.sysania.usecases.rides.ICurrentServiceUseCase
import com.sysania.usecases.user_profile.CallbackProfile
import com.sysania.usecases.user_profile.IProfileUseCase
import com.sysania.usecases.user_profile.ProfileUseCase
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.MyLocationProvider
import com.sysania.utils.injection.DependencyProviderUtils
import com.google.android.gms.maps.model.LatLng

import java.util.ArrayList

/**
 * Implements the use-case callback interfaces itself, so every use case built in `init` with
 * `this` reports its results to the methods of this class.
 */
class MapServicePresenter(val activity: Activity) : IMapService.Presenter,
        MyLocationProvider.LocationCallback, VersionControlCallback, CallbackCurrentService.CheckServiceActive,
        ShotlCallbacks.Login, ShotlCallbacks.ServiceStatus, ShotlCallbacks.GMaps.GetDirectionsWalking ,
        CallbackAreasUseCase,
        CallbackProfile {

    private val TAG = MapServicePresenter::class.java.simpleName

    /**
     * Set by `attachView` and cleared by `detachView`; every use goes through `?.`, so results
     * after detach are silently dropped.
     */
    private var view: IMapService.View? = null
    private var base: IBase? = null
    /**
     * Set by `thereIsAServiceActive`; while true, each successful login requests the service
     * status again, resuming the check that a dead session interrupted.
     */
    private var tryToGetServiceStatusForInvalidSession: Boolean = false
    /**
     * Kept so `stopCheckService` can remove exactly this runnable from the shared handler.
     */
    private var runnableCheckService: Runnable? = null

    /**
     * `ShotlApplication.appContext` must be set before construction: if it is null, the `as
     * LocationManager` cast of null throws.
     */
    private var mLocationManager: LocationManager
    private val deviceRepository: IDeviceRepository
    private val ucVersionControl: UCVersionControl
    private val ucCurrentService: ICurrentServiceUseCase
    private val ucCreateService: ICreateServiceUseCase
    private val ucAreas: IAreasUseCase
    private val ucNewTermsAndConditions: IUCNewTermsAndConditions
    private val ucProfile: IProfileUseCase
    private var myLocationProvider: MyLocationProvider? = null


    /**
     * Use cases that take `this` call back into this presenter; `Config.context!!` requires the
     * config context to be initialised first, or construction throws.
     */
    init {
        mLocationManager = ShotlApplication.appContext?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        deviceRepository = DependencyProviderData.provideDeviceRepository()
        ucVersionControl = UCVersionControl(this)
        ucCurrentService = CurrentServiceUseCase(this)
        ucCreateService = CreateServiceUseCase()
        ucAreas = AreasUseCase(this)
        ucNewTermsAndConditions = UCTermsAndConditions()
        ucProfile = ProfileUseCase(this)
        myLocationProvider = MyLocationProvider(activity, Config.context!!, this)
    }

    override fun attachView(base: IBase, view: IMapService.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun getProfile(): Profile? {
        return ucProfile.profile
    }

    /**
     * The two provider states are only logged; whether the GPS dialog appears depends solely on
     * `deviceRepository.isGPSEnabled`.
     */
    override fun isGPSEnabled() {
        Log.d(TAG, "GPS_PROVIDER: " + mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        Log.d(TAG, "NETWORK_PROVIDER: " + mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))

        if (!deviceRepository.isGPSEnabled(Config.context!!)) {
            view?.showDialogGPS()
        }
    }

    /**
     * On no connection it shows a toast with the key "ERROR_NETWORK" and returns false, so callers
     * can abort network work.
     */
    override fun checkConnectivity(): Boolean {
        if (!Connectivity.isConnected(Config.context!!)) {
            base?.showToast("ERROR_NETWORK")
            return false
        }
        return true
    }

    override fun connectLocationProvider() {
        myLocationProvider?.connect()
    }

    override fun disconnectLocationProvider() {
        myLocationProvider?.disconnect()
    }

    override fun stopLocationsUpdates() {
        myLocationProvider?.stopLocationsUpdates()
    }

    //region LocationProviderCallback
    override fun handleNewLocation(location: Location?) {
        // Null fixes from the provider are dropped rather than forwarded to the view.
        if (location != null) view?.handleNewLocation(location)
    }

    override fun lowSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.POOR)
    }

    override fun noSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.NO_SIGNAL)
    }
    //endregion

    override fun checkNewTermsAndContitions() {
        // Navigation happens only when the use case reports the new terms screen still has to be
        // shown; otherwise only a log line is written.
        if (ucNewTermsAndConditions.haveToShowNewTermsScreen()) base?.goToNewTermsAndConditions()
        else Log.d(TAG, "[PROFILE] Terms has already accepteds or it has already seen the screen.")
    }

    //region VersionControlCallack
    override fun versionControlOK() {}

    override fun newVersionAvailable() {
        view?.showPopupNewVersionAvailable()
    }
    //endregion

    //region CheckServiceActive
    override fun startCheckService() {
        // Checks once immediately, then the runnable re-posts itself every 30000 ms (30 s), so
        // polling continues until `stopCheckService` removes it.
        ucCurrentService.checkIfThereIsAServiceActive()

        runnableCheckService = object : Runnable {
            override fun run() {
                ucCurrentService.checkIfThereIsAServiceActive()
                DependencyProviderUtils.provideHandler().postDelayed(runnableCheckService!!, 30000)
            }
        }
        DependencyProviderUtils.provideHandler().postDelayed(runnableCheckService!!, 30000)
    }

    override fun stopCheckService() {
        // Guards the case where `startCheckService` was never called, so there is no runnable to
        // remove.
        if(runnableCheckService != null){
            DependencyProviderUtils.provideHandler().removeCallbacks(runnableCheckService!!)
        }
    }

    override fun thereIsAServiceActive() {
        // The flag is raised before the request, so an NG0002 reply leading to re-login makes
        // `onLoginSuccess` repeat this status request.
        tryToGetServiceStatusForInvalidSession = true
        ucCurrentService.getServiceStatus(this)
    }

    override fun noServiceActive() {
        view?.hideServiceInProgress()
    }

    override fun goToServiceInProgress(){
        // Passes the use case's `currentService`, which `onServiceStatusSuccess` keeps updated.
        base?.goToConfirmedRide(ucCurrentService.currentService)
    }
    //endregion

    //region ServiceStatus
    override fun onServiceStatusSuccess(responseServiceStatus: ResponseServiceStatus) {
        if (responseServiceStatus.isSuccess) {
            // The mapper receives the previous `currentService` along with the response, and the
            // result replaces it.
            val service = ServiceMapper.transform(responseServiceStatus, ucCurrentService.currentService)
            ucCurrentService.currentService = service

            // Walking directions are requested only when both points have coordinates, sent as
            // "lat,lng" strings, e.g. start 41.38/2.17 gives "41.38,2.17". The step value tells
            // the use case which leg this is, and the reply arrives in
            // `onGetDirectionsWalkingStartToPickupSuccess`.
            if(service.start?.locationLatLng != null && service.pickup?.locationLatLng != null){
                ucCurrentService.getDirectionsWalking(
                        service.start!!.locationLatLng.latitude.toString() + ","
                                + service.start!!.locationLatLng.longitude,
                        service.pickup!!.locationLatLng.latitude.toString() + ","
                                + service.pickup!!.locationLatLng.longitude,
                        CurrentServiceUseCase.Step.GET_DIRECTIONS_START_PICKUP.value , this)
            }

            // Shown whether or not directions were requested.
            view?.showServiceInProgress()
        } else {
            val error = responseServiceStatus.error

            // NG0002: the session is no longer valid, log in again
            if (error?.code == "NG0002") {
                invalidSession()
            }
        }
    }

    override fun onServiceStatusError() {}
    //endregion

    override fun onGetDirectionsWalkingStartToPickupSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
        try{
            if(responseGetDirectionsWalking.isSuccess){
                val shotlRoutes : ArrayList<ShotlRoute> = java.util.ArrayList<ShotlRoute>()
                shotlRoutes.add(
                        ShotlRoute(
                                0,
                                responseGetDirectionsWalking.routes!![0].overview_polyline?.points))

                ucCurrentService.addShotlRoutes(shotlRoutes)
            }else{
                Log.e(TAG, "START_PICKUP not success")
            }
        }catch(e: Exception){
            Log.e(TAG, "START_PICKUP exception")
            Log.e(TAG, Log.getStackTraceString(e))
        }
    }

    override fun onGetDirectionsWalkingDropoffToEndSuccess(responseGetDirectionsWalking: ResponseGetDirections) {
    }

    override fun onGetDirectionsWalkingError() {}

    //region NewService
    override fun setStartPointInNewService(location: LatLng, addr: String) {
        // These setters build up `ucCreateService.newService`, which is later passed to the
        // overlapping-areas or choose-ride screens.
        ucCreateService.setStartPoint(location, addr)
    }

    override fun setEndPointInNewService(location: LatLng, addr: String) {
        ucCreateService.setEndPoint(location, addr)
    }

    override fun setPassengersInNewService(passengersSelecteds: Int) {
        ucCreateService.setPassengers(passengersSelecteds)
    }

    override fun setClientPointInNewService(currentUserLocation: Location?) {
        ucCreateService.setPetitionFrom(currentUserLocation)
    }
    //endregion

    //region Choose Map Position
    override fun getNearestAreaCenter(currentUserLocation: Location?): ShotlLocation? {
        var nearestArea = ucAreas.getNearestArea(currentUserLocation)
        // Returns null when the use case finds no nearest area, otherwise that area's center.
        return if(nearestArea == null) null else nearestArea.center
    }
    //endregion

    //region Areas
    override fun wantToPrintNearAreas(cameraLocation: LatLng, pickupSelected: Boolean) {
        // Nearest areas are recomputed for the camera position before printing is requested,
        // together with the pickup flag and the ride being built.
        ucAreas.calculateNearestAreas(cameraLocation)
        ucAreas.wantToPrintNearAreas(pickupSelected, ucCreateService.newService)
    }

    override fun wantToPrintCenterPins() {
        ucAreas.wantToPrintCenterPins()
    }

    override fun getAreas(): List<Area> {
        return ucAreas.getAreas()
    }

    override fun crossZoomThreshold() {
        ucAreas.crossZoomThreshold()
    }

    override fun enableAllBases() {
        // After bases change state, the view redraws from the full area list held by `ucAreas`.
        ucAreas.enableAllBases()
        view?.enableOrDisableBasesForEachArea(ucAreas.getAreas())
    }

    override fun disableOtherBases(areasSelectedsIds: List<String> ) {
        // The chosen pickup area ids are stored in the new ride before bases outside those areas
        // are disabled.
        ucCreateService.setPickupAreaIds(areasSelectedsIds)
        ucAreas.disableBasesThatTheyAreNotOfTheseAreas(areasSelectedsIds.toMutableList())
        view?.enableOrDisableBasesForEachArea(ucAreas.getAreas())
    }

    override fun canGoToHereFromPickup(possiblesAreasIdsDropoff : List<String>): Boolean {
        // Returns the use case's answer on whether any candidate dropoff area matches a pickup
        // area.
        return ucCreateService.isAnyAreaDropoffEqualToAreaPickup(possiblesAreasIdsDropoff)
    }

    override fun setDropoffAreas(dropoffAreasId : List<String>) {
        ucCreateService.setDropoffAreasId(dropoffAreasId)
    }

    override fun pickupAndDropoffSelected() {
        // Candidate areas are calculated first, then their config is fetched; the progress bar
        // shown here is hidden by `configAreasCalculated` or `showError`.
        ucCreateService.calculatePossiblesAreasOfService()
        val areasIdsOfService = ucCreateService.getPossiblesAreasOfService()
        view?.showProgressBar()
        ucAreas.getConfigAreas(areasIdsOfService.toMutableList())
    }

    override fun removeStartPointInNewService() {
        ucCreateService.removeStartPoint()
    }

    override fun getGeoOfAreas() {
        // Requests area geometry; it comes back via `printPolygonOfAreas`, `printBasesOfArea` and
        // `printCenterPins`, which only forward to the view.
        ucAreas.getGeoOfAllAreas()
    }

    override fun printPolygonOfAreas(areas: MutableList<Area>) {
        view?.showAreas(areas)
    }

    override fun printBasesOfArea(area: Area) {
        view?.showBasesOfArea(area)
    }

    override fun printCenterPins(centerPins: MutableList<ShotlLocation>) {
        view?.showCenterPins(centerPins)
    }

    override fun configAreasCalculated() {
        view?.hideProgressBar()
        val possiblesAreasIds = ucCreateService.getPossiblesAreasOfService()

        // More than one candidate, e.g. ["a","b"], opens the overlapping-areas chooser with the
        // areas found (unknown ids are skipped). Exactly one fixes the ride's area and opens
        // choose-ride, returning silently if the id is unknown. Zero does nothing beyond hiding
        // the progress bar.
        if (possiblesAreasIds.size > 1) {
            val areasOfService = ArrayList<Area>()
            for (areaId in possiblesAreasIds) {
                val area = ucAreas.getAreaById(areaId)
                if (area != null) areasOfService.add(area)
            }
            base?.goToOverlappingAreas(ucCreateService.newService, areasOfService)
        } else if(possiblesAreasIds.size == 1) {
            val areaService = ucAreas.getAreaById(possiblesAreasIds[0]) ?: return
            ucCreateService.setAreaService(areaService)
            base?.goToChooseRide(ucCreateService.newService)
        }
    }

    override fun getStartPointInNewService(): ShotlLocation? { return ucCreateService.newService.start }

    //endregion

    override fun showError(msg: String?) {
        // Hides the progress bar too, so a failure during `pickupAndDropoffSelected` does not
        // leave it spinning.
        view?.hideProgressBar()
        base?.showSnackbar(msg)
    }

    override fun showProgressBar() {
        view?.showProgressBar()
    }

    override fun hideProgressBar() {
        view?.hideProgressBar()
    }

    //region ShotlCallbacks.Login
    override fun invalidSession() {
        // The login result returns to `onLoginSuccess`, `onLoginError` or `onLoginUserEmpty`.
        UCLogin.login(this)
    }

    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)

            // Defaults to the installed version code and is replaced by the server's version only
            // when it flags a new version. A null `data` or a null flag makes the `!!` throw.
            var versionAvailable = Info.App().versionCode()
            if (responseLogin.data?.new_version_available!!) {
                versionAvailable = responseLogin.data!!.version_available
            }
            ucVersionControl.check(responseLogin.data!!.new_version_available, versionAvailable)

            // Resumes the status check that was interrupted by the invalid session.
            if(tryToGetServiceStatusForInvalidSession) {
                ucCurrentService.getServiceStatus(this)
            }
        } else {
            val code = responseLogin.error?.code
            val msg = responseLogin.error?.message
            if (code != null) {
                // NG0019 is shown as a toast and NG0033 as the mandatory-update dialog; every other
                // code, listed or not, gets a snackbar.
                when (code) {
                    "NG0001",
                    "NG0003",
                    "NG0004",
                    "NG0005",
                    "GE0000"
                    -> base?.showSnackbar(msg)
                    "NG0033" -> base?.showNewVersionMandatory()
                    "NG0019" -> base?.showToast(msg)
                    else -> base?.showSnackbar(msg)
                }
            }else{
                // Without an error code, the message (possibly null) still goes to a snackbar.
                base?.showSnackbar(msg)
            }
        }
    }

    override fun onLoginError() {
        // A login that fails, and one with no stored user, both send the user to the loading
        // screen.
        base?.goToLoading()
    }

    override fun onLoginUserEmpty() {
        base?.goToLoading()
    }
    //endregion

}
