/*
 * Creates or edits a favorite place through the places use case and decides where to navigate once
 * the server answers. saveFavorite and editFavorite store the calling flow and the current
 * location in fields, then pass this presenter as the callback, so the success and error callbacks
 * later read that shared state. The view and base are held only between attachView and detachView.
 * A callback that arrives after detachView finds base null, so it shows nothing and navigates
 * nowhere.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.domain.api.shotl.responses.FavoritesCreate.ResponseFavoritesCreate
import com.sysania.domain.api.shotl.responses.FavoritesEdit.ResponseFavoritesEdit
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.ISummaryFavorite
import com.sysania.shotl.Presentation.View.Activities.AddressSearcherActivity
import com.sysania.shotl.Presentation.View.Activities.MyFavoritesActivity
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.user_profile.UCPlaces

class SummaryFavoritePresenter : ISummaryFavorite.Presenter, ShotlCallbacks.Favorites.Create,
        ShotlCallbacks.Favorites.Edit {

    private val TAG = SummaryFavoritePresenter::class.java.simpleName

    /**
     * Both references are nullable so that detachView can drop them. Every use below goes through
     * a safe call.
     */
    private var view: ISummaryFavorite.View? = null
    private var base: IBase? = null

    /**
     * Set by saveFavorite or editFavorite before the request starts and read by successExit. A
     * second request made before the first answers overwrites it.
     */
    private var initFlow: String? = null
    private var currentLocation: ShotlLocation? = null

    private val ucFavorites : UCPlaces = DependencyProviderUseCases.provideUCPlaces()

    override fun attachView(base: IBase, view: ISummaryFavorite.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * The location and flow must be stored before the use case call, because its callback relies
     * on them to choose the exit screen.
     */
    override fun saveFavorite(place: Place, currentLocation: ShotlLocation?, initFlow: String) {
        this.currentLocation = currentLocation
        this.initFlow = initFlow
        ucFavorites.createFavorite(place, this)
    }

    override fun editFavorite(place: Place, currentLocation: ShotlLocation?, initFlow: String) {
        this.currentLocation = currentLocation
        this.initFlow = initFlow
        ucFavorites.editFavorite(place, this)
    }

    /**
     * A response can arrive with success false. In that case its error message, which may be null,
     * is shown instead of navigating.
     */
    override fun onCreateFavoriteSuccess(responseFavoritesCreate: ResponseFavoritesCreate) {
        if (responseFavoritesCreate.success) successExit() else base?.showToast(responseFavoritesCreate.error?.message)
    }

    /**
     * The failure callbacks carry no details, so the toast gets null.
     */
    override fun onCreateFavoriteError() {
        base?.showToast(null)
    }

    override fun onEditFavoriteSuccess(responseFavoritesEdit: ResponseFavoritesEdit) {
        if(responseFavoritesEdit.success) {
            successExit()
        }
        else {
            base?.showToast(responseFavoritesEdit.error?.message)
        }
    }

    override fun onEditFavoriteError() {
        base?.showToast(null)
    }

    /**
     * Chooses the exit by comparing the stored flow with activity tags. The MyFavoritesActivity
     * tag leads to my favorites. The AddressSearcherActivity tag leads back to the address
     * searcher with the stored location, or to main when there is none. Any other flow value,
     * including null, navigates nowhere.
     */
    private fun successExit(){
        if(initFlow==MyFavoritesActivity.TAG) base?.goToMyFavorites()
        else if(initFlow==AddressSearcherActivity.TAG) {
            if(currentLocation!=null) base?.goToAddressSearcher(currentLocation!!)
            else base?.goToMain()
        }
    }

}
