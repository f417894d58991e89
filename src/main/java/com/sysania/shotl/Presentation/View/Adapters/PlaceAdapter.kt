/*
 * Shows a list of places and turns clicks into screen navigation for several screens that share
 * this adapter. The tag tells which screen owns the adapter: MyFavoritesActivity,
 * AddressSearcherActivity or AddFavoriteActivity. goToPlace and manageFavorite cast the activity
 * to that screen's contract interface. setPlaces stores the list and computes linePosition once,
 * so that binding can render the first SEARCHER or STOP row differently. goToPlace picks its
 * action from the place's type and the tag. Selections made from the address searcher are stored
 * in the shared singleton's placeSelected before the screen returns to main.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Presentation.Contracts.IAddFavorite
import com.sysania.shotl.Presentation.Contracts.IAddressSearcher
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMyFavorites
import com.sysania.shotl.Presentation.View.Activities.AddFavoriteActivity
import com.sysania.shotl.Presentation.View.Activities.AddressSearcherActivity
import com.sysania.shotl.Presentation.View.Activities.MyFavoritesActivity
import com.sysania.shotl.Presentation.View.Holders.PlaceHolder

/**
 * The tag must equal one of the activities' TAG constants for most branches to act, and the
 * activity must implement that screen's contract interface.
 */
class PlaceAdapter(private val activiy: Activity, val tag: String) : RecyclerView.Adapter<PlaceHolder>() {
    private val TAG = PlaceAdapter::class.java.simpleName
    /** Position of the first SEARCHER or STOP row, the one rendered with its line; -1 when none. */
    private var linePosition: Int = -1

    private val singleton = Singleton.getInstance()

    private var places: List<Place> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceHolder {
        val view = LayoutInflater.from(parent.context).inflate(PlaceHolder.layoutId, parent, false)
        return PlaceHolder(view, this)
    }

    override fun onBindViewHolder(holder: PlaceHolder, position: Int) {

        val place = places[position]

        // Only the first SEARCHER or STOP row of the list is rendered with true, however the rows
        // are recycled.
        if (position == linePosition) {
            holder.render(place, true)
        } else {
            holder.render(place, false)
        }


    }

    override fun getItemCount(): Int {
        return places.size
    }

    fun setPlaces(places: List<Place>) {
        // Found once per list, for the binds to compare their position with.
        linePosition = places.indexOfFirst { it.type == Place.TYPE.SEARCHER.name || it.type == Place.TYPE.STOP.name }
        this.places = places
        notifyDataSetChanged()
    }


    fun goToPlace(position: Int) {
        // A negative position returns to main from the favorites or searcher screen; with any
        // other tag, nothing happens.
        if (position < 0) {
            if (tag == MyFavoritesActivity.TAG)
                (activiy as IMyFavorites.View).returnToMain()
            else if (tag == AddressSearcherActivity.TAG)
                (activiy as IAddressSearcher.View).returnToMain()
        } else {
            // Place.type is a string, so it is compared against the enum names. Any type not
            // matched below goes to IBase.goToMain whatever the tag.
            val type = places[position].type
            if (type == Place.TYPE.NOT_SAVED.name) {
                if (tag == MyFavoritesActivity.TAG)
                    (activiy as IMyFavorites.View).goToAddFavorite()
                else if (tag == AddressSearcherActivity.TAG)
                    (activiy as IAddressSearcher.View).goToAddFavorite()
            } else if (type == Place.TYPE.SEARCHER_FAVORITES.name || type == Place.TYPE.STOP_FAVORITES.name) {
                // Favorite-type search and stop rows act only on the add-favorite screen, where
                // they open the summary for that place.
                if (tag == AddFavoriteActivity.TAG)
                    (activiy as IAddFavorite.View).goToSummaryFavorite(places[position])
            } else if (type == Place.TYPE.FAVORITE.name) {
                // A saved favorite opens the manage popup on the favorites screen. From the
                // searcher, it is stored as the selected place before returning.
                if (tag == MyFavoritesActivity.TAG)
                    manageFavorite(position)
                else if (tag == AddressSearcherActivity.TAG) {
                    singleton.placeSelected = places[position]
                    (activiy as IAddressSearcher.View).returnToMain()
                }
            } else if (type == Place.TYPE.SEARCHER.name || type == Place.TYPE.STOP.name) {
                // On the favorites screen, a search or stop row only returns to main and records
                // no selection.
                if (tag == MyFavoritesActivity.TAG)
                    (activiy as IMyFavorites.View).returnToMain()
                else if (tag == AddressSearcherActivity.TAG) {
                    singleton.placeSelected = places[position]
                    (activiy as IAddressSearcher.View).returnToMain()
                }
            } else {
                (activiy as IBase).goToMain()
            }
        }
    }

    /**
     * Opens the manage popup for the place at this position on the favorites or searcher screen;
     * any other tag does nothing.
     */
    fun manageFavorite(position: Int) {
        if (tag == MyFavoritesActivity.TAG)
            (activiy as IMyFavorites.View).showPopupManageFavorite(places[position])
        else if (tag == AddressSearcherActivity.TAG)
            (activiy as IAddressSearcher.View).showPopupManageFavorite(places[position])
    }
}
