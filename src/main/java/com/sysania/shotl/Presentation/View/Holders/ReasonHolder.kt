/*
 * Shows one cancellation reason per row and turns a tap anywhere on the row into a call on
 * ReasonsCancelServiceAdapter. Which adapter method runs is chosen only by the row's position, not
 * by the reason text that render displays.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysania.shotl.Presentation.View.Adapters.ReasonsCancelServiceAdapter
import com.sysania.shotl.R

class ReasonHolder(itemView: View, private val mAdapter: ReasonsCancelServiceAdapter) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private val TAG = ReasonHolder::class.java.simpleName

    private var title: TextView? = null

    init {
        title = itemView.findViewById(R.id.title)
        itemView.setOnClickListener(this)
    }

    fun render(reason: String) {
        title?.let { 
            it.text = reason 
        }
    }

    override fun onClick(view: View) {
        // Positions 0 to 3 map to fixed reasons, so the adapter's list order must match this
        // mapping. Any other position, including RecyclerView.NO_POSITION (-1) for an unbound row,
        // does nothing.
        when (adapterPosition) {
            0 -> mAdapter.reasonWaitingTimeDelay()
            1 -> mAdapter.reasonOtherAlternative()
            2 -> mAdapter.reasonDontNeedToTravel()
            3 -> mAdapter.openOtherReason()
        }
    }

    companion object {

        fun getLayoutId(): Int {
            return R.layout.item_reason_cancel_service
        }
    }
}
