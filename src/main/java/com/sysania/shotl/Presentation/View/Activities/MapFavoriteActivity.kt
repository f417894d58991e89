/*
 * Lets the user pick a favorite place by panning a map under a fixed center pin, then hands the
 * chosen location on to the favorite summary screen. When a camera move starts, the screen resets
 * to a loading state. When the camera settles, the map point under the center view is
 * reverse-geocoded, its first address line is shown, and the accept button is enabled. Lifecycle
 * callbacks are forwarded both to the presenter (location provider and updates) and to the map
 * fragment. The presenter calls back into the view to move the camera and to flash connectivity or
 * GPS warnings.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IMapFavorite
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.OnAddressCalculated
import com.sysania.utils.ReverseGeocodeLookupTask
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotterknife.bindView

class MapFavoriteActivity : BaseActivity(), IMapFavorite.View, OnMapReadyCallback, ConnectivityChecker.Consumer {

    override fun getActivityView(): View {
        return this.activityView
    }

    companion object {
        private val CURRENT_LOCATION = "CURRENT_LOCATION"
        private val INIT_FLOW = "INIT_FLOW"

        /**
         * The location extra is added only when non-null, so getInfoIntent reads null when it is
         * missing; INIT_FLOW is always written, and later code force-unwraps it.
         */
        fun getCallingIntent(context: Context, currentLocation: ShotlLocation?, initFlow: String): Intent {
            val intent = Intent(context, MapFavoriteActivity::class.java)
            if (currentLocation != null) {
                intent.putExtra(CURRENT_LOCATION, currentLocation)
            }
            intent.putExtra(INIT_FLOW, initFlow)
            return intent
        }
    }

    private val TAG = MapFavoriteActivity::class.java.simpleName

    private val activityView by bindView<RelativeLayout>(R.id.activity_map_favorite)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val layoutMsgNoConnectivity by bindView<RelativeLayout>(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity by bindView<TextView>(R.id.txt_no_signal)
    private val progressBarLoading: ProgressBar by bindView(R.id.progress_bar_loading)
    private val mCenterView: View by bindView(R.id.centerView)
    private val mPinView: ImageView by bindView(R.id.pinView)
    private val txtAddress: TextView by bindView(R.id.txt_address)
    private val btnAccept: Button by bindView(R.id.actionButton)

    /**
     * Built when the activity object is constructed, but not attached to the view until onCreate.
     */
    private val presenter: IMapFavorite.Presenter = DependencyProvider.provideMapFavoritePresenter(this)

    /**
     * Stays null until onMapReady runs; moveCameraToUserLocation checks for this.
     */
    private var mMap: GoogleMap? = null
    private var currentLocationMarker: Marker? = null

    private var mGeocodeTask: ReverseGeocodeLookupTask? = null

    private var mapFragment: SupportMapFragment? = null

    /**
     * True only after a geocode lookup has produced an address line; every camera move resets it
     * to false. Together with locationToSave, it gates the accept button.
     */
    private var canContinue = false

    private var currentLocation: ShotlLocation? = null
    private var initFlow: String? = null
    private var locationToSave: ShotlLocation? = null

    override fun getLayoutID(): Int
        = R.layout.activity_map_favorite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attached before any other setup, so the presenter has its view when onStart and onResume
        // call into it.
        this.presenter.attachView(this, this)

        getInfoIntent()
        setToolbar()
        setMap(savedInstanceState)
        setListeners()
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnectLocationProvider in onStop, just as startLocationsUpdates in
        // onResume is paired with stopLocationsUpdates in onPause.
        this.presenter.connectLocationProvider()
        mapFragment?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapFragment?.onResume()
        this.presenter.startLocationsUpdates()
        this.presenter.goToCurrentLocation()
        // A new checker is created on every resume, with this activity as its consumer.
        ConnectivityChecker(this).execute()
    }


    override fun onPause() {
        this.presenter.stopLocationsUpdates()
        super.onPause()
        mapFragment?.onPause()
    }

    override fun onStop() {
        this.presenter.disconnectLocationProvider()
        super.onStop()
        mapFragment?.onStop()
    }

    override fun onDestroy() {
        this.presenter.detachView()
        super.onDestroy()
        mapFragment?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapFragment?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapFragment?.onSaveInstanceState(outState)
    }

    private fun getInfoIntent() {
        // Cast to a nullable type, so a missing extra yields null rather than an exception.
        this.currentLocation = intent.getSerializableExtra(CURRENT_LOCATION) as ShotlLocation?
        this.initFlow = intent.getStringExtra(INIT_FLOW)
    }

    private fun setToolbar() {
        setSupportActionBar(this.toolbar)
        title = getString(R.string.find_location_on_the_map)
        this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setMap(savedInstanceState: Bundle?) {
        // Non-null cast: this throws if the layout has no SupportMapFragment with this id. The
        // saved bundle is forwarded to the fragment, matching onSaveInstanceState.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment!!.onCreate(savedInstanceState)
        mapFragment!!.getMapAsync(this)
    }

    private fun setListeners() {
        this.toolbar.setNavigationOnClickListener { onBackPressed() }
        this.btnAccept.setOnClickListener {
            // Two gates must pass: an address must have been resolved, and the presenter must
            // report connectivity at the moment of the click.
            if (canContinue) {
                if (this.presenter.checkConnectivity()) {
                    // Only the location is filled in; the other three Place fields are null.
                    val place = Place(null, null, null, locationToSave)
                    // initFlow!! throws if the starting intent had no INIT_FLOW extra.
                    goToSummaryFavorite(place, currentLocation, "CREATE_FAVORITE", initFlow!!)
                }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // A permission is requested only when both fine and coarse location are denied, and only
        // fine location is asked for, with request code 1600. Map setup continues either way.
        if (ActivityCompat.checkSelfPermission(Config.getContext()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Config.getContext()!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1600)

        }
        this.mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_maps_style))
        this.mMap!!.uiSettings.isRotateGesturesEnabled = false
        // Clears the address and disables accept while panning, so an address for the previous
        // position cannot be accepted.
        this.mMap!!.setOnCameraMoveStartedListener {
            Log.d(TAG, "[LOADING_MAP] setOnCameraMoveStartedListener()")
            this.btnAccept.isEnabled = false
            this.mPinView.setImageResource(R.drawable.pin_loading_background)
            show(progressBarLoading)
            this.txtAddress.text = ""
            this.canContinue = false
        }
        this.mMap!!.setOnCameraIdleListener {
            Log.d(TAG, "[LOADING_MAP] setOnCameraIdleListener()")
            // Cancels any lookup still running for an earlier camera position before a new one
            // starts.
            mGeocodeTask?.cancel(true)

            // Reverse-geocode the map point under the center marker
            val projection = mMap!!.projection
            // Uses the center view's x and y position, truncated to whole pixels (for example,
            // 540.7 becomes 540), as the screen point to convert.
            val point = Point(mCenterView.x.toInt(), this.mCenterView.y.toInt())
            val latLng = projection.fromScreenLocation(point)

            try {
                mGeocodeTask = ReverseGeocodeLookupTask(Config.getContext()!!, latLng, OnAddressCalculated { address ->
                    if (address != null && address.getAddressLine(0) != null) {
                        hide(progressBarLoading)
                        this.mPinView.setImageResource(R.drawable.pin_pickup)
                        this.txtAddress.text = address.getAddressLine(0)
                        this.btnAccept.isEnabled = true
                        canContinue = true
                        // Stores the geocoded point together with the displayed address line; this
                        // is what the accept button passes on.
                        locationToSave = ShotlLocation(LatLng(latLng.latitude, latLng.longitude), address.getAddressLine(0))
                    }
                })
                mGeocodeTask!!.execute()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, "Geocode is Present: " + Geocoder.isPresent())
            }
        }

    }

    /**
     * Returns false when the map is not ready yet. Each successful call replaces the marker of the
     * call before.
     */
    override fun moveCameraToUserLocation(currentLocation: Location): Boolean {

        if (mMap != null) {
            val descriptor = BitmapDescriptorFactory.fromResource(R.drawable.current_location)
            val markerOptions = MarkerOptions().position(LatLng(currentLocation.latitude, currentLocation.longitude))
            markerOptions.icon(descriptor)
            // Anchoring at (0.5, 0.5) centers the icon on the position instead of placing its
            // bottom edge there.
            markerOptions.anchor(0.5f, 0.5f)

            currentLocationMarker?.remove()
            currentLocationMarker = mMap!!.addMarker(markerOptions)

            // Zooms to level 13 over 1000 ms, with no completion callback.
            mMap!!.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(currentLocation.latitude, currentLocation.longitude), 13f), 1000, null)
            return true

        } else {
            return false
        }
    }

    /**
     * The layout is made visible and its text set. Any SignalType value other than LOW falls back
     * to the no-network text.
     */
    override fun showMsgNoConnectivity(signalType: SignalType.Connectivity) {
        show(layoutMsgNoConnectivity)
        when (signalType) {
            SignalType.Connectivity.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_network_connection)
            SignalType.Connectivity.LOW -> msgNoConnectivity.text = getString(R.string.slow_network_connection)
            else -> msgNoConnectivity.text = getString(R.string.no_network_connection)
        }

        // Reset to opaque because a previous fade leaves the alpha at 0.
        layoutMsgNoConnectivity.alpha = 1f

        val animation = layoutMsgNoConnectivity.animate()
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.alpha(0f)
        // The message stays fully visible for 2000 ms, then fades out over 1000 ms. The layout
        // remains shown but transparent afterward.
        animation.startDelay = 2000
        animation.start()
    }

    override fun showMsgNoSignalGPS(signalType: SignalType.GPS) {
        show(layoutMsgNoConnectivity)
        // Mirrors showMsgNoConnectivity and shares its layout. Any GPS value other than POOR shows
        // the no-GPS text.
        when (signalType) {
            SignalType.GPS.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_gps)
            SignalType.GPS.POOR -> msgNoConnectivity.text = getString(R.string.weak_gps)
            else -> msgNoConnectivity.text = getString(R.string.no_gps)
        }

        layoutMsgNoConnectivity.alpha = 1f

        val animation = layoutMsgNoConnectivity.animate()
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.alpha(0f)
        animation.startDelay = 2000
        animation.start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, and is also reached from the toolbar's navigation
        // button. initFlow!! throws if the extra was never supplied.
        goToAddFavorite(this.currentLocation, this.initFlow!!)
    }

}
