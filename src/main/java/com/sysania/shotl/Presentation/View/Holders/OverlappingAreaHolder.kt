/*
 * Binds one Area to a list row and checks its configuration against the ride Service, so the row
 * shows which rules apply. render works top to bottom: title, then the passenger, wheelchair,
 * ride-now and schedule-ride blocks, then payments. Each block is shown or hidden from the area's
 * config. Every view reference is nullable, so a layout without one of the ids skips that part.
 * select and noSelect only swap the border, and render resets the border on its own.
 * Config.context must be set before render runs, or its !! throws.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.View.Adapters.OverlappingAreasAdapter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.PriceFormatter

class OverlappingAreaHolder(itemView: View, private val adapter: OverlappingAreasAdapter) : BaseHolder(itemView) {
    private val TAG = OverlappingAreaHolder::class.java.simpleName

    var holder: LinearLayout? = itemView.findViewById(R.id.holder_area)
    private val name: TextView? = itemView.findViewById(R.id.holder_area_title)
    private val description: TextView? = itemView.findViewById(R.id.holder_area_description)

    //Passengers
    private val passengers: RelativeLayout? = itemView.findViewById(R.id.layout_passengers)
    private val iconPassengers: ImageView? = itemView.findViewById(R.id.holder_img_passenger)
    private val maxPassengers: TextView? = itemView.findViewById(R.id.holder_area_passengers)

    //Wheelchair
    private val wheelchair: RelativeLayout? = itemView.findViewById(R.id.layout_wheelchair)
    private val txtWheelchair: TextView? = itemView.findViewById(R.id.holder_txt_wheelchair)
    private val imgWheelchair: ImageView? = itemView.findViewById(R.id.holder_img_wheelchair)

    //Ride now
    private val rideNow: RelativeLayout? = itemView.findViewById(R.id.layout_ride_now)

    //Schedule ride
    private val scheduleRide: RelativeLayout? = itemView.findViewById(R.id.layout_schedule_ride)

    //Payments
    private val payments: RelativeLayout? = itemView.findViewById(R.id.layout_payments)
    private val price: TextView? = itemView.findViewById(R.id.holder_area_price)
    private val perRide: TextView? = itemView.findViewById(R.id.holder_area_price_per_ride)
    private val creditCard: RelativeLayout? = itemView.findViewById(R.id.layout_credit_card)
    private val payLater: RelativeLayout? = itemView.findViewById(R.id.layout_pay_later)

    /**
     * Each section sets both its shown and hidden states, so a recycled row never keeps the
     * visibility of the area it showed before.
     */
    fun render(area: Area, service: Service) {
        //region Title
        if (area.name != null) {
            name?.text = area.name
            name?.let { show(it) }
        } else {
            name?.let { hide(it) }
        }
        //endregion

        //region Config
        // A recycled row drops the border and text of a forbidden area it showed before.
        holder?.setBackgroundResource(R.drawable.border_box_overlapping_areas_ok)
        description?.text = ""
        if (area.config != null) {
            //Passenger
            if (area.config!!.maxPassengers > 0) {
                passengers?.let { show(it) }
                // The area's cap fills the placeholder of the maximum_passengers string.
                maxPassengers?.text = Config.context!!.getString(R.string.maximum_passengers, area.config!!.maxPassengers)
                //Not allowed
                if (area.config!!.maxPassengers < service.passengers) {
                    // A cap below the requested count is forbidden. For example, a cap of 3 with 4
                    // passengers turns the border, description, count and icon red. A cap of 4
                    // with 4 passengers is allowed, because only strictly less fails.
                    holder?.setBackgroundResource(R.drawable.border_box_overlapping_areas_ko)

                    description?.text = Config.context!!.getString(R.string.provider_forbids)
                    description?.let {
                        textColor(it, R.color.sh_red)
                    }
                    maxPassengers?.let {
                        textColor(it, R.color.sh_red)
                    }
                    iconPassengers?.setImageResource(R.drawable.ic_passengers_overlapping_areas_red)
                } else {
                    // The allowed branch restores the neutral border, colors and icon that an
                    // earlier forbidden bind may have left on this recycled view.
                    holder?.setBackgroundResource(R.drawable.border_box_overlapping_areas_ok)

                    description?.text = Config.context!!.getString(R.string.provider_allows)
                    description?.let {
                        textColor(it, R.color.sh_gray01)
                    }
                    maxPassengers?.let {
                        textColor(it, R.color.sh_blue_gray)
                    }
                    iconPassengers?.setImageResource(R.drawable.ic_passengers_overlapping_areas)
                }
            } else {
                // A cap of zero or less hides the whole passenger block instead of showing a
                // limit.
                passengers?.let { hide(it) }
            }

            //Wheelchair
            if (area.config!!.wheelchairEnabled) {
                wheelchair?.let {
                    show(it)
                }
                // Config.APP picks the wording. The one value checked gets the stroller text and
                // icon; any other value gets the combined wheelchair and stroller ones.
                if (Config.APP == "mybuxi") {
                    txtWheelchair?.text = Config.context!!.getString(R.string.one_stroller)
                    imgWheelchair?.setImageResource(R.drawable.stroller_blue_gray)
                } else {
                    txtWheelchair?.text = Config.context!!.getString(R.string.one_wheelchair_stroller)
                    imgWheelchair?.setImageResource(R.drawable.wheelchair)
                }
            } else {
                wheelchair?.let {
                    hide(it)
                }
            }

            //Ride now
            if (area.config!!.rideNowEnabled) {
                rideNow?.let {
                    show(it)
                }
            } else {
                rideNow?.let {
                    hide(it)
                }
            }

            //Schedule ride
            if (area.config!!.scheduleRideEnabled) {
                scheduleRide?.let {
                    show(it)
                }
            } else {
                scheduleRide?.let {
                    hide(it)
                }
            }
        } else {
            // Without a config, all four capability blocks hide. Payments also hide below, since
            // the null config makes the paymentsEnabled check fail.
            passengers?.let { hide(it) }
            wheelchair?.let { hide(it) }
            rideNow?.let { hide(it) }
            scheduleRide?.let { hide(it) }
        }
        //endregion Config

        //region Payments
        //Payments
        if (area.config?.payments?.paymentsEnabled == true) {
            // Comparing with true treats a null config, null payments or null flag as disabled.
            payments?.let { show(it) }

            // Only the amount decides whether a price shows. The currency may be null and is
            // passed to PriceFormatter as it is.
            val prices = area.config?.payments?.price?.amount
            if (prices != null) {
                price?.let { show(it) }
                price?.text = PriceFormatter.getPriceByLocale(prices, area.config?.payments?.price?.currency)
                // This suffix follows the price to mark it as a charge per ride.
                perRide?.text = "/" + Config.context!!.getString(R.string.ride)
                // The credit card option shows whenever there is an amount. Pay later also needs
                // payLaterOnBusAllowed to be true.
                creditCard?.let { show(it) }

                if (area.config?.payments?.payLaterOnBusAllowed == true) {
                    payLater?.let { show(it) }
                } else {
                    payLater?.let { hide(it) }
                }
            } else {
                // If payments are enabled but there is no amount, the payments block stays visible
                // while the price and both options hide.
                price?.let { hide(it) }
                creditCard?.let { hide(it) }
                payLater?.let { hide(it) }
            }
        } else {
            payments?.let { hide(it) }
        }
        //endregion Payments
    }

    /**
     * This only resets the border. A later render call sets the border again from the passenger
     * check.
     */
    fun noSelect() {
        holder?.setBackgroundResource(R.drawable.border_box_overlapping_areas_ok)
    }

    /**
     * Call this after render, because render overwrites the border and would drop the highlight.
     */
    fun select() {
        holder?.setBackgroundResource(R.drawable.border_box_overlapping_areas_selection)
    }

    companion object {
        /**
         * Being in the companion object, this lets the adapter inflate the row layout before any
         * holder exists.
         */
        val layoutId: Int
            get() = R.layout.item_overlapping_area
    }
}
