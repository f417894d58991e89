/*
 * Defines the contract between the registration screen and its presenter. The presenter takes the
 * list of form types, drives the screen workflow, registration and SMS code requests, picks the
 * backend environment URL, and handles location and area checks. The view gives back the matching
 * UI hooks: location buttons, spinner and tick animations, the progress bar, moving to the next
 * screen, and the phone number read from the SIM.
 */
package com.sysania.shotl.Presentation.Contracts

import android.location.Location
import com.sysania.domain.entities.FormType
import com.sysania.domain.entities.RegisterViews
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.entities.SignalType

interface IRegister {

    interface Presenter : BasePresenter {

        // Setup
        fun attachView(base: IBase, view: View)

        // Back ends
        fun init(formTypes: List<FormType>)
        fun isGPSEnabled()
        fun register()
        fun requestNewSMSCode()
        fun workflow(formTypes: List<FormType>, currentScreen: FormType)
        /**
         * Nullable result, so callers must handle null as well as true and false.
         */
        fun canGoToNextScreen(): Boolean?
        fun setUrlEnvironmentLOCAL(ip : String)
        fun setUrlEnvironmentPRO()
        fun setUrlEnvironmentSANDBOX()
        fun setUrlEnvironmentBETA()
        fun setUrlEnvironmentPRE()
        fun getUrlLocal() : String
        fun setDefaultEnvironment()
        /**
         * Nullable, unlike getUrlLocal, so callers must handle a missing environment.
         */
        fun getEnvironment() : String?
        fun getMsgSentNewCode() : String?

        // Location
        fun setTitleLocationActivated(views: RegisterViews)
        /**
         * The location is nullable, so the register model can be updated without a position fix.
         */
        fun updateModelRegister(views: RegisterViews, currentLocation: ShotlLocation?)
        fun connectLocationProvider()
        fun configureAndLoadScreenFromType(views: RegisterViews)
        fun disconnectLocationProvider()
        fun stopLocationsUpdates()
        fun checkArea()
    }

    interface View {

        // Location
        fun handleNewLocation(location: Location)
        fun showLocateBtn()
        fun hideLocateBtn()
        fun showActivateLocationBtn()
        fun showSendLocationBtn()
        fun showDialogGPS()
        fun hideAnimateSpinner()
        fun showAnimateSpinner()
        fun stopAnimateSpinner()
        fun showAnimateTick()
        fun onAreaSuccess()
        fun showMsgNoSignalGPS(signalTypeGPS: SignalType.GPS)
        fun showProgressBar()
        fun hideProgressBar()
        /**
         * Null when the SIM does not expose its number.
         */
        fun getPhoneFromSIM() : String?
        fun nextScreen()
        fun showMsgSentNewCode()
        /**
         * Lets the presenter push the ordered list of form screens to the view.
         */
        fun setFormViews(formViews: List<FormType>)

    }

}
