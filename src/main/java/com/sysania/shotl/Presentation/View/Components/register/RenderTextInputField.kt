/*
 * Sets up the register screen for a text-entry step, driven entirely by RegisterConfig. rendering
 * first chooses between the extra-data layout (two spinners filled from the config's adapters, and
 * a checkbox label parsed as HTML) and the single input layout. It then hides the sections this
 * step never uses and applies the icon and password choices. Because the password branch runs
 * after the first branch, it can hide layoutInput1 again even when the else branch above made it
 * visible. Finally it focuses input1 and fills its hint, input type, title, subtitle and text from
 * the config.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.AdapterView

import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

class RenderTextInputField: RegisterRender() {

    private val TAG = RenderTextInputField::class.java.simpleName

    override fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister) {

        // isOtherScreen swaps the single input for the extra-data block and the right-hand
        // checkbox, and the else branch hides both again, so a reused view tree does not keep the
        // previous mode.
        if(config.isOtherScreen){
            views.layoutOtherData?.visibility = View.VISIBLE
            views.layoutInput1?.visibility = View.GONE

            views.layoutCheckBoxRight?.visibility = View.VISIBLE
            views.spinner1?.adapter = config.dataSpinner1
            views.spinner2?.adapter = config.dataSpinner2

            views.spinner1?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            views.spinner2?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

            // textCheckbox3 may contain HTML markup, so it is turned into styled text by the
            // toSpanned helper below instead of being set as a plain string.
            views.txtCheckbox3?.text = config.textCheckbox3.toSpanned()
        } else {
            views.layoutOtherData?.visibility = View.GONE
            views.layoutInput1?.visibility = View.VISIBLE

            views.layoutCheckBoxRight?.visibility = View.GONE
        }

        views.layoutInput3?.visibility = View.GONE
        views.centralImg?.visibility = View.GONE

        views.layoutDoubleButtons?.visibility = View.GONE
        views.btnFirstChoice?.visibility = View.GONE
        views.btnSecondChoice?.visibility = View.GONE

        views.layoutLocation?.visibility = View.GONE
        views.layoutCheckBox?.visibility = View.GONE
        views.layoutPhone?.visibility = View.GONE

        views.txtSeparateInputs?.visibility = View.GONE
        views.dateBirth?.visibility = View.GONE


        // A result of 0 is read as "no icon" by the check below.
        val iconInInput = config.iconInInput()

        // With an icon, only the two password-field icons are shown. imgInput1 is given the image
        // too but stays hidden in both branches.
        if (iconInInput != 0){
            views.imgInput1?.visibility = View.GONE
            views.imgInput2a?.visibility = View.VISIBLE
            views.imgInput2b?.visibility = View.VISIBLE

            views.imgInput1?.setImageResource(iconInInput)
            views.imgInput2a?.setImageResource(iconInInput)
            views.imgInput2b?.setImageResource(iconInInput)
        } else {
            views.imgInput1?.visibility = View.GONE
            views.imgInput2a?.visibility = View.GONE
            views.imgInput2b?.visibility = View.GONE
        }

        // Password mode shows the two password fields in place of input1 and empties them on every
        // render, so the fields start blank each time this step is drawn.
        if (config.isPassword){
            views.layoutInput1?.visibility = View.GONE
            views.layoutInput2a?.visibility = View.VISIBLE
            views.layoutInput2b?.visibility = View.VISIBLE

            views.input2a?.setText("")
            views.input2b?.setText("")
        } else {
            views.layoutInput2a?.visibility = View.GONE
            views.layoutInput2b?.visibility = View.GONE
        }

        views.input1?.requestFocus()
        views.input1?.hint = config.placeHolder
        views.input1?.inputType = config.inputType

        views.title?.text = config.title
        views.subtitle?.text = config.subtitle

        // input1 is filled from config.data in every mode, even when its layout has been hidden by
        // the branches above.
        views.input1?.setText(config.data)
    }

    // Parses the HTML markup of the text
    private fun String.toSpanned(): Spanned{
        // From API 24 the overload that takes flags is used. FROM_HTML_MODE_LEGACY keeps the same
        // parsing as the single-argument form used on older versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this,Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }
}
