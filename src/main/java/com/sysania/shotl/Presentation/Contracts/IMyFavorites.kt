/*
 * Contract between the favourites-list presenter and its screen: the presenter loads and deletes
 * favourites, and the view shows the list, opens adding or managing one, or returns to the main
 * screen.
 */
package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Place

/**
 * The user's favourite places, ending with an "add favourite" entry.
 */
interface IMyFavorites {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getInitFavorites()
        fun deleteFavorite(place: Place)
    }

    interface View {

        fun showFavorites(favoritesWithNext: MutableList<Place>)
        fun goToAddFavorite()
        fun showPopupManageFavorite(favoriteToManage: Place)
        fun returnToMain()
    }
}
