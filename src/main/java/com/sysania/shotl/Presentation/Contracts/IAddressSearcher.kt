package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation

/**
 * Address search of the main map: the user's favourites first, then places matching the typed text.
 * The chosen place is handed back to the map through Singleton.placeSelected.
 */
interface IAddressSearcher {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * Searches from two characters on; a shorter text shows the favourites again.
         */
        fun insertText(text: String, currentLocation: ShotlLocation?)
        fun getInitFavorites()
        fun deleteFavorite(place: Place)
    }

    interface View {

        fun showPlaces(places: List<Place>)
        fun goToAddFavorite()
        fun showPopupManageFavorite(favoriteToManage: Place)
        fun returnToMain()
    }
}
