package com.sysania.usecases.rides

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.History.ResponseHistoryService
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.entities.History

/**
 * Loads the ride history in pages of [STEP] rides. Page 0 replaces the list on the screen, later
 * pages are appended to it.
 */
class HistoryUseCase(private val callback: CallbackHistory) : IHistoryUseCase, ShotlCallbacks.History {

    private val TAG = HistoryUseCase::class.java.simpleName

    private val userRepository = DependencyProviderData.provideUserRepository()
    private val serviceRepository = DependencyProviderData.provideServiceRepository()

    /** The page asked for last, which decides how its answer is shown. */
    private var page = 0

    override fun getInitialHistory() {
        getHistory(0)
    }

    override fun getHistory(page: Int) {
        this.page = page
        serviceRepository.getHistory(userRepository.getUserSession(), page, STEP, this)
    }

    override fun onHistorySuccess(responseHistory: List<ResponseHistoryService>) {
        val histories = responseHistory.map { transform(it) }
        if (page == 0) callback.showHistories(histories) else callback.addHistoriesAndShowThem(histories)
    }

    /** NG0002 (expired session) asks the screen to log in again; other codes show the message. */
    override fun onHistoryError(responseError: ShotlNewAPIError) {
        if (responseError.code == "NG0002") callback.invalidSession() else callback.showError(responseError.message)
    }

    override fun onHistoryFail() {
        callback.showError(null)
    }

    private fun transform(response: ResponseHistoryService) = History(
            origin = response.from,
            destination = response.to,
            date = response.date,
            duration = response.duration,
            timezone = response.timezone,
            amount = response.price?.amount,
            currency = response.price?.currency,
            rideId = response.ride_id,
            areaName = response.area_name
    )

    companion object {
        /** Rides per page. */
        const val STEP = 10
    }
}
