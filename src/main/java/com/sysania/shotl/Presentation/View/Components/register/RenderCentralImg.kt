/*
 * Sets up the shared register views for a step built around a central image. It hides the input,
 * location, phone, other-data and date sections and shows the image, while the config decides
 * whether the checkbox block and a pair of choice buttons appear. The title, subtitle and image
 * come from the config, and the two checkbox labels are parsed as HTML. When the buttons are
 * shown, clicking one recolours both buttons and writes the choice into modelRegister.wheelchair.
 */
package com.sysania.shotl.Presentation.View.Components.register

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import androidx.core.content.ContextCompat
import com.sysania.domain.entities.ModelRegister
import com.sysania.domain.entities.RegisterViews
import com.sysania.shotl.R
import com.sysania.utils.Config

class RenderCentralImg : RegisterRender() {

    /**
     * Every view is reached through a safe call, so a view that RegisterViews lacks is skipped
     * instead of failing.
     */
    override fun rendering(config: RegisterConfig, views: RegisterViews, modelRegister: ModelRegister) {
        views.layoutInput1?.visibility = View.GONE
        views.layoutInput2a?.visibility = View.GONE
        views.layoutInput2b?.visibility = View.GONE
        views.layoutInput3?.visibility = View.GONE
        views.centralImg?.visibility = View.VISIBLE
        views.layoutLocation?.visibility = View.GONE
        // The value is passed straight through, so config.checkboxVisibility must be one of the
        // View visibility constants.
        views.layoutCheckBox?.visibility = config.checkboxVisibility
        views.layoutOtherData?.visibility = View.GONE
        views.layoutPhone?.visibility = View.GONE
        views.layoutCheckBoxRight?.visibility = View.GONE
        views.txtSeparateInputs?.visibility = View.GONE
        views.dateBirth?.visibility = View.GONE

        views.title?.text = config.title
        views.subtitle?.text = config.subtitle
        views.centralImg?.setImageResource(config.centralImg)
        views.txtCheckBox1?.text = config.textCheckbox1.toSpanned()
        views.txtCheckBox2?.text = config.textCheckbox2.toSpanned()

        if (config.isDoubleButtons) {
            views.layoutDoubleButtons?.visibility = View.VISIBLE
            views.btnFirstChoice?.visibility = View.VISIBLE
            views.btnSecondChoice?.visibility = View.VISIBLE

            // The clicked button gets white text on blue-gray, the other is inverted, and
            // wheelchair becomes true; the second listener mirrors this with false. Config.context
            // must be non-null at click time, because the !! throws otherwise.
            views.btnFirstChoice?.setOnClickListener {
                views.btnFirstChoice?.setTextColor(ContextCompat.getColor(Config.context!!, R.color.sh_white))
                views.btnFirstChoice?.setBackgroundColor(ContextCompat.getColor(Config.context!!, R.color.sh_blue_gray))
                views.btnSecondChoice?.setTextColor(ContextCompat.getColor(Config.context!!, R.color.sh_blue_gray))
                views.btnSecondChoice?.setBackgroundColor(ContextCompat.getColor(Config.context!!, R.color.sh_white))
                modelRegister.wheelchair = true
            }

            views.btnSecondChoice?.setOnClickListener {
                views.btnFirstChoice?.setTextColor(ContextCompat.getColor(Config.context!!, R.color.sh_blue_gray))
                views.btnFirstChoice?.setBackgroundColor(ContextCompat.getColor(Config.context!!, R.color.sh_white))
                views.btnSecondChoice?.setTextColor(ContextCompat.getColor(Config.context!!, R.color.sh_white))
                views.btnSecondChoice?.setBackgroundColor(ContextCompat.getColor(Config.context!!, R.color.sh_blue_gray))
                modelRegister.wheelchair = false
            }
        } else {
            views.layoutDoubleButtons?.visibility = View.GONE
            views.btnFirstChoice?.visibility = View.GONE
            views.btnSecondChoice?.visibility = View.GONE
        }

    }

    /**
     * Parses the string as HTML. From API 24 (N) it uses the overload with the legacy-mode flag,
     * and below that the single-argument form.
     */
    private fun String.toSpanned(): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

}
