/*
 * Shows the ride request screen: pickup and dropoff, passenger count, the wheelchair or stroller
 * option, and price and payment method, then lets the user ride now or schedule. The presenter
 * owns the Service being built; the activity reads it with getService, writes each change through
 * the update calls, and the presenter answers through the IChooseRide.View methods (progress bar,
 * popups, wheelchair row). onCreate has a fixed order: attach the view, take the service from the
 * intent, then fill the box and set listeners. A single Dialog is reused for every popup, with its
 * content replaced each time.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sysania.domain.entities.Service
import com.sysania.domain.entities.SignalType
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IChooseRide
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Config
import com.sysania.utils.DrawableManagement
import com.sysania.utils.Log
import com.sysania.utils.PriceFormatter

import kotterknife.bindView

/**
 * Also acts as the consumer passed to ConnectivityChecker in onResume.
 */
class ChooseRideActivity : BaseActivity(), IChooseRide.View, ConnectivityChecker.Consumer {

    /**
     * Log tag, used by onActivityResult.
     */
    private val TAG = ChooseRideActivity::class.java.simpleName
    /**
     * bindView delegates look each view up on first access, so these fields are usable only once
     * the layout is set.
     */
    private val activityRootView: RelativeLayout by bindView(R.id.activity_choose_ride)
    private val toolbar: Toolbar by bindView(R.id.toolbar)

    private val layoutMsgNoConnectivity: RelativeLayout by bindView(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity: TextView by bindView(R.id.txt_no_signal)

    private val pickup: TextView by bindView(R.id.startPoint)
    private val dropoff: TextView by bindView(R.id.endPoint)
    private val passengers: TextView by bindView(R.id.nPassengers)
    private val minusPassengers: ImageView by bindView(R.id.img_minus_passengers)
    private val plusPassengers: ImageView by bindView(R.id.img_plus_passengers)

    private val msgInfo: TextView by bindView(R.id.msg_info)

    private val txtPrice: TextView by bindView(R.id.txt_price)
    private val txtPerRide: TextView by bindView(R.id.txt_per_ride)

    private val btnRideNow: Button by bindView(R.id.btn_ride_now)
    private val btnScheduleRide: Button by bindView(R.id.btn_schedule_ride)
    private val layoutBtnScheduleRide: RelativeLayout by bindView(R.id.layout_btn_schedule_ride)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    private val separatorPassengersWheelchair: View by bindView(R.id.separator_passengers_wheelchair)
    private val relativeWheelchair: RelativeLayout by bindView(R.id.relative_wheelchair)
    private val relativePrice: RelativeLayout by bindView(R.id.relative_price)
    private val btnWheelchair: ImageView by bindView(R.id.btn_wheelchair)
    private val txtWheelchair: TextView by bindView(R.id.txt_wheelchair)
    private val imgWheelchair: ImageView by bindView(R.id.img_wheelchair)

    private val relativeChooseHowToPay: RelativeLayout by bindView(R.id.relative_choose_how_to_pay)
    private val relativePayByCreditCard: RelativeLayout by bindView(R.id.relative_pay_by_credit_card)
    private val txtPayByCreditCard: TextView by bindView(R.id.txt_credit_card)
    private val checkboxPayByCreditCard: ImageView by bindView(R.id.checkbox_credit_card)
    private val relativePayOnBoard: RelativeLayout by bindView(R.id.relative_pay_on_board)
    private val txtPayOnBoard: TextView by bindView(R.id.txt_pay_on_board)
    private val checkboxPayOnBoard: ImageView by bindView(R.id.checkbox_pay_on_board)

    private val layoutChoosePassengersPackages: RelativeLayout by bindView(R.id.layout_choose_passengers_package)
    private val layoutPassengersSelected: LinearLayout by bindView(R.id.layout_passengers_selected)
    private val layoutPackagesSelected: LinearLayout by bindView(R.id.layout_packages_selected)
    private val btnChoosePassengers: android.widget.Button by bindView(R.id.btn_choose_passengers)
    private val btnChoosePackages: Button by bindView(R.id.btn_choose_packages)
    private val imgChoosePassengers: ImageView by bindView(R.id.img_choose_passengers)
    private val imgChoosePackages: ImageView by bindView(R.id.img_choose_packages)
    private val layoutBtnChoosePassengers: RelativeLayout by bindView(R.id.layout_btn_choose_passengers)
    private val layoutBtnChoosePackages: RelativeLayout by bindView(R.id.layout_btn_choose_packages)
    private val separatorAddrPassengers: View by bindView(R.id.separator_addr_passengers)

    /**
     * Created in initVariables and shared by all popups; each popup calls setContentView on it
     * again before showing.
     */
    private var dialog : Dialog? = null
    /**
     * Stays null when the screen was opened without a NEW_SERVICE extra.
     */
    private var newServiceFromIntent: Service? = null


    /**
     * Mirrors the wheelchair checkbox; activateWheelchair and deactivateWheelchair keep it in step
     * with the service.
     */
    private var wheelchairActivated: Boolean = false
    /**
     * True only after the user picks pay on board; the ride-now click reads it to choose between
     * the payment flow and a direct rideNow.
     */
    private var payLaterActivated: Boolean = false
    /**
     * Set by selectChoosePassengers and selectChoosePackages, always opposite to each other.
     */
    private var serviceOfPassengersSelected: Boolean = true
    private var serviceOfPackagesSelected: Boolean = false

    /**
     * Taken at construction, attached in onCreate and detached in onDestroy.
     */
    private val presenter: IChooseRide.Presenter = DependencyProvider.provideChooseRidePresenter()
    /**
     * Used only by onBackPressed to record that back was pressed on this screen.
     */
    private val singleton: Singleton = Singleton.getInstance()

    override fun getLayoutID() = R.layout.activity_choose_ride

    override fun getActivityView(): View = activityRootView

    /**
     * Order matters: the view is attached before any presenter call can answer back, and the
     * intent's service is saved before setBox reads it. The dialog exists before setBox runs, and
     * listeners are set last, so no click arrives before the box is filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this, this)

        getInfoIntent()
        setToolbar()
        initVariables()
        setBox()
        showOrHideButtonsByArea()

        // For one app build, the info message is replaced with a business-only notice.
        if (Config.APP == "Move Shuttle") {
            msgInfo.text = getString(R.string.just_for_business)
        }
        setListeners()
    }

    private fun getInfoIntent() {
        // The service comes in the NEW_SERVICE extra. The intent from the one-argument
        // getCallingIntent has none, and the screen goes on with the service that the use case
        // already holds.
        newServiceFromIntent = intent.getSerializableExtra(NEW_SERVICE) as Service?
        newServiceFromIntent?.let { presenter.saveNewServiceFromIntent(it) }
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initVariables() {
        dialog = Dialog(this@ChooseRideActivity)
    }

    /**
     * Fills the box from the presenter's current service. The passenger limit falls back to 5 when
     * the service has no area or the area has no config. A missing start or end address shows a
     * fixed text.
     */
    private fun setBox() {
        val sharedService = presenter.getService()
        val maxPassengersArea = sharedService.area?.config?.maxPassengers ?: 5

        pickup.text = sharedService.start?.addr ?: "Address not found"
        dropoff.text = sharedService.end?.addr ?: "Address not found"

        // One app build shows the passengers/packages tabs and drops the address separator and
        // info message; every other build does the reverse.
        if (Config.APP == "Sample") {
            show(layoutChoosePassengersPackages)
            hide(separatorAddrPassengers)
            hide(msgInfo)
        } else {
            hide(layoutChoosePassengersPackages)
            show(separatorAddrPassengers)
            show(msgInfo)
        }

        // The screen always opens on the passengers tab.
        selectChoosePassengers()
        printBoxPassengers(sharedService.passengers, maxPassengersArea)

        // One app build labels the option as a stroller with a stroller icon; the others show the
        // combined wheelchair/stroller text and icon.
        if (Config.APP == "mybuxi") {
            txtWheelchair.text = getString(R.string.one_stroller)
            imgWheelchair.setImageResource(R.drawable.stroller_blue_gray)
        } else {
            txtWheelchair.text = getString(R.string.one_wheelchair_stroller)
            imgWheelchair.setImageResource(R.drawable.wheelchair)
        }
        // The presenter decides whether the wheelchair row applies to the area; showWheelchair and
        // hideWheelchair are the view methods that toggle that row.
        presenter.printWheelchairByArea()

        // The price row appears only when payments are enabled and a price exists. Pay later is
        // then reset to false in both the flag and the service, so card payment is the starting
        // choice. The how-to-pay chooser is shown only when the presenter allows pay later.
        val priceObj = presenter.getPrice()
        if (presenter.isPaymentsEnabled() && priceObj != null) {
            show(relativePrice)
            txtPrice.text = PriceFormatter.getPriceByLocale(priceObj.amount, priceObj.currency)
            txtPerRide.text = "/" + getString(R.string.ride)
            payLaterActivated = false
            presenter.updatePayLaterService(false)

            if (presenter.payLaterAllowed()) {
                show(relativeChooseHowToPay)
            } else {
                hide(relativeChooseHowToPay)
            }
        } else {
            hide(relativePrice)
            hide(relativeChooseHowToPay)
        }
    }

    /**
     * Redraws the count and the icons. At 1 the text is singular, minus is off and plus is on.
     * Above 1, minus is on, and plus turns off once the count reaches the limit. For example, with
     * a limit of 5: 3 gives both icons on, and 5 gives minus on and plus off. The icons only show
     * state; the click listeners enforce the bounds.
     */
    private fun printBoxPassengers(nPassengers: Int, maxPassengersArea: Int) {
        if (nPassengers == 1) {
            passengers.text = getString(R.string.one_passenger)
            minusPassengers.setImageResource(R.drawable.minus_off)
            DrawableManagement.setImageDrawable(this@ChooseRideActivity, plusPassengers, R.drawable.plus_on, R.color.colorPrimary)
        } else {
            passengers.text = nPassengers.toString() + " " + getString(R.string.passengers)
            minusPassengers.setImageResource(R.drawable.minus_on)
            if (nPassengers < maxPassengersArea) {
                DrawableManagement.setImageDrawable(this@ChooseRideActivity, plusPassengers, R.drawable.plus_on, R.color.colorPrimary)
            } else {
                DrawableManagement.setImageDrawable(this@ChooseRideActivity, plusPassengers, R.drawable.plus_off, R.color.colorPrimary)
            }
        }
    }

    /**
     * Covers all four combinations of the two area flags. When only scheduling is enabled, the
     * schedule layout is also aligned to the parent bottom, since the ride-now button is hidden.
     */
    private fun showOrHideButtonsByArea() {
        val rideNowEnabled = presenter.isRideNowEnabled()
        val scheduleEnabled = presenter.isScheduleEnabled()
        if (rideNowEnabled && scheduleEnabled) {
            show(btnRideNow)
            show(layoutBtnScheduleRide)
        } else if (rideNowEnabled && !scheduleEnabled) {
            show(btnRideNow)
            hide(layoutBtnScheduleRide)
        } else if (!rideNowEnabled && scheduleEnabled) {
            hide(btnRideNow)
            show(layoutBtnScheduleRide)
            val params = layoutBtnScheduleRide.getLayoutParams() as android.widget.RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutBtnScheduleRide.setLayoutParams(params)
        } else if (!rideNowEnabled && !scheduleEnabled) {
            hide(btnRideNow)
            hide(layoutBtnScheduleRide)
        }
    }

    private fun setListeners() {
        // The up arrow goes through onBackPressed, so it also sets the singleton flag.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        btnChoosePassengers.setOnClickListener {
            selectChoosePassengers()
        }

        btnChoosePackages.setOnClickListener {
            selectChoosePackages()
        }

        // Reads the count from the service on each click rather than keeping a local copy. The
        // lower bound is 1: a click at 2 stores 1 and redraws, and a click at 1 does nothing.
        minusPassengers.setOnClickListener {
            val sharedService = presenter.getService()
            val maxPassengersArea = sharedService.area?.config?.maxPassengers ?: 5
            var nPeople = sharedService.passengers

            if (nPeople > 1) {
                nPeople--
                presenter.updatePassengersService(nPeople)
                printBoxPassengers(nPeople, maxPassengersArea)
            }
        }

        // The upper bound is the area's limit (5 by default). A click at 4 stores 5; a click at 5
        // does nothing.
        plusPassengers.setOnClickListener {
            val sharedService = presenter.getService()
            val maxPassengersArea = sharedService.area?.config?.maxPassengers ?: 5
            var nPeople = sharedService.passengers

            if (nPeople < maxPassengersArea) {
                nPeople++
                presenter.updatePassengersService(nPeople)
                printBoxPassengers(nPeople, maxPassengersArea)
            }
        }

        // Flips the flag, then the activate or deactivate method sets it again and pushes the
        // value to the service.
        btnWheelchair.setOnClickListener {
            wheelchairActivated = !wheelchairActivated
            if (wheelchairActivated)
                activateWheelchair()
            else
                deactivateWheelchair()
        }

        // With payments on and card payment chosen, the presenter first checks availability to
        // start the payment flow, and a card-selection result in onActivityResult then calls
        // rideNow with the card id. With payments off or pay on board chosen, the ride is
        // requested directly.
        btnRideNow.setOnClickListener {
            if (presenter.isPaymentsEnabled() && !payLaterActivated)
                presenter.checkServiceAvailabilityToInitPaymentFlow(this)
            else
                presenter.rideNow()

        }
        btnScheduleRide.setOnClickListener {
            presenter.scheduleRide()
        }

        relativePayByCreditCard.setOnClickListener {
            checkPayByCreditCard()
        }

        relativePayOnBoard.setOnClickListener {
            checkPayOnBoard()
        }
    }

    /**
     * The active tab gets a white icon and the "on" background; the other tab gets a
     * primary-colour icon and the "off" background. selectChoosePackages mirrors this.
     */
    private fun selectChoosePassengers() {
        show(layoutPassengersSelected)
        hide(layoutPackagesSelected)
        serviceOfPassengersSelected = true
        serviceOfPackagesSelected = false

        DrawableManagement.setImageDrawable(this@ChooseRideActivity, imgChoosePassengers, R.drawable.choose_passengers, R.color.sh_white)
        DrawableManagement.setImageDrawable(this@ChooseRideActivity, imgChoosePackages, R.drawable.choose_package, R.color.colorPrimary)

        layoutBtnChoosePassengers.setBackgroundResource(R.drawable.background_choose_passengers_on)
        layoutBtnChoosePackages.setBackgroundResource(R.drawable.background_choose_package_off)
    }

    private fun selectChoosePackages() {
        hide(layoutPassengersSelected)
        show(layoutPackagesSelected)
        serviceOfPassengersSelected = false
        serviceOfPackagesSelected = true

        DrawableManagement.setImageDrawable(this@ChooseRideActivity, imgChoosePassengers, R.drawable.choose_passengers, R.color.colorPrimary)
        DrawableManagement.setImageDrawable(this@ChooseRideActivity, imgChoosePackages, R.drawable.choose_package, R.color.sh_white)

        layoutBtnChoosePassengers.setBackgroundResource(R.drawable.background_choose_passengers_off)
        layoutBtnChoosePackages.setBackgroundResource(R.drawable.background_choose_package_on)
    }

    /**
     * Highlights the card option and greys out the other. Clearing pay later sends the next
     * ride-now click into the payment flow.
     */
    private fun checkPayByCreditCard() {
        relativePayByCreditCard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_on)
        relativePayOnBoard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_off)

        checkboxPayByCreditCard.setImageResource(R.drawable.round_checkbox_on)
        checkboxPayOnBoard.setImageResource(R.drawable.round_checkbox_off)

        txtPayByCreditCard.setTextColor(ContextCompat.getColor(this@ChooseRideActivity, R.color.sh_blue_gray))
        txtPayOnBoard.setTextColor(ContextCompat.getColor(this@ChooseRideActivity, R.color.sh_gray01))

        payLaterActivated = false
        presenter.updatePayLaterService(false)
    }

    /**
     * Highlights pay on board. Setting pay later makes the next ride-now click call rideNow
     * without a card.
     */
    private fun checkPayOnBoard() {
        relativePayByCreditCard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_off)
        relativePayOnBoard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_on)

        checkboxPayByCreditCard.setImageResource(R.drawable.round_checkbox_off)
        checkboxPayOnBoard.setImageResource(R.drawable.round_checkbox_on)

        txtPayByCreditCard.setTextColor(ContextCompat.getColor(this@ChooseRideActivity, R.color.sh_gray01))
        txtPayOnBoard.setTextColor(ContextCompat.getColor(this@ChooseRideActivity, R.color.sh_blue_gray))

        payLaterActivated = true
        presenter.updatePayLaterService(true)
    }

    /**
     * Connectivity is checked on every resume, not only at creation.
     */
    override fun onResume() {
        super.onResume()
        ConnectivityChecker(this)
                .execute()
    }

    /**
     * Makes both action buttons non-clickable while the progress bar shows, so a second request
     * cannot be started; hideProgressBar restores them.
     */
    override fun showProgressBar() {
        show(progressBar)
        deactivateButtonShotl()
        deactivateButtonScheduleRide()
    }

    override fun hideProgressBar() {
        hide(progressBar)
        activateButtonShotl()
        activateButtonScheduleRide()
    }

    /**
     * Puts the not-possible layout into the shared dialog and clears the window background, so
     * only the layout's own background shows. A null or empty message falls back to a generic
     * text. Accept only dismisses.
     */
    override fun showShotlNotPossible(errorMsg: String?) {
        dialog?.setContentView(R.layout.popup_shotl_not_possible)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnAccept : TextView? = dialog?.findViewById(R.id.btnAccept) as TextView?
        val error_msg : TextView? = dialog?.findViewById(R.id.error_msg) as TextView?

        error_msg?.text =
                if (errorMsg.isNullOrEmpty()) getString(R.string.something_went_wrong) else errorMsg

        btnAccept?.setOnClickListener{
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Same layout and fallback as showShotlNotPossible, with the title replaced by the "can not
     * take you now" text.
     */
    override fun showShotlNotPossibleOutOfSchedule(errorMsg: String?) {
        dialog?.setContentView(R.layout.popup_shotl_not_possible)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title_shotl_not_possible : TextView? = dialog?.findViewById(R.id.title_shotl_not_possible) as TextView?
        val btnAccept : TextView? = dialog?.findViewById(R.id.btnAccept) as TextView?
        val error_msg : TextView? = dialog?.findViewById(R.id.error_msg) as TextView?

        title_shotl_not_possible?.text = getString(R.string.we_can_not_take_you_now)
        error_msg?.text =
                if (errorMsg.isNullOrEmpty()) getString(R.string.something_went_wrong) else errorMsg

        btnAccept?.setOnClickListener{
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Same layout as showShotlNotPossible, with the title set to the temporarily unavailable text.
     * A null or empty message still ends up as the generic text.
     */
    override fun showShotlNotPossibleServiceUnavailable(errorMsg: String?) {
        dialog?.setContentView(R.layout.popup_shotl_not_possible)
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title_shotl_not_possible : TextView? = dialog?.findViewById(R.id.title_shotl_not_possible) as TextView?
        val btnAccept : TextView? = dialog?.findViewById(R.id.btnAccept) as TextView?
        val error_msg : TextView? = dialog?.findViewById(R.id.error_msg) as TextView?

        title_shotl_not_possible?.text = getString(R.string.temporarily_unavailable_yet)
        error_msg?.text = errorMsg

        error_msg?.text =
                if (errorMsg.isNullOrEmpty()) getString(R.string.something_went_wrong) else errorMsg

        btnAccept?.setOnClickListener{
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Show service asks the presenter to check the active service and then dismisses; close only
     * dismisses. The window background is left as is here.
     */
    override fun showServiceAlreadyInProgress() {
        dialog?.setContentView(R.layout.popup_see_service)

        val btnShowService : Button? = dialog?.findViewById(R.id.btnShowService) as Button?
        val btnClosePopup : Button? = dialog?.findViewById(R.id.close_popup) as Button?

        btnShowService?.setOnClickListener{
            presenter.checkServiceActive()
            dialog?.dismiss()
        }

        btnClosePopup?.setOnClickListener{
            dialog?.dismiss()
        }

        dialog?.show()

    }

    /**
     * Part of the view contract, so the presenter can set the option as well as the checkbox
     * click. The flag, the service and the checkbox icon change together.
     */
    override fun activateWheelchair() {
        wheelchairActivated = true
        presenter.updateWheelchairService(true)
        btnWheelchair.setImageResource(R.drawable.round_checkbox_on)
    }

    /**
     * The counterpart of activateWheelchair: it clears the flag, the service value and the icon
     * together.
     */
    override fun deactivateWheelchair() {
        wheelchairActivated = false
        presenter.updateWheelchairService(false)
        btnWheelchair.setImageResource(R.drawable.round_checkbox_off)
    }

    /**
     * The separator and the row are shown or hidden as a pair.
     */
    override fun showWheelchair() {
        show(separatorPassengersWheelchair)
        show(relativeWheelchair)
    }

    override fun hideWheelchair() {
        hide(separatorPassengersWheelchair)
        hide(relativeWheelchair)
    }

    /**
     * An info popup whose accept button only dismisses it.
     */
    override fun showPopupInfoNoWheelchair() {
        dialog?.setContentView(R.layout.popup_alert_wheelchair_disabled)

        val btnAccept : TextView? = dialog?.findViewById(R.id.btnAccept) as TextView?

        btnAccept?.setOnClickListener{
            dialog?.dismiss()
        }

        dialog?.show()
    }

    /**
     * Only clickability changes; the button stays visible and keeps its look.
     */
    override fun activateButtonShotl() {
        btnRideNow.setClickable(true)
    }

    override fun deactivateButtonShotl() {
        btnRideNow.setClickable(false)
    }

    override fun activateButtonScheduleRide() {
        btnScheduleRide.setClickable(true)
    }

    /**
     * Used by showProgressBar together with deactivateButtonShotl.
     */
    override fun deactivateButtonScheduleRide() {
        btnScheduleRide.setClickable(false)
    }

    /**
     * Records in the shared Singleton that back was pressed here, then finishes the activity.
     */
    override fun onBackPressed() {
        singleton.setBackBtnChooseRideActivityIsClicked(true)
        finish()
    }

    /**
     * LOW shows the slow-connection text, and NO_SIGNAL or any other value shows the no-network
     * text. Each call resets alpha to 1, waits 2000 ms and then fades linearly to 0 over 1000 ms.
     * The layout stays visible but transparent afterwards.
     */
    override fun showMsgNoConnectivity(signalType: SignalType.Connectivity) {
        show(layoutMsgNoConnectivity)

        when (signalType) {
            SignalType.Connectivity.NO_SIGNAL ->
                msgNoConnectivity.text = getString(R.string.no_network_connection)
            SignalType.Connectivity.LOW ->
                msgNoConnectivity.text = getString(R.string.slow_network_connection)
            else ->
                msgNoConnectivity.text = getString(R.string.no_network_connection)
        }

        layoutMsgNoConnectivity.setAlpha(1f)
        layoutMsgNoConnectivity.animate()
                .setInterpolator(LinearInterpolator())
                .setDuration(1000)
                .alpha(0f)
                .setStartDelay(2000)
                .start()
    }

    /**
     * The view is detached before the activity is torn down, so the presenter no longer calls into
     * a destroyed view; a popup still showing is dismissed.
     */
    override fun onDestroy() {
        presenter.detachView()
        dialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Other request codes, cancelled results and missing data are only logged here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: $requestCode - resultCode: $resultCode")

        // Result of the card selection, carrying the chosen card id
        if (requestCode == MyCardsActivity.MYCARDS_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val cardId = data.getStringExtra("CARD_ID")

            // When no card id comes back, hiding the progress bar re-enables both buttons, and a
            // toast is shown.
            if(cardId != null) presenter.rideNow(cardId)
            else {
                hideProgressBar()
                showToast(null)
            }

        }
    }

    companion object {
        /**
         * Extra key shared by getCallingIntent and getInfoIntent.
         */
        private const val NEW_SERVICE = "NEW_SERVICE"

        /**
         * The service goes in as a Serializable extra, which getInfoIntent reads back and saves in
         * the presenter.
         */
        fun getCallingIntent(context: Context, newService: Service): Intent {
            val callingIntent = Intent(context, ChooseRideActivity::class.java)

            callingIntent.putExtra(NEW_SERVICE, newService)

            return callingIntent
        }

        /**
         * Carries no service, so the screen uses the one the presenter already holds.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ChooseRideActivity::class.java)
        }
    }
}
