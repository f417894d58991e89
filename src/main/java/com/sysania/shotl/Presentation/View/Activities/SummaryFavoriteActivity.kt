/*
 * Shows a favorite place on a map with its address and an editable name, then passes the named
 * place to the presenter to create or edit it. Callers build the launch intent with
 * getCallingIntent, and onCreate reads those extras into fields first, because the toolbar,
 * address, name field, map and save button all read favoritePlace, from, initFlow and
 * currentLocation. The map arrives asynchronously through onMapReady, which drops a marker and
 * animates to the place. Lifecycle overrides forward each event to the map fragment, and
 * onBackPressed picks the next screen from from and initFlow.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Presentation.Contracts.ISummaryFavorite
import com.sysania.shotl.Presentation.Presenter.SummaryFavoritePresenter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions

import kotterknife.bindView

class SummaryFavoriteActivity : BaseActivity(), ISummaryFavorite.View, OnMapReadyCallback {

    private val TAG: String = SummaryFavoriteActivity::class.java.simpleName
    private var currentLocation: ShotlLocation? = null
    private var favoritePlace: Place? = null
    /**
     * Compared against "EDIT_FAVORITE" and "CREATE_FAVORITE"; any other value makes save and back
     * do nothing beyond the default back behaviour.
     */
    private var from: String? = null
    /**
     * Compared with MyFavoritesActivity.TAG and AddressSearcherActivity.TAG when going back from
     * an edit, and passed on to the presenter on save.
     */
    private var initFlow: String? = null

    private val activityView by bindView<RelativeLayout>(R.id.activity_summary_favorite)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val txtAddress by bindView<TextView>(R.id.txt_address)
    private val etFavName by bindView<EditText>(R.id.et_fav_name)
    private val btnSave by bindView<Button>(R.id.btn_save)

    private val presenter: ISummaryFavorite.Presenter = SummaryFavoritePresenter()
    private var mMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null

    override fun getActivityView(): View? {
        return activityView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this, this)

        // Must run before the steps below, since each of them reads the fields filled here.
        getInfoIntent()
        setToolbar()
        setAddress()
        setNameIfExist()
        setMap(savedInstanceState)
        setListeners()
    }

    private fun getInfoIntent() {
        // getCallingIntent omits null extras, so a missing extra is read back here as null.
        favoritePlace = intent.getSerializableExtra(FAVORITE_PLACE) as Place?
        currentLocation = intent.getSerializableExtra(CURRENT_LOCATION) as ShotlLocation?
        from = intent.getStringExtra(FROM)
        initFlow = intent.getStringExtra(INIT_FLOW)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.favorites)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setAddress() {
        // Falls back to the fixed text when the place, its location or its addr is null.
        txtAddress.text = favoritePlace?.location?.addr ?: "Address not found"
    }

    private fun setNameIfExist() {
        // Only the edit flow prefills the name; the create flow leaves the field empty.
        if (from != "EDIT_FAVORITE") return
        favoritePlace?.name?.let { etFavName.setText(it) }
    }

    private fun setMap(savedInstanceState: Bundle?) {
        // The cast is non-null, so a layout without this fragment id throws here.
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The fragment gets its lifecycle calls forwarded by hand, starting here with the saved
        // state so the map can restore it.
        mapFragment?.onCreate(savedInstanceState)
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Asks for fine location only when both fine and coarse are denied, using request code
        // 1600; map setup below continues without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(Config.getContext()!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Config.getContext()!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1600)
        }
        mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_maps_style))
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        animateCameraToFavoriteLocation()
    }

    private fun animateCameraToFavoriteLocation() {
        favoritePlace?.location?.let {
            // Nothing is drawn if the place has no location or the map is not ready yet.
            mMap?.let { mMap ->
                val iconFav = BitmapDescriptorFactory.fromResource(R.drawable.pin_pickup)
                mMap.addMarker(
                        MarkerOptions()
                                .position(LatLng(it.latitude, it.longitude))
                                .icon(iconFav)
                                .anchor(0.5f, 0.5f))
                // Moves to zoom level 13 over 1000 ms, with no completion callback.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(LatLng(it.latitude, it.longitude), 13f), 1000, null)
            }
        }
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        btnSave.setOnClickListener {
            // An empty name is ignored silently; the toast below shows only when favoritePlace is
            // null, because the let lambda returns Unit otherwise.
            if (etFavName.text.toString().isNotEmpty()) {
                favoritePlace?.let {
                    it.name = etFavName.text.toString()

                    if (from == "EDIT_FAVORITE")
                        // initFlow!! throws if the INIT_FLOW extra was absent.
                        presenter.editFavorite(it, currentLocation, initFlow!!)

                    else if (from == "CREATE_FAVORITE")
                        presenter.saveFavorite(it, currentLocation, initFlow!!)

                } ?: showToast(getString(R.string.invalid_field))
            }
        }
    }

    override fun onBackPressed() {
        // super runs first, so this activity finishes and the next screen is started afterwards.
        super.onBackPressed()
        // An edit that began from any other initFlow just finishes without opening a screen.
        if (from == "EDIT_FAVORITE") when {
            initFlow == MyFavoritesActivity.TAG ->
                goToMyFavorites()

            initFlow == AddressSearcherActivity.TAG -> {
                // Without a current location the address searcher cannot be reopened, so main is
                // shown instead.
                if (currentLocation != null)
                    goToAddressSearcher(currentLocation!!)
                else
                    goToMain()
            }
        } else if (from == "CREATE_FAVORITE")
            // Returns to the add-favorite screen with the same location and flow.
            goToAddFavorite(currentLocation, initFlow!!)
    }

    override fun onStart() {
        super.onStart()
        mapFragment?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapFragment?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapFragment?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapFragment?.onStop()
    }

    override fun onDestroy() {
        // The presenter is detached before teardown so it stops calling back into this view.
        presenter.detachView()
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

    override fun getLayoutID(): Int {
        return R.layout.activity_summary_favorite
    }

    companion object {
        private const val INIT_FLOW = "INIT_FLOW"
        private const val FAVORITE_PLACE = "FAVORITE_PLACE"
        private const val CURRENT_LOCATION = "CURRENT_LOCATION"
        private const val FROM = "FROM"

        /**
         * Builds the only intent shape getInfoIntent expects; from and initFlow are always set,
         * the place and location only when non-null.
         */
        fun getCallingIntent(context: Context,
                             favoritePlace: Place?,
                             currentLocation: ShotlLocation?,
                             from: String,
                             initFlow: String): Intent {

            val callingIntent = Intent(context, SummaryFavoriteActivity::class.java)
            if (favoritePlace != null)
                callingIntent.putExtra(FAVORITE_PLACE, favoritePlace)
            if (currentLocation != null)
                callingIntent.putExtra(CURRENT_LOCATION, currentLocation)
            callingIntent.putExtra(FROM, from)
            callingIntent.putExtra(INIT_FLOW, initFlow)

            return callingIntent
        }
    }
}
