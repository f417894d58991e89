package com.sysania.shotl.Presentation.Presenter

import android.content.Context

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.FavoritesDelete.ResponseFavoritesDelete
import com.sysania.domain.api.shotl.responses.FavoritesGet.ResponseFavoritesGet
import com.sysania.domain.api.shotl.responses.SearchPlaces.ResponseSearchPlaces
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.PlaceMapper
import com.sysania.shotl.Presentation.Contracts.IAddressSearcher
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.R
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.user_profile.UCPlaces

/**
 * Address search of the main map. Before anything is typed the list shows the user's favourites,
 * ending with an "add favourite" entry; once a search runs it shows what matches the text: the
 * matching favourites first, then stops and addresses. The context is used only to read the two
 * labels of the "add favourite" entry.
 */
class AddressSearcherPresenter(private val context: Context) : IAddressSearcher.Presenter,
        ShotlCallbacks.SearchPlaces, ShotlCallbacks.Favorites.Get, ShotlCallbacks.Favorites.Delete {

    private val TAG = AddressSearcherPresenter::class.java.simpleName

    private var base: IBase? = null
    private var view: IAddressSearcher.View? = null

    private val ucPlaces: UCPlaces = DependencyProviderUseCases.provideUCPlaces()

    /**
     * The favourites list, shown again when the search text is cleared.
     */
    private var favorites: List<Place> = ArrayList()

    override fun attachView(base: IBase, view: IAddressSearcher.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    /**
     * Searches from two characters on, like the favourite search; a shorter text shows the
     * favourites again.
     */
    override fun insertText(text: String, currentLocation: ShotlLocation?) {
        if (text.length > 1) {
            ucPlaces.searchPlaces(text, currentLocation, this)
        } else {
            view?.showPlaces(favorites)
        }
    }

    override fun getInitFavorites() {
        ucPlaces.getFavorites(this)
    }

    override fun deleteFavorite(place: Place) {
        ucPlaces.deleteFavorite(place, this)
    }

    private fun setFavorites(places: List<Place>) {
        favorites = ucPlaces.addEmptyFavoriteIfItNecessary(
                places,
                context.getString(R.string.favorite),
                context.getString(R.string.add))
        view?.showPlaces(favorites)
    }

    /**
     * Results that are not successful leave the list as it is.
     */
    override fun onSearchPlacesSuccess(responseSearchPlaces: ResponseSearchPlaces) {
        if (responseSearchPlaces.isSuccess) {
            view?.showPlaces(PlaceMapper.transform(responseSearchPlaces, false))
        }
    }

    /**
     * Search errors are ignored, so the current list stays as it is.
     */
    override fun onSearchPlacesError() {
    }

    override fun onGetFavoriteSuccess(responseFavoritesGet: List<ResponseFavoritesGet>) {
        setFavorites(PlaceMapper.transform(responseFavoritesGet))
    }

    /**
     * Without the favourites the list still offers the "add favourite" entry.
     */
    override fun onGetFavoriteError(responseError: ShotlNewAPIError) {
        base?.showToast(responseError.message)
        setFavorites(ArrayList())
    }

    override fun onGetFavoriteFail() {
        base?.showToast(null)
        setFavorites(ArrayList())
    }

    override fun onDeleteFavoriteSuccess(responseFavoritesDelete: ResponseFavoritesDelete) {
        if (responseFavoritesDelete.success) {
            ucPlaces.getFavorites(this)
        } else {
            base?.showToast(responseFavoritesDelete.error?.message)
        }
    }

    override fun onDeleteFavoriteError() {
        base?.showToast(null)
    }
}
