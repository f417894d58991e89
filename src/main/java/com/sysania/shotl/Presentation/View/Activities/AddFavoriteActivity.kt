/*
 * Screen for picking a place to save as a favorite. Search text is debounced and sent to the
 * presenter together with a location, and the view callbacks showPlaces and clearList swap between
 * the result list and the "select on map" row. Intent extras carry an optional current location
 * and the tag of the launching screen, which decides back navigation and is passed on to the map
 * and summary screens. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IAddFavorite
import com.sysania.shotl.Presentation.View.Adapters.PlaceAdapter
import com.sysania.shotl.Presentation.View.Components.DividerItemDecoration
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.injection.DependencyProviderUtils

import kotterknife.bindView

class AddFavoriteActivity : BaseActivity(), IAddFavorite.View {

    override fun getActivityView(): View
        = activityViewLayout

    private val activityViewLayout: RelativeLayout by bindView(R.id.activity_add_favorite)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val recyclerViewPlaces: RecyclerView by bindView(R.id.rv_places)
    private val layoutSelectOnMap: LinearLayout by bindView(R.id.layout_select_favorite_on_map)

    private val presenter: IAddFavorite.Presenter = DependencyProvider.provideAddFavoritePresenter()
    private var adapter: PlaceAdapter = PlaceAdapter(this, TAG)

    private var currentLocation: ShotlLocation? = null
    /**
     * Holds the TAG of the launching screen. It is unwrapped with !!, so the map and summary
     * navigation need the INIT_FLOW extra to be present.
     */
    private var initFlow: String? = null

    override fun getLayoutID(): Int
        = R.layout.activity_add_favorite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with detachView in onDestroy, so the presenter does not call back into a
        // destroyed activity.
        presenter.attachView(this, this)
        getInfoIntent()
        setToolbar()
        setAdapter()
        setListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_searcher, menu)
        val item = menu.findItem(R.id.search)
        // The cast only succeeds if the menu layout declares a SearchView as the action view of
        // this item.
        val searchView = item.actionView as SearchView
        searchView.isIconifiedByDefault = true
        searchView.isFocusable = true
        // Setting isIconified to false opens the search field expanded as soon as the menu is
        // created.
        searchView.isIconified = false
        searchView.requestFocusFromTouch()

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Debounce: only the last query typed within 500 ms is sent
                DependencyProviderUtils.provideHandler().removeCallbacksAndMessages(null)
                // Typing "a" then "ab" within 500 ms cancels the first post, so the presenter
                // receives only "ab".
                DependencyProviderUtils.provideHandler().postDelayed({
                    // For this configured app value, results are anchored to the fixed area
                    // coordinates instead of the passed-in location.
                    if (Config.APP == "Move Shuttle")
                        presenter.insertText(newText, ShotlLocation(Config.LATITUDE_AREA, Config.LONGITUDE_AREA))
                    else
                        presenter.insertText(newText, currentLocation)
                }, 500)

                return false
            }
        })

        return true
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    private fun getInfoIntent() {
        // The extra is omitted when the caller had no location, so this yields null.
        currentLocation = intent.getSerializableExtra(CURRENT_LOCATION) as ShotlLocation?
        initFlow = intent.getStringExtra(INIT_FLOW)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // An empty title keeps the toolbar free for the search view.
        title = ""

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setAdapter() {
        recyclerViewPlaces.layoutManager = LinearLayoutManager(this)
        recyclerViewPlaces.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        recyclerViewPlaces.itemAnimator = DefaultItemAnimator()
        recyclerViewPlaces.adapter = adapter
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        layoutSelectOnMap.setOnClickListener { goToMapFavorite(currentLocation, initFlow!!) }
    }

    override fun showPlaces(places: List<Place>) {
        hide(layoutSelectOnMap)
        show(recyclerViewPlaces)

        adapter.setPlaces(places)
    }

    /**
     * Only visibility changes here; the adapter keeps its old places until the next showPlaces.
     */
    override fun clearList() {
        show(layoutSelectOnMap)
        hide(recyclerViewPlaces)
    }

    override fun goToSummaryFavorite(favoritePlace: Place?) {
        // "CREATE_FAVORITE" tells the summary screen the favorite is new.
        super.goToSummaryFavorite(favoritePlace, currentLocation, "CREATE_FAVORITE", initFlow!!)
    }

    override fun onBackPressed() {
        // The default back handling runs first. The launching screen is then reopened explicitly,
        // and any other initFlow gets no extra navigation.
        super.onBackPressed()

        if (initFlow == MyFavoritesActivity.TAG) {
            goToMyFavorites()
        } else if (initFlow == AddressSearcherActivity.TAG) {
            if (currentLocation != null)
                goToAddressSearcher(currentLocation!!)
            else
                goToMain()
        }

    }

    companion object {

        /**
         * Other screens pass their own TAG as initFlow, and those values are compared in
         * onBackPressed.
         */
        val TAG = AddFavoriteActivity::class.java.simpleName

        private val CURRENT_LOCATION = "CURRENT_LOCATION"
        private val INIT_FLOW = "INIT_FLOW"

        /**
         * initFlow is non-null here, which keeps the !! uses above from failing. A null location
         * simply leaves the extra out.
         */
        fun getCallingIntent(context: Context,
                             currentLocation: ShotlLocation?,
                             initFlow: String): Intent {
            val intent = Intent(context, AddFavoriteActivity::class.java)

            if (currentLocation != null)
                intent.putExtra(CURRENT_LOCATION, currentLocation)

            intent.putExtra(INIT_FLOW, initFlow)

            return intent
        }

    }

}
