/*
 * Shows the user's prebookings in a list and hands every user action to a presenter, which calls
 * back into the view methods here to update the screen. onCreate attaches the presenter, builds
 * two reusable dialogs and the adapter, and only then asks for the bookings. The change-payment
 * popup keeps references to its inner views in fields when it opens. Later presenter callbacks and
 * onActivityResult use those fields to swap the popup between its choice, spinner and result
 * states. onDestroy detaches the presenter before the activity goes away.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IScheduledV2
import com.sysania.shotl.Presentation.View.Adapters.ScheduledAdapterV2
import com.sysania.shotl.R
import com.sysania.utils.Log
import com.sysania.utils.injection.DependencyProviderUtils
import kotterknife.bindView

class ScheduledActivityV2 : BaseActivity(), IScheduledV2.View {

    private val TAG = ScheduledActivityV2::class.java.simpleName
    private val activityLayout by bindView<RelativeLayout>(R.id.activity_scheduled_v2)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    private val rvPrebookings by bindView<RecyclerView>(R.id.rv_prebookings)
    private val emptyMsg by bindView<TextView>(R.id.empty)
    /**
     * Built when the activity object is constructed, passing this activity as the view. It is not
     * attached until onCreate, so no presenter call should be made before that.
     */
    private val presenter:IScheduledV2.Presenter = DependencyProvider.provideScheduledPresenterV2(this)
    /**
     * Created with the activity itself at construction time. It has no layout manager until
     * setAdapter runs in onCreate.
     */
    private var adapter = ScheduledAdapterV2(this)

    //popup delete prebooking
    private var dialogDeletePrebooking: Dialog? = null

    //popup change payment method
    private var dialogChangePaymentMethod: Dialog? = null

    //popup change payment method content
    private var layoutChooseOptionPaymentMethod: LinearLayout? = null
    /**
     * These popup fields stay null until openPopupChangePaymentMethod first runs. Until then the
     * safe-call uses in the update methods and onActivityResult do nothing.
     */
    private var layoutResponseChangePaymentMethod: RelativeLayout? = null
    private var imgResponsePopupChangePaymentMethod: ImageView? = null
    private var txtMessageResponsePopupChangePaymentMethod: TextView? = null
    private var progressBarInPopup: ProgressBar? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_scheduled_v2
    }

    override fun getActivityView(): View {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaching comes first and getMyBookings comes last, so the dialogs, the adapter and the
        // toolbar already exist when the presenter's results arrive.
        presenter.attachView(this, this)
        setToolbar()
        initVariables()
        setAdapter()
        setListeners()
        presenter.getMyBookings()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // The title is blanked, so the toolbar shows only its layout content and the up arrow.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun initVariables() {
        // Each dialog is created once and reused. Its content view is set again every time it
        // opens.
        dialogChangePaymentMethod = Dialog(this)
        dialogDeletePrebooking = Dialog(this)
    }

    private fun setAdapter() {
        val lm = LinearLayoutManager(this)
        rvPrebookings.layoutManager = lm
        rvPrebookings.adapter = adapter
    }


    override fun showPrebookings(prebookings: List<Prebooking>) {
        // The list is copied into a mutable list because the adapter later removes items from it
        // in removePrebookingUI.
        adapter.setPrebookings(prebookings.toMutableList())
    }

    override fun openPopupDeletePrebooking(prebooking: Prebooking) {
        dialogDeletePrebooking?.setContentView(R.layout.popup_delete_booking)
        // The non-null casts throw if popup_delete_booking lacks any of these ids.
        val txtAreYouSure = dialogDeletePrebooking?.findViewById<TextView>(R.id.txt_are_you_sure_cancel_prebooking) as TextView
        val btnYes = dialogDeletePrebooking?.findViewById<TextView>(R.id.btnYes) as TextView
        val btnNo = dialogDeletePrebooking?.findViewById<TextView>(R.id.btnNo) as TextView

        // The message depends on payment status. With payments enabled, PENDING or DELETED shows
        // service_will_not_be_charged, while PAID, UNPAID, LATER or NOT_APPLICABLE show the
        // general question.
        if (presenter.isPaymentsEnabled(prebooking)) {
            // if payments are enabled, the message depends on the payment status
            when (prebooking.paymentStatus) {
                Service.PAYMENTS.PAID -> txtAreYouSure.text = getString(R.string.are_you_sure_cancel_a_booking)
                Service.PAYMENTS.UNPAID -> txtAreYouSure.text = getString(R.string.are_you_sure_cancel_a_booking)
                Service.PAYMENTS.DELETED -> txtAreYouSure.text = getString(R.string.service_will_not_be_charged)
                Service.PAYMENTS.PENDING -> txtAreYouSure.text = getString(R.string.service_will_not_be_charged)
                Service.PAYMENTS.LATER -> txtAreYouSure.text = getString(R.string.are_you_sure_cancel_a_booking)
                Service.PAYMENTS.NOT_APPLICABLE -> txtAreYouSure.text = getString(R.string.are_you_sure_cancel_a_booking)
            }
        } else {
            // if payments are disable, simply alert User with general message
            txtAreYouSure.text = getString(R.string.are_you_sure_cancel_a_booking)
        }
        // Yes sends the cancel request and closes the dialog at once, without waiting for the
        // presenter's answer. The list row is removed only when the presenter calls
        // removePrebookingUI.
        btnYes.setOnClickListener {
            cancelBooking(prebooking)
            dialogDeletePrebooking?.dismiss()
        }
        btnNo.setOnClickListener { dialogDeletePrebooking?.dismiss() }
        dialogDeletePrebooking?.show()
    }

    override fun cancelBooking(prebooking: Prebooking) {
        presenter.cancelBooking(prebooking)
    }

    override fun removePrebookingUI(prebooking:Prebooking) {
        // After a row is removed, the adapter re-checks whether the empty-list message applies.
        adapter.removePrebooking(prebooking)
        adapter.checkEmptyMsgVisibility()
    }

    override fun clickChangePaymentMethod(prebooking: Prebooking) {
        presenter.clickChangePaymentMethod(prebooking)
    }

    override fun openPopupChangePaymentMethod(prebooking: Prebooking) {
        // setContentView inflates fresh views on each open, so the fields below are re-fetched and
        // point at the new views. State left by an earlier open, such as a hidden message, does
        // not carry over.
        dialogChangePaymentMethod?.setContentView(R.layout.popup_change_payment_method)

        layoutChooseOptionPaymentMethod = dialogChangePaymentMethod?.findViewById<LinearLayout>(R.id.layout_choose_option_payment_method) as LinearLayout
        layoutResponseChangePaymentMethod = dialogChangePaymentMethod?.findViewById<RelativeLayout>(R.id.layout_response_change_payment_method) as RelativeLayout
        imgResponsePopupChangePaymentMethod = dialogChangePaymentMethod?.findViewById<ImageView>(R.id.img_response_popup_change_payment_method) as ImageView
        txtMessageResponsePopupChangePaymentMethod = dialogChangePaymentMethod?.findViewById<TextView>(R.id.txt_msg_response_change_payment_method) as TextView
        progressBarInPopup = dialogChangePaymentMethod?.findViewById<ProgressBar>(R.id.progress_bar) as ProgressBar


        // Each open starts in the choice state: the options show and the result area is hidden.
        layoutChooseOptionPaymentMethod?.show()
        layoutResponseChangePaymentMethod?.hide()

        val closePopup = dialogChangePaymentMethod?.findViewById<ImageView>(R.id.close_popup) as ImageView
        val btnPayLater = dialogChangePaymentMethod?.findViewById<Button>(R.id.btnPayLater) as Button
        val btnChargeSavedCard = dialogChangePaymentMethod?.findViewById<Button>(R.id.btnChangePaymentMethod) as Button

        closePopup.setOnClickListener({ dialogChangePaymentMethod?.dismiss() })

        // Both buttons swap the options for the spinner. The popup stays in that state until the
        // presenter calls an update method, or until closePopupChangePaymentMethod or
        // onActivityResult changes it.
        btnPayLater.setOnClickListener({
            layoutChooseOptionPaymentMethod?.hide()
            progressBarInPopup?.show()
            presenter.payLater(prebooking)
        })

        btnChargeSavedCard.setOnClickListener({
            layoutChooseOptionPaymentMethod?.hide()
            progressBarInPopup?.show()
            presenter.initPaymentFlow(prebooking)
        })

        dialogChangePaymentMethod?.show()
    }

    /**
     * The status picks the success text. For example, LATER shows remember_pay_on_board, PENDING
     * shows the will-be-charged reminder, and any other status hides the message entirely.
     */
    override fun updatePopupChangePaymentMethodWithOK(status: Service.PAYMENTS) {
        progressBarInPopup?.hide()
        layoutChooseOptionPaymentMethod?.hide()
        layoutResponseChangePaymentMethod?.show()
        imgResponsePopupChangePaymentMethod?.setImageResource(R.drawable.ok_big)

        when (status) {
            Service.PAYMENTS.PENDING -> {
                txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.payment_method_updated_remember_will_be_charged)
            }
            Service.PAYMENTS.LATER -> {
                txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.remember_pay_on_board)
            }

            else -> {
                txtMessageResponsePopupChangePaymentMethod?.visibility = View.GONE
            }
        }

        // The result stays visible for 2000 ms before the popup is dismissed through the shared
        // handler.
        DependencyProviderUtils.provideHandler().postDelayed({
            dialogChangePaymentMethod?.dismiss()
        }, 2000)
    }

    override fun updatePopupChangePaymentMethodWithError(msg: String?) {
        progressBarInPopup?.hide()
        layoutChooseOptionPaymentMethod?.hide()
        layoutResponseChangePaymentMethod?.show()
        imgResponsePopupChangePaymentMethod?.setImageResource(R.drawable.x_red)
        // A null message from the presenter falls back to the generic network error text.
        if (msg != null) {
            txtMessageResponsePopupChangePaymentMethod?.text = msg
        } else {
            txtMessageResponsePopupChangePaymentMethod?.text = getString(R.string.error_network)
        }
        DependencyProviderUtils.provideHandler().postDelayed({
            dialogChangePaymentMethod?.dismiss()
        }, 2000)
    }

    override fun closePopupChangePaymentMethod() {
        dialogChangePaymentMethod?.dismiss()
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener({
            // handle arrow click here
            onBackPressed()
        })
    }

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun hideProgressBar() {
        progressBar.hide()
    }

    override fun showMsgNoPrebookings() {
        emptyMsg.show()
    }

    override fun hideMsgNoPrebookings() {
        emptyMsg.hide()
    }

    override fun onDestroy() {
        // The presenter is detached before the activity is torn down, so later results do not
        // reach a destroyed view; popups still showing are dismissed.
        presenter.detachView()
        dialogChangePaymentMethod?.dismiss()
        dialogDeletePrebooking?.dismiss()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: " + requestCode + " - resultCode: " + resultCode)
        // Only results for MYCARDS_CODE are handled; any other code is just logged. RESULT_OK
        // with a CARD_ID extra passes the card to the presenter, and any other result code leaves
        // the popup as it is.
        if (requestCode == MyCardsActivity.MYCARDS_CODE) {
            // A RESULT_OK result with null data matches neither branch, so nothing changes.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val cardId = data.getStringExtra("CARD_ID");
                if (cardId != null) {
                    presenter.updateCard(cardId)
                } else {
                    // The activity's progress bar hides and the popup, left spinning, closes.
                    hideProgressBar()
                    closePopupChangePaymentMethod()
                    showToast(null)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // When the card screen is cancelled, the popup returns to its choice state so the
                // user can pick an option again.
                progressBarInPopup?.hide()
                layoutChooseOptionPaymentMethod?.show()
                layoutResponseChangePaymentMethod?.hide()
            }
        }
    }

    companion object {
        /**
         * The intent is explicit and carries no extras, because the screen loads its own data in
         * onCreate.
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ScheduledActivityV2::class.java)
        }
    }
}
