/*
 * Shows the areas that overlap for a newly created service so the user can pick one. The service
 * and areas arrive as intent extras written by getCallingIntent, with each area under its own
 * numbered key. onCreate unpacks them, then hands the service to the presenter, the areas to the
 * adapter, and user picks to the presenter through selectArea. The presenter is attached in
 * onCreate and detached in onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IOverlappingAreas
import com.sysania.shotl.Presentation.View.Adapters.OverlappingAreasAdapter
import com.sysania.shotl.R

import kotterknife.bindView

class OverlappingAreasActivity : BaseActivity(), IOverlappingAreas.View {

    private val TAG = OverlappingAreasActivity::class.java.simpleName

    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val activityLayout by bindView<RelativeLayout>(R.id.activity_overlapping_areas)
    private val rvOverlappingAreas by bindView<RecyclerView>(R.id.rv_overlapping_areas)

    /**
     * Created with the activity, but only used between attachView in onCreate and detachView in
     * onDestroy.
     */
    private val presenter = DependencyProvider.provideOverlappingAreasPresenter()

    private var adapter: OverlappingAreasAdapter? = null

    private lateinit var newServiceFromIntent: Service
    /**
     * Filled by getInfoIntent before setAdapter hands it to the adapter.
     */
    private val overlappingAreas = mutableListOf<Area>()

    override fun getActivityView(): View? {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attached before the other steps, which call into the presenter.
        presenter.attachView(this, this)

        // Must run before setAdapter, which builds the adapter from presenter.service after the
        // intent's service has been passed to the presenter.
        getInfoIntent()
        setToolbar()
        setAdapter()
        setListeners()
    }

    private fun getInfoIntent() {
        // The intent must carry a Service under NEW_SERVICE, because the non-null cast throws
        // otherwise.
        newServiceFromIntent = intent.getSerializableExtra(NEW_SERVICE) as Service
        presenter.saveNewServiceFromIntent(newServiceFromIntent)

        // Defaults to 0 when absent, and 1..0 is an empty range, so no areas are read.
        val countOverlappingAreas = intent.getIntExtra(COUNT_OVERLAPPING_AREAS, 0)
        for (i in 1..countOverlappingAreas) {
            // Keys are 1-based, as written by getCallingIntent; a missing key yields null and is
            // skipped.
            val area = intent.getSerializableExtra(OVERLAPPING_AREAS + i) as Area?
            area?.let { overlappingAreas.add(it) }
        }
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        title = getString(R.string.choose_ride_provider)
    }

    private fun setAdapter() {
        rvOverlappingAreas.layoutManager = LinearLayoutManager(this)
        adapter = OverlappingAreasAdapter(this, presenter.service)
        rvOverlappingAreas.adapter = adapter
        adapter?.setAreas(overlappingAreas)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_overlapping_areas
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun selectArea(area: Area) {
        presenter.selectArea(area)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, not only the first.
        adapter?.clearPossiblesSelections()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {

        private const val NEW_SERVICE = "NEW_SERVICE"
        private const val COUNT_OVERLAPPING_AREAS = "COUNT_OVERLAPPING_AREAS"
        private const val OVERLAPPING_AREAS = "OVERLAPPING_AREAS"

        /**
         * A list of 3 areas is stored under OVERLAPPING_AREAS1, OVERLAPPING_AREAS2 and
         * OVERLAPPING_AREAS3. count is stored separately from the list size. The reader loops over
         * count, so keys beyond it are ignored and missing ones are skipped as null.
         */
        fun getCallingIntent(context: Context, newService: Service, overlappingAreas: List<Area>,
                             count: Int): Intent {
            val intent = Intent(context, OverlappingAreasActivity::class.java)
            intent.putExtra(NEW_SERVICE, newService)
            intent.putExtra(COUNT_OVERLAPPING_AREAS, count)

            for (i in 1..overlappingAreas.size) {
                val key = OVERLAPPING_AREAS + i
                intent.putExtra(key, overlappingAreas[i - 1])
            }
            return intent
        }
    }
}
