package com.sysania.usecases.rides

import com.sysania.domain.entities.History

/**
 * What [HistoryUseCase] reports to the ride-history screen.
 */
interface CallbackHistory {

    /** The first page, replacing whatever the list showed. */
    fun showHistories(histories: List<History>)

    /** A further page, to append to the list. */
    fun addHistoriesAndShowThem(histories: List<History>)

    /** A refused or failed request; null when there is no message to show. */
    fun showError(msg: String?)

    /** The session expired: log in again, then ask for the first page again. */
    fun invalidSession()
}
