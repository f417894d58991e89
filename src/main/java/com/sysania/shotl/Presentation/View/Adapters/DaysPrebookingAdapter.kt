/*
 * Renders a list of prebooking days, lets the user pick one, and keeps the hosting
 * AddPrebookingActivity's month and year label in step with scrolling. Tapping a free day makes it
 * the only marked day through markDay and then asks the activity for that day's hours. The attach
 * and detach callbacks keep daysInWindow keyed by each visible row's day number text, so the
 * header can follow whether the row showing 01 is on screen. The context must be an
 * AddPrebookingActivity.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.PrebookingDay
import com.sysania.shotl.Presentation.View.Activities.AddPrebookingActivity
import com.sysania.shotl.Presentation.View.Holders.DayPrebookingHolder

class DaysPrebookingAdapter(private val context: Context) : RecyclerView.Adapter<DayPrebookingHolder>() {
    private val TAG:String = DaysPrebookingAdapter::class.java.simpleName
    private var days: List<PrebookingDay> = ArrayList<PrebookingDay>()
    private val holders:MutableList<DayPrebookingHolder> = mutableListOf()
    /**
     * Visible rows keyed by their day number text; two visible rows with the same text share one
     * key, and the later attach overwrites the earlier one.
     */
    private val daysInWindow:MutableMap<String, DayPrebookingHolder> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayPrebookingHolder {

        val view:View = LayoutInflater.from(parent.context).inflate(DayPrebookingHolder.layoutId, parent, false)
        return DayPrebookingHolder(view)
    }

    override fun onBindViewHolder(holder: DayPrebookingHolder, position: Int) {
        val day:PrebookingDay = days.get(position)
        holder.render(context, day)
        holders.add(holder)

        holder.holder?.setOnClickListener {
            // Reacts only when the day is neither already marked nor prebooked.
            if (!day.isMarked && !day.isPrebooked == true){
                markDay(position)
                notifyDataSetChanged()
                (context as AddPrebookingActivity).findHoursByDay(day)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: DayPrebookingHolder) {
        super.onViewAttachedToWindow(holder)

        daysInWindow.put("${holder.dayNumber?.text}",holder)

        // When a row showing 01 is visible, the header takes that row's month, so scrolling a
        // first-of-month row into view switches the label.
        if (daysInWindow["01"] != null){
            val monthAndYear:TextView = (context as AddPrebookingActivity).monthAndYear
            monthAndYear.text = daysInWindow["01"]?.month
        }
    }

    override fun onViewDetachedFromWindow(holder: DayPrebookingHolder) {
        super.onViewDetachedFromWindow(holder)

        daysInWindow.remove("${holder.dayNumber?.text}")


        // When the 01 row leaves the window and no 02 row is visible, the activity's
        // setCurrentMonthAndYear is called.
        if (holder.dayNumber?.text == "01" && daysInWindow["02"] == null){
            (context as AddPrebookingActivity).setCurrentMonthAndYear()
        }

    }

    override fun getItemCount(): Int {
        return days.size
    }

    fun setDays(daysList:List<PrebookingDay>){
        this.days = daysList
        notifyDataSetChanged()
    }

    /**
     * Sets isMarked on the entry at position and clears it on all others, mutating the
     * PrebookingDay objects in place; for example, position 2 of 5 leaves only days[2] marked.
     */
    private fun markDay(position: Int){
        val total = days.size
        if (total > 0) {
            for (i in 0 until total) {
                if (i == position){
                    days[i].isMarked = true
                }else{
                    days[i].isMarked = false
                }

            }

        }
        notifyDataSetChanged()

    }


}
