package com.sysania.shotl.Presentation.Contracts

import com.sysania.domain.entities.ContactInfoArea
import com.sysania.domain.entities.ShotlLocation

/**
 * Contact details of the operators near the user, one area at a time.
 */
interface IContactUs {

    interface Presenter : BasePresenter {

        fun attachView(base: IBase, view: View)
        fun getContactInfoAreas(currentLocation: ShotlLocation?)
        /**
         * pos is the position in the list of areas last shown.
         */
        fun selectArea(pos: Int)
        fun getPhoneSelectedArea(): String?
        fun checkHasNumbers(phoneArea: String?): Boolean
    }

    interface View {

        fun showProgressBar()
        fun hideProgressBar()
        fun showSpinnerAreas(areaNames: List<String>)
        fun hideSpinnerAreas()
        fun showInfoArea(contactInfoSelectedArea: ContactInfoArea?)
        fun hideInfoArea()
    }
}
