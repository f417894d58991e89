/*
 * An Android screen where the user types an address and is shown matching places, driven by an
 * IAddressSearcher presenter that also lists and deletes favorites. The location from the
 * launching intent is read in onCreate and used as the search origin and when opening favorite
 * screens. Attaching the presenter in onResume and detaching it in onPause bracket the visible
 * period, and each resume also rewires the list and requests the initial favorites. Managing a
 * favorite runs through two dialogs: edit, delete or cancel, then a delete confirmation.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IAddressSearcher
import com.sysania.shotl.Presentation.View.Adapters.PlaceAdapter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.injection.DependencyProviderUtils

import kotterknife.bindView

class AddressSearcherActivity : BaseActivity(), IAddressSearcher.View {


    private val activityLayout by bindView<RelativeLayout>(R.id.activity_address_searcher)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    // RECYCLER VIEW
    private val recyclerViewPlaces by bindView<RecyclerView>(R.id.rv_places)
    /**
     * Built in a field initializer, so the presenter exists before onCreate runs, but it only gets
     * a view in onResume.
     */
    private var presenter: IAddressSearcher.Presenter = DependencyProvider.provideAddressSearcherPresenter(this)
    /**
     * One adapter instance lives for the whole activity, so reassigning it on every resume keeps
     * the places it already holds.
     */
    private var adapter: PlaceAdapter = PlaceAdapter(this, TAG)

    //VARIABLES
    private var currentLocation: ShotlLocation? = null

    override fun getActivityView(): View {
        return this.activityLayout;
    }

    companion object {
        val TAG = AddressSearcherActivity::class.java.simpleName
        private const val CURRENT_LOCATION = "CURRENT_LOCATION"

        /**
         * Launch this screen through this method, because getInfoIntent casts the extra to a
         * non-null ShotlLocation and would throw if it were missing.
         */
        fun getCallingIntent(context: Context, currentLocation: ShotlLocation): Intent {
            val callingIntent = Intent(context, AddressSearcherActivity::class.java)
            callingIntent.putExtra(CURRENT_LOCATION, currentLocation);

            return callingIntent
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_address_searcher
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run first, since the search listener and favorite actions read currentLocation.
        getInfoIntent()
        setToolbar()
        setListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the options menu from XML
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_searcher, menu)

        // Get the SearchView and configure it
        val searchView = menu.findItem(R.id.search).actionView as SearchView
        searchView.isIconifiedByDefault = true
        searchView.isFocusable = true
        searchView.isIconified = false
        searchView.requestFocusFromTouch()

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String): Boolean {
                // Debounce: only the last query typed within 500 ms is searched
                DependencyProviderUtils.provideHandler().removeCallbacksAndMessages(null);
                // The lambda captures the text of its own keystroke, so typing "a", "ab" and "abc"
                // within 500 ms leaves only the "abc" post to reach the presenter.
                DependencyProviderUtils.provideHandler().postDelayed({
                    // With this app configuration, searches are centred on the fixed area from
                    // Config rather than on the passed location.
                    if (Config.APP == "Move Shuttle"){
                        presenter.insertText(newText, ShotlLocation(Config.LATITUDE_AREA, Config.LONGITUDE_AREA))
                    } else {
                        presenter.insertText(newText, currentLocation)
                    }
                }, 500);
                return true
            }

            // Returning false leaves submit to the SearchView's default handling; searches start
            // only from text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })

        return true
    }

    override fun onResume() {
        super.onResume();
        // The activity is passed twice, once as the context and once as the view.
        presenter.attachView(this, this)
        setAdapter()
    }

    override fun onPause() {
        // Detaching before super.onPause ends the presenter's link while the activity is still in
        // a consistent state.
        presenter.detachView()
        super.onPause();
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getInfoIntent() {
        currentLocation = intent.getSerializableExtra(CURRENT_LOCATION) as ShotlLocation;
    }

    /**
     * Sets the toolbar as action bar with an up button and no title
     */
    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
    }

    private fun setAdapter() {
        val layoutManager = LinearLayoutManager(this)
        recyclerViewPlaces.layoutManager = layoutManager
        // setAdapter runs on every resume; the divider is added once.
        if (recyclerViewPlaces.itemDecorationCount == 0) recyclerViewPlaces.addItemDecoration(com.sysania.shotl.Presentation.View.Components.DividerItemDecoration(this, RecyclerView.VERTICAL))
        recyclerViewPlaces.itemAnimator = DefaultItemAnimator()
        recyclerViewPlaces.adapter = adapter

        // Called on each resume, so the favorites are fetched again every time the screen returns;
        // results come back through showPlaces.
        presenter.getInitFavorites();
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener({
            finish()
        })
    }

    /**
     * The presenter feeds both search results and favorites through this single entry point.
     */
    override fun showPlaces(places: List<Place>) {
        adapter.setPlaces(places);
    }

    override fun goToAddFavorite() {
        super.goToAddFavorite(currentLocation, TAG)
    }

    override fun showPopupManageFavorite(favoriteToManage: Place) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_manage_favorite)

        val btnEdit = dialog.findViewById<View>(R.id.btnEdit) as TextView;
        val btnDelete = dialog.findViewById<View>(R.id.btnDelete) as TextView;
        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as TextView;

        // Edit opens the favorite summary in "EDIT_FAVORITE" mode, passing the current location
        // along, then closes this dialog.
        btnEdit.setOnClickListener(View.OnClickListener {
            goToSummaryFavorite(favoriteToManage, currentLocation, "EDIT_FAVORITE", TAG)

            dialog.dismiss();
        })

        // The first dialog is dismissed before the confirmation opens, so only one popup is on
        // screen at a time.
        btnDelete.setOnClickListener(View.OnClickListener {
            dialog.dismiss();
            showPopupAreYouSureDelete(favoriteToManage);
        })

        btnCancel.setOnClickListener(View.OnClickListener {
            dialog.dismiss();
        })


        dialog.show()
    }

    private fun showPopupAreYouSureDelete(favoriteToManage: Place) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_are_you_sure_delete)

        val btnYes = dialog.findViewById<View>(R.id.btnYes) as Button;
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as Button;

        btnYes.setOnClickListener(View.OnClickListener {
            // Deletion is requested only after explicit confirmation; the presenter decides what
            // refreshes afterwards.
            presenter.deleteFavorite(favoriteToManage);
            dialog.dismiss();
        })

        btnNo.setOnClickListener(View.OnClickListener {
            dialog.dismiss();
        })

        dialog.show()
    }

    /**
     * Lets the presenter close the screen, returning to whatever activity launched it.
     */
    override fun returnToMain() {
        finish();
    }
}
