/*
 * Runs a multi-step registration form by walking an ordered list of FormType screens by index. For
 * each step the presenter fills the shared RegisterViews holder, which points at the widgets this
 * activity binds. Forward navigation can come from the Next menu item, the Enter key on several
 * inputs, the animation image or the finish button. Each of these first pushes the entered data
 * into the presenter with updateModelRegister and advances only when canGoToNextScreen returns
 * true. The activity also reads the SIM phone number once permission is granted, fills the SMS
 * code inputs from EventBus events, draws the user's position on a Google map whose lifecycle it
 * forwards by hand, and in debug builds lets the API environment be switched.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.RegisterViews
import com.sysania.domain.entities.SMSCode
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType.Connectivity
import com.sysania.domain.entities.SignalType.GPS
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IRegister
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Config
import com.sysania.utils.DateConverter
import com.sysania.utils.DateManagement
import com.sysania.utils.DrawableManagement
import com.sysania.utils.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.hbb20.CountryCodePicker

import java.util.Calendar

import kotterknife.bindView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the presenter's view, the map-ready callback and the consumer of ConnectivityChecker
 * results, so all three kinds of callback land on this one instance.
 */
class RegisterActivity : BaseActivity(), IRegister.View, OnMapReadyCallback, ConnectivityChecker.Consumer {

    // * Permissions
    private val REQUEST_PERMISSION_PHONE_STATE = 1
    /**
     * Request code sent with the fine location request in onMapReady; onRequestPermissionsResult
     * only has a branch for the phone state code.
     */
    private val REQUEST_PERMISSION_GPS = 1600
    private val TAG = RegisterActivity::class.java.simpleName

    // * Presenter and Model
    private val presenter: IRegister.Presenter = DependencyProvider.provideRegisterPresenter(this)
    /**
     * Ordered screens of the form, indexed by current. It is seeded with GPS_LOCATION in onCreate
     * and replaced as a whole whenever setFormViews runs.
     */
    private var formTypes = mutableListOf<FormType>()
    /**
     * -1 means no screen is shown yet, so the first nextScreen moves to index 0. loadScreen reads
     * formTypes[current], so any other value must stay within 0 until formTypes.size - 1.
     */
    private var current: Int = -1

    // * Views
    private val activityView by bindView<RelativeLayout>(R.id.activity_register)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val layoutMsgNoConnectivity by bindView<RelativeLayout>(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity by bindView<TextView>(R.id.txt_no_signal)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    private val stepBar by bindView<ProgressBar>(R.id.step_bar)
    private val btnConfigurations by bindView<Button>(R.id.btn_configurations)
    private val txtTitle by bindView<TextView>(R.id.title)
    private val txtSubtitle by bindView<TextView>(R.id.subtitle)
    private val layoutInput1 by bindView<LinearLayout>(R.id.layout_input1)
    private val layoutInput2a by bindView<LinearLayout>(R.id.layout_input2a)
    private val layoutInput2b by bindView<LinearLayout>(R.id.layout_input2b)
    private val input1 by bindView<EditText>(R.id.et_input1)
    private val input2a by bindView<EditText>(R.id.et_input2a)
    private val input2b by bindView<EditText>(R.id.et_input2b)
    private val imgInput1 by bindView<ImageView>(R.id.img_input1)
    private val imgInput2a by bindView<ImageView>(R.id.img_input2a)
    private val imgInput2b by bindView<ImageView>(R.id.img_input2b)
    private val layoutCentralImg by bindView<RelativeLayout>(R.id.layout_central_img)
    private val centralImg by bindView<ImageView>(R.id.img_central)
    private val layoutDoubleButtons by bindView<LinearLayout>(R.id.layout_double_buttons)
    private val btnFirstChoice by bindView<Button>(R.id.btn_first_choice)
    private val btnSecondChoice by bindView<Button>(R.id.btn_second_choice)
    private val layoutLocation by bindView<RelativeLayout>(R.id.layout_location)
    private val layoutInput3 by bindView<LinearLayout>(R.id.layout_input3)
    private val input3_1 by bindView<EditText>(R.id.et_input3_1)
    private val input3_2 by bindView<EditText>(R.id.et_input3_2)
    private val input3_3 by bindView<EditText>(R.id.et_input3_3)
    private val input3_4 by bindView<EditText>(R.id.et_input3_4)
    private val sendNewCode by bindView<TextView>(R.id.text_separate_inputs)
    private val layoutCheckbox by bindView<LinearLayout>(R.id.layout_checkbox)
    private val checkbox1 by bindView<CheckBox>(R.id.ch_1)
    private val txtCheckbox1 by bindView<TextView>(R.id.ch1_txt)
    private val checkbox2 by bindView<CheckBox>(R.id.ch_2)
    private val txtCheckbox2 by bindView<TextView>(R.id.ch2_txt)
    private val checkbox3 by bindView<CheckBox>(R.id.ch_3)
    private val txtCheckbox3 by bindView<TextView>(R.id.txt_checkbox3)
    private val layoutOtherData by bindView<RelativeLayout>(R.id.layout_other_data)
    private val birthday by bindView<EditText>(R.id.et_birthday)
    private val spinner1 by bindView<Spinner>(R.id.sp_input1)
    private val spinner2 by bindView<Spinner>(R.id.sp_input2)
    private val switch1 by bindView<Switch>(R.id.sw_input1)
    private val layoutPhone by bindView<RelativeLayout>(R.id.layout_phone)
    private val ccp by bindView<CountryCodePicker>(R.id.ccp)
    private val finish by bindView<Button>(R.id.btnFinish)
    private val locate by bindView<Button>(R.id.btnLocate)
    private val layoutCheckboxRight by bindView<RelativeLayout>(R.id.layout_checkbox_right)
    private val animation by bindView<ImageView>(R.id.animation)

    // * Environment configuration
    private var demoIpadChecked = false

    // * Menu
    private var menu: Menu? = null
    /**
     * Next menu item; it stays null until onCreateOptionsMenu runs, which is why every use goes
     * through a safe call.
     */
    private var menuIcon: MenuItem? = null

    // * Location
    private var currentUserLocationMarker: Marker? = null
    private var currentLocation: ShotlLocation? = null
    /**
     * Cleared by showActivateLocationBtn and set by showSendLocationBtn; the locate button reads
     * it to choose between opening the system location settings and sending the location for an
     * area check.
     */
    private var locationActivated = false
    private var mapFragment: SupportMapFragment? = null
    /**
     * Stays null until onMapReady, so updateUserLocation draws nothing for fixes that arrive
     * before the map is ready.
     */
    private var mMap: GoogleMap? = null

    // * Progress bar
    private var step = 0
    /**
     * Whole percent that one step adds to the step bar; integer division makes it round down.
     */
    private var stepPercentage = 0

    /**
     * Holder of widget references handed to the presenter, which lets the presenter configure each
     * screen without knowing this activity's fields.
     */
    private val views = RegisterViews()

    // * Spinner animation
    private var frame = 0
    /**
     * Kept as a field so stopAnimateSpinner can remove the exact callback that keeps posting
     * itself.
     */
    private var runnableSpinner: Runnable? = null
    private var runnableTick: Runnable? = null
    /**
     * Bound to the main looper because every posted runnable changes views.
     */
    private val handler = Handler(Looper.getMainLooper())

    // * Date Birth
    private val dateBirth by bindView<TextView>(R.id.txt_input4)
    /**
     * Read when dateBirth is clicked, not when its listener is set up, so assigning it later in
     * setListeners still takes effect.
     */
    private var mDataSetListener: DatePickerDialog.OnDateSetListener? = null

    // * Phone from SIM
    private val phoneNumber by bindView<AppCompatEditText>(R.id.et_phone)
    /**
     * Stays null until READ_PHONE_STATE is granted and getPhone runs; the presenter reads it
     * through getPhoneFromSIM.
     */
    private var phoneFromSIMToSave: String? = null

    override fun getLayoutID(): Int = R.layout.activity_register
    override fun getActivityView(): View = activityView

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, RegisterActivity::class.java)
        }
    }

    // * Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view is attached before any other setup, so presenter calls made during onCreate
        // already have a view to call back.
        presenter.attachView(this, this)
        setToolbar()
        setViews()
        // The savedInstanceState is forwarded so the map fragment can restore its own state.
        setMap(savedInstanceState)
        setInitEnvironment()
        setListeners()

        show(locate)

        // GPS_LOCATION is appended to the list before presenter.init receives it, so the list the
        // presenter gets always ends with that entry.
        formTypes.add(FormType.GPS_LOCATION)

        presenter.init(formTypes)
        // This relies on setViews having already filled the holder; calling it earlier would hand
        // the presenter empty references.
        presenter.configureAndLoadScreenFromType(views)

        requestPermissions()
    }

    private fun setInitEnvironment() {
        // Debug builds keep any environment chosen earlier and fall back to the default only when
        // none is stored. Release builds always reset to the default and hide the switch button.
        if (Config.isDebug) {
            show(btnConfigurations)
            val environment = presenter.getEnvironment()
            if (environment == null) {
                Log.d(TAG, "API Environment Init: " + Config.API_URL)
                presenter.setDefaultEnvironment()
            } else {
                Log.d(TAG, "API Environment Init: $environment")
            }
        } else {
            hide(btnConfigurations)
            Log.d(TAG, "API Environment Init: " + Config.API_URL)
            presenter.setDefaultEnvironment()
        }
    }

    private fun configureSMSAPIRetriever() {
        // This only starts listening and logs whether the start succeeded; nothing in this method
        // reads a message.
        val task = SmsRetriever.getClient(this)
            .startSmsRetriever()

        task.addOnSuccessListener {
            Log.d(TAG, "✉️ SMS Retriever started! :)")
        }
        task.addOnFailureListener {
            Log.d(TAG, "✉️ SMS Retriever failed! :(")
        }
    }

    /**
     * Replaces the step list and derives the step size. For example, three screens give 100 / 3 =
     * 33, and nextScreen pins the last step to 100 so the bar reaches the end despite the
     * rounding.
     */
    override fun setFormViews(formViews: List<FormType>) {
        formTypes = formViews.toMutableList()
        stepPercentage = 100.div(formViews.size)
    }

    // * View Setups
    private fun setViews() {
        views.title = txtTitle
        views.subtitle = txtSubtitle
        views.layoutInput1 = layoutInput1
        views.layoutInput2a = layoutInput2a
        views.layoutInput2b = layoutInput2b
        views.input1 = input1
        views.input2a = input2a
        views.input2b = input2b
        views.imgInput1 = imgInput1
        views.imgInput2a = imgInput2a
        views.imgInput2b = imgInput2b
        views.layoutCentralImg = layoutCentralImg
        views.layoutDoubleButtons = layoutDoubleButtons
        views.btnFirstChoice = btnFirstChoice
        views.btnSecondChoice = btnSecondChoice
        views.centralImg = centralImg
        views.layoutLocation = layoutLocation
        views.layoutInput3 = layoutInput3
        views.input3_1 = input3_1
        views.input3_2 = input3_2
        views.input3_3 = input3_3
        views.input3_4 = input3_4
        views.txtSeparateInputs = sendNewCode
        views.layoutCheckBox = layoutCheckbox
        views.checkBox1 = checkbox1
        views.txtCheckBox1 = txtCheckbox1
        views.checkBox2 = checkbox2
        views.txtCheckBox2 = txtCheckbox2
        views.checkBox3 = checkbox3
        views.txtCheckbox3 = txtCheckbox3
        views.layoutOtherData = layoutOtherData
        views.birthdate = birthday
        views.spinner1 = spinner1
        views.spinner2 = spinner2
        views.switch1 = switch1
        views.layoutPhone = layoutPhone
        views.phone = phoneNumber
        views.ccp = ccp
        views.layoutCheckBoxRight = layoutCheckboxRight
        views.dateBirth = dateBirth
    }

    private fun setMap(savedInstanceState: Bundle?) {
        // The cast throws if the view with id map is not a SupportMapFragment. The fragment's
        // lifecycle is driven by the overrides below, starting with onCreate here.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment?.onCreate(savedInstanceState)
        mapFragment?.getMapAsync(this)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // An empty title leaves the toolbar showing only the back arrow and menu items.
        title = ""

        // Lets add a back arrow to the toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Set back button click listener
        toolbar.setNavigationOnClickListener { previousScreen() }
    }

    // * Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_register, menu)
        this.menu = menu
        menuIcon = menu.findItem(R.id.action_next)
        // The span covers the whole label, from 0 to its length, so the entire word is drawn in
        // the primary colour.
        val string = SpannableString(getString(R.string.next))
        string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)), 0, string.length, 0)

        menuIcon?.title = string
        // Hidden at first; loadScreen and onAreaSuccess decide when Next becomes visible.
        menuIcon?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_next) {
            // The typed data and the current location are pushed into the presenter before
            // validation; comparing with true lets only an explicit true advance.
            presenter.updateModelRegister(views, currentLocation)
            if (presenter.canGoToNextScreen() == true) {
                nextScreen()
            }
            return true
        }

        // The remaining items open informational screens and always consume the click.
        if (id == R.id.action_terms) {
            goToTermsAndConditions()
            return true
        } else if (id == R.id.action_policy) {
            goToPrivacyPolicy()
            return true
        } else if (id == R.id.action_acknoledgments) {
            goToAcknowledgments()
            return true
        } else if (id == R.id.action_imprint) {
            goToImprint()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Example with three screens and stepPercentage 33: starting from current -1, the calls move
     * current to 0, 1 and 2 with step 33, 66 and 99. At index 2 the size equals current + 1, so
     * the bar is set to 100. A further call takes the else branch.
     */
    override fun nextScreen() {
        if (current + 1 < formTypes.size) {

            ++current
            Log.d(TAG, "size: ${formTypes.size} - current: $current")

            step += stepPercentage
            if (formTypes.size == current + 1) {
                stepBar.progress = 100
            } else {
                stepBar.progress = step
            }

            loadScreen()
        } else {
            // Moving past the last screen resets the bar and leaves through goToLaunch.
            stepBar.progress = 0
            goToLaunch()
        }
    }

    /**
     * Mirrors nextScreen: from index 2 with step 99 it goes back to index 1 with step 66. Going
     * back from index 0 leaves through goToLaunch instead of reaching -1.
     */
    private fun previousScreen() {
        when {
            current > 0 -> {
                --current
                step -= stepPercentage
                stepBar.progress = step
                loadScreen()
            }
            else -> {
                stepBar.progress = 0
                goToLaunch()
            }
        }
    }

    private fun loadScreen() {
        // Shared by both navigation directions, so every screen change re-runs the connectivity
        // check and reloads the widgets through the presenter.
        Log.d(TAG, "next form type: " + formTypes[current].toString())

        // A new checker is built for each screen, and its result comes back to this activity as
        // the Consumer.
        ConnectivityChecker(this).execute()
        // For these screen types the keyboard is hidden on entry.
        if (formTypes[current] == FormType.ETNY || formTypes[current] == FormType.TERMS_CONDITIONS
            || formTypes[current] == FormType.DATE_BIRTH || formTypes[current] == FormType.WHEELCHAIR
        ) {
            hideSoftKeyboard(this)
        }

        // The presenter first gets the whole list and the current type, then configures the shared
        // widgets for that type.
        presenter.workflow(formTypes, formTypes[current])
        presenter.configureAndLoadScreenFromType(views)

        // On every screen but the last, the finish button is hidden and Next is shown; on the last
        // screen this is reversed, so registration is submitted only from there.
        if (current < formTypes.size - 1) {
            hide(finish)
            menuIcon?.isVisible = true
        } else {
            show(finish)
            menuIcon?.isVisible = false
        }
    }

    // * Phone permission
    private fun requestPermissions() {
        // If the permission is missing, the phone is read later in onRequestPermissionsResult; if
        // it is already granted, the phone is read at once.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_PERMISSION_PHONE_STATE)
        } else {
            phoneFromSIMToSave = getPhone()
        }
    }

    /**
     * Returns the line number reported by TelephonyManager, or an empty string when the call
     * throws or returns null. It also starts the SMS retriever, so the retriever starts only on
     * the paths where phone permission is granted.
     */
    fun getPhone(): String {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var phoneWithCountryCode = ""

        try {
            phoneWithCountryCode = telephonyManager.line1Number ?: ""
        } catch (e: Exception) { }

        Log.d(TAG, "📞 phoneWithCountryCode: $phoneWithCountryCode")
        configureSMSAPIRetriever()
        return phoneWithCountryCode
    }

    override fun getPhoneFromSIM(): String? {
        return phoneFromSIMToSave
    }

    /**
     * Only the phone state request is handled here. An empty result array, which the platform uses
     * for a cancelled request, counts as denied and leaves phoneFromSIMToSave null.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION_PHONE_STATE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.d(TAG, "📞 Permission Granted")
                    phoneFromSIMToSave = getPhone()
                } else {
                    Log.d(TAG, "📞 Permission Denied")
                }
            }
        }
    }

    // * Events
    @Subscribe
    fun onEvent(smsCode: SMSCode) {
        // EventBus delivers this only while the activity is registered, between onStart and
        // onStop. Each of the four parts of the code goes into its own input.
        input3_1.setText(smsCode.n1)
        input3_2.setText(smsCode.n2)
        input3_3.setText(smsCode.n3)
        input3_4.setText(smsCode.n4)
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    /**
     * The platform Location is converted to ShotlLocation, and that object is what later gets
     * passed to updateModelRegister.
     */
    override fun handleNewLocation(location: Location) {
        currentLocation = ShotlLocation(location.latitude, location.longitude)

        updateUserLocation()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Fine location is requested only when neither fine nor coarse location is granted; the
        // style and gesture settings below are applied either way.
        if ((ActivityCompat.checkSelfPermission(Config.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
            (ActivityCompat.checkSelfPermission(Config.context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSION_GPS
            )
        }
        mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_maps_style))
        // Turning off rotate gestures keeps the map facing north.
        mMap?.uiSettings?.isRotateGesturesEnabled = false
    }

    private fun updateUserLocation() {
        // Both the fix and the map are needed. The old marker is removed before a new one is
        // added, so at most one position marker is shown. The camera then animates to zoom level
        // 13 over 1000 ms.
        if (currentLocation != null && mMap != null) {
            // Posición del usuario
            val icon = BitmapDescriptorFactory.fromResource(R.drawable.current_location)

            currentUserLocationMarker?.remove()
            currentUserLocationMarker = mMap!!.addMarker(
                MarkerOptions()
                    .position(LatLng(currentLocation!!.latitude, currentLocation!!.longitude))
                    .icon(icon)
                    .anchor(0.5f, 0.5f)
            )

            // Moving Camera
            mMap!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(currentLocation!!.latitude, currentLocation!!.longitude),
                    13f
                ), 1000, null
            )
        }
    }

    override fun showMsgSentNewCode() {
        showToast(presenter.getMsgSentNewCode())
    }

    override fun onStart() {
        super.onStart()

        try {
            // register throws if this subscriber is already registered; the exception is caught
            // and logged so onStart can run again safely.
            EventBus.getDefault().register(this)
        } catch (e: Exception) { Log.d(TAG, "Event Bus has already registered.") }

        // Location providers are connected in onStart and disconnected in onStop, matching the
        // EventBus registration window.
        presenter.isGPSEnabled()
        presenter.connectLocationProvider()
        mapFragment?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapFragment?.onResume()
    }

    override fun onPause() {
        // Location updates stop before the activity pauses, so no fixes are delivered while it is
        // in the background.
        presenter.stopLocationsUpdates()
        super.onPause()
        mapFragment?.onPause()
    }

    override fun onStop() {
        try {
            // unregister is wrapped the same way as register; the logged text is reused from
            // onStart.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) { Log.d(TAG, "Event Bus has already registered.") }

        presenter.disconnectLocationProvider()
        super.onStop()
        mapFragment?.onStop()
    }

    override fun onDestroy() {
        // The view is detached before the activity is destroyed, and the spinner loop ends.
        presenter.detachView()
        stopAnimateSpinner()
        super.onDestroy()
        mapFragment?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapFragment?.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map fragment's state goes into the same bundle that onCreate later passes back to
        // setMap.
        mapFragment?.onSaveInstanceState(outState)
    }

    // * Listeners
    private fun setListeners() {
        // Opens the nested date picker fragment, which writes the chosen date into the birthday
        // field itself.
        birthday.setOnClickListener {
            val newFragment = DatePickerEtnyFragment()
            newFragment.show(supportFragmentManager, "DatePicker")
        }

        // Finish starts dimmed and disabled, and only the two checkbox listeners below change
        // that.
        finish.alpha = 0.5f
        finish.isEnabled = false

        // Finish is enabled only while both the first and the second checkbox are checked;
        // clicking either one re-evaluates the pair.
        checkbox1.setOnClickListener {
            if (checkbox1.isChecked && checkbox2.isChecked) {
                finish.alpha = 1f
                finish.isEnabled = true
            } else {
                finish.alpha = 0.5f
                finish.isEnabled = false
            }
        }

        txtCheckbox1.setOnClickListener { goToTermsAndConditions() }

        txtCheckbox2.setOnClickListener { goToPrivacyPolicy() }

        checkbox2.setOnClickListener {
            if (checkbox1.isChecked && checkbox2.isChecked) {
                finish.alpha = 1f
                finish.isEnabled = true
            } else {
                finish.alpha = 0.5f
                finish.isEnabled = false
            }
        }

        // The checkbox state is checked again here together with the presenter's validation before
        // registering, so both conditions must hold at the moment of the click.
        finish.setOnClickListener {
            presenter.updateModelRegister(views, currentLocation)

            if (checkbox1.isChecked && checkbox2.isChecked && presenter.canGoToNextScreen() == true) {
                presenter.register()
            }
        }

        locate.setOnClickListener {
            // Without an active location, the button sends the user to the system location
            // settings. Otherwise it sends the current location to the presenter and asks it to
            // check the area, and onAreaSuccess reacts to a positive result.
            if (!locationActivated) {
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(myIntent)
            } else {
                presenter.updateModelRegister(views, currentLocation)
                presenter.checkArea()
            }
        }

        txtCheckbox3.setOnClickListener {
            startActivity(PrivacyPolicyEtnyActivity.getCallingIntent(this))
        }

        sendNewCode.text = getString(R.string.send_new_code).toSpanned()
        sendNewCode.setOnClickListener {
            presenter.requestNewSMSCode()
        }

        // The animation image doubles as a Next button. It is clickable only after showAnimateTick
        // finishes, because showAnimateSpinner turns clicking off.
        animation.setOnClickListener {
            presenter.updateModelRegister(views, currentLocation)

            if (presenter.canGoToNextScreen() == true) {
                nextScreen()
            }
        }

        // Set current date
        val currentDate = DateConverter.getDateByCountryFromTimestamp(
            DateManagement.getNowInTimestamp(),
            Info.Internationalization().country()
        )
        // The field starts with today's date, formatted for the country returned by
        // Info.Internationalization.
        dateBirth.text = currentDate

        // DatePickerDialog
        dateBirth.setOnClickListener {
            // The picker opens on today's date, not on the value the field already shows.
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            val dialog = DatePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                mDataSetListener,
                year, month, day
            )
            // A transparent window background lets the Holo dialog theme draw its own frame.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }

        // The month from the picker is zero-based, as in Calendar, and is passed on unchanged.
        mDataSetListener =
            DatePickerDialog.OnDateSetListener { _: DatePicker, myear: Int, mmonth: Int, mdayOfMonth: Int ->
                dateBirth.text = DateConverter.getDateByCountryFromDayMonthYear(mdayOfMonth, mmonth, myear, Info.Internationalization().country())
            }

        // * Enter key listeners
        input1.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Only the key-down half of Enter triggers navigation, so one press advances once.
                // Returning true consumes the key, and other keys fall through with false.
                presenter.updateModelRegister(views, currentLocation)

                if (presenter.canGoToNextScreen() == true) {
                    nextScreen()
                }
                return@setOnKeyListener true
            }
            false
        }

        input2b.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Enter on the second field of the paired inputs follows the same
                // validate-then-advance path as input1.
                presenter.updateModelRegister(views, currentLocation)

                if (presenter.canGoToNextScreen() == true) {
                    nextScreen()
                }
                return@setOnKeyListener true
            }
            false
        }

        input3_4.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Enter on the last of the four code inputs submits the code step.
                presenter.updateModelRegister(views, currentLocation)

                if (presenter.canGoToNextScreen() == true) {
                    nextScreen()
                }
                return@setOnKeyListener true
            }
            false
        }

        phoneNumber.setOnKeyListener { _, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Enter in the phone field follows the same validate-then-advance path.
                presenter.updateModelRegister(views, currentLocation)

                if (presenter.canGoToNextScreen() == true) {
                    nextScreen()
                }
                return@setOnKeyListener true
            }
            false
        }

        // Only visible in debug builds, as set by setInitEnvironment. The dialog is rebuilt on
        // every click, so it always reflects the presenter's current environment.
        btnConfigurations.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.popup_config_environment)

            val btnConfirm = dialog.findViewById<TextView>(R.id.btnConfirm) as TextView
            val btnCancel = dialog.findViewById<TextView>(R.id.btnCancel) as TextView
            val rbBeta: RadioButton = dialog.findViewById(R.id.rb_beta)!!
            val rbPre: RadioButton = dialog.findViewById(R.id.rb_pre)!!
            val rbPro: RadioButton = dialog.findViewById(R.id.rb_pro)!!
            val rbSandbox: RadioButton = dialog.findViewById(R.id.rb_sandbox)!!
            val rbLocal: RadioButton = dialog.findViewById(R.id.rb_local)!!
            val urlEnvironment = dialog.findViewById<EditText>(R.id.et_url_environment) as EditText
            val demoIpad = dialog.findViewById<SwitchCompat>(R.id.sw_demoipad) as SwitchCompat

            // The demo switch value lives only in this field, which is read here to preset the
            // switch and written on confirm.
            demoIpad.isChecked = demoIpadChecked

            // An environment string that matches none of these names leaves every radio button
            // unchecked; only LOCAL also fills in its stored URL.
            when (presenter.getEnvironment()) {
                "SANDBOX" -> rbSandbox.isChecked = true
                "PRE" -> rbPre.isChecked = true
                "PRO" -> rbPro.isChecked = true
                "BETA" -> rbBeta.isChecked = true
                "LOCAL" -> {
                    rbLocal.isChecked = true
                    urlEnvironment.setText(presenter.getUrlLocal())
                }
            }

            btnConfirm.setOnClickListener {
                demoIpadChecked = demoIpad.isChecked
                // The first checked option wins. If none is checked, nothing changes apart from
                // the demo flag and the dialog closing.
                when {
                    rbBeta.isChecked -> presenter.setUrlEnvironmentBETA()
                    rbPre.isChecked -> presenter.setUrlEnvironmentPRE()
                    rbPro.isChecked -> presenter.setUrlEnvironmentPRO()
                    rbSandbox.isChecked -> presenter.setUrlEnvironmentSANDBOX()
                    rbLocal.isChecked -> {
                        val url = urlEnvironment.text.toString()
                        presenter.setUrlEnvironmentLOCAL(url)
                    }
                }
                dialog.dismiss()
            }

            btnCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()

        }
    }

    override fun onAreaSuccess() {
        // A successful area check reveals Next and lets the presenter retitle the location screen.
        menuIcon?.isVisible = true
        presenter.setTitleLocationActivated(views)
    }

    // ! Close keyboard (Etny)
    private fun hideSoftKeyboard(activity: Activity) {
        val imm: InputMethodManager = activity.getSystemService(
            Activity.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // With no focused view the token is null, and the hide request has nothing to act on.
        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }

    // ! Open keyboard (Etny)
    private fun showSoftKeyboard(activity: Activity) {
        val imm =
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    override fun showAnimateSpinner() {
        // The frame counter is reset so the loop always starts at the first image; clicks are
        // blocked while the spinner runs.
        frame = 0
        show(animation)
        animation.isClickable = false
        runnableSpinner = Runnable {
            when (frame) {
                0 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0000_capa_8, R.color.colorPrimary)
                }
                1 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0001_capa_7, R.color.colorPrimary)
                }
                2 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0002_capa_6, R.color.colorPrimary)
                }
                3 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0003_capa_5, R.color.colorPrimary)
                }
                4 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0004_capa_4, R.color.colorPrimary)
                }
                5 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0005_capa_3, R.color.colorPrimary)
                }
                6 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0006_capa_2, R.color.colorPrimary)
                }
                7 -> {
                    frame = 0
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.loader_0007_capa_1, R.color.colorPrimary)
                }
            }
            // Eight frames at 100 ms each make one loop take 800 ms. The runnable reposts itself
            // forever, wrapping from frame 7 back to 0, until stopAnimateSpinner removes it.
            handler.postDelayed(runnableSpinner!!, 100)
        }
        handler.post(runnableSpinner!!)
    }

    override fun stopAnimateSpinner() {
        // The null check covers the case where the spinner never started, such as in onDestroy
        // before any loading.
        if (runnableSpinner != null) {
            handler.removeCallbacks(runnableSpinner!!)
        }
    }

    override fun hideAnimateSpinner() {
        // This only hides the image; the frame loop keeps posting until stopAnimateSpinner is
        // called.
        hide(animation)
    }

    override fun showAnimateTick() {
        // It reuses frame and the same image view as the spinner. It shows four images 50 ms
        // apart, reaching the last about 150 ms after the first, and then stops reposting.
        frame = 0
        runnableTick = Runnable {
            when (frame) {
                0 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.tick_01, R.color.colorPrimary)
                    handler.postDelayed(runnableTick!!, 50)
                }
                1 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.tick_02, R.color.colorPrimary)
                    handler.postDelayed(runnableTick!!, 50)
                }
                2 -> {
                    frame += 1
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.tick_03, R.color.colorPrimary)
                    handler.postDelayed(runnableTick!!, 50)
                }
                3 -> {
                    frame = 0
                    DrawableManagement.setImageDrawable(this, animation, R.drawable.tick_04, R.color.colorPrimary)

                    // Re-enabling clicks here turns the finished tick into the trigger for the
                    // next screen.
                    animation.isClickable = true
                }
            }
        }
        handler.post(runnableTick!!)
    }

    override fun showLocateBtn() {
        show(locate)
    }

    override fun hideLocateBtn() {
        hide(locate)
    }

    override fun showMsgNoConnectivity(signalType: Connectivity) {
        // Any type other than NO_SIGNAL and LOW gets the same text as NO_SIGNAL.
        show(layoutMsgNoConnectivity)
        when (signalType) {
            Connectivity.NO_SIGNAL -> msgNoConnectivity.text =
                getString(R.string.no_network_connection)
            Connectivity.LOW -> msgNoConnectivity.text =
                getString(R.string.slow_network_connection)
            else -> msgNoConnectivity.text = getString(R.string.no_network_connection)
        }

        layoutMsgNoConnectivity.alpha = 1.0f
        // The banner stays fully opaque for 2000 ms and then fades to zero over 1000 ms. Resetting
        // alpha to 1 first restarts the banner even if an earlier fade has finished. The view
        // stays shown but transparent afterwards.
        layoutMsgNoConnectivity.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(1000)
            .alpha(0.0f)
            .setStartDelay(2000)
            .start()
    }

    override fun showMsgNoSignalGPS(signalType: GPS) {
        // Shares the banner with the connectivity message, so whichever call comes last sets the
        // text and restarts the fade.
        show(layoutMsgNoConnectivity)
        when (signalType) {
            GPS.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_gps)
            GPS.POOR -> msgNoConnectivity.text = getString(R.string.weak_gps)
            else -> msgNoConnectivity.text = getString(R.string.no_gps)
        }

        layoutMsgNoConnectivity.alpha = 1.0f
        layoutMsgNoConnectivity.animate()
            .setInterpolator(LinearInterpolator())
            .setDuration(1000)
            .alpha(0.0f)
            .setStartDelay(2000)
            .start()
    }

    override fun showActivateLocationBtn() {
        // Together with showSendLocationBtn, this keeps the button label and locationActivated in
        // step for the locate click listener.
        locationActivated = false
        locate.text = getString(R.string.activate_location)
    }

    override fun showSendLocationBtn() {
        locationActivated = true
        locate.text = getString(R.string.send_location)
    }

// * DatePicker FRAGMENT
    class DatePickerEtnyFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

        /**
         * This is a nested class, not an inner one, so it has no reference to the activity's
         * fields and reaches the host only through activity. The dialog opens on today's date.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)

            // set date picker as current date
            return DatePickerDialog(activity!!, R.style.MyDatePickerDialogTheme, this, year, month, day)
        }

        override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
            // The birthday field is looked up in the host activity's layout and receives the
            // chosen date formatted for the current country.
            val birthday = activity!!.findViewById<EditText>(R.id.et_birthday)!!
            birthday.setText(DateConverter.getDateByCountryFromDayMonthYear(day, month, year, Info.Internationalization().country()))
        }
    }
}
