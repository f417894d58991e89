/*
 * Shows one entry of a series request as its ride number, full date and HH:mm hour. render takes
 * its Context from the caller rather than from Config.context. Both the date and the hour come
 * from pickupTimeRequested, not the offered time.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Prebooking
import com.sysania.shotl.R
import com.sysania.utils.DateConverter
import java.text.DateFormat

class RequestPrebookingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val TAG = RequestPrebookingHolder::class.java.simpleName

    private var rideN: TextView? = null
    private var date: TextView? = null
    private var hour: TextView? = null
    /**
     * Public so that other code can attach the remove action. This holder sets no listener on it.
     */
    var delete: ImageView? = null

    init {
        rideN = itemView.findViewById(R.id.holder_txt_ride_n)
        date = itemView.findViewById(R.id.holder_txt_date)
        hour = itemView.findViewById(R.id.holder_txt_hour)
        delete = itemView.findViewById(R.id.holder_img_trash)
    }

    fun render(context: Context, prebooking: Prebooking) {
        rideN?.let { 
            // prebooking.rideN goes to getString without the ?: 0 fallback that PrebookingHolder
            // uses.
            it.text = context.getString(R.string.ride_x, prebooking.rideN) 
        }

        // The timezone argument is null here, whereas PrebookingHolder passes prebooking.timezone
        // for the same conversion.
        val text = DateConverter.getDateByTimestampAndDateFormatAndLocaleAndTimezone(prebooking.pickupTimeRequested, DateFormat.FULL, timezone = null)
        date?.let { 
            it.text = text.capitalize() 
        }

        // 24-hour time from the same requested timestamp, for example "09:30", again with a null
        // timezone.
        val formatedHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.pickupTimeRequested, "HH:mm", null)
        hour?.let {
            it.text = formatedHour
        }
    }

    companion object {

        fun getLayoutId(): Int {
            return R.layout.item_request_prebooking
        }
    }
}
