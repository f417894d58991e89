/*
 * Shows a booked ride in progress: a map with the pickup pin, the route, the assigned vehicle and
 * nearby vehicles, plus driver details, a payment-status banner, and dialogs for cancelling or
 * changing the payment method. onCreate copies the Service from the intent into the presenter,
 * then builds the dialogs, toolbar and map. After that the presenter pushes car positions, pins,
 * payment state and signal warnings back through the IConfirmedRide.View methods. The cancel popup
 * and the change-payment popup share one Dialog, so only one can be open and the popup view fields
 * point at whichever layout was loaded last. Lifecycle callbacks pair presenter calls: the
 * location provider connects in onStart and disconnects in onStop, and service-status requests run
 * from onResume to onPause.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Car
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.Service.PAYMENTS
import com.sysania.domain.entities.Service.STATUS
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType.Connectivity
import com.sysania.domain.entities.SignalType.GPS
import com.sysania.domain.entities.Stop
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IConfirmedRide
import com.sysania.shotl.Presentation.View.Adapters.StopAdapter
import com.sysania.shotl.Presentation.View.Components.map.MapManagement
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.DateConverter
import com.sysania.utils.LatLngInterpolator
import com.sysania.utils.Log
import com.sysania.utils.MarkerAnimation
import com.sysania.utils.injection.DependencyProviderUtils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotterknife.bindView

/**
 * Besides the presenter, callbacks arrive from map readiness, map clicks, map touches through
 * TouchableWrapper.OnTouchMap, and ConnectivityChecker results.
 */
class ConfirmedRideActivity : BaseActivity(), IConfirmedRide.View, OnMapReadyCallback,
    OnMapClickListener, TouchableWrapper.OnTouchMap, ConnectivityChecker.Consumer  {


    private val TAG = ConfirmedRideActivity::class.java.simpleName


    override fun getActivityView(): View? = findViewById<View>(R.id.activity_confirmed_ride)

    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val layoutMsgNoConnectivity by bindView<RelativeLayout>(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity by bindView<TextView>(R.id.txt_no_signal)
    private val overMapDriverName by bindView<TextView>(R.id.overMapDriverName)
    private val overMapCarModel by bindView<TextView>(R.id.overMapCarModel)
    private val btnInfoRoute by bindView<Button>(R.id.btnInfoRoute)
    private val btnCentrar by bindView<FloatingActionButton>(R.id.centerCamera)
    private val layoutOverMap by bindView<RelativeLayout>(R.id.layoutOverMap)

    private val layoutInfoPaymentStatus by bindView<RelativeLayout>(R.id.relative_info_payment_status)
    private val txtInfoPaymentStatus by bindView<TextView>(R.id.txt_info_payment_status)
    private val txtChangePaymentMethod by bindView<TextView>(R.id.txt_change_payment_status)

    private val txtRideID by bindView<TextView>(R.id.txt_ride_id)
    /**
     * These are bound each time openPopupChangePaymentMethod loads its layout into the shared
     * dialog. They stay null until then, so the result handlers that reach them with ?. do nothing
     * before the popup has been opened.
     */
    private var layoutChooseOptionPaymentMethod: LinearLayout? = null
    private var layoutResponseChangePaymentMethod: RelativeLayout? = null
    private var imgResponsePopupChangePaymentMethod: ImageView? = null
    private var txtMessageResponsePopupChangePaymentMethod: TextView? = null
    private var progressBarInPopup: ProgressBar? = null

    /**
     * Kept so the markers can be updated or removed later. markerDropoff being non-null is also
     * what switches map clicks from refreshing pickup times to refreshing dropoff times.
     */
    private var markerPickup : Marker? = null
    private var markerDropoff : Marker? = null
    private var userMarker : Marker? = null
    private var carMarker : Marker? = null

    /**
     * These are reused for every marker added with them. For other cars only the position changes
     * between additions, so the icon, anchor and alpha set earlier carry over.
     */
    private val optionsCar = MarkerOptions()
    private val optionsOtherCars = MarkerOptions()

    /**
     * Last fix passed to updateCarMarker. It is the start point for the distance and heading of
     * the next fix, and the target when the center button is pressed.
     */
    private var oldCarLocation: ShotlLocation? = null
    private var routeToPickup: Polyline? = null
    private var mMap: GoogleMap? = null
    private var menu: Menu? = null
    private var popupRute: Dialog? = null
    private var dialog: Dialog? = null
    private var stopAdapter: StopAdapter? = null

    private var iconVehicle: BitmapDescriptor? = null
    private var icon: Bitmap? = null
    /**
     * Output buffer for Location.distanceBetween, which writes the distance in metres into index
     * 0. The own-car update and the other-car updates share it.
     */
    private val distanceTraveled = FloatArray(1)
    private val latLngInterpolator = LatLngInterpolator.Spherical()
    /**
     * Latest ride status from updateStatus. onMapTouched frees the camera only when this is
     * ONBOARD.
     */
    private var status: STATUS? = null

    /**
     * Other vehicles currently drawn, keyed by car id. Each entry holds its marker so later rounds
     * can animate or remove it.
     */
    private val otherCarsInMap: MutableMap<String, Car> = HashMap()
    /**
     * True while the camera follows the own car. A map touch during ONBOARD clears it, and the
     * center button sets it again.
     */
    private var carCenterOfCamera = true
    /**
     * Stays true until a non-empty list of other cars has been drawn once, so an empty first list
     * leaves the next call on the initial path.
     */
    private var firstTimeOtherCars = true



    /**
     * Created when the activity object is constructed, with this activity passed as the view.
     */
    private var presenter: IConfirmedRide.Presenter = DependencyProvider
        .provideConfirmedRidePresenter(this)


    /**
     * The order matters. The service must be stored from the intent before any step reads
     * currentService, driverName or carNumber. initVariables must also create the shared dialog
     * and the vehicle icon before the menu or the asynchronous map callback use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialising Maps first lets BitmapDescriptorFactory build the vehicle icon in
        // initVariables before the map itself is ready.
        MapsInitializer.initialize(applicationContext)

        presenter.attachView(this, this)
        getInfoIntent()
        initVariables()
        initPopupRouteDetails()
        setToolbar()
        setFragment()
        setDriverAndCar()
        setListenners()
    }

    /**
     * The menu is kept so hideCancelButton can find the cancel item. If the presenter hides it
     * before the menu exists, that call has no effect.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_booked_ride, menu)
        this.menu = menu
        return true
    }

    /**
     * Each handled id consumes the event by returning true. Any other id goes to the base class;
     * the toolbar's back arrow is handled by its own navigation listener instead.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            R.id.action_cancel -> {
                showCancelView()
                true
            }
            R.id.action_imprint -> {
                goToImprint()
                true
            }
            R.id.action_policy -> {
                goToPrivacyPolicy()
                true
            }
            R.id.action_terms -> {
                goToTermsAndConditions()
                true
            }
            R.id.action_acknoledgments -> {
                goToAcknowledgments()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loads the cancel layout into the shared dialog, replacing whatever it showed. Yes asks the
     * presenter to cancel and closes the dialog; No only closes it.
     */
    private fun showCancelView() {
        dialog?.setContentView(R.layout.popup_cancel_service)
        val paymentsEnabled = presenter.isPaymentsEnabled
        // With payments enabled, the subtitle warns that the payment was processed (PAID) or may
        // have been (PENDING), and every other status shows the plain confirmation question. With
        // payments disabled, the layout's own subtitle stays.
        if (paymentsEnabled) {
            val txtSubtitleCancelRide = dialog?.findViewById<View>(R.id.txt_subtitle_cancel_ride) as TextView
            val paymentStatus = presenter.currentService.paymentStatus
            when (paymentStatus) {
                PAYMENTS.PAID -> txtSubtitleCancelRide.text = getString(R.string.your_payment_has_been_processed)
                PAYMENTS.UNPAID -> txtSubtitleCancelRide.text = getString(R.string.are_you_sure)
                PAYMENTS.DELETED -> txtSubtitleCancelRide.text = getString(R.string.are_you_sure)
                PAYMENTS.PENDING -> txtSubtitleCancelRide.text = getString(R.string.your_payment_may_has_been_processed)
                PAYMENTS.LATER -> txtSubtitleCancelRide.text = getString(R.string.are_you_sure)
                PAYMENTS.NOT_APPLICABLE -> txtSubtitleCancelRide.text = getString(R.string.are_you_sure)
                else -> txtSubtitleCancelRide.text = getString(R.string.are_you_sure)
            }
        }
        val btnYes = dialog?.findViewById<View>(R.id.btnYes) as TextView
        val btnNo = dialog?.findViewById<View>(R.id.btnNo) as TextView
        btnYes.setOnClickListener {
            presenter.cancelService()
            dialog?.dismiss()
        }
        btnNo.setOnClickListener {
            dialog?.dismiss()
        }
        dialog?.show()
    }

    /**
     * Expects the extra put by getCallingIntent. If the extra is missing, the cast to non-null
     * Service throws and onCreate fails.
     */
    private fun getInfoIntent() {
        presenter.saveCurrentServiceFromIntent( intent.getSerializableExtra(CURRENT_SERVICE) as Service )
    }

    /**
     * Creates the shared dialog and decodes the bus image, scaled to 75% in each dimension (an
     * 80x40 px image becomes 60x30), as the icon for the own car and the other cars. If the
     * descriptor can't be made, iconVehicle stays null and those markers use the default marker
     * image.
     */
    private fun initVariables() {
        dialog = Dialog(this)
        icon = BitmapFactory.decodeResource(resources, R.drawable.bus_top)
        val width = icon!!.width
        val height = icon!!.height
        val widthScale = 0.75f
        val heightScale = 0.75f
        val scaledIcon = Bitmap.createScaledBitmap(icon!!, (width * widthScale).toInt(), (height * heightScale).toInt(), true)
        try {
            iconVehicle = BitmapDescriptorFactory.fromBitmap(scaledIcon)
        } catch (e: Exception) {
            Log.e(TAG, "It can't be shown")
        }
        // The change-payment link is underlined only when payments are enabled;
        // updateViewPaymentStatus decides whether it is shown.
        if (presenter.isPaymentsEnabled) {
            txtChangePaymentMethod.run { paintFlags = Paint.UNDERLINE_TEXT_FLAG }
        }
    }

    /**
     * Builds the full-screen route dialog once; the route info button shows it later.
     */
    private fun initPopupRouteDetails() {
        popupRute = Dialog(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen)
        popupRute!!.setContentView(R.layout.popup_info_route)
        val rvRoute = popupRute!!.findViewById<RecyclerView>(R.id.rv_route)!!
        rvRoute.layoutManager = LinearLayoutManager(this)
        // The adapter must exist before presenter.showStops runs, because the view's
        // showStops(stopList) fills stopAdapter through ?. and would drop the list if the adapter
        // were still null.
        stopAdapter = StopAdapter()
        rvRoute.adapter = stopAdapter
        presenter.showStops()
        val btnClose = popupRute!!.findViewById<Button>(R.id.close_popup)
        val driverName = popupRute!!.findViewById<TextView>(R.id.driver_name)
        val carNumber = popupRute!!.findViewById<TextView>(R.id.car_number)
        driverName?.text = presenter.driverName
        carNumber?.text = presenter.carNumber

        btnClose?.setOnClickListener {
            popupRute?.dismiss()
        }
    }

    /**
     * The back arrow enabled here is routed in setListenners to onBackPressed, which calls
     * goToMain.
     */
    private fun setToolbar(){
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        title = getString(R.string.ride_in_progress)

        // Add the back arrow to the ActionBar
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
    }

    /**
     * Map setup is asynchronous, and the drawing happens in onMapReady. The cast expects the
     * layout's map fragment to be a SupportMapFragment.
     */
    private fun setFragment() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    private fun setDriverAndCar() {
        overMapDriverName.text = presenter.driverName
        overMapCarModel.text = presenter.carNumber
    }

    private fun setListenners() {
        toolbar.setNavigationOnClickListener{
            onBackPressed()
        }

        btnInfoRoute.setOnClickListener {
            openPopupRouteDetails()
        }

        // Resumes following the own car and hides the button. The camera moves over 500 ms to the
        // last car fix, keeping the current zoom. With no fix yet or no map, only the flag and the
        // button change.
        btnCentrar.setOnClickListener {
            carCenterOfCamera = true
            btnCentrar.hide()

            oldCarLocation?.let {location ->
                mMap?.let {
                    mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location.locationLatLng, mMap!!.cameraPosition.zoom), 500, null)
                }
            }
        }

        // The presenter decides what happens next; one of its options is the
        // openPopupChangePaymentMethod view call.
        txtChangePaymentMethod.setOnClickListener {
            presenter.clickChangePaymentMethod()
        }
    }

    private fun openPopupRouteDetails() {
        popupRute?.show()
    }

    /**
     * Loads the change-payment layout into the shared dialog and rebinds the popup fields to it,
     * starting on the choice screen. Either button hides the choices, shows the popup spinner and
     * starts a presenter action. The result handlers below then swap the spinner for a success or
     * error screen, or onActivityResult returns the popup to the choices.
     */
    override fun openPopupChangePaymentMethod() {
        dialog?.setContentView(R.layout.popup_change_payment_method)
        layoutChooseOptionPaymentMethod = dialog?.findViewById<View>(R.id.layout_choose_option_payment_method) as LinearLayout
        layoutResponseChangePaymentMethod = dialog?.findViewById<View>(R.id.layout_response_change_payment_method) as RelativeLayout
        imgResponsePopupChangePaymentMethod = dialog?.findViewById<View>(R.id.img_response_popup_change_payment_method) as ImageView
        txtMessageResponsePopupChangePaymentMethod = dialog?.findViewById<View>(R.id.txt_msg_response_change_payment_method) as TextView
        progressBarInPopup = dialog?.findViewById<View>(R.id.progress_bar) as ProgressBar
        layoutChooseOptionPaymentMethod?.show()
        layoutResponseChangePaymentMethod?.hide()
        val btnClose = dialog?.findViewById<View>(R.id.close_popup) as ImageView
        val btnPayLater = dialog?.findViewById<View>(R.id.btnPayLater) as Button
        val btnChangePaymentMethod = dialog?.findViewById<View>(R.id.btnChangePaymentMethod) as Button

        btnClose.setOnClickListener {
            dialog?.dismiss()
        }

        btnChangePaymentMethod.setOnClickListener {
            layoutChooseOptionPaymentMethod?.hide()
            progressBarInPopup?.show()
            presenter.initPaymentFlow()
        }

        btnPayLater.setOnClickListener {
            layoutChooseOptionPaymentMethod?.hide()
            progressBarInPopup?.show()
            presenter.payLater()
        }

        dialog?.show()
    }

    override fun showRideId(rideId: String) {
        txtRideID.show()
        txtRideID.text = getString(R.string.ride_id) + ": " + rideId
    }

    override fun hideRideId() {
        txtRideID.hide()
    }

    /**
     * Switches the popup to its success screen. PENDING says the method was updated, LATER reminds
     * the user to pay on board, and any other status hides the message, leaving only the check
     * icon.
     */
    override fun updatePopupChangePaymentMethodWithOK(status: PAYMENTS) {
        progressBarInPopup?.hide()
        layoutChooseOptionPaymentMethod?.hide()
        layoutResponseChangePaymentMethod?.show()
        imgResponsePopupChangePaymentMethod?.setImageResource(R.drawable.ok_big)
        when (status) {
            PAYMENTS.PENDING -> txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.payment_method_updated)
            PAYMENTS.LATER -> txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.remember_pay_on_board)
            PAYMENTS.UNPAID -> txtMessageResponsePopupChangePaymentMethod?.hide()
            PAYMENTS.PAID -> txtMessageResponsePopupChangePaymentMethod?.hide()
            PAYMENTS.DELETED -> txtMessageResponsePopupChangePaymentMethod?.hide()
            PAYMENTS.NOT_APPLICABLE -> txtMessageResponsePopupChangePaymentMethod?.hide()
            else -> txtMessageResponsePopupChangePaymentMethod?.hide()
        }
        // Closes the dialog after 2000 ms; dismissing a dialog that is already closed does
        // nothing.
        DependencyProviderUtils.provideHandler().postDelayed({
            dialog?.dismiss()
        }, 2000)
    }

    /**
     * Same screen switch as the success case, but with the red cross and either the given message
     * or, when it is null, the generic network error text. The dialog also closes after 2000 ms.
     */
    override fun updatePopupChangePaymentMethodWithError(msg: String?) {
        progressBarInPopup?.hide()
        layoutChooseOptionPaymentMethod?.hide()
        layoutResponseChangePaymentMethod?.show()
        imgResponsePopupChangePaymentMethod?.setImageResource(R.drawable.x_red)
        if (msg != null) {
            txtMessageResponsePopupChangePaymentMethod?.text = msg
        } else {
            txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.error_network)
        }
        DependencyProviderUtils.provideHandler().postDelayed({
            dialog?.dismiss()
        }, 2000)
    }

    override fun closePopupChangePaymentMethod() {
        dialog?.dismiss()
    }

    private fun openLocationOnGoogleMaps(location: ShotlLocation) {
        try {
            val gmmIntentUri = Uri.parse("geo:" + location.locationLatLng.latitude + ","
                    + location.locationLatLng.longitude + "?q=" + location.addr)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")

            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Can't open Google Maps with this location.")
        }
    }

    /**
     * Stores the map, applies the raw style and disables rotation. It then draws the initial state
     * from the stored service: camera on the pickup at zoom 13, the pickup pin, the first route if
     * there is one, the own car and the other cars. If any of that throws, for example because the
     * pickup or the car location asserted with !! is null, goToLoading is called instead.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_maps_style))

        mMap?.uiSettings?.isRotateGesturesEnabled = false // Removes the rotation option

        try {
            mMap?.let {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(presenter.currentService.pickup!!.locationLatLng, 13f))
            }
            mMap?.animateCamera(CameraUpdateFactory.zoomTo(13f), 2000, null)
            showPinPickup()
            if (presenter.currentService.shotlRoutes.isNotEmpty()) {
                routeToPickup = MapManagement.printRoute(mMap, presenter.currentService.shotlRoutes[0])
            }
            // Passing USER_LAUNCHED means this first car marker neither opens its info window nor
            // moves the camera, since updateCarMarker does both only for ONBOARD.
            updateCarMarker(presenter.currentService.car?.currentLocation!!, STATUS.USER_LAUNCHED)
            updateOtherCars(presenter.currentService.otherCars)
        }catch (e: Exception){
            goToLoading()
        }

        // Set after the try block, so map clicks are registered whether the initial drawing
        // succeeded or not.
        mMap?.setOnMapClickListener(this)
    }

    /**
     * Adds the pickup pin, with the minutes to pickup as title and the address as snippet, and
     * opens its info window. Without a pickup, or before the map exists, markerPickup stays null.
     */
    private fun showPinPickup() {
        if (presenter.currentService.pickup != null) {
            val title = getString(R.string.pickup_in_min, presenter.currentService.minutesToPickup)
            val stringAddress = presenter.currentService.pickup!!.addr
            val pinOptions = MarkerOptions()
            pinOptions.position(presenter.currentService.pickup!!.locationLatLng)
            pinOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_pickup))
            pinOptions.title(title)
            pinOptions.snippet(stringAddress)
            markerPickup = mMap?.addMarker(pinOptions)
            markerPickup?.showInfoWindow()
        }
    }

    /**
     * Refreshes the pickup pin text from the current service. It is skipped when the map isn't
     * ready, the timestamp is 0 or less, or there is no pickup. The timestamp and etd are logged
     * as hours for tracing.
     */
    override fun updateTimePickup() {
        mMap?.let {
            if(presenter.currentService.timestamp > 0 && presenter.currentService.pickup != null) {
                Log.d(TAG, "timestamp (" + presenter.currentService.timestamp + "): " + DateConverter.getHourByTimestamp(presenter.currentService.timestamp) )
                Log.d(TAG, "etd (" + presenter.currentService.etd + "): " + DateConverter.getHourByTimestamp(presenter.currentService.etd) )
                Log.d(TAG, "pickup in: " + presenter.currentService.minutesToPickup + " min" )
                Log.d(TAG, "------------------------------------------------------------------------------------" )
                val title = getString(R.string.pickup_in_min, presenter.currentService.minutesToPickup)
                val stringAddress = presenter.currentService.pickup!!.addr
                markerPickup?.title = title
                markerPickup?.snippet = stringAddress
                markerPickup?.showInfoWindow()
            }
        }
    }

    /**
     * Adds the dropoff pin only when the map exists and the service has a dropoff. From then on,
     * map clicks refresh dropoff times instead of pickup times.
     */
    override fun showPinDropoff() {
        mMap?.let {
            if (presenter.currentService.dropoff != null) {
                val title = getString(R.string.dropoff_in_min, presenter.currentService.minutesToDropoff)
                val stringAddress = presenter.currentService.dropoff!!.addr
                val pinOptions = MarkerOptions()
                pinOptions.position(presenter.currentService.dropoff!!.locationLatLng)
                pinOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_dropoff))
                pinOptions.title(title)
                pinOptions.snippet(stringAddress)
                markerDropoff = mMap?.addMarker(pinOptions)
                markerDropoff?.showInfoWindow()
            }
        }
    }

    /**
     * Requires a dropoff, asserted with !!. The onMapClick path meets this because markerDropoff
     * only exists after showPinDropoff found one. The map-ready and timestamp checks of the pickup
     * variant are not made here.
     */
    override fun updateTimeDropoff() {
        Log.d(TAG, "timestamp (" + presenter.currentService.timestamp + "): " + DateConverter.getHourByTimestamp(presenter.currentService.timestamp) )
        Log.d(TAG, "eta (" + presenter.currentService.eta + "): " + DateConverter.getHourByTimestamp(presenter.currentService.eta) )
        Log.d(TAG, "dropoff in: " + presenter.currentService.minutesToDropoff + " min" )
        Log.d(TAG, "------------------------------------------------------------------------------------" )
        val title = getString(R.string.dropoff_in_min, presenter.currentService.minutesToDropoff)
        val stringAddress = presenter.currentService.dropoff!!.addr
        markerDropoff?.title = title
        markerDropoff?.snippet = stringAddress
        markerDropoff?.showInfoWindow()
    }

    /**
     * Removes only the pickup pin and the route to it. The dropoff pin, the cars and the user
     * marker stay.
     */
    override fun clearMap() {
        if(mMap != null){
            markerPickup?.remove()
            routeToPickup?.remove()
        }
    }

    /**
     * The previous marker is removed first, so at most one user marker exists. The icon is
     * anchored at its centre on the fix. Calls made before the map is ready are ignored.
     */
    override fun showUserLocation(location: Location) {
        if(mMap != null){
            hideUserLocation()
            val imageId = R.drawable.current_location
            val imageBitmap = BitmapDescriptorFactory.fromResource(imageId)
            val userMarkerOptions = MarkerOptions().position(LatLng(location.latitude, location.longitude))
            userMarkerOptions.icon(imageBitmap)
            userMarkerOptions.anchor(0.5f, 0.5f)
            userMarker = mMap?.addMarker(userMarkerOptions)
        }
    }

    override fun hideUserLocation(){
        userMarker?.remove()
    }

    override fun updateCarMarker(location: ShotlLocation, status: STATUS) {
        // The marker is created on the first fix that the map takes; later fixes animate it.
        if (carMarker == null) {
            // If the map isn't ready, carMarker stays null and the next call takes this branch
            // again.
            optionsCar.position(location.locationLatLng)
            if (iconVehicle != null) {
                optionsCar.icon(iconVehicle)
            }
            optionsCar.anchor(0.5f, 0.5f)
            carMarker = mMap?.addMarker(optionsCar)

            // For ONBOARD, the first marker opens its info window and, while following is on, the
            // camera moves there over 1000 ms, keeping the current zoom or using 17 when none is
            // known.
            if (status == STATUS.ONBOARD) {
                carMarker?.showInfoWindow()
                if (carCenterOfCamera) {
                    mMap?.let {
                        mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(location.locationLatLng, mMap?.cameraPosition?.zoom ?: 17f), 1000, null)
                    }
                }
            }
        } else {
            // Records whether the marker moved, so the camera follows only real moves.
            var animate = false
            try {
                Location.distanceBetween(
                    oldCarLocation!!.latitude, oldCarLocation!!.longitude,
                    location.latitude, location.longitude,
                    distanceTraveled
                )
                // Moves that round to 5 m or more animate the marker along a spherical path with a
                // new heading; 4.6 m rounds to 5 and animates, 4.4 m rounds to 4 and leaves the
                // marker in place. A null oldCarLocation or any animation failure is logged and
                // skipped.
                if (Math.round(distanceTraveled[0]).toDouble() >= 5) {
                    val rotation = getRotationIcon(location, oldCarLocation!!)
                    carMarker?.let {
                        MarkerAnimation.animateMarkerToGB(carMarker!!, location.locationLatLng, latLngInterpolator, rotation.toFloat())
                    }
                    animate = true
                }
            } catch (e: Exception) {
                Log.e(TAG, "Marker vehicle animation error")
            }
            // The camera follows only when the status is ONBOARD, the marker actually moved and
            // following has not been turned off by a touch.
            if (status == STATUS.ONBOARD) {
                val cameraPosition = CameraUpdateFactory.newLatLngZoom(location.locationLatLng, mMap?.cameraPosition?.zoom ?: 17f)
                if (animate && carCenterOfCamera) {
                  mMap?.let {
                      mMap?.animateCamera(cameraPosition, 1000, null)
                  }
                }
            }
        }
        // Updated on every call, moved or not, so the next distance is measured from this fix.
        oldCarLocation = location
    }

    /**
     * Treats latitude and longitude as flat y/x. atan2 of the old-minus-new differences, converted
     * to degrees, points back from the new fix to the old one, then 180 + 90 is added. For
     * example, due north gives atan2(0, negative) = 180, so the result is 450, the same rotation
     * as 90; due east gives -90, so the result is 180.
     */
    private fun getRotationIcon(currentLocation: ShotlLocation, oldCarLocation: ShotlLocation): Double {
        val rotation = Math.atan2(
            oldCarLocation.longitude - currentLocation.longitude,
            oldCarLocation.latitude - currentLocation.latitude
        )
        val angle = rotation * 180 / Math.PI
        return 180 + angle + 90
    }

    /**
     * The banner appears only when the area config enables payments; a null anywhere in that chain
     * counts as disabled. PAID, PENDING and LATER use the normal background. UNPAID and DELETED
     * use the red one, say the payment failed and show the change link. NOT_APPLICABLE, null and
     * anything else hide the banner.
     */
    override fun updateViewPaymentStatus() {

        val paymentStatus = presenter.currentService.paymentStatus
        Log.d(TAG, "[PAYMENT_STATUS] Service_Status of Ride Now: " + paymentStatus?.status)

        if (presenter.currentService.area?.config?.payments?.paymentsEnabled == true) {
            when (paymentStatus) {
                PAYMENTS.PAID -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
                    layoutInfoPaymentStatus.show()
                    txtInfoPaymentStatus.text = getString(R.string.payment_completed)
                    txtInfoPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.sh_green_fosforito))
                    txtChangePaymentMethod.hide()
                }
                PAYMENTS.UNPAID -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map_red)
                    layoutInfoPaymentStatus.show()
                    txtInfoPaymentStatus.text = getString(R.string.payment_unsuccessful)
                    txtInfoPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.sh_red))
                    txtChangePaymentMethod.show()
                }
                PAYMENTS.DELETED -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map_red)
                    layoutInfoPaymentStatus.show()
                    txtInfoPaymentStatus.text = getString(R.string.payment_unsuccessful)
                    txtInfoPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.sh_red))
                    txtChangePaymentMethod.show()
                }
                PAYMENTS.PENDING -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
                    layoutInfoPaymentStatus.show()
                    txtInfoPaymentStatus.text = getString(R.string.processing_payment)
                    txtInfoPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    txtChangePaymentMethod.hide()
                }
                PAYMENTS.LATER -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
                    layoutInfoPaymentStatus.show()
                    txtInfoPaymentStatus.text = getString(R.string.payment_on_board)
                    txtInfoPaymentStatus.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    txtChangePaymentMethod.hide()
                }
                PAYMENTS.NOT_APPLICABLE -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
                    layoutInfoPaymentStatus.hide()
                }
                else -> {
                    layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
                    layoutInfoPaymentStatus.hide()
                }
            }
        } else {
            layoutOverMap.setBackgroundResource(R.drawable.layout_over_map)
            layoutInfoPaymentStatus.hide()
        }
    }

    /**
     * On the first non-empty list, each car gets a half-transparent marker and an entry keyed by
     * id. Later calls reconcile the list against otherCarsInMap, then sweep out stale entries. For
     * example, if after a sweep A and B are stored and the list holds B and C, then B is animated
     * if it moved, C is added, and A is removed.
     */
    override fun updateOtherCars(otherCars: List<Car>) {
        if (firstTimeOtherCars){
            if (otherCars.isNotEmpty()) {
                if (iconVehicle != null) {
                    optionsOtherCars.icon(iconVehicle)
                }
                optionsOtherCars.anchor(0.5f, 0.5f)
                optionsOtherCars.alpha(0.5f)

                var i = 0
                while (i < otherCars.size) {
                    optionsOtherCars.position(otherCars[i].currentLocation!!.locationLatLng)
                    otherCars[i].marker = mMap?.addMarker(optionsOtherCars)
                    otherCars[i].isInMap = true
                    // A car without an id throws here, ending the loop midway.
                    otherCarsInMap[otherCars[i].id!!] = otherCars[i]
                    i++
                }
                firstTimeOtherCars = false
            }
        }else {
            // Each car in the list is flagged isInMap and replaces its stored entry, so the entry
            // always holds the latest location for the next distance check.
            for (car in otherCars) {
                var alreadyInMap: Car? = null

                if (otherCarsInMap.containsKey(car.id)) {
                    alreadyInMap = otherCarsInMap[car.id]
                }

                if (alreadyInMap != null) {
                    // Update the location
                    car.marker = alreadyInMap.marker
                    try {
                        Location.distanceBetween(
                            alreadyInMap.currentLocation!!.latitude, alreadyInMap.currentLocation!!.longitude,
                            car.currentLocation!!.latitude, car.currentLocation!!.longitude,
                            distanceTraveled
                        )
                        // Uses the same 5 m rounding threshold as the own car. The heading runs
                        // from the stored location to the new one.
                        if (Math.round(distanceTraveled[0]).toDouble() >= 5) {
                            val rotation = getRotationIcon(car.currentLocation!!, alreadyInMap.currentLocation!!)
                            alreadyInMap.marker?.let {
                                MarkerAnimation.animateMarkerToGB(
                                    it,
                                    car.currentLocation!!.locationLatLng,
                                    latLngInterpolator,
                                    rotation.toFloat()
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("Marker", "Marker vehicle animation error")
                    }
                } else {
                    // Create the new marker
                    if (iconVehicle != null) {
                        optionsOtherCars.icon(iconVehicle)
                    }
                    optionsOtherCars.anchor(0.5f, 0.5f)
                    optionsOtherCars.alpha(0.5f)
                    optionsOtherCars.position(car.currentLocation!!.locationLatLng)
                    car.marker = mMap?.addMarker(optionsOtherCars)
                }
                car.isInMap = true // It's being shown in the map
                otherCarsInMap[car.id!!] = car
            }

            // Check if any of the cars stopped broadcasting
            val keyIterator: MutableIterator<String> = otherCarsInMap.keys.iterator()
            while (keyIterator.hasNext()) {
                val car = otherCarsInMap[keyIterator.next()]
                if (!car?.isInMap!!) {
                    val marker: Marker? = car.marker
                    marker?.remove()
                    keyIterator.remove()
                }
                car.isInMap = false // It must be set to false, if the car broadcast it will be changed
            }
        }
    }

    /**
     * Has no effect until onCreateOptionsMenu has stored the menu.
     */
    override fun hideCancelButton() {
        val item = menu?.findItem(R.id.action_cancel)
        item?.setVisible(false)
    }

    /**
     * Only onMapTouched reads this; updateCarMarker gets its status as an argument instead.
     */
    override fun updateStatus(status: STATUS) {
        this.status = status
    }

    /**
     * The adapter takes a mutable copy of the list.
     */
    override fun showStops(stopList: List<Stop>) {
        stopAdapter?.setStops(stopList.toMutableList())
    }

    /**
     * Only while ONBOARD does a touch stop the camera following the car and reveal the center
     * button. Before boarding, touches change nothing here.
     */
    override fun onMapTouched() {
        if (status == STATUS.ONBOARD) {
            carCenterOfCamera = false
            btnCentrar.show()
        }
    }

    /**
     * The network and GPS messages share one banner. It appears fully opaque, holds for 2000 ms,
     * then fades to transparent over 1000 ms, staying laid out at alpha 0. Setting alpha back to 1
     * first lets a repeated message show again.
     */
    override fun showMsgNoConnectivity(signalType: Connectivity) {
        layoutMsgNoConnectivity.show()
        when (signalType) {
            Connectivity.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_network_connection)
            Connectivity.LOW -> msgNoConnectivity.text = getString(R.string.slow_network_connection)
            else -> msgNoConnectivity.text = getString(R.string.no_network_connection)
        }
        layoutMsgNoConnectivity.alpha = 1f
        layoutMsgNoConnectivity.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(1000)
            .alpha(0f)
            .setStartDelay(2000)
            .start()
    }

    /**
     * LOW network and POOR GPS get the "slow" and "weak" texts; every other value gets the "no
     * signal" text.
     */
    override fun showMsgNoSignalGPS(signalType: GPS) {
        layoutMsgNoConnectivity.show()
        when (signalType) {
            GPS.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_gps)
            GPS.POOR -> msgNoConnectivity.text = getString(R.string.weak_gps)
            else -> msgNoConnectivity.text = getString(R.string.no_gps)
        }
        layoutMsgNoConnectivity.alpha = 1f
        layoutMsgNoConnectivity.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(1000)
            .alpha(0f)
            .setStartDelay(2000)
            .start()
    }

    /**
     * Any tap refreshes and re-opens the info window of the current leg: the pickup until a
     * dropoff pin exists, then the dropoff.
     */
    override fun onMapClick(latLng: LatLng) {
        if (markerDropoff == null) {
            updateTimePickup()
        } else {
            updateTimeDropoff()
        }
    }

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun hideProgressBar() {
        progressBar.hide()
    }

    /**
     * Only the MyCards request code is handled. A successful result with data hands the chosen
     * card to the presenter or, without a card id, closes everything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: $requestCode - resultCode: $resultCode")
        // MYCARDS_CODE: request code of the change payment method flow
        if (requestCode == MyCardsActivity.MYCARDS_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val cardId = data.getStringExtra("CARD_ID")
            // A successful result without CARD_ID ends the wait, closes the popup and shows a toast
            // with no message.
            if (cardId != null) {
                presenter.updateCard(cardId)
            } else {
                hideProgressBar()
                closePopupChangePaymentMethod()
                showToast(null)
            }
        } else if (requestCode == MyCardsActivity.MYCARDS_CODE && resultCode == Activity.RESULT_CANCELED) {
            // Returning without a result puts the popup back on its choice screen, so the user can
            // pick again.
            progressBarInPopup?.hide()
            layoutChooseOptionPaymentMethod?.show()
            layoutResponseChangePaymentMethod?.hide()
        }
    }

    /**
     * The location provider stays connected from onStart to onStop.
     */
    override fun onStart() {
        super.onStart()
        presenter.connectLocationProvider()
    }

    override fun onResume() {
        super.onResume()
        // Status requests run only while the activity is in the foreground, and a new
        // ConnectivityChecker with this activity as its consumer runs on every resume.
        presenter.startRequestsServiceStatus()
        ConnectivityChecker(this).execute()
    }

    override fun onPause() {
        // Both presenter streams stop before super.onPause, mirroring onResume.
        presenter.stopRequestsServiceStatus()
        presenter.stopLocationsUpdates()
        super.onPause()
    }

    override fun onStop() {
        presenter.disconnectLocationProvider()
        super.onStop()
    }

    /**
     * The route popup and the cancel/change-payment dialog are dismissed so they do not outlive
     * the activity, then the presenter releases the view.
     */
    override fun onDestroy() {
        popupRute?.dismiss()
        dialog?.dismiss()
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Super isn't called, so Back never finishes the activity directly and goToMain runs instead.
     */
    override fun onBackPressed() {
        goToMain()
    }

    override fun getLayoutID(): Int = R.layout.activity_confirmed_ride


    companion object {
        private const val CURRENT_SERVICE = "CURRENT_SERVICE"

        /**
         * Builds the intent this activity expects. The Service is stored under CURRENT_SERVICE and
         * read back in getInfoIntent with getSerializableExtra.
         */
        fun getCallingIntent(context: Context, service: Service): Intent {
            val intent = Intent(context, ConfirmedRideActivity::class.java)
            intent.putExtra(CURRENT_SERVICE, service)

            return intent
        }
    }

}
