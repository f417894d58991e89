/*
 * Binds one Prebooking to a list row, showing its date, addresses, passengers, wheelchair need,
 * requested and offered pickup times, ride id, price and payment state. The constructor looks up
 * every child view once from a row inflated from getLayoutId(), and render then fills them in each
 * time the row is bound. render always needs Config.context to be set, because it dereferences it
 * with !!. Only txtChangePaymentMethod and delete are public, so those are the only views other
 * code can reach to attach listeners.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.DateConverter
import com.sysania.utils.DrawableManagement
import com.sysania.utils.PriceFormatter
import java.text.DateFormat

class PrebookingHolder(itemView: View) : BaseHolder(itemView) {

    private val TAG = PrebookingHolder::class.java.simpleName

    private var title: TextView? = null
    private var areaName: TextView? = null
    private var subtitle: TextView? = null
    private var startAddr: TextView? = null
    private var endAddr: TextView? = null
    private var passengers: TextView? = null
    private var requestedPickup: TextView? = null
    private var confirmedPickup: TextView? = null
    private var confirmedClock: ImageView? = null
    private var layoutHolder: LinearLayout? = null
    private var layoutWheelchair: LinearLayout? = null
    private var txtWheelchair: TextView? = null
    private var imgWheelchair: ImageView? = null
    private var layoutRequestedHour: LinearLayout? = null
    private var layoutPrice: LinearLayout? = null
    private var layoutPaymentError: LinearLayout? = null
    private var layoutChangePaymentMethod: LinearLayout? = null
    private var txtPrice: TextView? = null
    private var txtRideID: TextView? = null

    /**
     * render styles this link (underlined) but does not attach a click action to it, and it
     * attaches nothing to delete either.
     */
    var txtChangePaymentMethod: TextView? = null
    var delete: ImageView? = null

    private var pinPickup: ImageView? = null
    private var pinDropoff: ImageView? = null

    /**
     * findViewById returns null for an id the inflated layout lacks, and the ?.let calls in render
     * then skip that view. pinPickup, pinDropoff and confirmedClock are the exception, because
     * render dereferences them with !!.
     */
    init {
        title = itemView.findViewById(R.id.holder_prebooking_title)
        areaName = itemView.findViewById(R.id.holder_prebooking_area)

        subtitle = itemView.findViewById(R.id.holder_prebooking_subtitle)

        startAddr = itemView.findViewById(R.id.holder_prebooking_pickup)
        endAddr = itemView.findViewById(R.id.holder_prebooking_dropoff)

        passengers = itemView.findViewById(R.id.holder_prebooking_passengers)
        requestedPickup = itemView.findViewById(R.id.holder_prebooking_requested_hour)
        confirmedPickup = itemView.findViewById(R.id.holder_prebooking_confirmed_hour)

        confirmedClock = itemView.findViewById(R.id.holder_prebooking_clock_confirmed)
        layoutHolder = itemView.findViewById(R.id.holder_prebooking)

        layoutWheelchair = itemView.findViewById(R.id.layout_holder_wheelchair)
        txtWheelchair = itemView.findViewById(R.id.holder_prebooking_txt_wheelchair)
        imgWheelchair = itemView.findViewById(R.id.holder_prebooking_img_wheelchair)
        layoutRequestedHour = itemView.findViewById(R.id.layout_holder_requested_hour)
        layoutPrice = itemView.findViewById(R.id.layout_holder_prebooking_price)
        layoutPaymentError = itemView.findViewById(R.id.layout_holder_prebooking_payment_error)
        layoutChangePaymentMethod = itemView.findViewById(R.id.layout_holder_prebooking_change_payment_method)

        txtPrice = itemView.findViewById(R.id.holder_prebooking_price)
        txtChangePaymentMethod = itemView.findViewById(R.id.holder_prebooking_change_payment_method)
        txtRideID = itemView.findViewById(R.id.holder_prebooking_ride_id)

        pinPickup = itemView.findViewById(R.id.mini_pin_pickup)
        pinDropoff = itemView.findViewById(R.id.mini_pin_dropoff)

        delete = itemView.findViewById(R.id.holder_prebooking_delete)
    }

    /**
     * Rows are recycled, so each block sets content and visibility in both of its branches, and a
     * view hidden for one prebooking is shown again for the next. The date string held in text is
     * later overwritten with the passenger label.
     */
    fun render(prebooking: Prebooking) {
        areaName?.text = prebooking.areaName ?: ""

        // Full-style date of the offered pickup time in the prebooking's own timezone. It is
        // capitalized before display because the formatted day name may start in lower case.
        var text = DateConverter.getDateByTimestampAndDateFormatAndLocaleAndTimezone(prebooking.pickupTimeOffered, DateFormat.FULL, timezone = prebooking.timezone)
        // A prebooking with a series number gets the title from that number and moves the date
        // into the subtitle. Without a series number, the date becomes the title and the subtitle
        // is hidden.
        if (prebooking.rideN != null) {
            title?.let {
                it.text = Config.context!!.getString(R.string.ride_x, prebooking.rideN ?: 0)
            }

            subtitle?.let { 
                show(it)
                it.text = text.capitalize()
            }
        } else {
            title?.let { 
                it.text = text.capitalize()
            }
            subtitle?.let { 
                hide(it) 
            }
        }

        // Both pins are re-tinted on every bind: pickup with the secondary color and dropoff with
        // the primary.
        DrawableManagement.setImageDrawable(Config.context!!, pinPickup!!, R.drawable.mini_pickup, R.color.colorSecundary)
        DrawableManagement.setImageDrawable(Config.context!!, pinDropoff!!, R.drawable.mini_pin_dropoff, R.color.colorPrimary)

        startAddr?.let { 
            it.text = prebooking.start.addr 
        }

        endAddr?.let { 
            it.text = prebooking.end.addr 
        }

        // Only exactly 1 uses the singular string. Every other count, including 0, is the number
        // plus the plural word, so 3 gives "3 " followed by the passengers string.
        if (prebooking.passengers == 1) {
            passengers?.let {
                it.text = Config.context!!.getString(R.string.one_passenger)
            }
        } else {
            text = "${prebooking.passengers} ${Config.context!!.getString(R.string.passengers)}"
            passengers?.let { 
                it.text = text 
            }
        }

        // The wheelchair row appears only when the flag is set. Its label and icon depend on the
        // Config.APP identifier: one app shows the stroller text and icon, and all others show the
        // combined wheelchair/stroller variant.
        if (prebooking.wheelchair) {
            layoutWheelchair?.let {
                show(it)
            }
            if (Config.APP.equals("mybuxi")) {
                txtWheelchair?.let {
                    it.text = Config.context!!.getString(R.string.one_stroller)
                }
                imgWheelchair?.let { 
                    it.setImageResource(R.drawable.stroller)
                }
            } else {
                txtWheelchair?.let {
                    it.text = Config.context!!.getString(R.string.one_wheelchair_stroller)
                }
                imgWheelchair?.let { 
                    it.setImageResource(R.drawable.mini_wheelchair_on)
                }
            }
        } else {
            layoutWheelchair?.let { 
                hide(it)
            }
        }

        // A requested time is shown only when its timestamp is positive, and 0 or below hides the
        // row. The time is printed as 24-hour HH:mm in the prebooking's timezone, for example
        // "14:05".
        if (prebooking.pickupTimeRequested > 0) {
            layoutRequestedHour?.let {
                show(it)
            }
            val formatedHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.pickupTimeRequested, "HH:mm", prebooking.timezone)
            requestedPickup?.let {
                it.text = Config.context!!.getString(R.string.time_requested, formatedHour)
            }
        } else {
            layoutRequestedHour?.let {
                hide(it)
            }
        }

        // An available prebooking shows its offered time and clock icon in the primary color.
        // Otherwise it shows the not-available text and icon in light red. Both branches set the
        // color so a recycled row does not keep the previous one.
        if (prebooking.isAvailable) {
            val formatedHour = DateConverter.getDateByTimestampAndFormatAndTimezone(prebooking.pickupTimeOffered, "HH:mm", prebooking.timezone)

            confirmedPickup?.let {
                it.text = Config.context!!.getString(R.string.pickup_time_x, formatedHour)
                textColor(it, R.color.colorPrimary)
            }

            DrawableManagement.setImageDrawable(Config.context!!, confirmedClock!!, R.drawable.clock_confirmed, R.color.colorPrimary)
        } else {
            confirmedPickup?.let {
                it.text = Config.context!!.getString(R.string.not_available)
                textColor(it, R.color.sh_red_light)
            }

            DrawableManagement.setImageDrawable(Config.context!!, confirmedClock!!, R.drawable.clock_not_available, R.color.sh_red_light)
        }

        // The ride id row is shown as "<ride_id label>: <id>" only when an id exists.
        if (prebooking.rideId != null) {
            txtRideID?.let {
                show(it)
                it.text = Config.context!!.getString(R.string.ride_id) + ": " + prebooking.rideId
            }
        } else {
            txtRideID?.let {
                hide(it)
            }
        }

        // Rides that belong to a series never show a price
        if (prebooking.rideN != null) {
            layoutPrice?.let { 
                hide(it) 
            }
        } else if (prebooking.amount != null && prebooking.amount!! > 0) {
            layoutPrice?.let {
                show(it)
            }
            txtPrice?.let {
                it.text = PriceFormatter.getPriceByLocale(prebooking.amount, prebooking.currency)
            }
        } else {
            layoutPrice?.let { 
                hide(it) 
            }
        }

        // A DELETED payment status shows the error and change-method rows and swaps the row border
        // to the red variant. Assigning UNDERLINE_TEXT_FLAG replaces any other paint flags on the
        // link instead of adding to them.
        if (prebooking.paymentStatus == Service.PAYMENTS.DELETED) {
            layoutPaymentError?.let {
                show(it)
            }

            layoutChangePaymentMethod?.let {
                show(it)
            }

            txtChangePaymentMethod?.paintFlags = Paint.UNDERLINE_TEXT_FLAG

            layoutHolder?.setBackgroundResource(R.drawable.border_box_booking_red)
        } else {
            layoutPaymentError?.let {
                hide(it)
            }

            layoutChangePaymentMethod?.let {
                hide(it)
            }

            layoutHolder?.setBackgroundResource(R.drawable.border_box_booking)
        }
    }

    companion object {

        /**
         * The layout to inflate for this holder, which must contain every id the constructor looks
         * up.
         */
        fun getLayoutId(): Int {
            return R.layout.item_prebooking
        }
    }
}
