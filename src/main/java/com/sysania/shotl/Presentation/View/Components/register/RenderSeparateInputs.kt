/*
 * Sets up the register views for a step made of four single-character style inputs. Only the third
 * input layout and its separator text are shown, and all four fields share one input type from the
 * config. Focus starts on the first field, and watchers on the first three hand focus to the next
 * field once text is entered, so the user moves through them in order. modelRegister is neither
 * read nor written here.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews

class RenderSeparateInputs : RegisterRender() {

    private val TAG = RenderSeparateInputs::class.java.simpleName

    override fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister) {
        views.layoutInput1?.visibility = View.GONE
        views.layoutInput2a?.visibility = View.GONE
        views.layoutInput2b?.visibility = View.GONE
        views.layoutInput3?.visibility = View.VISIBLE
        views.centralImg?.visibility = View.GONE
        views.layoutDoubleButtons?.visibility = View.GONE
        views.btnFirstChoice?.visibility = View.GONE
        views.btnSecondChoice?.visibility = View.GONE
        views.layoutLocation?.visibility = View.GONE
        views.layoutCheckBox?.visibility = View.GONE
        views.layoutPhone?.visibility = View.GONE
        views.layoutCheckBoxRight?.visibility = View.GONE
        views.layoutOtherData?.visibility = View.GONE
        views.txtSeparateInputs?.visibility = View.VISIBLE
        views.dateBirth?.visibility = View.GONE

        views.title?.text = config.title
        views.subtitle?.text = config.subtitle

        // One type from the config applies to every box, so the four fields always accept the same
        // kind of input.
        views.input3_1?.inputType = config.inputType
        views.input3_2?.inputType = config.inputType
        views.input3_3?.inputType = config.inputType
        views.input3_4?.inputType = config.inputType

        // Typing starts in the first field; the watchers below then carry focus forward through
        // the chain.
        views.input3_1?.requestFocus()

        // A filled input moves the focus on to the next one
        views.input3_1?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count is the number of characters just inserted. A deletion reports 0 and leaves
                // focus where it is, and pasting several characters still advances only one field.
                if (count != 0) {
                    views.input3_2?.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Same rule as the first watcher, handing focus from the second field to the third.
        views.input3_2?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count != 0) {
                    views.input3_3?.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Same rule again, moving focus from the third field to the fourth.
        views.input3_3?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (count != 0) {
                    views.input3_4?.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // The fourth input has no watcher because it is the last one

    }

}
