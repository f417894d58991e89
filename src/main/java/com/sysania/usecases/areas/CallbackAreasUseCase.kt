/*
 * Declares what the areas use case asks its presenter to do: draw polygons, bases and center pins,
 * report config completion, and show progress or errors.
 */
package com.sysania.usecases.areas

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.ShotlLocation

interface CallbackAreasUseCase {
    fun printPolygonOfAreas(areas: MutableList<Area>)
    fun printBasesOfArea(area: Area)
    fun printCenterPins(centerPins: MutableList<ShotlLocation>)
    fun configAreasCalculated()

    fun showProgressBar()
    fun hideProgressBar()
    fun showError(msg: String?)
}
