package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation

/**
 * First step of adding a favourite place: searching for it by text.
 */
interface IAddFavorite {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * Searches from two characters on; a shorter text clears the list.
         */
        fun insertText(text: String, currentLocation: ShotlLocation?)
    }

    interface View {

        fun showPlaces(places: List<Place>)
        fun clearList()
        /**
         * Called by the result list when a place is picked.
         */
        fun goToSummaryFavorite(favoritePlace: Place?)
    }
}
