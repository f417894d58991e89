package com.sysania.usecases.rides

/**
 * The user's past rides, page by page.
 */
interface IHistoryUseCase {

    /** Page 0, shown in place of the current list. */
    fun getInitialHistory()

    /** Page [page] (from 1), appended to the list. */
    fun getHistory(page: Int)
}
