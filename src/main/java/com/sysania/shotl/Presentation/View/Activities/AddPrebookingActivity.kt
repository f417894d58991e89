/*
 * Lets the user pick a day from a horizontal strip and then a time slot for a prebooking. onCreate
 * gives the presenter the service and optional cart from the intent. It then builds the day list
 * from the current time in the service area's timezone, and the presenter marks days that already
 * have bookings. findHoursByDay resets the panels and asks the presenter for time ranges; the
 * presenter answers through setHours, showHours, showBookingNotAvailable or showErrorMsg and turns
 * the add button on or off. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.PrebookingDay
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IAddPrebooking
import com.sysania.shotl.Presentation.View.Adapters.DaysPrebookingAdapter
import com.sysania.shotl.R
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.utils.DateConverter
import com.sysania.utils.DateManagement
import com.sysania.utils.Log
import kotterknife.bindView

class AddPrebookingActivity : BaseActivity(), IAddPrebooking.View {

    private val TAG = AddPrebookingActivity::class.java.simpleName
    private val adapter = DaysPrebookingAdapter(this)
    private val presenter: IAddPrebooking.Presenter =
        DependencyProvider.provideAddPrebookingPresenter()

    private val picker: NumberPicker by bindView(R.id.numberPicker)
    private val btnAdd: Button by bindView(R.id.btn_add_prebooking)

    private val layoutPicker: LinearLayout by bindView(R.id.linear_number_picker)
    private val layoutPrebookingHours: LinearLayout by bindView(R.id.layout_prebooking_hours)
    private val layoutPrebookingNotAvailable: LinearLayout by bindView(R.id.layout_prebooking_not_available)

    private val txtPrebookingNotAvailable: TextView by bindView(R.id.txt_prebooking_not_available)
    private val rvDays: RecyclerView by bindView(R.id.rv_days_prebooking)

    private val activityLayout: RelativeLayout by bindView(R.id.activity_add_prebooking)
    val monthAndYear: TextView by bindView(R.id.txt_month_and_year)
    private val prebookingN: TextView by bindView(R.id.txt_prebookingN)
    private val startMsg: TextView by bindView(R.id.txt_select_day)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    override fun getActivityView(): View = activityLayout

    override fun getLayoutID(): Int {
        return R.layout.activity_add_prebooking
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInfoIntent must run before the date setup below, because it hands the service to the
        // presenter and later steps read presenter.service.area for the timezone.
        presenter.attachView(this, this)
        getInfoIntent()
        setToolbar()
        setCurrentMonthAndYear()
        setAdapter()
        hideAllDayLayoutsAndShowMsg()
        setListeners()
    }

    private fun getInfoIntent() {
        // The non-null cast throws if the extra is missing; getCallingIntent always puts it.
        val service = intent.getSerializableExtra(NEW_SERVICE) as Service
        // Nullable because getCallingIntent leaves this extra out when there is no cart.
        val shoppingCartPrebooking = intent.getSerializableExtra(SHOPPING_CART_PREBOOKINGS) as ShoppingCartPrebooking?
        val prebookingN = intent.getIntExtra(PREBOOKING_N, 1)
        presenter.saveShoppingCartPrebookingAndService(shoppingCartPrebooking, service)
        setNumberOfPrebooking(prebookingN)
    }

    private fun setNumberOfPrebooking(prebookingN: Int) {
        // Fills the booking_x string with the number, which defaults to 1 when the intent carries
        // none.
        this.prebookingN.text = getString(R.string.booking_x, prebookingN)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.schedule_ride)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setAdapter() {
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvDays.layoutManager = layoutManager
        rvDays.adapter = adapter
        setDays()
    }

    private fun setDays() {
        val days = ArrayList<PrebookingDay>()
        val now = DateManagement.getNowInTimestamp()
        val currentArea = presenter.service.area

        // First day
        val firstDay = PrebookingDay(
            DateConverter.getDateByTimestampAndFormatAndTimezone(now, "dd", currentArea?.timezone), // day number
            DateConverter.getDateByTimestampAndFormatAndTimezone(now, "yyyyMMdd", currentArea?.timezone), // yyyyMMdd format
            DateConverter.getDateByTimestampAndFormatAndTimezone(now, "EE", currentArea?.timezone), // abbreviated day name
            DateConverter.getDateByTimestampAndFormatAndTimezone(now, "MMMM yyyy", currentArea?.timezone), // March 2020
            ArrayList(),
            false,
            false
        )
        days.add(firstDay)

        // Fewer days can be booked ahead when payments are enabled in the area
        val numberofPrebooking = currentArea?.config?.payments?.paymentsEnabled?.let {
                // Enabled payments give 7 days in the strip; disabled payments, or any missing
                // area, config or payments value, fall through to 15.
                if(it)
                    7
                else
                    15
            } ?: 15

        // Add days to adapter to show them in the calendar strip
        for( i in 1 until numberofPrebooking){
            val secondsInDay = 86400
            // Each day is a fixed step of 86400 seconds after now, so i = 2 gives now + 172800.
            val dateTomorrow = now + (secondsInDay*i)

            val dynamicDay = PrebookingDay(
                DateConverter.getDateByTimestampAndFormatAndTimezone(dateTomorrow, "dd", currentArea?.timezone), // day number
                DateConverter.getDateByTimestampAndFormatAndTimezone(dateTomorrow, "yyyyMMdd", currentArea?.timezone), // yyyyMMdd format
                DateConverter.getDateByTimestampAndFormatAndTimezone(dateTomorrow, "EE", currentArea?.timezone), // abbreviated day name
                DateConverter.getDateByTimestampAndFormatAndTimezone(dateTomorrow, "MMMM yyyy", currentArea?.timezone), // March 2020
                ArrayList(),
                false,
                false
            )
            days.add(dynamicDay)
        }
        // The presenter returns the list it is given after marking the days that already have
        // prebookings, and the adapter shows that list.
        val daysWithBookings = presenter.updatePrebookingsPrebookeds(days)
        adapter.setDays(daysWithBookings)
    }

    fun setCurrentMonthAndYear() {
        val currentDate = DateManagement.getNowInTimestamp()
        val currentArea = presenter.service.area
        // The "MMMM yyyy" text is formatted in the area's timezone; capitalize upper-cases its
        // first letter.
        monthAndYear.text = DateConverter.getDateByTimestampAndFormatAndTimezone(currentDate, "MMMM yyyy", currentArea?.timezone).capitalize()
    }

    fun findHoursByDay(prebookingDay: PrebookingDay) {
        // Resets the panels and disables the add button first, so the previous day's hours aren't
        // shown or addable while the new request runs.
        hideAllDayLayoutsAndShowMsg()
        presenter.getTimeRangesByDay(prebookingDay)
    }

    override fun setHours(prebookingDay: PrebookingDay) {
        try {
            val hoursList = prebookingDay.hours.map { it } .toTypedArray()
            val hoursListSize = if (prebookingDay.hours.isNotEmpty())
                prebookingDay.hours.size
            else
                0
            // A day with no hours does not touch the picker and goes to goToLoading instead.
            if (hoursListSize > 0) {
                // NumberPicker rejects a displayedValues array shorter than maxValue - minValue +
                // 1. Collapsing the range to 0..0 first lets a shorter list replace a longer one.
                picker.minValue = 0
                picker.maxValue = 0
                picker.wrapSelectorWheel = false
                picker.displayedValues = hoursList
                // The range then matches the array indices, e.g. 3 hours give values 0..2.
                picker.maxValue = hoursListSize - 1 // Maximum number in the array
                setDividerColor(picker, Color.LTGRAY)
            } else
                goToLoading()
        } catch (e: Exception) {
            // Any exception from the picker setup is caught here, so the screen stays open.
            Log.getStackTraceString(e)
        }
    }


    /**
     * Sets NumberPicker's private mSelectionDivider field by reflection. If the field is absent,
     * the loop ends and nothing changes; if the set fails, the stack trace is printed and the loop
     * stops.
     */
    private fun setDividerColor(picker: NumberPicker, color: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDivider") {
                pf.isAccessible = true
                try {
                    pf.set(picker, ColorDrawable(color))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                break
            }
        }
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { onBackPressed() }

        btnAdd.setOnClickListener {
            // picker.value is an index into the hours array set in setHours, not an hour itself.
            val time = picker.value
            presenter.addPrebooking(time)

        }
    }

    override fun showHours() {
        hide(startMsg)
        show(layoutPrebookingHours)
        show(layoutPicker)
        hide(layoutPrebookingNotAvailable)
    }

    override fun showBookingNotAvailable() {
        // Resets the picker index so an old selection doesn't carry over to another day.
        picker.value = 0
        hide(startMsg)
        hide(layoutPrebookingHours)
        show(layoutPrebookingNotAvailable)
        txtPrebookingNotAvailable.text = getString(R.string.we_not_have_spots_for_selected_day)
    }

    /**
     * Unlike showBookingNotAvailable, this path also disables the add button.
     */
    override fun showErrorMsg() {
        picker.value = 0
        hide(startMsg)
        deactivateButtonAdd()
        hide(layoutPrebookingHours)
        show(layoutPrebookingNotAvailable)
        txtPrebookingNotAvailable.text = getString(R.string.something_went_wrong)
    }

    /**
     * Starting state, also used on every day change: only the prompt is visible and the add button
     * is off.
     */
    private fun hideAllDayLayoutsAndShowMsg() {
        show(startMsg)
        deactivateButtonAdd()
        hide(layoutPrebookingHours)
        hide(layoutPrebookingNotAvailable)
    }

    override fun activateButtonAdd() {
        btnAdd.isEnabled = true
        btnAdd.alpha = 1f
    }

    override fun deactivateButtonAdd() {
        btnAdd.isEnabled = false
        // Half alpha makes the disabled button look inactive.
        btnAdd.alpha = 0.5f

    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun onDestroy() {
        // Detaching the presenter before super.onDestroy stops it from calling back into this
        // destroyed activity.
        presenter.detachView()
        super.onDestroy()
    }


    companion object {
        private const val PREBOOKING_N = "PREBOOKING_N"
        private const val NEW_SERVICE = "NEW_SERVICE"
        private const val SHOPPING_CART_PREBOOKINGS = "SHOPPING_CART_PREBOOKINGS"

        /**
         * Builds the intent that starts this screen. The cart extra is only put when non-null, and
         * getInfoIntent then reads it back as null.
         */
        fun getCallingIntent(context: Context,
                             prebookingN: Int,
                             service: Service,
                             shoppingCartPrebooking: ShoppingCartPrebooking?) = Intent(context, AddPrebookingActivity::class.java).apply {
            putExtra(PREBOOKING_N, prebookingN)
            putExtra(NEW_SERVICE, service)
            if (shoppingCartPrebooking != null) {
                putExtra(SHOPPING_CART_PREBOOKINGS, shoppingCartPrebooking)
            }
        }
    }




}
