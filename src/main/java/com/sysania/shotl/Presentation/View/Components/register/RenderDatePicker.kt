/*
 * Sets up the register views for a date-of-birth step. Every other section, including the image
 * and the choice buttons, is hidden, dateBirth alone is made visible, and the title and subtitle
 * come from the config; modelRegister is not used.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.view.View
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

class RenderDatePicker : RegisterRender() {
    /**
     * Views are reached through safe calls, so any view that RegisterViews lacks is skipped.
     */
    override fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister) {
        views.layoutInput1?.visibility = View.GONE
        views.layoutInput2a?.visibility = View.GONE
        views.layoutInput2b?.visibility = View.GONE
        views.layoutInput3?.visibility = View.GONE
        views.centralImg?.visibility = View.GONE
        views.layoutDoubleButtons?.visibility = View.GONE
        views.btnFirstChoice?.visibility = View.GONE
        views.btnSecondChoice?.visibility = View.GONE
        views.layoutLocation?.visibility = View.GONE
        views.layoutCheckBox?.visibility = View.GONE
        views.layoutOtherData?.visibility = View.GONE
        views.layoutPhone?.visibility = View.GONE
        views.layoutCheckBoxRight?.visibility = View.GONE
        views.txtSeparateInputs?.visibility = View.GONE
        views.dateBirth?.visibility = View.VISIBLE

        views.title?.text = config.title
        views.subtitle?.text = config.subtitle
    }
}
