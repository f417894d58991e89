/*
 * Base RecyclerView holder that gives subclasses visibility and text-color helpers. show, hide and
 * invisible write visibility only when it differs, and they return the view so calls can be
 * chained. Each helper has a plain-call twin whose @JvmName avoids a JVM signature clash with the
 * matching extension function.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sysania.utils.Config

abstract class BaseHolder : RecyclerView.ViewHolder {

    protected fun View.show() : View{
        if (this.visibility != View.VISIBLE)
            this.visibility = View.VISIBLE
        return this
    }

    protected fun View.hide() : View{
        if (this.visibility != View.GONE)
            this.visibility = View.GONE
        return this
    }

    protected fun View.invisible() : View{
        if (this.visibility != View.INVISIBLE)
            this.visibility = View.INVISIBLE
        return this
    }

    protected fun TextView.textColor(resId: Int){
        // The color is resolved through the shared Config.context. The !! throws if that context
        // is still null when this runs.
        this.setTextColor(ContextCompat.getColor(Config.context!!, resId))
    }

    /** Plain-call forms of the helpers above, e.g. `view?.let { show(it) }`. */
    @JvmName("showPlain")
    protected fun show(view: View): View = view.show()

    @JvmName("hidePlain")
    protected fun hide(view: View): View = view.hide()

    @JvmName("invisiblePlain")
    protected fun invisible(view: View): View = view.invisible()

    @JvmName("textColorPlain")
    protected fun textColor(textView: TextView, resId: Int) = textView.textColor(resId)

    constructor(itemView: View) : super(itemView) {
    }

}
