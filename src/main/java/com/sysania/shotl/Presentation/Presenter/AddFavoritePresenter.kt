/*
 * Backs the add-favorite search screen. insertText sends queries of two or more characters to the
 * places use case, with this presenter as the callback. onSearchPlacesSuccess maps successful
 * results into the view's list. Shorter input clears the list instead of searching.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.SearchPlaces.ResponseSearchPlaces
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.PlaceMapper
import com.sysania.shotl.Presentation.Contracts.IAddFavorite
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.user_profile.UCPlaces

class AddFavoritePresenter : IAddFavorite.Presenter, ShotlCallbacks.SearchPlaces {

    private val TAG = AddFavoritePresenter::class.java.simpleName

    // Setup
    private var view: IAddFavorite.View? = null
    private var base: IBase? = null

    // Use cases
    private val ucFavorites: UCPlaces = DependencyProviderUseCases.provideUCPlaces()

    ///////////////////////
    //////// Setup ////////
    ///////////////////////

    override fun attachView(base: IBase, view: IAddFavorite.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    override fun insertText(text: String, currentLocation: ShotlLocation?) {
        // A length of 1 or less clears the list, so "a" clears it while "ab" starts a search.
        if (text.length > 1) {
            // The current location is nullable and is passed through unchanged to the places
            // search.
            ucFavorites.searchPlaces(text, currentLocation, this)
        } else {
            view?.clearList()
        }
    }

    override fun onSearchPlacesSuccess(responseSearchPlaces: ResponseSearchPlaces) {
        // An unsuccessful response is ignored, so the list keeps its previous contents.
        if (responseSearchPlaces.isSuccess) {
            view?.let {
                // The second argument to PlaceMapper.transform is fixed to true for this screen.
                it.showPlaces(PlaceMapper.transform(responseSearchPlaces, true))
            } ?: run {
                // Runs only when the view has been detached. If base is also null, nothing
                // happens.
                base?.goToLoading()
            }
        }
    }

    override fun onSearchPlacesError() {
    }
}
