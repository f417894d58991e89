package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sysania.domain.entities.Stop
import com.sysania.shotl.R
import com.sysania.utils.DateConverter

/**
 * One row of the ride's route (StopAdapter, ConfirmedRideActivity's stops popup): the stop's
 * address and planned hour, a dot marking the user's own pickup or dropoff, and a line down to the
 * next row that the last row leaves out.
 */
class StopHolder(itemView: View) : BaseHolder(itemView) {

    private var dot: ImageView? = itemView.findViewById(R.id.holder_stop_dot)
    private var line: View? = itemView.findViewById(R.id.holder_stop_line)
    private var name: TextView? = itemView.findViewById(R.id.holder_stop_name)
    private var time: TextView? = itemView.findViewById(R.id.holder_stop_time)

    /**
     * Other riders' stops, breaks and shift changes keep the dot's room (invisible) so the line
     * stays in one column.
     */
    fun render(stop: Stop, position: Int, lastIndex: Int) {
        name?.text = stop.addr
        time?.text = DateConverter.getHourByTimestamp(stop.stopHour)

        when (stop.action) {
            Stop.ACTION.PICKUP_HERE -> dot?.let { show(it); it.setImageResource(R.drawable.mini_pickup) }
            Stop.ACTION.DROPOFF_HERE -> dot?.let { show(it); it.setImageResource(R.drawable.mini_pin_dropoff) }
            else -> dot?.let { invisible(it) }
        }

        if (position < lastIndex) line?.let { show(it) } else line?.let { invisible(it) }
    }

    companion object {
        val layoutId: Int
            get() = R.layout.item_stop
    }
}
