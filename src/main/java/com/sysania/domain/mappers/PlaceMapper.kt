package com.sysania.domain.mappers

import com.sysania.domain.api.shotl.responses.FavoritesGet.ResponseFavoritesGet
import com.sysania.domain.api.shotl.responses.Location.GeneralResponseAddressCoordinates
import com.sysania.domain.api.shotl.responses.SearchPlaces.ResponseSearchPlaces
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation

/**
 * Turns search results and favourites into the places the lists show.
 */
class PlaceMapper {

    companion object {

        /**
         * Search results in the order they are listed: favourites, stops, then addresses. With
         * [forFavorites] (choosing a new favourite) the user's favourites are left out and stops and
         * addresses get the STOP_FAVORITES and SEARCHER_FAVORITES types.
         */
        fun transform(responseSearchPlaces: ResponseSearchPlaces, forFavorites: Boolean): List<Place> {
            val places: MutableList<Place> = ArrayList()
            if (!forFavorites) {
                responseSearchPlaces.favorites?.forEach {
                    places.add(place(it.id, it.name, it.address, it.location, Place.TYPE.FAVORITE))
                }
            }
            val stopType = if (forFavorites) Place.TYPE.STOP_FAVORITES else Place.TYPE.STOP
            responseSearchPlaces.stops?.forEach {
                places.add(place(it.id, it.name, it.address, it.location, stopType))
            }
            val addressType = if (forFavorites) Place.TYPE.SEARCHER_FAVORITES else Place.TYPE.SEARCHER
            responseSearchPlaces.places?.forEach {
                places.add(place(it.id, it.name, it.address, it.location, addressType))
            }
            return places
        }

        /**
         * The user's favourites, in the order given.
         */
        fun transform(responseFavoritesGet: List<ResponseFavoritesGet>): List<Place> =
            responseFavoritesGet.map { place(it.id, it.name, it.address, it.location, Place.TYPE.FAVORITE) }

        /**
         * A place without coordinates gets no location.
         */
        private fun place(
            id: String?,
            name: String?,
            address: String?,
            coordinates: GeneralResponseAddressCoordinates?,
            type: Place.TYPE
        ): Place {
            val location = coordinates?.let {
                ShotlLocation(it.latitude, it.longitude).also { location -> location.addr = address }
            }
            return Place(id, name, type.name, location)
        }
    }
}
