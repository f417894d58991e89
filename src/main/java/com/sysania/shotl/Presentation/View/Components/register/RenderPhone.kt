/*
 * Sets up the register views for a phone step. Only the phone block is shown, and the country
 * picker starts at the device's internationalization country. The stored number in config.data is
 * then shown without the selected dial code.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.view.View
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

class RenderPhone: RegisterRender() {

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
        views.layoutPhone?.visibility = View.VISIBLE
        views.layoutCheckBoxRight?.visibility = View.GONE
        views.txtSeparateInputs?.visibility = View.GONE
        views.dateBirth?.visibility = View.GONE

        views.title?.text = config.title
        views.subtitle?.text = config.subtitle
        // The country has to be set before the split below, because the dial code it removes is
        // read from this selection.
        views.ccp?.setCountryForNameCode(Info.Internationalization().country())
        views.ccp?.showNameCode(false)
        views.phone?.hint = config.placeHolder

        // This code divides number and country code:
        // the selected country code is stripped from the stored number
        val targetStr = "+${views.ccp?.selectedCountryCode}"
        val str = config.data
        // For example, with dial code 34 selected and data "+34600111222", the field shows
        // "600111222". If "+34" is absent, the field is left untouched.
        if( str.indexOf(targetStr) != -1 ) {
            views.phone?.setText(str.replace(targetStr, ""))
        }
    }

}
