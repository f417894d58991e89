/*
 * Shows the fixed set of reasons for cancelling a service, one ReasonHolder per row, with the
 * adapter handed to each holder. setReasons has to be called before anything appears, because the
 * list starts empty. Each of the four reason methods passes one Reason.TYPE value to
 * ReasonCancelActivity.buildReasonFromAdapter, so the activity must be a ReasonCancelActivity.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Reason
import com.sysania.shotl.Presentation.View.Activities.ReasonCancelActivity
import com.sysania.shotl.Presentation.View.Holders.ReasonHolder
import com.sysania.shotl.R

class ReasonsCancelServiceAdapter(val activity: Activity) : RecyclerView.Adapter<ReasonHolder>() {
    private val TAG = ReasonsCancelServiceAdapter::class.java.simpleName

    private var reasons: List<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonHolder {
        val view = LayoutInflater.from(parent.context).inflate(ReasonHolder.getLayoutId(), parent, false)
        return ReasonHolder(view, this)
    }

    override fun onBindViewHolder(holder: ReasonHolder, position: Int) {
        val reason = reasons[position]
        holder.render(reason)
    }

    override fun getItemCount(): Int {
        return reasons.size
    }

    /**
     * The order of adds fixes the rows at positions 0 to 3. The texts are read from the activity's
     * resources, so they follow its current locale.
     */
    fun setReasons() {
        val localreasons: MutableList<String> = ArrayList()
        localreasons.add(activity.getString(R.string.waiting_time_too_long))
        localreasons.add(activity.getString(R.string.found_alternative))
        localreasons.add(activity.getString(R.string.no_need_ride))
        localreasons.add(activity.getString(R.string.another_reason))

        reasons = localreasons
        notifyDataSetChanged()
    }

    /**
     * The cast throws ClassCastException if the adapter was built with any other activity.
     */
    fun reasonWaitingTimeDelay() {
        (activity as ReasonCancelActivity).buildReasonFromAdapter(Reason.TYPE.REASON_WAITING_TIME_DELAY.value)
    }

    fun reasonOtherAlternative() {
        (activity as ReasonCancelActivity).buildReasonFromAdapter(Reason.TYPE.REASON_OTHER_ALTERNATIVE.value)
    }

    fun reasonDontNeedToTravel() {
        (activity as ReasonCancelActivity).buildReasonFromAdapter(Reason.TYPE.REASON_DONT_NEED_TO_TRAVEL.value)
    }

    /**
     * Like the other three methods, this only forwards its type; anything further is left to the
     * activity.
     */
    fun openOtherReason() {
        (activity as ReasonCancelActivity).buildReasonFromAdapter(Reason.TYPE.OTHER_REASON.value)
    }

}
