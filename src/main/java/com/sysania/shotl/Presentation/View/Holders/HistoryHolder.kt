/*
 * Fills a ride-history row from a History: area, date, origin and destination, start time,
 * duration, price and ride id. Both the date and the hour come from history.date, formatted in the
 * ride's own timezone rather than the device's. Apart from rideId, every view is dereferenced with
 * !!, so the layout must contain all of them. The "min" and "ride id" labels are read through
 * Config.context, which must be set before render runs.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sysania.domain.entities.History
import com.sysania.domain.entities.Info
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.DateConverter
import com.sysania.utils.PriceFormatter

class HistoryHolder(itemView: View) : BaseHolder(itemView) {

    private val TAG = HistoryHolder::class.java.simpleName
    private var areaName: TextView? = null
    private var mDay: TextView? = null
    private var origin: TextView? = null
    private var destination: TextView? = null
    private var hour: TextView? = null
    private var duration: TextView? = null
    private var price: TextView? = null
    private var rideId: TextView? = null
    private var layoutPrice: LinearLayout? = null

    init {
        areaName = itemView.findViewById(R.id.holder_history_area)
        mDay = itemView.findViewById(R.id.holder_history_day)
        origin = itemView.findViewById(R.id.holder_history_origin)
        destination = itemView.findViewById(R.id.holder_history_destination)
        hour = itemView.findViewById(R.id.holder_history_hour)
        duration = itemView.findViewById(R.id.holder_history_duration)
        price = itemView.findViewById(R.id.holder_history_price)
        rideId = itemView.findViewById(R.id.holder_history_ride_id)
        layoutPrice = itemView.findViewById(R.id.holder_history_layout_price)
    }

    fun render(history: History) {
        //INFO
        areaName!!.setText(if (history.areaName != null) history.areaName else "")

        // The date uses the app-wide locale from Info.Internationalization but the timezone stored
        // on the ride; its first letter is capitalized before display.
        val day = DateConverter.getDateByTimestampAndDateFormatAndLocaleAndTimezone(
                history.date, 0,
                Info.Internationalization().locale(), history.timezone)

        mDay!!.setText(day.capitalize())

        origin!!.setText(history.origin)

        destination!!.setText(history.destination)

        //HOUR
        val hr = DateConverter.getDateByTimestampAndFormatAndTimezone(
                history.date, "HH:mm", history.timezone)
        hour!!.setText(hr)

        //DURATION
        val dr = history.duration.toString() + " " + Config.context!!.getResources().getString(R.string.min)
        duration!!.setText(dr)

        //PAYMENT
        if (history.amount != null && history.currency != null) {
            layoutPrice!!.visibility = View.VISIBLE
            price!!.setText(PriceFormatter.getPriceByLocale(history.amount!!, history.currency!!))
        } else {
            layoutPrice!!.visibility = View.GONE
        }

        // rideId is the one view that is null-checked, so a layout without it still renders; its
        // text is the ride_id label, ": ", then the id.
        if (history.rideId != null) {
            if (rideId != null)
                rideId!!.visibility = View.VISIBLE

            if (rideId != null)
                rideId!!.setText(Config.context!!.getResources().getString(R.string.ride_id) + ": " + history.rideId!!)
        } else {
            if (rideId != null)
                rideId!!.visibility = View.GONE
        }
    }


    companion object {
        val layoutId: Int
            get() = R.layout.item_history
    }

}
