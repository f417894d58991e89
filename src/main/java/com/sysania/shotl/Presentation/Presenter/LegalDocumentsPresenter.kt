/*
 * Only stores or clears its view reference through attachView and detachView. There are no other
 * methods, so there is no call order to keep.
 */
package com.sysania.shotl.Presentation.Presenter

import com.sysania.shotl.Presentation.Contracts.ILegalDocuments

class LegalDocumentsPresenter: ILegalDocuments.Presenter{

    private val TAG = LegalDocumentsPresenter::class.java.simpleName

    /**
     * Vars Dependecys
     */
    private var view: ILegalDocuments.View? = null

    /**
     * Attach Detach Methods
     */
    override fun attachView(view: ILegalDocuments.View) {
        this.view = view
    }
    override fun detachView() {
        this.view = null
    }

}
