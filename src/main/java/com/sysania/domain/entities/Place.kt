package com.sysania.domain.entities

import java.io.Serializable

/**
 * A place the user can pick: a searched address, a favourite or a stop of an area.
 */
class Place(
    var id: String? = null,
    var name: String? = null,
    /**
     * One of the [TYPE] names; callers compare it with `Place.TYPE.X.name`.
     */
    var type: String? = null,
    var location: ShotlLocation? = null
) : Serializable {

    /**
     * For stops: whether it can be chosen now. Stops outside the areas of the chosen pickup are
     * shown greyed out.
     */
    var enabled: Boolean = true

    /**
     * FAVORITE, SEARCHER and STOP are shown by the address searcher; the *_FAVORITES types are the
     * same results shown while choosing a new favourite; NOT_SAVED is an empty favourite slot.
     */
    enum class TYPE {
        SEARCHER,
        FAVORITE,
        NOT_SAVED,
        SEARCHER_FAVORITES,
        STOP,
        STOP_FAVORITES
    }
}
