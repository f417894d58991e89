/*
 * Lets the user choose one of several overlapping areas for a service that is being created. The
 * service taken from the intent is stored in the CreateServiceUseCase instance. selectArea sets
 * the chosen area through it and then hands the same stored service to the ride chooser through
 * base. saveNewServiceFromIntent has to run before getService or selectArea, because both read the
 * stored service.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IOverlappingAreas
import com.sysania.usecases.rides.CreateServiceUseCase
import com.sysania.usecases.rides.ICreateServiceUseCase

class OverlappingAreasPresenter: IOverlappingAreas.Presenter {

    private val TAG = OverlappingAreasPresenter::class.java.simpleName

    private var base: IBase? = null
    private var view: IOverlappingAreas.View? = null

    private val ucCreateServiceUseCase : ICreateServiceUseCase =
        CreateServiceUseCase()

    override fun attachView(base: IBase, view: IOverlappingAreas.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        this.base = null
        this.view = null
    }

    override fun saveNewServiceFromIntent(newServiceFromIntent: Service) {
        ucCreateServiceUseCase.newService = newServiceFromIntent
    }

    /**
     * Returns the use case's current service, including any area already set by selectArea.
     */
    override fun getService(): Service = ucCreateServiceUseCase.newService

    override fun selectArea(area: Area) {
        // The area is set first, so the service passed on below is read after setAreaService has
        // run.
        ucCreateServiceUseCase.setAreaService(area)
        base?.goToChooseRide(ucCreateServiceUseCase.newService)
    }
}
