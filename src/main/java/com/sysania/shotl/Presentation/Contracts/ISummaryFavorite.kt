package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.Place
import com.sysania.domain.entities.ShotlLocation

/**
 * Naming and saving a favourite place, new or edited.
 */
interface ISummaryFavorite {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        /**
         * initFlow names the screen to return to once saved.
         */
        fun saveFavorite(place: Place, currentLocation: ShotlLocation?, initFlow: String)
        fun editFavorite(place: Place, currentLocation: ShotlLocation?, initFlow: String)
    }

    interface View
}
