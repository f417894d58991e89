/*
 * Loads and deletes the user's favourite places through UCPlaces, and acts as the callback for
 * both requests. Every outcome of a load (success, API error or failure) ends in showFavorites.
 * The list always passes through addEmptyFavoriteIfItNecessary with the localised favorite and add
 * labels, so the view gets a list even when the request failed. A successful delete starts a new
 * getFavorites, so the shown list is only refreshed from the server. base and view are nullable
 * and cleared in detachView, so late callbacks change nothing on screen.
 */
package com.sysania.shotl.Presentation.Presenter

import android.content.Context

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.FavoritesDelete.ResponseFavoritesDelete
import com.sysania.domain.api.shotl.responses.FavoritesGet.ResponseFavoritesGet
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.Place
import com.sysania.domain.mappers.PlaceMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IMyFavorites
import com.sysania.shotl.R
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.user_profile.UCPlaces

import java.util.ArrayList

/**
 * The context is used here only to read the two string resources for the placeholder entry.
 */
class MyFavoritesPresenter(private val context: Context) : IMyFavorites.Presenter, ShotlCallbacks.Favorites.Get, ShotlCallbacks.Favorites.Delete {

    private var base: IBase? = null
    private var view: IMyFavorites.View? = null

    private val TAG = MyFavoritesPresenter::class.java.simpleName

    private val ucPlaces: UCPlaces = DependencyProviderUseCases.provideUCPlaces()

    override fun attachView(base: IBase, view: IMyFavorites.View) {
        this.base = base
        this.view = view
    }

    override fun getInitFavorites() {
        ucPlaces.getFavorites(this)
    }

    override fun deleteFavorite(place: Place) {
        ucPlaces.deleteFavorite(place, this)
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * The API items are mapped to Place entities first, and then the use case may add the
     * placeholder entry.
     */
    override fun onGetFavoriteSuccess(responseFavoritesGet: List<ResponseFavoritesGet>) {
        val data = ucPlaces.addEmptyFavoriteIfItNecessary(
            PlaceMapper.transform(responseFavoritesGet),
            context.getString(R.string.favorite),
            context.getString(R.string.add)
        )
        view?.showFavorites(data)
    }

    /**
     * On an API error the toast shows the server's message. The view still gets a list, built from
     * an empty one.
     */
    override fun onGetFavoriteError(responseError: ShotlNewAPIError) {
        base?.showToast(responseError.message)
        view?.showFavorites(ucPlaces.addEmptyFavoriteIfItNecessary(
            ArrayList<Place>(),
            context.getString(R.string.favorite),
            context.getString(R.string.add)
        ))
    }

    /**
     * A failure carries no details, so the toast gets null.
     */
    override fun onGetFavoriteFail() {
        base?.showToast(null)
        view?.showFavorites(ucPlaces.addEmptyFavoriteIfItNecessary(
            ArrayList<Place>(),
            context.getString(R.string.favorite),
            context.getString(R.string.add)
        ))
    }

    /**
     * A response with success false carries its own error. Its message, which may be null, is
     * toasted, and the list is not reloaded.
     */
    override fun onDeleteFavoriteSuccess(responseFavoritesDelete: ResponseFavoritesDelete) {
        if(responseFavoritesDelete.success){
            ucPlaces.getFavorites(this)
        }else{
            base?.showToast(responseFavoritesDelete.error?.message)
        }
    }

    /**
     * Nothing is reloaded when a delete fails.
     */
    override fun onDeleteFavoriteError() {
        base?.showToast(null)
    }
}
