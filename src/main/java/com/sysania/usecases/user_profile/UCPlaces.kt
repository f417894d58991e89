package com.sysania.usecases.user_profile

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation

/**
 * Address search and the user's favourite places. Results go to the callback given to each call.
 */
class UCPlaces {

    private val TAG = UCPlaces::class.java.simpleName

    private val userRepository = DependencyProviderData.provideUserRepository()
    private val areasRepository = DependencyProviderData.provideAreasRepository()

    /** Places and stops matching [text], nearest to [currentLocation] first when it is known. */
    fun searchPlaces(text: String, currentLocation: ShotlLocation?, callback: ShotlCallbacks.SearchPlaces) {
        areasRepository.searchPlaces(userRepository.getUserSession(), text, currentLocation, callback)
    }

    fun getFavorites(callback: ShotlCallbacks.Favorites.Get) {
        userRepository.favoritesGet(callback)
    }

    fun createFavorite(place: Place, callback: ShotlCallbacks.Favorites.Create) {
        userRepository.favoritesCreate(place, callback)
    }

    fun editFavorite(place: Place, callback: ShotlCallbacks.Favorites.Edit) {
        userRepository.favoritesEdit(place, callback)
    }

    fun deleteFavorite(place: Place, callback: ShotlCallbacks.Favorites.Delete) {
        userRepository.favoritesDelete(place, callback)
    }

    /**
     * The favourites followed by the row that offers to add one (a [Place.TYPE.NOT_SAVED] place
     * titled [favoriteLabel], with [addLabel] as its address line). The row is not added twice.
     */
    fun addEmptyFavoriteIfItNecessary(places: List<Place>, favoriteLabel: String, addLabel: String): MutableList<Place> {
        val favoritesWithNext = places.toMutableList()
        if (favoritesWithNext.none { it.type == Place.TYPE.NOT_SAVED.name }) {
            val addRow = ShotlLocation()
            addRow.addr = addLabel
            favoritesWithNext.add(Place(null, favoriteLabel, Place.TYPE.NOT_SAVED.name, addRow))
        }
        return favoritesWithNext
    }
}
