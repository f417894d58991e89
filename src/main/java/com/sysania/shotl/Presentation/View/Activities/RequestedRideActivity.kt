/*
 * Shows a requested ride for the rider to confirm, with its timings, a map of the pickup, dropoff
 * and route, and a countdown on the confirm button. On creation it attaches the presenter, passes
 * any service in the intent to it, and then fills the time box and starts the countdown from the
 * presenter's values, so the presenter must be attached first. The map is drawn later, when the
 * asynchronous map callback arrives. One runnable posted on the shared handler re-posts itself
 * every second until the rider confirms or time runs out. onDestroy removes that runnable and
 * detaches the presenter.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IRequestedRide
import com.sysania.shotl.Presentation.View.Components.map.MapManagement
import com.sysania.shotl.R
import com.sysania.utils.Log
import com.sysania.utils.injection.DependencyProviderUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import kotterknife.bindView

class RequestedRideActivity : BaseActivity(),
        IRequestedRide.View, OnMapReadyCallback {

    private val TAG = RequestedRideActivity::class.java.simpleName
    /**
     * Intent extra keys; the companion builders repeat the same text as literals because these are
     * instance members, so a rename must change both places.
     */
    private val PAYMENT_METHOD_ID = "PAYMENT_METHOD_ID"
    private val REQUESTED_SERVICE = "REQUESTED_SERVICE"

    private val activityRoot: RelativeLayout by bindView(R.id.activity_requested_ride)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val timeToPickup: TextView by bindView(R.id.time_to_pickup)
    private val timeOfShotl: TextView by bindView(R.id.time_of_shotl)
    private val timeToDropoff: TextView by bindView(R.id.time_to_dropoff)
    private val mConfirm: Button by bindView(R.id.confirmButton)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    /**
     * Created with the activity instance, before onCreate, so the same presenter serves every
     * callback of this screen.
     */
    private val presenter = DependencyProvider.provideRequestedRidePresenter()
    private var mMap: GoogleMap? = null
    private var runnableSeconds: Runnable? = null
    /**
     * Seconds left to confirm; the countdown runnable decrements it and it ends at -1 when time
     * runs out.
     */
    private var secondsToBook: Int = 0
    /**
     * Set by a confirm click and read by the next countdown tick, which then stops re-posting and
     * clears the flag.
     */
    private var serviceConfirmed: Boolean = false
    /**
     * Once true, the confirm button shows a time-is-over alert instead of confirming.
     */
    private var serviceExpired: Boolean = false

    private var paymentMethodId: String? = null

    override fun getActivityView(): View? {
        return activityRoot
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_requested_ride
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialises the Maps SDK before the map fragment and the marker icons are used.
        MapsInitializer.initialize(applicationContext)

        // Must come before getInfoIntent, drawRouteBox and setTimeInButton, which all call the
        // presenter.
        presenter.attachView(this, this)
        getInfoIntent()

        setToolbar()
        setFragment()
        drawRouteBox()
        setListeners()
        setTimeInButton()
    }

    private fun getInfoIntent() {
        // Null when the caller passed no payment method; it is handed to confirmService unchanged.
        paymentMethodId = intent.getStringExtra(PAYMENT_METHOD_ID)

        // The Service comes under REQUESTED_SERVICE. The intent that carries only the payment
        // method has none, and the screen goes on with the service that the use case holds.
        val service = intent.getSerializableExtra(REQUESTED_SERVICE) as Service?
        service?.let { presenter.saveRequestedServiceFromIntent(it) }

    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setFragment() {
        val fragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment

        fragment.getMapAsync(this)
    }

    private fun drawRouteBox() {
        // Each minute value is turned into a string and joined straight to the R.string.min text,
        // with no separator added here.
        val minutesToPickup = presenter.getMinutesToPickup().toString()
        val minutesOfRequestedService = presenter.getMinutesOfShotl().toString()
        val minutesOfShotlWalking = presenter.getMinutesWalkingToEnd().toString()

        val minutesToPickupText = minutesToPickup + getString(R.string.min)
        val minutesOfShotlText = minutesOfRequestedService + getString(R.string.min)
        val minutesOfShotlWalkingText = minutesOfShotlWalking + getString(R.string.min)

        timeToPickup.text = minutesToPickupText
        timeOfShotl.text = minutesOfShotlText
        timeToDropoff.text = minutesOfShotlWalkingText
    }

    /**
     * Countdown trace for 3 seconds: the first run, at 0 ms, shows 3 and drops to 2; the next runs
     * show 2 and 1; the run at about 3 s shows 0, drops to -1, opens the expired dialog and does
     * not post again.
     */
    private fun setTimeInButton() {
        secondsToBook = presenter.getSecondsToBook()
        runnableSeconds = Runnable {

            mConfirm.text = getString(R.string.confirm_seg
                    , secondsToBook.toString())

            // Pre-decrement, so the value already shown on the button is the one being tested one
            // step lower.
            if (--secondsToBook < 0) {
                showServiceExpired()
                // Set after the dialog opens; from then on confirm clicks only show the alert.
                serviceExpired = true

            } else {
                // Keeps ticking until a confirm click; after one, the loop ends here with the
                // button left on its last number.
                if (!serviceConfirmed) {
                    DependencyProviderUtils.provideHandler()
                            .postDelayed(runnableSeconds!!, 1000)
                } else {
                    serviceConfirmed = false
                }
            }
        }
        // A zero delay makes the first tick show the full count at once.
        DependencyProviderUtils.provideHandler()
                .postDelayed(runnableSeconds!!, 0)

    }

    // Listeners
    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }

        mConfirm.setOnClickListener {
            // Before expiry a click confirms with the possibly null payment method and sets the
            // flag that stops the countdown on its next tick.
            if (!serviceExpired) {
                presenter.confirmService(paymentMethodId)
                serviceConfirmed = true
            } else {
                val alertDialog = AlertDialog
                        .Builder(this, R.style.myDialog)

                alertDialog.setMessage(getString(R.string.time_is_over))

                alertDialog
                        .setPositiveButton(getString(R.string
                                .accept)) { _, _ -> finish() }
                        .create()
                        .show()
            }
        }
    }

    override fun onDestroy() {
        // The handler comes from a provider and the runnable re-posts itself, so without this it
        // would keep firing and touching this activity's views after destroy.
        if (runnableSeconds != null) {
            DependencyProviderUtils.provideHandler()
                    .removeCallbacks(runnableSeconds!!)
        }
        presenter.detachView()

        super.onDestroy()
    }

    //******************************************
    // Google Maps Event
    //******************************************

    override fun onMapReady(googleMap: GoogleMap) {
        // Called once the map is ready; pins and camera move come before the routes, so they still
        // appear if route drawing throws.
        mMap = googleMap
        googleMap.setMapStyle(MapStyleOptions
                .loadRawResourceStyle(this, R.raw.google_maps_style))

        val uiSettings = mMap?.uiSettings
        // Only rotation gestures are turned off; the other gestures keep their defaults.
        uiSettings?.isRotateGesturesEnabled = false

        this.drawPins()

        val startPointOfRequestedService = presenter.getStartPointOfService()
        val latLng = startPointOfRequestedService?.locationLatLng
        if (latLng != null) {
            // Zooms to level 13 over the start point in a 400 ms animation; nothing moves when the
            // start point or its position is null.
            mMap?.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 13.toFloat()), 400, null)
        }

        try {
            // A null result, or fewer than three routes, throws here; the catch logs and leaves
            // any routes already drawn on the map.
            val routes = presenter.getShotlRoutesOfService()!!

            // Polylines
            MapManagement.printRoute(mMap, routes[1])
            MapManagement.printRoute(mMap, routes[0])
            MapManagement.printRoute(mMap, routes[2])

        } catch (ex: Exception) {
            Log.e(TAG, "Catch print route")
        }
    }

    private fun drawPins() {
        val pickupPointOfRequestedService = presenter.getPickupPointOfService()
        val dropoffPointOfRequestedService = presenter.getDropoffPointOfService()

        // Both points are needed; if either is missing, no pin is drawn at all.
        if (pickupPointOfRequestedService != null && dropoffPointOfRequestedService != null) {

            // -- Pickup --
            val pickupPinOptions = MarkerOptions()
            pickupPinOptions
                    .position(pickupPointOfRequestedService.locationLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_pickup))

            // The pickup title takes the minutes to pickup, and its info window is opened at once;
            // the dropoff pin gets no title or snippet.
            val pickupTitle = getString(R.string.pickup_in_min,
                    presenter.getMinutesToPickup())
            pickupPinOptions.title(pickupTitle)
            pickupPinOptions.snippet(pickupPointOfRequestedService.addr)

            val marker = mMap?.addMarker(pickupPinOptions)
            marker?.showInfoWindow()

            // -- Dropoff --
            val dropoffPinOptions = MarkerOptions()
            dropoffPinOptions
                    .position(dropoffPointOfRequestedService.locationLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pin_dropoff))

            mMap?.addMarker(dropoffPinOptions)
        }
    }

    /**
     * I.View
     */
    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    /**
     * Error dialog with its title hidden; a null message falls back to the generic text. Accept
     * closes the dialog and finishes the screen; unlike the expired dialog, this one keeps the
     * default cancel behaviour.
     */
    override fun showShotlNotPossible(message: String?) {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.popup_error_confirm_service)

        val btnAccept: Button = customDialog.findViewById<Button>(R.id.btnAccept)!!
        val tvTitle: TextView = customDialog.findViewById<TextView>(R.id.title_popup_error)!!
        val tvError: TextView = customDialog.findViewById<TextView>(R.id.error_msg)!!
        hide(tvTitle)

        if (message == null) {
            tvError.text = getString(R.string.something_went_wrong)
        } else {
            tvError.text = message
        }
        btnAccept.setOnClickListener {
            customDialog.dismiss()
            finish()
        }

        customDialog.show()
    }

    /**
     * Reuses the error layout with its title shown; it cannot be cancelled by back or by an
     * outside touch, so Accept, which finishes the activity, is the only way out.
     */
    private fun showServiceExpired() {
        val customDialog = Dialog(this)
        customDialog.setContentView(R.layout.popup_error_confirm_service)

        val btnAccept: Button = customDialog.findViewById<Button>(R.id.btnAccept)!!
        val tvTitle: TextView = customDialog.findViewById<TextView>(R.id.title_popup_error)!!
        val tvError: TextView = customDialog.findViewById<TextView>(R.id.error_msg)!!
        show(tvTitle)

        tvTitle.text = getString(R.string.time_is_over)
        tvError.text = getString(R.string.current_request_expired)

        btnAccept.setOnClickListener {
            customDialog.dismiss()
            finish()
        }
        customDialog.setCancelable(false)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.show()
    }

    /**
     * Changes only whether the button takes clicks; its enabled look and the countdown text stay
     * as they are.
     */
    override fun activateButton() {
        mConfirm.isClickable = true
    }

    override fun deactivateButton() {
        mConfirm.isClickable = false
    }

    /*------------------------------------
     * Companion Object
     *-----------------------------------*/

    companion object {

        /**
         * Builds the intent with the service to show; the payment extra is put only when present,
         * so the activity then reads null.
         */
        fun getCallingIntent(context: Context,
                             requestedService: Service,
                             paymentMethodId: String?): Intent {

            val intent = Intent(context, RequestedRideActivity::class.java)
            intent.putExtra("REQUESTED_SERVICE", requestedService)
            if (paymentMethodId != null) {
                intent.putExtra("PAYMENT_METHOD_ID", paymentMethodId)
            }
            return intent
        }

        /**
         * Carries no service, so the screen shows the service the presenter already holds.
         */
        fun getCallingIntent(
                context: Context,
                paymentMethodId: String?
        ): Intent {

            val intent = Intent(context, RequestedRideActivity::class.java)
            if (paymentMethodId != null) {
                intent.putExtra("PAYMENT_METHOD_ID", paymentMethodId)
            }
            return intent
        }
    }
}
