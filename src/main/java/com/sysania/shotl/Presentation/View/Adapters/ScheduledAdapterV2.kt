/*
 * Binds a list of Prebooking entries into PrebookingHolder rows and forwards each row's delete and
 * change-payment-method taps to the hosting ScheduledActivityV2. The Context given to the
 * constructor is cast to ScheduledActivityV2 for clicks and for the empty-list message, so it must
 * be that activity. setPrebookings replaces the list, redraws every row and shows or hides the
 * no-prebookings message.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Prebooking
import com.sysania.shotl.Presentation.View.Activities.ScheduledActivityV2
import com.sysania.shotl.Presentation.View.Holders.PrebookingHolder

class ScheduledAdapterV2(private val context: Context) : RecyclerView.Adapter<PrebookingHolder>() {

    private val TAG = ScheduledAdapterV2::class.java.simpleName

    private var prebookings: MutableList<Prebooking> = mutableListOf()
    private var holders: MutableList<PrebookingHolder> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrebookingHolder {
        val view = LayoutInflater.from(parent.context).inflate(PrebookingHolder.getLayoutId(), parent, false)

        return PrebookingHolder(view)
    }

    override fun onBindViewHolder(holder: PrebookingHolder, position: Int) {
        // The click listeners capture this position's Prebooking, and a recycled holder gets new
        // listeners on each bind.
        val prebooking = prebookings[position]
        holder.render(prebooking)

        holders.add(holder)
        holder.delete?.setOnClickListener {
            // The cast throws ClassCastException if the adapter was built with any other Context.
            val activity = context as ScheduledActivityV2
            activity.openPopupDeletePrebooking(prebooking)
        }

        holder.txtChangePaymentMethod?.setOnClickListener {
            val activity = context as ScheduledActivityV2
            activity.clickChangePaymentMethod(prebooking)
        }

    }

    override fun getItemCount(): Int {
        return prebookings.size
    }

    fun setPrebookings(prebookingList: MutableList<Prebooking>) {
        // The caller's list reference is kept, not copied, so removePrebooking also changes the
        // caller's list.
        this.prebookings = prebookingList
        notifyDataSetChanged()
        checkEmptyMsgVisibility()
    }

    fun removePrebooking(prebooking: Prebooking) {
        // Removes the first element equal to the argument; if none matches, the list is unchanged
        // but rows still redraw.
        this.prebookings.remove(prebooking)
        notifyDataSetChanged()
    }


    fun checkEmptyMsgVisibility() {
        if (prebookings.isEmpty())
            (context as ScheduledActivityV2).showMsgNoPrebookings()
        else
            (context as ScheduledActivityV2).hideMsgNoPrebookings()
    }
}
