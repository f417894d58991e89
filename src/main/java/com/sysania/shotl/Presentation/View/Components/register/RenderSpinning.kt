/*
 * Sets up the register screen for the location step. It hides every input, image, choice-button,
 * checkbox, phone, extra-data, separator and birth-date section, leaves only the location layout
 * visible and copies the title from the config. Each view is nullable, so any view absent from
 * RegisterViews is skipped without error.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.view.View

import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

class RenderSpinning: RegisterRender() {

    override fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister) {

        views.layoutInput1?.visibility = View.GONE
        views.layoutInput2a?.visibility = View.GONE
        views.layoutInput2b?.visibility = View.GONE
        views.layoutInput3?.visibility = View.GONE
        views.centralImg?.visibility = View.GONE

        views.layoutDoubleButtons?.visibility = View.GONE
        views.btnFirstChoice?.visibility = View.GONE
        views.btnSecondChoice?.visibility = View.GONE

        // This is the only section left visible, so the location block is the only thing shown
        // under the title.
        views.layoutLocation?.visibility = View.VISIBLE
        views.layoutCheckBox?.visibility = View.GONE
        views.layoutPhone?.visibility = View.GONE

        views.layoutCheckBoxRight?.visibility = View.GONE
        views.layoutOtherData?.visibility = View.GONE
        views.txtSeparateInputs?.visibility = View.GONE
        views.dateBirth?.visibility = View.GONE

        views.title?.text = config.title
    }
}
