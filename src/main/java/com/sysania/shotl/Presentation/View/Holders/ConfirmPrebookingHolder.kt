/*
 * Binds one Prebooking to the item_confirm_prebooking row. init resolves every view once. render
 * writes the ride number and the requested day and hour, then branches on isAvailable. Available
 * rides get blue-gray text and show the offered pickup and dropoff hours; unavailable ones get red
 * text and show only the not-available block. render never touches the public delete icon. The
 * layout must contain all four RelativeLayouts, because render force-unwraps them.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Prebooking
import com.sysania.shotl.R
import com.sysania.utils.DateConverter
import com.sysania.utils.UIVisibility
import com.sysania.utils.setVisibility

class ConfirmPrebookingHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val TAG = ConfirmPrebookingHolder::class.java.simpleName

    private var rideN: TextView? = null
    private var date: TextView? = null
    var delete: ImageView? = null

    private var request: TextView? = null
    private var pickup: TextView? = null
    private var dropoff: TextView? = null

    private var relativePickup: RelativeLayout? = null
    private var relativeDropoff: RelativeLayout? = null
    private var separatorPickupDropoff: RelativeLayout? = null

    private var relativeBookingNotAvailable: RelativeLayout? = null


    fun render(context: Context, prebooking: Prebooking) {

        // R.string.ride_x is formatted with rideN as its argument.
        rideN?.text = context.getString(R.string.ride_x, prebooking.rideN)

        // The day and the requested hour are both derived from pickupTimeRequested. The day text
        // is capitalized on the next line, which uppercases only its first character.
        val requestedDay = DateConverter.getDateByTimestampAndDateFormatAndLocaleAndTimezone(prebooking.pickupTimeRequested,
                0, timezone = null)

        date?.text = requestedDay.capitalize()

        // "HH:mm" is a 24-hour, zero-padded pattern, giving text such as 09:30 or 17:05.
        val requestedHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.pickupTimeRequested,
                "HH:mm", null)
        request?.text = requestedHour



        // Both branches set the same two colors and all four container visibilities, so a recycled
        // row keeps none of these from its previous item. The pickup and dropoff text is written
        // only in this branch; otherwise it stays from before but sits in hidden containers.
        if (prebooking.isAvailable) {
            rideN?.setTextColor(ContextCompat.getColor(context, R.color.sh_blue_gray))
            request?.setTextColor(ContextCompat.getColor(context, R.color.sh_blue_gray))
            // Each !! throws a NullPointerException if that container id was missing from the
            // inflated layout.
            setVisibility(relativePickup!!, UIVisibility.Show)
            setVisibility(relativeDropoff!!, UIVisibility.Show)
            setVisibility(separatorPickupDropoff!!, UIVisibility.Show)
            setVisibility(relativeBookingNotAvailable!!, UIVisibility.Hide)

            // The offered pickup and dropoff hours use the same HH:mm pattern but come from
            // pickupTimeOffered and dropoffTimeOffered, not from the requested time.
            val pickupHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.pickupTimeOffered,
                    "HH:mm", null)
            pickup?.text = pickupHour

            val dropoffHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.dropoffTimeOffered,
                    "HH:mm", null)
            dropoff?.text = dropoffHour
        } else {
            // Red ride number and requested hour mark the ride as unavailable, and only
            // relativeBookingNotAvailable is shown.
            rideN?.setTextColor(ContextCompat.getColor(context, R.color.sh_red))
            request?.setTextColor(ContextCompat.getColor(context, R.color.sh_red))
            setVisibility(relativePickup!!, UIVisibility.Hide)
            setVisibility(relativeDropoff!!, UIVisibility.Hide)
            setVisibility(separatorPickupDropoff!!, UIVisibility.Hide)
            setVisibility(relativeBookingNotAvailable!!, UIVisibility.Show)

        }
    }

    companion object {

        fun getLayoutId() : Int{
            return R.layout.item_confirm_prebooking
        }
    }

    /**
     * Runs after the "= null" property initializers above, because it is declared after them.
     * Moving it above them would reset every lookup to null.
     */
    init {
        rideN = itemView.findViewById(R.id.holder_txt_ride_n)
        date = itemView.findViewById(R.id.holder_txt_date)
        // delete is public, unlike the other views, and render never sets or changes it.
        delete = itemView.findViewById(R.id.holder_img_trash)

        request = itemView.findViewById(R.id.holder_txt_request_hour)
        pickup = itemView.findViewById(R.id.holder_txt_pickup_hour)
        dropoff = itemView.findViewById(R.id.holder_txt_dropoff_hour)

        relativePickup = itemView.findViewById(R.id.relative_pickup_hour)
        relativeDropoff = itemView.findViewById(R.id.relative_dropoff_hour)
        separatorPickupDropoff = itemView.findViewById(R.id.relative_separator_pickup_dropoff)

        relativeBookingNotAvailable = itemView.findViewById(R.id.relative_booking_not_available)
    }
}
