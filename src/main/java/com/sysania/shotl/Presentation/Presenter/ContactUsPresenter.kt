/*
 * Loads the contact areas for the user's session and current location, then shows a spinner and
 * the details of the selected area. The repository's reply arrives through the ContactInfo
 * callbacks. The mapped list is kept in ContactInfoUseCase, which also tracks the selected area
 * and its phone. Any failure hides the spinner and the area details and shows a message.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.data.repository.IAreasRepository
import com.sysania.data.repository.IUserRepository
import com.sysania.domain.api.shotl.responses.ShotlNewAPIError
import com.sysania.domain.api.shotl.responses.contact.ResponseContactInfoArea
import com.sysania.domain.entities.ShotlLocation
import com.sysania.domain.mappers.ContactInfoMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.IContactUs
import com.sysania.usecases.areas.ContactInfoUseCase
import com.sysania.usecases.areas.IContactInfoUseCase
import com.sysania.utils.Validations

class ContactUsPresenter:

        IContactUs.Presenter,

        ShotlCallbacks.ContactInfo{

    /**
     * Both references are null outside attachView and detachView; all calls on them are null-safe.
     */
    private var base: IBase? = null
    private var view: IContactUs.View? = null

    private val TAG = ContactUsPresenter::class.java.simpleName

    private val areasRepository: IAreasRepository = DependencyProviderData.provideAreasRepository()
    private val userRepository: IUserRepository = DependencyProviderData.provideUserRepository()
    private val ucContactInfo: IContactInfoUseCase = ContactInfoUseCase()

    override fun attachView(base: IBase, view: IContactUs.View) {
        this.base = base
        this.view = view
    }

    override fun detachView() {
        base = null
        view = null
    }

    override fun getContactInfoAreas(currentLocation: ShotlLocation?) {
        view?.showProgressBar()
        // The progress bar is hidden again in each of the three callbacks.
        areasRepository.getContactInfoAreas(userRepository.userSession, currentLocation, this)
    }

    override fun selectArea(pos: Int) {
        ucContactInfo.selectArea(pos)
        // The use case resolves the position to an area; the view then shows whatever area it
        // reports as selected.
        view?.showInfoArea(ucContactInfo.contactInfoAreaSelected)
    }

    override fun getPhoneSelectedArea(): String? {
        // Reflects the most recent selectArea call.
        return ucContactInfo.phone
    }

    override fun checkHasNumbers(phoneArea: String?): Boolean {
        // A null phone counts as having no numbers.
        if (phoneArea == null)
            return false
        else
            return Validations.hasNumbers(phoneArea)
    }

    /**
     * -------------------------------------------------------------------
     * Callback
     * -------------------------------------------------------------------
     */

    override fun onContactInfoSuccess(responseContactInfoAreas: MutableList<ResponseContactInfoArea>) {
        view?.hideProgressBar()

        val contactInfoAreas = ContactInfoMapper.transform(responseContactInfoAreas)
        ucContactInfo.contactInfoAreas = contactInfoAreas
        // The area count decides whether a choice is offered. With 0 areas, the spinner and
        // details are hidden. With 1, the spinner is hidden and that area is shown. With 3, the
        // spinner lists the 3 names and the first is shown by default.
        when (contactInfoAreas.size) {
            0 -> {
                view?.hideSpinnerAreas()
                view?.hideInfoArea()
            }
            1 -> {
                view?.hideSpinnerAreas()
                ucContactInfo.selectArea(0)
                view?.showInfoArea(ucContactInfo.contactInfoAreaSelected)
            }
            else -> {
                view?.showSpinnerAreas(ucContactInfo.areaNames)
                ucContactInfo.selectArea(0)
                view?.showInfoArea(ucContactInfo.contactInfoAreaSelected)
            }
        }
    }

    override fun onContactInfoError(responseError: ShotlNewAPIError) {
        view?.hideProgressBar()
        view?.hideSpinnerAreas()
        view?.hideInfoArea()

        // API errors show the server's message in a toast.
        base?.showToast(responseError.message)
    }

    override fun onContactInfoFail() {
        view?.hideProgressBar()
        view?.hideSpinnerAreas()
        view?.hideInfoArea()

        // Failures without an API error show a snackbar with no message.
        base?.showSnackbar(null)
    }

}
