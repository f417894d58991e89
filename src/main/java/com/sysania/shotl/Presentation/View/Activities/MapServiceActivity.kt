/*
 * Runs the ride-request map screen. It draws service areas, bases and the user's position on a
 * map, and the user picks a pickup and then a dropoff by panning the map under a fixed center pin.
 * Each time the camera stops, the idle listener asks the presenter to print areas or center pins,
 * resizes base markers for the zoom and checks the center against the area polygons. It then
 * starts a reverse-geocode lookup, and only that lookup's callback fills the search text and
 * unlocks the action button. The flags pickupSelected, canClickActionButton and the mark_selected
 * group are shared by the camera listeners, the geocode callback, the button listeners and
 * onBackPressed.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import butterknife.BindBitmap

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Profile
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IMapService
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Config
import com.sysania.utils.DrawableManagement
import com.sysania.utils.Log
import com.sysania.utils.OnAddressCalculated
import com.sysania.utils.ReverseGeocodeLookupTask
import com.sysania.utils.StringManagement
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.maps.android.PolyUtil
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import kotterknife.bindView

/**
 * Implements the view side of IMapService, so the overridden view methods are the presenter's way
 * into the screen. The class also receives the map through OnMapReadyCallback and connectivity
 * results as a ConnectivityChecker.Consumer. The presenter is created in init, attached in
 * onCreate and detached in onDestroy. Map fragment lifecycle calls are forwarded by hand from the
 * matching activity callbacks.
 */
class MapServiceActivity : BaseActivity(), IMapService.View, OnMapReadyCallback, Serializable, ConnectivityChecker.Consumer {

    // Information
    private var currentUserLocation: Location? = null
    /**
     * Held so that a later showServiceInProgress, hideServiceInProgress or onDestroy can cancel
     * the infinitely repeating color animator.
     */
    private var serviceInProgressAnimation: ValueAnimator? = null

    /**
     * The bindView delegates look their view up on first access, so none of these view properties
     * may be read before the activity's layout is in place.
     */
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val progressBarLoading: ProgressBar by bindView(R.id.progress_bar_loading)
    private val activityViewLayout: LinearLayout by bindView(R.id.activity_map_service)

    // Drawer
    private val drawer: DrawerLayout by bindView(R.id.drawer_layout)
    private val navigationView: NavigationView by bindView(R.id.nav_view)

    // Drawer Profile
    private val mHeaderProfileImage: CircleImageView by bindView(R.id.headerProfileAvatar)
    private val mHeaderProfileFullName: TextView by bindView(R.id.header_profile_fullname)
    private val mHeaderProfilePhone: TextView by bindView(R.id.header_profile_phone)
    private val mHeaderViewMyProfile: TextView by bindView(R.id.header_view_my_profile)

    private val layoutMsgNoConnectivity: RelativeLayout by bindView(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity: TextView by bindView(R.id.txt_no_signal)

    //Map View
    private var mapFragment: SupportMapFragment? = null
    /**
     * initVariables decodes both bitmaps again with BitmapFactory, and those decoded values are
     * the ones used. This one is the source for the four stop-marker sizes.
     */
    @BindBitmap(R.drawable.ic_stop)
    internal var iconStopBitmap: Bitmap? = null
    @BindBitmap(R.drawable.ic_center_pin)
    internal var iconCenterPinBitmap: Bitmap? = null
    /**
     * Four copies of the stop icon, scaled once in initVariables to 45, 35, 25 and 15 percent. The
     * camera idle listener picks one of them by zoom level.
     */
    private var bigMarker: Bitmap? = null
    private var mediumMarker: Bitmap? = null
    private var smallMarker: Bitmap? = null
    private var verySmallMarker: Bitmap? = null
    /**
     * Current descriptor for base markers. It is reassigned on every camera idle while areas are
     * visible, so showBasesOfArea draws new bases at the size of the last zoom band. It stays null
     * if the stop bitmap failed to decode.
     */
    private var iconStop: BitmapDescriptor? = null
    private var iconCenterPin: BitmapDescriptor? = null

    //Map
    private var mMap: GoogleMap? = null


    /**
     * The view's screen x/y, converted through the map projection, gives the LatLng used for the
     * pickup, the dropoff and the geocode lookup.
     */
    private val mCenterView: View by bindView(R.id.centerView)
    private val mPinView: ImageView by bindView(R.id.pinView)
    private val mSearchView: TextView by bindView(R.id.searchText)
    private val mActionButton: Button by bindView(R.id.actionButton)
    private val floatBtnArea: FloatingActionButton by bindView(R.id.btn_area)
    private val floatBtnUserLocation: FloatingActionButton by bindView(R.id.btnUserLocation)
    private val img_not_available_area: ImageView by bindView(R.id.img_not_available_area)
    private val txt_not_available_area: TextView by bindView(R.id.text_not_available_area)

    private val layoutSelectPassengers: RelativeLayout by bindView(R.id.layout_select_passengers)
    private val box_passengers: TextView by bindView(R.id.box_passengers)
    private val txt_passenger_1: TextView by bindView(R.id.txt_passenger_1)
    private val select_passengers_1: RelativeLayout by bindView(R.id.select_passengers_1)
    private val select_passengers_2: RelativeLayout by bindView(R.id.select_passengers_2)
    private val select_passengers_3: RelativeLayout by bindView(R.id.select_passengers_3)
    private val select_passengers_4: RelativeLayout by bindView(R.id.select_passengers_4)
    private val select_passengers_5: RelativeLayout by bindView(R.id.select_passengers_5)

    private val serviceInProgress: Button by bindView(R.id.btn_service_in_progress)

    // MAP
    private var mark_selected: Boolean = false
    /**
     * Narrows mark_selected: when true, the searched place's address wins over the marker title.
     * The geocode callback clears it.
     */
    private var mark_selected_from_searcher: Boolean = false
    /**
     * Title of the last clicked marker, or empty when the marker has none. An empty value makes
     * the callback fall back to the geocoded line.
     */
    private var mark_selected_from_click: String = ""
    private var placeClickedFromSearcher: Place? = null
    /**
     * Whether areas were visible (zoom above 10) at the last check. isZoomThresholdCrossed
     * compares against it and flips it. Its start value of false makes the first idle above zoom
     * 10 count as a crossing.
     */
    private var canItSeeAreasBefore: Boolean = false

    // Bases markers hashmap <basePlaceId, Marker> to manage enabled or disabled bases.
    private var basesVisiblesMarkers: HashMap<String, Marker> = HashMap()

    /**
     * True while rows 2 to 5 of the passenger selector are slid out. Every selector click listener
     * reads and toggles it.
     */
    private var selector_openned: Boolean = false
    /**
     * Time in milliseconds of the last back press handled by the exit branch. The start value of 0
     * makes the first such press always show the toast.
     */
    private var timeBackPressed: Long = 0
    /**
     * Picks how many passenger rows openPassengersSelector slides out. It is only assigned here,
     * so the 5-row case is the one that runs.
     */
    private var maxPassengers = 5
    /**
     * Passenger count sent in actionDropoff. It is set to 1 in setListeners and again whenever the
     * selector is opened or the box is tapped.
     */
    private var passengers_selecteds: Int = 0
    /**
     * Lookup started by the latest camera idle. A new idle asks it to cancel before starting
     * another one.
     */
    private var mGeocodeTask: ReverseGeocodeLookupTask? = null
    /**
     * Second gate on the action button, besides connectivity. It is cleared when the camera starts
     * moving and set only in the geocode callback, when the center can be used as a pickup or
     * dropoff.
     */
    private var canClickActionButton: Boolean = false
    /**
     * When false, the next action-button press stores the pickup. When true, it stores the dropoff
     * and ends the selection. onBackPressed clears it to undo the pickup.
     */
    private var pickupSelected: Boolean = false
    /**
     * The single user-position marker. setIconCurrentLocation removes the old one before adding a
     * new one.
     */
    private var currentUserLocationMarker: Marker? = null
    /**
     * Lets handleNewLocation move the camera to the user only once, on the first fix it acts on.
     */
    private var currentLocationFound: Boolean = false
    /**
     * Marker of the chosen pickup. onBackPressed removes it when the pickup is undone.
     */
    private var markerPickup: Marker? = null

    private val TAG = MapServiceActivity::class.java.simpleName

    /**
     * State shared with other screens. This class reads placeSelected, writes currentLocation and
     * reads and clears backBtnChooseRideActivityIsClicked.
     */
    private var singleton: Singleton = Singleton.getInstance()
    /**
     * Assigned in init, so it exists before any lifecycle callback uses it.
     */
    private var presenter: IMapService.Presenter

    companion object {
        /**
         * Builds a plain explicit intent for this screen with no extras.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, MapServiceActivity::class.java)
        }
    }

    override fun getActivityView(): View {
        return activityViewLayout
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_map_service
    }

    /**
     * Runs at construction, before onCreate, and hands this activity to DependencyProvider.
     */
    init {
        presenter = DependencyProvider.provideMapServicePresenter(this)
    }

    // ***********************************************************************************************//
    //                                          BaseActivity
    // ***********************************************************************************************//

    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity's onCreate runs first, before any bound view is touched below.
        super.onCreate(savedInstanceState)

        Log.d(TAG, "[VERSION] ${Info.Device().osVersion}")

        // The presenter is attached before any presenter call here that may answer through the
        // view.
        presenter.attachView(this, this)

        setToolbar()
        super.initMenu()

        setDrawer()
        setNavigationDrawer()

        // Chooses between the plain navigation menu and the one with payments, using the stored
        // profile.
        checkPaymentsForIncludingInMenu()

        // Requests the map areas
        presenter.getGeoOfAreas()

        // showAreas draws nothing while mMap is null, so areas delivered before onMapReady are not
        // drawn by that call.
        setMap(savedInstanceState)
        // If the stop bitmap fails to decode, iconStop stays null. showBasesOfArea then fails on
        // iconStop!! for each base and logs it in its catch.
        initVariables()
        // Besides wiring the listeners, this sets the passenger count to 1, marks the selector
        // closed and hides its layout.
        setListeners()

    }

    /**
     * Handles onStart() method for mapFragment, and presenter on Base.
     */
    override fun onStart() {
        super.onStart()
        // The location provider is connected here and disconnected in onStop. Location updates are
        // stopped earlier, in onPause.
        presenter.connectLocationProvider()
        isGPSEnabled()
        // Runs on every start, so profile changes made on other screens show in the drawer header
        // when the user comes back.
        drawProfileData()
        mapFragment?.onStart();
    }

    // ***********************************************************************************************//
    //                                          GPS
    // ***********************************************************************************************//

    fun isGPSEnabled() = presenter.isGPSEnabled()

    /**
     * Shows Dialog to enable Location Settings.
     * Defined in IMapService
     */
    override fun showDialogGPS() {
        val builder = AlertDialog.Builder(this, R.style.myDialog)
        builder.setTitle(R.string.location_services_disabled)
        // The dialog cannot be cancelled, so the user must answer. Yes opens the system location
        // settings screen, and No only closes the dialog.
        builder.setMessage(R.string.enable_location_services)
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.cancel()
                }
        val alert = builder.create()
        alert.show()
        // The dialog's buttons exist only after show(), so the negative color is applied
        // afterwards.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.alert_color_negative))
    }


    // ***********************************************************************************************//
    //                                          Drawer
    // ***********************************************************************************************//

    /**
     * Shows my profile data in drawer.
     */
    private fun drawProfileData() {
        // Returns null when no profile is stored. In that case the header keeps its previous
        // avatar, name and phone, and only the profile link text is set.
        val profile: Profile? = presenter.getProfile()
        if (profile != null) {

            // Uses the non-short-circuit `and`, so both sides are evaluated. The avatar loads only
            // when the URL is non-null and non-empty.
            if ((profile.avatar_url != null) and (profile.avatar_url != "")) {
                val url = profile.avatar_url
                Picasso.with(this).load(url).into(mHeaderProfileImage)
            }

            if (profile.fullname != null) {
                // Long names get the smaller text. For example, a 35-character name is shown at
                // size 12 and passed to cutTextIfItPassOfXCharacters with a limit of 45, while a
                // 20-character name is shown whole at size 16.
                if (profile.fullname!!.length > 30) {
                    mHeaderProfileFullName.setTextSize(12.0f)
                    mHeaderProfileFullName.setText(StringManagement.cutTextIfItPassOfXCharacters(profile.fullname!!, 45))
                } else {
                    mHeaderProfileFullName.setTextSize(16.0f)
                    mHeaderProfileFullName.setText(profile.fullname)
                }
            } else {
                // A null name keeps size 16, and the text is set to null.
                mHeaderProfileFullName.setTextSize(16.0f)
                mHeaderProfileFullName.setText(profile.fullname)
            }

            mHeaderProfilePhone.setText(profile.phone)
        }

        val string = getString(R.string.view_my_profile)
        // toSpanned, inherited from the base class, turns the string resource into styled text
        // before it is shown.
        mHeaderViewMyProfile.setText(toSpanned(string))

    }

    // ***********************************************************************************************//
    //                                          VIEW LIFECYCLE
    // ***********************************************************************************************//

    /**
     * Handles 3 things:
     *      - It moves to the Place selected by the user, if there is one.
     *      - It handles the mapFragment on Resume.
     *      - Checks which kind of connectivity we have by ConnectivityChecker.
     */
    override fun onResume() {
        super.onResume()
        // Status polling starts here and stops in onPause, so it only runs while the screen is in
        // the foreground.
        presenter.startCheckService()
        presenter.checkNewTermsAndContitions()
        // A place picked in the search screen arrives through the singleton. Resetting it to an
        // empty Place means a later resume does not move the camera to it again.
        if (singleton.placeSelected.location != null) {
            goToPlace(singleton.placeSelected)
            singleton.placeSelected = Place()
        }
        mapFragment?.onResume();

        // A new checker is built on each resume, with this activity as its consumer.
        ConnectivityChecker(this).execute()

    }

    /**
     * Moves the camera to the selected Place.
     */
    private fun goToPlace(place: Place) {

        // Any exception, such as a null location, is logged and skipped. The flags below are still
        // set, so the next geocode callback shows the place's stored address instead of the
        // geocoded line.
        try {
            if (mMap != null) {
                this.mMap!!.animateCamera(CameraUpdateFactory.newLatLng(place.location!!.locationLatLng))
            }

        } catch (ex: Exception) {
            Log.e(TAG, "catch goToPlace")
        }

        mark_selected = true
        placeClickedFromSearcher = place
        mark_selected_from_searcher = true
    }

    /**
     * Handles the mapFragment on Pause.
     * Stops polling requests.
     * Stops location updates through Location Provider.
     */
    override fun onPause() {

        // The presenter stops polling and location updates before super.onPause and before the map
        // fragment pauses.
        presenter.stopCheckService()
        presenter.stopLocationsUpdates()

        super.onPause()
        mapFragment?.onPause()
    }

    /**
     * Handles the mapFragment on Stop.
     * Disconnects the Location Provider.
     */
    override fun onStop() {
        // The location provider is disconnected before super.onStop, then the map fragment is
        // stopped.
        presenter.disconnectLocationProvider()

        super.onStop()
        mapFragment?.onStop()
    }


    // ***********************************************************************************************//
    //                                          CONNECTIVITY
    // ***********************************************************************************************//

    /**
     * Shows new Popup in order to download New Version of the app.
     */
    override fun showPopupNewVersionAvailable() {
        // Uses the framework AlertDialog. The negative button opens the store page through
        // goToGooglePlay, and the positive button only closes the popup.
        android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.new_version_available))
                .setNegativeButton(getString(R.string.go_to_google_play)) { dialog, which -> goToGooglePlay() }
                .setPositiveButton(getString(R.string.accept), null).create().show()
    }

    /**
     * Show a RelativeLayout with a TextView in order to alert the user when there are connectivity problems.
     * Handles the animation of this alert.
     */
    override fun showMsgNoConnectivity(signalType: SignalType.Connectivity) {
        // The banner text depends on the signal type. Any type other than NO_SIGNAL and LOW falls
        // back to the no-connection text.
        show(layoutMsgNoConnectivity)
        when (signalType) {
            SignalType.Connectivity.NO_SIGNAL -> msgNoConnectivity.setText(getString(R.string.no_network_connection))
            SignalType.Connectivity.LOW -> msgNoConnectivity.setText(getString(R.string.slow_network_connection))
            else -> msgNoConnectivity.setText(getString(R.string.no_network_connection))
        }

        // Resetting alpha to 1 restarts the fade on a repeated call. The banner stays fully
        // visible for 2000 ms, then fades linearly to alpha 0 over 1000 ms.
        layoutMsgNoConnectivity.alpha = 1.0f
        val animation = layoutMsgNoConnectivity.animate()
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.alpha(0.0f)
        animation.startDelay = 2000
        animation.start()
    }

    /**
     * Show a RelativeLayout with a TextView in order to alert the user when there are GPS problems.
     * Handles the animation of this alert.
     */
    override fun showMsgNoSignalGPS(signalType: SignalType.GPS) {
        // Shares the banner layout and text view with the connectivity alert, so a GPS message
        // replaces a connectivity one shown at the same time.
        show(layoutMsgNoConnectivity)
        when (signalType) {
            SignalType.GPS.NO_SIGNAL -> msgNoConnectivity.setText(getString(R.string.no_gps))
            SignalType.GPS.POOR -> msgNoConnectivity.setText(getString(R.string.weak_gps))
            else -> msgNoConnectivity.setText(getString(R.string.no_gps))
        }

        // Same timing as the connectivity banner: full alpha for 2 s, then a 1 s linear fade to 0.
        layoutMsgNoConnectivity.alpha = 1.0f
        val animation = layoutMsgNoConnectivity.animate()
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.alpha(0.0f)
        animation.startDelay = 2000
        animation.start()
    }


    // ***********************************************************************************************//
    //                                          LAYOUT
    // ***********************************************************************************************//

    /**
     * Shows a ProgressBar while we are printing requested places on top view.
     * Defined in IMapService
     */
    override fun showProgressBar() {
        show(progressBar)
        // Blocks taps on the action button while places are printed. hideProgressBar restores
        // them, and the click is still gated by canClickActionButton.
        mActionButton.isClickable = false
    }

    /**
     * Hides the ProgressBar after print the places received on MapServiceActivity.
     * Defined in IMapService
     */
    override fun hideProgressBar() {
        hide(progressBar)
        mActionButton.isClickable = true
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // Clears the title so the toolbar shows none.
        this.setTitle("")
    }

    private fun setDrawer() {
        // Create Drawer
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        // syncState draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState()
    }

    /**
     * Close the Drawer in the current activity.
     * Defined in IMapService
     */
    override fun unSetDrawer() {
        // Only the start-side drawer is closed. The profile link listener calls this before
        // opening the profile.
        drawer.closeDrawer(GravityCompat.START)
    }

    private fun setNavigationDrawer() {
        // Item selections go to this activity's listener implementation, which is inherited from
        // BaseActivity.
        navigationView.setNavigationItemSelectedListener(this)
    }

    private fun checkPaymentsForIncludingInMenu() {
        // A missing profile or a null paymentsEnabled flag both count as false, and the plain menu
        // is set up.
        val paymentsEnabled: Boolean
        val profile : Profile? = presenter.getProfile()
        if (profile != null) {
            if (profile.paymentsEnabled != null) {
                paymentsEnabled = profile.paymentsEnabled!!
            } else {
                paymentsEnabled = false
            }
        } else {
            paymentsEnabled = false
        }

        if (paymentsEnabled) {
            super.setupNavigationViewWithPayments()
        } else {
            super.setupNavigationView()
        }

    }

    override fun showPaymentsInMenu() {
        // Lets the presenter switch to the menu with payments after onCreate has already chosen
        // the plain one.
        super.setupNavigationViewWithPayments()
    }

    private fun setMap(savedInstanceState: Bundle?) {
        // The cast throws if the layout has no fragment with this id.
        mapFragment = supportFragmentManager.findFragmentById(R.id.main_map) as SupportMapFragment
        mapFragment?.onCreate(savedInstanceState)
        // The map arrives later through onMapReady, so mMap is null until then.
        mapFragment?.getMapAsync(this);
    }

    private fun initVariables() {

        iconStopBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.ic_stop)
        iconCenterPinBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.ic_center_pin)

        if (iconStopBitmap != null) {
            val width: Int = iconStopBitmap!!.width
            val height: Int = iconStopBitmap!!.height
            // The four sizes come from the same source. For example, a 120x160 source gives 54x72,
            // 42x56, 30x40 and 18x24, with the float products truncated by toInt.
            bigMarker = Bitmap.createScaledBitmap(iconStopBitmap!!, (width * 0.45f).toInt(), (height * 0.45f).toInt(), true)
            mediumMarker = Bitmap.createScaledBitmap(iconStopBitmap!!, (width * 0.35f).toInt(), (height * 0.35f).toInt(), true)
            smallMarker = Bitmap.createScaledBitmap(iconStopBitmap!!, (width * 0.25f).toInt(), (height * 0.25f).toInt(), true)
            verySmallMarker = Bitmap.createScaledBitmap(iconStopBitmap!!, (width * 0.15f).toInt(), (height * 0.15f).toInt(), true)

            try {
                // Base markers start at the largest size. The camera idle listener replaces the
                // descriptor once the zoom is known.
                iconStop = BitmapDescriptorFactory.fromBitmap(bigMarker!!)
            } catch (ex: Exception) {
                Log.e(TAG, "It can't be shown")
            }

        }

        if (iconCenterPinBitmap != null) {

            // Config Icon Center Pin
            val width: Int = iconCenterPinBitmap!!.width
            val height: Int = iconCenterPinBitmap!!.height
            // The scale factor of 1.0 keeps the original size, so this is a same-size copy of the
            // center pin bitmap.
            val iconCenterPinBitmapWithSize: Bitmap = Bitmap.createScaledBitmap(iconCenterPinBitmap!!, (width * 1.0f).toInt(), (height * 1.0f).toInt(), true)

            try {
                iconCenterPin = BitmapDescriptorFactory.fromBitmap(iconCenterPinBitmapWithSize)
            } catch (ex: Exception) {
                Log.e(TAG, "It can't be shown")
            }
        }

        if (!Config.isDebug) {
            // Outside debug builds the nearest-area button is hidden, but its click listener is
            // still set.
            floatBtnArea.hide()
        }

    }

    override fun showServiceInProgress() {

        show(serviceInProgress)

        // Config.context!! throws if the shared context is null.
        val colorFrom = ContextCompat.getColor(Config.context!!, R.color.animation_progress_bar_background_color_start)
        val colorTo = ContextCompat.getColor(Config.context!!, R.color.animation_progress_bar_background_color_end)

        // Pulses the button background between the two colors, 1.5 s each way, reversing until
        // the button hides, shows anew or the screen is destroyed.
        serviceInProgressAnimation?.cancel()
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        serviceInProgressAnimation = colorAnimation
        colorAnimation.addUpdateListener { animator -> serviceInProgress.setBackgroundColor(animator.animatedValue as Int) }
        colorAnimation.duration = 1500// milliseconds
        colorAnimation.repeatMode = ValueAnimator.REVERSE
        colorAnimation.repeatCount = ValueAnimator.INFINITE
        colorAnimation.start()

    }

    override fun hideServiceInProgress() {
        hide(serviceInProgress)
        serviceInProgressAnimation?.cancel()
    }


    /**
     * Defines the action over the buttons enabled in MapServiceActivity.
     */
    private fun setListeners() {

        mHeaderViewMyProfile.setOnClickListener {
            // The drawer is closed before leaving for the profile screen.
            unSetDrawer()
            goToProfile()
        }

        mActionButton.setOnClickListener {
            // All three must hold: the presenter reports connectivity, the last geocode callback
            // unlocked the button, and the map is ready. Otherwise the press does nothing.
            if ((presenter.checkConnectivity()) && (canClickActionButton)) {
                if (mMap != null) {

                    // Get the location where the camera is facing.
                    val centerLatLng: LatLng = mMap!!.getProjection()
                            .fromScreenLocation(Point(mCenterView.getX().toInt(), mCenterView.getY().toInt()))

                    // The center must lie inside at least one area polygon. Outside all of them, a
                    // snackbar explains that there is no service there.
                    if (isLocationInsideAnyArea(centerLatLng)) {
                        if (!pickupSelected) {
                            actionPickup(centerLatLng) // In order to set the Start Point.
                        } else {
                            actionDropoff(centerLatLng) // In order to set the End Point.
                        }
                    } else {
                        showSnackbar(getString(R.string.service_on_location))
                    }
                }
            }
        }

        // Start state of the selector: one passenger, rows 2 to 5 hidden.
        passengers_selecteds = 1
        selector_openned = false
        hide(layoutSelectPassengers)

        // The box toggles the selector, and either way the count goes back to 1 with the label
        // "1".
        box_passengers.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                selector_openned = true
            } else {
                hidePassengersSelector()
                selector_openned = false
            }
            passengers_selecteds = 1
            txt_passenger_1.setText("1")
        }

        // Row 1 stays in place and only toggles the selector, always leaving one passenger.
        select_passengers_1.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = true
            } else {
                hidePassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = false
            }
        }
        // Rows 2 to 5 share one rule. Tapping one while the selector is closed opens it and keeps
        // 1. Tapping it while open picks its count and closes the selector. For example, tapping
        // the box and then row 3 leaves passengers_selecteds at 3 and the label at "3".
        select_passengers_2.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = true
            } else {
                hidePassengersSelector()
                passengers_selecteds = 2
                txt_passenger_1.setText("2")
                selector_openned = false
            }
        }
        select_passengers_3.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = true
            } else {
                hidePassengersSelector()
                passengers_selecteds = 3
                txt_passenger_1.setText("3")
                selector_openned = false
            }
        }
        select_passengers_4.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = true
            } else {
                hidePassengersSelector()
                passengers_selecteds = 4
                txt_passenger_1.setText("4")
                selector_openned = false
            }
        }
        select_passengers_5.setOnClickListener {
            if (!selector_openned) {
                openPassengersSelector()
                passengers_selecteds = 1
                txt_passenger_1.setText("1")
                selector_openned = true
            } else {
                hidePassengersSelector()
                passengers_selecteds = 5
                txt_passenger_1.setText("5")
                selector_openned = false
            }
        }

        // Moves to the center of the nearest area.
        floatBtnArea.setOnClickListener {
            goToNearestArea()
        }

        floatBtnUserLocation.setOnClickListener {
            // The marker is redrawn first, so it is on the map even after a clear() from a
            // zoom-threshold crossing.
            setIconCurrentLocation()
            moveCameraToUserLocation()
        }

        serviceInProgress.setOnClickListener {
            // Leaving for the service screen is left to the presenter.
            presenter.goToServiceInProgress()
        }

        mSearchView.setOnClickListener {

            if (currentUserLocation != null) {

                // The origin of the address search depends on Config.APP. A match uses the fixed
                // area coordinates from Config, and any other value uses the user's current
                // position.
                if (Config.APP == "Move Shuttle") {
                    goToAddressSearcher(
                            ShotlLocation(Config.LATITUDE_AREA, Config.LONGITUDE_AREA))
                } else{
                    goToAddressSearcher(
                            ShotlLocation(currentUserLocation!!.latitude,
                                    currentUserLocation!!.longitude))
                }

            }

        }

    }

    /**
     * Moves the camera to the center of the nearest area.
     */
    private fun goToNearestArea() {

        // The presenter picks the area from currentUserLocation, which may still be null.
        val nearestArea: ShotlLocation? = presenter.getNearestAreaCenter(currentUserLocation)
        Log.d(TAG, "[MULTIAREAS] nearestArea " + nearestArea)
        if (nearestArea != null) {
            if (mMap != null) {
                // Flies to the area center at zoom 17 over 1000 ms. A null result shows a long
                // toast instead.
                mMap!!.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                LatLng(nearestArea.latitude, nearestArea.longitude),
                                17f),
                        1000, null)
            }
        } else {
            Toast.makeText(this, getString(R.string.area_not_found), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Shows a RelativeLayout in order to choose the number of passengers.
     */
    private fun openPassengersSelector() {
        // The screen height is taken in density-independent units to choose the row spacing.
        var displayHeight: Int

        try {
            val dm = DisplayMetrics()
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            wm?.defaultDisplay?.getMetrics(dm)
            // heightPixels divided by density, rounded. For example, 1920 px at density 3.0 gives
            // 640, which is above 600 and so selects the wider spacing.
            displayHeight = Math.round(dm.heightPixels / dm.density)
        } catch (ex: Exception) {
            Log.e(TAG, "Can not calculate display metrics.")
            // If the metrics fail, 601 is used, which falls into the above-600 branch.
            displayHeight = 601
        }

        // Rows 2 up to maxPassengers slide upward by their step times (row number minus one),
        // using 120 px steps when the height is above 600 and 90 px steps otherwise. Higher rows
        // are hidden. Any value not listed behaves like 5.
        when (maxPassengers) {
            2 -> {
                if (displayHeight > 600) {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-120f).setDuration(200).start()
                } else {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-90f).setDuration(200).start()
                }
                hide(select_passengers_3)
                hide(select_passengers_4)
                hide(select_passengers_5)
            }
            3 -> {
                if (displayHeight > 600) {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-120f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-240f).setDuration(200).start()
                } else {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-90f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-180f).setDuration(200).start()
                }
                hide(select_passengers_4)
                hide(select_passengers_5)
            }
            4 -> {
                if (displayHeight > 600) {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-120f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-240f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-360f).setDuration(200).start()
                } else {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-90f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-180f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-270f).setDuration(200).start()
                }
                hide(select_passengers_5)
            }
            5 -> {
                if (displayHeight > 600) {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-120f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-240f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-360f).setDuration(200).start()
                    show(select_passengers_5)
                    select_passengers_5.animate().translationY(-480f).setDuration(200).start()
                } else {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-90f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-180f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-270f).setDuration(200).start()
                    show(select_passengers_5)
                    select_passengers_5.animate().translationY(-360f).setDuration(200).start()
                }
            }
            else -> {
                if (displayHeight > 600) {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-120f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-240f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-360f).setDuration(200).start()
                    show(select_passengers_5)
                    select_passengers_5.animate().translationY(-480f).setDuration(200).start()
                } else {
                    show(select_passengers_2)
                    select_passengers_2.animate().translationY(-90f).setDuration(200).start()
                    show(select_passengers_3)
                    select_passengers_3.animate().translationY(-180f).setDuration(200).start()
                    show(select_passengers_4)
                    select_passengers_4.animate().translationY(-270f).setDuration(200).start()
                    show(select_passengers_5)
                    select_passengers_5.animate().translationY(-360f).setDuration(200).start()
                }
            }
        }


    }

    /**
     * Hides the RelativeLayout for choosing passengers.
     */
    private fun hidePassengersSelector() {
        // Each row slides back to 0 over 200 ms and is hidden only when its slide ends. Row 1 is
        // never moved or hidden.
        select_passengers_2.animate().translationY(0f).setDuration(200).withEndAction(Runnable { hide(select_passengers_2) }).start()
        select_passengers_3.animate().translationY(0f).setDuration(200).withEndAction(Runnable { hide(select_passengers_3) }).start()
        select_passengers_4.animate().translationY(0f).setDuration(200).withEndAction(Runnable { hide(select_passengers_4) }).start()
        select_passengers_5.animate().translationY(0f).setDuration(200).withEndAction(Runnable { hide(select_passengers_5) }).start()
    }

    // ***********************************************************************************************//
    //                                          MAP PRINTING
    // ***********************************************************************************************//

    override fun onMapReady(googleMap: GoogleMap) {
        // Stores the map for every helper that checks mMap.
        mMap = googleMap

        // The request is made only when neither fine nor coarse location is granted, and it asks
        // for fine location alone.
        if (ActivityCompat.checkSelfPermission(Config.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Config.context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With neither permission granted, the request asks only for fine location, with
            // request code 1600.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1600)
        }

        // Applies the map style from the raw resource.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_maps_style))

        // Disable the rotate gesture
        googleMap.uiSettings.isRotateGesturesEnabled = false

        // google move listener
        googleMap.setOnCameraMoveStartedListener {
            Log.d(TAG, "[LOADING_MAP] setOnCameraMoveStartedListener()")
            // Any camera move puts the pin in its loading state and locks the action button until
            // the next idle's geocode callback unlocks it.
            printPinLoading()
            canClickActionButton = false
        }

        googleMap.setOnCameraIdleListener {
            Log.d(TAG, "[LOADING_MAP] setOnCameraIdleListener()")

            // Disable the action button until the address is resolved.
            mActionButton.isEnabled = false

            val lat = googleMap.cameraPosition.target.latitude
            val lng = googleMap.cameraPosition.target.longitude
            val latLng: LatLng = LatLng(lat, lng)

            Log.d(TAG, "ZOOM: " + googleMap.cameraPosition.zoom)

            // On a crossing of zoom 10, clear() removes every polygon and marker, including the
            // user, pickup and base markers. That is why the user marker is redrawn and the
            // presenter is told about the crossing.
            if (isZoomThresholdCrossed()) {
                googleMap.clear()
                setIconCurrentLocation()

                presenter.crossZoomThreshold()
                Log.d(TAG, "[MULTIAREAS] ZoomThreshold Crossed")
                // After clear(), an already chosen pickup is redrawn from the presenter's start
                // point, whichever zoom range comes. markerPickup still refers to the removed
                // marker until this runs.
                val startPoint = presenter.getStartPointInNewService()
                if ((startPoint != null) && (pickupSelected)) {
                    printPinPickupMarker(LatLng(startPoint.latitude, startPoint.longitude))
                }
                // Above zoom 10 the presenter is asked for nearby areas around the camera target.
                // At or below it, the presenter is asked for center pins.
                if (canItSeeAreas()) {
                    presenter.wantToPrintNearAreas(latLng, pickupSelected)
                } else {
                    presenter.wantToPrintCenterPins()
                }
            } else {
                Log.d(TAG, "[MULTIAREAS] ZoomThreshold NOT Crossed")
                if (canItSeeAreas()) {
                    presenter.wantToPrintNearAreas(latLng, pickupSelected)
                } else {
                    presenter.wantToPrintCenterPins()
                }
            }

            // This allows to set different size of marker icons depending on the zoom level.
            if (canItSeeAreas()) {
                // Zoom bands for base icons: below 12 gets 15 percent, 12 up to 13 gets 25, 13 up
                // to 15 gets 35, and 15 and above gets 45. Because areas show only above 10, zoom
                // 11.5 uses the very small icon and 14 uses the medium one.
                if (googleMap.cameraPosition.zoom < 12) {
                    try {
                        iconStop = BitmapDescriptorFactory.fromBitmap(verySmallMarker!!);
                        for ((_, value) in basesVisiblesMarkers) {
                            value.setIcon(iconStop);
                        }
                    } catch (ex: Exception) {
                        Log.e(TAG, "ZOOM: It can't be shown");
                    }

                } else if (googleMap.cameraPosition.zoom < 13) {
                    try {
                        iconStop = BitmapDescriptorFactory.fromBitmap(smallMarker!!)
                        for ((_, value) in basesVisiblesMarkers) {
                            value.setIcon(iconStop)
                        }
                    } catch (ex: Exception) {
                        Log.e(TAG, "ZOOM: It can't be shown")
                    }

                } else if (googleMap.cameraPosition.zoom < 15) {
                    try {
                        iconStop = BitmapDescriptorFactory.fromBitmap(mediumMarker!!);
                        for ((_, value) in basesVisiblesMarkers) {
                            value.setIcon(iconStop)
                        }
                    } catch (ex: Exception) {
                        Log.e(TAG, "ZOOM: It can't be shown");
                    }

                } else {
                    try {
                        iconStop = BitmapDescriptorFactory.fromBitmap(bigMarker!!);
                        for ((_, value) in basesVisiblesMarkers) {
                            value.setIcon(iconStop);
                        }
                    } catch (ex: Exception) {
                        Log.e(TAG, "ZOOM: It can't be shown");
                    }

                }
            }

            // The area check uses the camera target, while the geocode below uses mCenterView's
            // screen position.
            var isInAnyArea: Boolean = this@MapServiceActivity.isLocationInsideAnyArea(latLng)
            Log.d(TAG, "[MULTIAREAS] isInAnyArea: $isInAnyArea")
            if (!isInAnyArea) {
                printPinMsgServiceNotAvailableHere()
            }

            // The previous lookup is asked to cancel so a reply about an older camera position
            // does not overwrite this one.
            if (mGeocodeTask != null) {
                mGeocodeTask!!.cancel(true)
            }
            val projection: Projection = googleMap.projection
            // mCenterView's x and y are its left and top position, and that screen point is what
            // gets geocoded.
            val locationAtCenter: LatLng = projection.fromScreenLocation(Point(mCenterView.getX().toInt(), mCenterView.getY().toInt()))
            try {
                mGeocodeTask = ReverseGeocodeLookupTask(Config.context!!, locationAtCenter, OnAddressCalculated { address ->
                    if ((address != null) && (address.getAddressLine(0) != null)) {
                        if (mark_selected === true) {
                            mark_selected = false
                            if (mark_selected_from_searcher === true) {
                                mark_selected_from_searcher = false
                                mSearchView.setText(placeClickedFromSearcher?.location?.addr ?: "")
                            } else {
                                // A marker without a title shows the geocoded line.
                                mSearchView.setText(mark_selected_from_click.ifEmpty { address.getAddressLine(0) })
                            }
                        } else {
                            //show the address on UI
                            mSearchView.setText(address.getAddressLine(0))
                        }


                        // Outside all areas, printPinMsgServiceNotAvailableHere has already run
                        // above and the button stays locked.
                        if (isInAnyArea) {
                            if (!pickupSelected) {
                                printPinPickup()
                                canClickActionButton = true
                            } else {

                                // In the dropoff step the presenter decides from the ids of the
                                // areas containing the target whether a ride from the pickup can
                                // end here.
                                val idsOfPickupAreaAndDropoffAreas: List<String> = whichAreasAreSelected(latLng)

                                if (presenter.canGoToHereFromPickup(idsOfPickupAreaAndDropoffAreas)) {
                                    printPinDropoff()
                                    canClickActionButton = true
                                } else {
                                    printPinMsgRidesBetweenAreasAreNotAllowed()
                                }

                            }
                        }

                    }

                })
                mGeocodeTask!!.execute()
            } catch (e: Exception) {
                e.printStackTrace()
                // Logs whether a geocoder backend is present, which helps explain a failure to
                // start the lookup.
                Log.e(TAG, "Geocode is Present: " + Geocoder.isPresent())
            }

        }

        googleMap.setOnMarkerClickListener { marker ->
            Log.d(TAG, "[MARK] " + marker.title);
            mark_selected = true;
            // A null title becomes an empty string, which makes the geocode callback fall back to
            // the geocoded line.
            mark_selected_from_click = marker.title ?: "";
            // Returning false keeps the map's default marker-click behavior, which moves the
            // camera. The following idle event then shows this marker's title.
            false
        }


    }

    /**
     * Loading state: no message, spinner and loading pin shown, button disabled and search text
     * cleared. Only the geocode callback fills the text again.
     */
    private fun printPinLoading() {

        hide(img_not_available_area);
        hide(txt_not_available_area);

        show(progressBarLoading);
        show(mPinView);

        mPinView.setImageResource(R.drawable.pin_loading_background);

        mActionButton.setEnabled(false);
        mSearchView.setText("");

    }

    /**
     * Pickup state: pin in the pickup drawable tinted with colorSecundary, and the button
     * re-enabled at full alpha with the secondary style.
     */
    private fun printPinPickup() {

        hide(img_not_available_area);
        hide(txt_not_available_area);
        hide(progressBarLoading);
        show(mPinView);

        DrawableManagement.setImageDrawable(Config.context!!, mPinView, R.drawable.pin_pickup, R.color.colorSecundary);

        mActionButton.setEnabled(true);
        mActionButton.setAlpha(1.0f);
        mActionButton.setBackgroundResource(R.drawable.shotl_secondary_button);

        mSearchView.setTextColor(ContextCompat.getColor(this, R.color.search_view_text_color_enabled));

    }

    /**
     * Dropoff state: the same steps as the pickup state, with the dropoff drawable, the
     * colorPrimary tint and the primary button style.
     */
    private fun printPinDropoff() {

        hide(img_not_available_area);
        hide(txt_not_available_area);
        hide(progressBarLoading);
        show(mPinView);

        DrawableManagement.setImageDrawable(Config.context!!, mPinView, R.drawable.pin_dropoff, R.color.colorPrimary);

        mActionButton.setEnabled(true);
        mActionButton.setAlpha(1.0f);
        mActionButton.setBackgroundResource(R.drawable.shotl_primary_button);

        mSearchView.setTextColor(ContextCompat.getColor(this, R.color.search_view_text_color_enabled));

    }

    /**
     * Hides the pin and shows the not-available message. The button is disabled at alpha 0.5 and
     * the search text is greyed.
     */
    private fun printPinMsgServiceNotAvailableHere() {

        show(img_not_available_area);
        txt_not_available_area.setText(getString(R.string.not_available_here));
        show(txt_not_available_area);
        hide(progressBarLoading);
        hide(mPinView);

        mActionButton.setEnabled(false);
        mActionButton.setAlpha(0.5f);
        mActionButton.setBackgroundResource(R.drawable.shotl_disabled_button);

        mSearchView.setTextColor(ContextCompat.getColor(this, R.color.search_view_text_color_disabled));

    }

    /**
     * Same layout as the not-available state, with the text saying rides between these areas are
     * not allowed.
     */
    private fun printPinMsgRidesBetweenAreasAreNotAllowed() {

        show(img_not_available_area);
        txt_not_available_area.setText(getString(R.string.rides_between_areas_not_allowed));
        show(txt_not_available_area);
        hide(progressBarLoading);
        hide(mPinView);

        mActionButton.setEnabled(false);
        mActionButton.setAlpha(0.5f);
        mActionButton.setBackgroundResource(R.drawable.shotl_disabled_button);

        mSearchView.setTextColor(ContextCompat.getColor(this, R.color.search_view_text_color_disabled));

    }

    /**
     * Returns true only when area visibility has flipped since the last check, and records the new
     * state. For example, 9 to 11 returns true, 11 to 14 returns false, and 14 to 8 returns true.
     */
    private fun isZoomThresholdCrossed(): Boolean {

        if (canItSeeAreasBefore) {
            if (!canItSeeAreas()) {
                canItSeeAreasBefore = false;
                return true
            }
        } else {
            if (canItSeeAreas()) {
                canItSeeAreasBefore = true;
                return true
            }
        }
        return false;

    }

    private fun canItSeeAreas(): Boolean {
        // Areas and bases count as visible strictly above zoom 10, so zoom 10.0 shows center pins
        // instead.
        return (mMap!!.cameraPosition.zoom > 10.0F)
    }

    private fun actionPickup(location: LatLng) {

        // Stores the start point with the address currently shown in the search text.
        presenter.setStartPointInNewService(location, mSearchView.text.toString());

        printPinPickupMarker(location);

        // Shift the camera 50 pixels right and down from the new pickup marker.
        val projection: Projection = mMap!!.getProjection()
        var startPointToPoint: Point = projection.toScreenLocation(location)
        val endPoint = Point()
        endPoint.x = startPointToPoint.x + 50
        // For example, a marker at screen (540, 960) gives a target of (590, 1010), so the marker
        // ends up 50 px up and to the left of the center pin and does not sit under it.
        endPoint.y = startPointToPoint.y + 50
        var endLatLng: LatLng = projection.fromScreenLocation(endPoint)
        mMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(endLatLng, mMap!!.cameraPosition.zoom),
                400, null)

        mActionButton.setBackgroundResource(R.drawable.shotl_primary_button);
        mActionButton.setText(getString(R.string.set_dropoff));

        // From now on the action button and the idle callback work on the dropoff.
        pickupSelected = true;

        //now, it need to get which areas has been selected in order to disable the rest bases,
        // so, users won't go to a base outside of pickup and dropoff areas.
        val idsOfPickupAreaAndDropoffAreas: List<String> = whichAreasAreSelected(location);
        // When the pickup lies in at least one area, the presenter disables bases outside those
        // areas. With no ids, nothing is disabled.
        if (idsOfPickupAreaAndDropoffAreas.isNotEmpty()) {
            presenter.disableOtherBases(idsOfPickupAreaAndDropoffAreas);
        }


    }

    private fun printPinPickupMarker(location: LatLng) {

        // Uses the pickup drawable as is, without the tint applied to the center pin.
        val markerIcon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_pickup);

        // The reference kept here is what onBackPressed removes when the pickup is undone.
        markerPickup = mMap!!.addMarker(
                MarkerOptions()
                        .position(location)
                        .icon(markerIcon));

    }

    override fun enableOrDisableBasesForEachArea(areas: List<Area>) {
        for (area: Area in areas) {
            for (base_place: Place in area.bases) {

                // Only bases drawn by showBasesOfArea under their place id are found. Others are
                // skipped.
                var base_marker: Marker? = basesVisiblesMarkers.get(base_place.id);
                // Now, by iterating areas and bases, we can get the base_marker by his place key
                // and modify his alpha in order to disable him as an unclickable item.

                if (base_marker != null) {
                    // Disabled bases are dimmed to half alpha, and enabled ones are restored to
                    // full.
                    base_marker.setAlpha(if (base_place.enabled) {1f} else {0.5f});
                }

            }
        }
    }

    private fun actionDropoff(location: LatLng) {

        // Stores the end point with the address currently in the search text.
        presenter.setEndPointInNewService(location, mSearchView.text.toString())
        presenter.setPassengersInNewService(passengers_selecteds)

        // The user's position is passed even when it is still null.
        presenter.setClientPointInNewService(currentUserLocation)

        // Every area containing the dropoff is sent. Overlapping areas give several ids, and none
        // gives an empty list.
        val idsOfPickupAreaAndDropoffAreas: List<String> = whichAreasAreSelected(location);
        presenter.setDropoffAreas(idsOfPickupAreaAndDropoffAreas);

        // Called last, after the end point, passenger count, client point and dropoff areas have
        // all been handed to the presenter.
        presenter.pickupAndDropoffSelected();

    }

    private fun isLocationInsideAnyArea(location: LatLng): Boolean {

        val point: Barcode.GeoPoint = Barcode.GeoPoint(location.latitude, location.longitude)

        // Stops at the first match. With no areas loaded, every location counts as outside.
        for (area: Area in presenter.getAreas()) {

            if (isPointInPolygon(point, area)) {
                return true
            }

        }

        return false

    }

    private fun whichAreasAreSelected(location: LatLng): MutableList<String> {

        var areasIds: MutableList<String> = mutableListOf();
        val point: Barcode.GeoPoint = Barcode.GeoPoint(location.latitude, location.longitude)

        for (area: Area in presenter.getAreas()) {

            // Areas without an id are skipped even when they contain the point.
            if (isPointInPolygon(point, area) && area.id != null) {
                areasIds.add(area.id!!);
            }

        }

        return areasIds

    }

    private fun isPointInPolygon(geoPoint: Barcode.GeoPoint, area: Area): Boolean {
        // Uses rhumb-line polygon edges (geodesic = false) rather than great-circle ones.
        return PolyUtil.containsLocation(LatLng(geoPoint.lat, geoPoint.lng), area.polygon, false)
    }

    // ***********************************************************************************************//
    //                                          MAP AREA
    // ***********************************************************************************************//

    override fun handleNewLocation(location: Location) {
        this.currentUserLocation = location;
        // Also published in the singleton as currentLocation for other screens.
        singleton.currentLocation = ShotlLocation(location.latitude, location.longitude)
        // When the choose-ride screen flagged its back button, this fix only clears the flag, and
        // currentLocationFound stays false. For example, with the flag set, fix 1 clears it and
        // fix 2 moves the camera to the user.
        if (!singleton.backBtnChooseRideActivityIsClicked) {
            if (!currentLocationFound) {
                currentLocationFound = true
                moveCameraToUserLocation()
            }
        } else {
            singleton.backBtnChooseRideActivityIsClicked = false
        }
        // The user marker is redrawn on every fix.
        setIconCurrentLocation()

    }

    private fun setIconCurrentLocation() {

        if ((currentUserLocation != null) && (mMap != null)) {

            if (currentUserLocationMarker != null) {
                // Removing the old marker first keeps a single user marker on the map.
                currentUserLocationMarker!!.remove()
            }

            try {
                val markerIconCurrentLocation: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.current_location);

                val options = MarkerOptions()
                        .position(LatLng(currentUserLocation!!.latitude, currentUserLocation!!.longitude))
                        .icon(markerIconCurrentLocation)
                        .anchor(0.5F, 0.5F)

                currentUserLocationMarker = mMap!!.addMarker(options)
            } catch (ex: Exception) {
                Log.e(TAG, "Can't print marker.")
            }

        }

    }

    private fun moveCameraToUserLocation() {
        if ((currentUserLocation != null)
                && (mMap != null)) {

            // Flies to the user at zoom 17 over 1000 ms. It does nothing while the location or the
            // map is missing.
            mMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            LatLng(currentUserLocation!!.latitude, currentUserLocation!!.longitude),
                            17f),
                    1000, null);

        }
    }

    /* This method is to show the area on the map */
    override fun showAreas(areas: List<Area>) {

        if (mMap != null) {
            // The try wraps the whole loop, so an exception stops drawing the remaining areas.
            try {

                for (area: Area in areas) {

                    // Each area becomes a polygon with a 2 px stroke in the area stroke and fill
                    // colors. The polygons are not tracked and are removed by clear() at a
                    // zoom-threshold crossing.
                    val options: PolygonOptions = PolygonOptions()
                            .strokeWidth(2.0f)
                            .strokeColor(ContextCompat.getColor(this, R.color.area_stroke_color))
                            .fillColor(ContextCompat.getColor(this, R.color.area_fill_color))
                            .addAll(area.polygon)

                    mMap!!.addPolygon(options)
                }

            } catch (e: Exception) {
                Log.e(TAG, "add Polygon showing area error")
            }
        }

    }

    /* This method is to show the bases on the map */
    override fun showBasesOfArea(area: Area) {

        for (place: Place in area.bases) {

            // The try is per base, so a base with a null location or a null iconStop is logged and
            // skipped without stopping the others.
            try {

                var latLng: LatLng = LatLng(place.location!!.latitude, place.location!!.longitude)
                // With no map, the marker is null and is not stored.
                var marker: Marker? = mMap?.addMarker(MarkerOptions()
                        .position(latLng)
                        .title(place.name)
                        .icon(iconStop!!))

                if (marker != null && place.id != null) {

                    if (place.enabled) {
                        marker.setAlpha(1f)
                    } else {
                        marker.setAlpha(0.5f)
                    }

                    // Markers are stored only when the place has an id. A repeated id replaces the
                    // earlier entry.
                    basesVisiblesMarkers.put(place.id!!, marker)
                }

            } catch (ex: Exception) {
                Log.e(TAG, "catch Mark Places")
            }

        }

    }

    override fun showCenterPins(centerPins: List<ShotlLocation>) {

        // Without a decoded center pin icon, nothing is drawn.
        if (iconCenterPin != null) {

            for (centerPin: ShotlLocation in centerPins) {

                try {

                    var latLng: LatLng = LatLng(centerPin.latitude, centerPin.longitude)
                    // Center-pin markers are not tracked and are removed by clear() at a
                    // zoom-threshold crossing.
                    mMap?.addMarker(MarkerOptions()
                            .position(latLng)
                            .icon(iconCenterPin!!))

                } catch (ex: Exception) {
                    Log.e(TAG, "catch Mark Places")
                }

            }

        }

    }

    override fun onBackPressed() {

        // An open drawer takes the back press first.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {

            // In the dropoff step, back undoes the pickup instead of leaving. It moves the camera
            // back to the start point, drops the start point and its marker, re-enables all bases
            // and restores the pickup button.
            if (pickupSelected) {
                pickupSelected = false;

                val startPoint: ShotlLocation? = presenter.getStartPointInNewService();

                // Move the camera back to the start point.
                if ((mMap != null) && (startPoint != null)) {
                    val startLatLng: LatLng = startPoint.locationLatLng
                    mMap!!.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(startLatLng, mMap!!.cameraPosition.zoom),
                            400,
                            null);
                }

                presenter.removeStartPointInNewService();

                if (markerPickup != null) {
                    markerPickup!!.remove();
                }

                presenter.enableAllBases();

                mActionButton.setText(getString(R.string.set_pickup));
                mActionButton.setBackgroundResource(R.drawable.shotl_secondary_button);

            } else {

                // A second press within 2 seconds goes to the home screen
                if (timeBackPressed + 2000 > System.currentTimeMillis()) {
                    val startMain = Intent(Intent.ACTION_MAIN)
                    startMain.addCategory(Intent.CATEGORY_HOME)
                    // Opening the home screen leaves this activity in place.
                    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(startMain)
                } else {
                    // Notify
                    Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_LONG).show()
                }
                // Updated on every press in this branch, including the one that goes home.
                timeBackPressed = System.currentTimeMillis()

            }

        }

    }

    // ***********************************************************************************************//
    //                                          FINISH
    // ***********************************************************************************************//
    override fun onDestroy() {
        // The presenter is detached and the animator cancelled before super.onDestroy.
        presenter.detachView();
        serviceInProgressAnimation?.cancel()
        super.onDestroy()
    }

}
