/*
 * Binds one PrebookingDay to a day cell in a prebooking calendar row, showing its weekday name and
 * day number and drawing it in one of three states. The views are looked up once in init, and each
 * one is null-checked before use, so a layout that lacks one of them just skips that part. render
 * also stores the formatted month-and-year in the public month field, where the code that binds
 * the holder can read it, even though no view here shows it. The state rules are: marked first,
 * then prebooked, then plain.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.PrebookingDay
import com.sysania.shotl.R
import com.sysania.utils.StringManagement

class DayPrebookingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val TAG = DayPrebookingHolder::class.java.simpleName
    var holder: LinearLayout? = null
    private var dayName: TextView? = null
    var dayNumber: TextView? = null
    private var dayMark: ImageView? = null
    private var dayPrebooked: ImageView? = null
    private var carDayPrebooked: ImageView? = null
    /**
     * Holds the capitalized month-and-year with StringManagement.removePoints applied; it is
     * rewritten on every render.
     */
    var month: String? = null

    init {
        holder = itemView.findViewById(R.id.holder_prebooking_day)
        dayName = itemView.findViewById(R.id.holder_prebooking_day_name)
        dayNumber = itemView.findViewById(R.id.holder_prebooking_day_number)
        dayMark = itemView.findViewById(R.id.holder_day_marked)
        dayPrebooked = itemView.findViewById(R.id.holder_day_prebooked)
        carDayPrebooked = itemView.findViewById(R.id.holder_prebooking_day_car)
    }

    /**
     * Each branch sets the number colour and all three icon visibilities, so a recycled cell never
     * keeps the previous day's state.
     */
    fun render(context: Context, day: PrebookingDay) {

        //DATE
        if (dayName != null)
            dayName!!.setText(StringManagement.removePoints(day.dayOfWeek.capitalize()))

        if (dayNumber != null)
            dayNumber!!.setText(day.dayOfMonth)

        month = StringManagement.removePoints(day.monthAndYear.capitalize())

        // Marked is checked first, so a day that is both marked and prebooked shows as marked:
        // white number, mark visible, prebooked icons hidden.
        if (day.isMarked) {
            if (dayNumber != null)
                dayNumber!!.setTextColor(ContextCompat.getColor(context, R.color.sh_white))

            if (dayMark != null) {
                dayMark!!.visibility = View.VISIBLE
            }

            if (dayPrebooked != null)
                dayPrebooked!!.visibility = View.GONE

            if (carDayPrebooked != null)
                carDayPrebooked!!.visibility = View.GONE
        } else if (day.isPrebooked) {
            if (dayNumber != null)
                dayNumber!!.setTextColor(ContextCompat.getColor(context, R.color.sh_blue_gray))

            if (dayMark != null)
                dayMark!!.visibility = View.GONE

            if (dayPrebooked != null)
                dayPrebooked!!.visibility = View.VISIBLE

            if (carDayPrebooked != null)
                carDayPrebooked!!.visibility = View.VISIBLE
        } else {
            if (dayNumber != null)
                dayNumber!!.setTextColor(ContextCompat.getColor(context, R.color.sh_blue_gray))

            if (dayMark != null)
                dayMark!!.visibility = View.GONE

            if (dayPrebooked != null)
                dayPrebooked!!.visibility = View.GONE

            if (carDayPrebooked != null)
                carDayPrebooked!!.visibility = View.GONE
        }
    }


    companion object {
        /**
         * The layout an adapter inflates for this holder.
         */
        val layoutId: Int
            get() = R.layout.item_day_prebooking
    }

}
