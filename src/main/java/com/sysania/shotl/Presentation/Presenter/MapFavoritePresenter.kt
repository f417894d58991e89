/*
 * Moves a map view's camera to the user's location, using positions reported by MyLocationProvider
 * through the LocationCallback methods. handleNewLocation stores the latest fix in
 * currentLocation, and goToCurrentLocation reads it. If the camera cannot move yet,
 * goToCurrentLocation keeps retrying on a shared handler. attachView must come before the view can
 * react, and connect and startLocationsUpdates must run before any fix arrives. detachView clears
 * the view and cancels a pending retry.
 */
package com.sysania.shotl.Presentation.Presenter

import android.app.Activity
import android.location.Location
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IDeviceRepository
import com.sysania.domain.entities.SignalType
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMapFavorite
import com.sysania.usecases.device_app.Connectivity
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.MyLocationProvider
import com.sysania.utils.injection.DependencyProviderUtils

class MapFavoritePresenter(val activity: Activity) : IMapFavorite.Presenter, MyLocationProvider.LocationCallback {

    private val TAG = MapFavoritePresenter::class.java.simpleName
    private var view: IMapFavorite.View? = null
    private var base: IBase? = null
    private var myLocationProvider: MyLocationProvider? = null
    /**
     * This is the last non-null fix, read by goToCurrentLocation and its retry. It stays null
     * until the provider reports a location.
     */
    private var currentLocation: Location? = null
    /**
     * The field is kept so the runnable can repost itself and detachView can remove it from the
     * handler.
     */
    private var runnableToGetLocation: Runnable? = null
    private var deviceRepository: IDeviceRepository = DependencyProviderData
            .provideDeviceRepository()

    init {
        // Config.context must be set before construction, or the !! throws; passing this makes the
        // presenter the provider's callback.
        myLocationProvider = MyLocationProvider(activity, Config.context!!, this)
    }

    override fun attachView(base: IBase, view: IMapFavorite.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
        // The screen is gone: the retry loop of goToCurrentLocation stops with it.
        runnableToGetLocation?.let { DependencyProviderUtils.provideHandler().removeCallbacks(it) }
    }

    override fun connectLocationProvider() {
        myLocationProvider?.connect()
    }

    override fun disconnectLocationProvider() {
        myLocationProvider?.disconnect()
    }

    override fun startLocationsUpdates() {
        myLocationProvider?.startLocationUpdates()
    }

    override fun stopLocationsUpdates() {
        myLocationProvider?.stopLocationsUpdates()
    }

    override fun checkConnectivity(): Boolean {
        return Connectivity.isConnected(activity)
    }

    /**
     * A null update is ignored, so the previous fix is kept instead of being cleared.
     */
    override fun handleNewLocation(location: Location?) {
        if (location != null) {
            currentLocation = location
        }
    }

    /**
     * Without an attached view, the safe call drops the message.
     */
    override fun lowSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.POOR)
    }

    override fun  noSignalGPS() {
        view?.showMsgNoSignalGPS(SignalType.GPS.NO_SIGNAL)
    }

    override fun goToCurrentLocation() {
        var cameraMoved = false

        if (currentLocation != null) {
            Log.d(TAG, "Location sended without the runnable!")
            // A null view gives false through the elvis operator, so a missing view also leads to
            // the retry path.
            cameraMoved = view?.moveCameraToUserLocation(currentLocation!!) ?: false
            Log.d(TAG, "and cameraMoved is " + cameraMoved)
        }

        if (!cameraMoved) {
            Log.d(TAG, "Location needs the runnable :(")
            // Retries every 2 seconds until the camera has been moved to the user's location
            runnableToGetLocation = Runnable {
                Log.d(TAG, "Waiting for location...")
                if (currentLocation != null) {
                    Log.d(TAG, "Location is already sended!")
                    cameraMoved = view?.moveCameraToUserLocation(currentLocation!!) ?: false
                    Log.d(TAG, "and cameraMoved is " + cameraMoved)
                }
                // Without success the runnable posts itself again, so the loop lasts until the
                // camera moves or detachView removes it. Example: if a fix arrives 5 s after the
                // call, the runs at 2 s and 4 s repost, and the run at 6 s moves the camera and
                // stops.
                if (cameraMoved) {
                    if (runnableToGetLocation != null)
                        DependencyProviderUtils.provideHandler().removeCallbacks(runnableToGetLocation!!)
                } else {
                    if (runnableToGetLocation != null)
                        DependencyProviderUtils.provideHandler().postDelayed(runnableToGetLocation!!, 2000)
                }
            }
            DependencyProviderUtils.provideHandler().postDelayed(runnableToGetLocation!!, 2000)
        }
    }
}
