/*
 * Shows the user's saved places in a vertical list and handles edit and delete through two chained
 * dialogs. The presenter is attached in onCreate before the list is built, and setAdapter asks it
 * for the first favorites only once the adapter is installed, so the showFavorites callback lands
 * on a ready RecyclerView. The presenter drives the screen through the IMyFavorites.View callbacks
 * (showFavorites, goToAddFavorite, showPopupManageFavorite, returnToMain). A delete is confirmed
 * here first and only then handed to presenter.deleteFavorite.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IMyFavorites
import com.sysania.shotl.Presentation.View.Adapters.PlaceAdapter
import com.sysania.shotl.Presentation.View.Components.DividerItemDecoration
import com.sysania.shotl.R
import kotterknife.bindView

class MyFavoritesActivity : BaseActivity(), IMyFavorites.View {

    companion object {
        /**
         * Passed to the adapter and to the inherited navigation helpers to mark this screen as the
         * caller.
         */
        val TAG: String = MyFavoritesActivity::class.java.simpleName

        /**
         * Builds an explicit intent with no extras, since the screen gets all its data from the
         * presenter.
         */
        fun getCallingIntent(context: Context):Intent{
            return Intent(context, MyFavoritesActivity::class.java)
        }
    }

    private val activityLayout: RelativeLayout by bindView(R.id.activity_my_favorites)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val recyclerViewPlaces:RecyclerView by bindView(R.id.rv_places)
    /**
     * Built during construction, before onCreate; the activity is handed to it again through
     * attachView in onCreate.
     */
    private val presenter: IMyFavorites.Presenter = DependencyProvider.provideMyFavoritesPresenter(this)
    private val adapter: PlaceAdapter = PlaceAdapter(this, TAG)

    override fun getActivityView(): View {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setAdapter, because setAdapter calls getInitFavorites and any result
        // comes back through this view.
        presenter.attachView(this, this)

        setToolbar()
        setAdapter()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.my_favorites)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setAdapter() {
        recyclerViewPlaces.layoutManager = LinearLayoutManager(this)
        recyclerViewPlaces.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        recyclerViewPlaces.itemAnimator = DefaultItemAnimator()
        recyclerViewPlaces.adapter = adapter
        // Triggered only after the adapter is set, so the list that showFavorites passes in has
        // somewhere to go.
        presenter.getInitFavorites()
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
    }


    override fun getLayoutID(): Int {
        return R.layout.activity_my_favorites
    }

    /**
     * Swaps the adapter's contents for the list the presenter supplies.
     */
    override fun showFavorites(favoritesWithNext: MutableList<Place>) {
        adapter.setPlaces(favoritesWithNext)
    }

    override fun goToAddFavorite() {
        // The shared current location from Singleton is passed, with TAG, to the inherited
        // goToAddFavorite overload as the starting point.
        val currentLocation = Singleton.getInstance().getCurrentLocation()
        goToAddFavorite(currentLocation,TAG)
    }

    override fun showPopupManageFavorite(favoriteToManage: Place) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_manage_favorite)

        // The popup layout must hold these three ids; a missing view makes the non-null cast
        // throw.
        val btnEdit = dialog.findViewById<View>(R.id.btnEdit) as TextView
        val btnDelete = dialog.findViewById<View>(R.id.btnDelete) as TextView
        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as TextView

        btnEdit.setOnClickListener {
            // The edit flow gets null for the second argument and the "EDIT_FAVORITE" mode string.
            goToSummaryFavorite(favoriteToManage, null, "EDIT_FAVORITE",TAG)
            dialog.dismiss()
        }
        btnDelete.setOnClickListener {
            // Dismissed first, so only the confirmation dialog is on screen; nothing is deleted
            // yet.
            dialog.dismiss()
            showPopupAreYouSureDelete(favoriteToManage)
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Called by the presenter to leave this screen.
     */
    override fun returnToMain() {
       finish()
    }

    private fun showPopupAreYouSureDelete(favoriteToManage: Place) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_are_you_sure_delete)

        val btnYes = dialog.findViewById<View>(R.id.btnYes) as Button
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as Button

        btnYes.setOnClickListener {
            // Only the Yes button reaches the presenter. No, or closing the dialog, leaves the
            // favorite untouched.
            presenter.deleteFavorite(favoriteToManage)
            dialog.dismiss()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onDestroy() {
        // Detached so the cached presenter no longer holds this view once it is torn down.
        presenter.detachView()
        super.onDestroy()
    }

}
