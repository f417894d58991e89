/*
 * Shows a cart of prebookings for one new service, lets the user pick how to pay, and confirms or
 * abandons the cart through the presenter. getCallingIntent packs the Service and
 * ShoppingCartPrebooking as extras, and getInfoIntent hands them to the presenter in onCreate. The
 * summary box, pricing and payment choice are then built by reading the presenter's getters back.
 * The presenter holds the state: the payment choice is written through updatePayLaterService and
 * read again when Confirm is pressed. A chosen card returns through onActivityResult, and the
 * presenter stays attached from onCreate until onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Prebooking
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IConfirmPrebooking
import com.sysania.shotl.Presentation.View.Adapters.ConfirmPrebookingsAdapter
import com.sysania.shotl.R
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.PriceFormatter

import kotterknife.bindView

class ConfirmPrebookingActivity: BaseActivity(), IConfirmPrebooking.View {

    /**
     * Tag for the request and result codes logged in onActivityResult.
     */
    private val TAG = ConfirmPrebookingActivity::class.java.simpleName

    /**
     * Views are bound lazily by kotterknife, so each is looked up on first access rather than when
     * the activity is constructed.
     */
    private val activityLayout: RelativeLayout by bindView(R.id.activity_confirm_prebooking)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val rvPrebookings: RecyclerView by bindView(R.id.rv_news_prebookings)
    private val relativeBookingsNoAvailability: RelativeLayout by bindView(R.id.relative_bookings_not_availability)
    private val btnConfirm: Button by bindView(R.id.btnFinish)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    // Layout Prices
    private val txtTotalPrice: TextView by bindView(R.id.txt_total_price)

    // Toolbar
    private var menu: Menu? = null

    // Layout Box
    private val txtPickup: TextView by bindView(R.id.txt_pickup)
    private val txtDropoff: TextView by bindView(R.id.txt_dropoff)
    private val txtPassengers: TextView by bindView(R.id.txt_passengers)
    private val relativeWheelchair: RelativeLayout by bindView(R.id.relative_wheelchair)
    private val txtWheelchair: TextView by bindView(R.id.txt_wheelchair)
    private val imgWheelchair: ImageView by bindView(R.id.img_wheelchair)

    // Layout Prices Choose how to pay
    private val relativePrice: RelativeLayout by bindView(R.id.relative_price)
    private val relativeChooseHowToPay: RelativeLayout by bindView(R.id.relative_choose_how_to_pay)
    private val relativePayByCreditCard: RelativeLayout by bindView(R.id.relative_pay_by_credit_card)
    private val txtPayByCreditCard: TextView by bindView(R.id.txt_credit_card)
    private val checkboxPayByCreditCard: ImageView by bindView(R.id.checkbox_credit_card)
    private val relativePayOnBoard: RelativeLayout by bindView(R.id.relative_pay_on_board)
    private val txtPayOnBoard: TextView by bindView(R.id.txt_pay_on_board)
    private val checkboxPayOnBoard: ImageView by bindView(R.id.checkbox_pay_on_board)

    /**
     * The adapter starts empty and its list is filled on every onResume by setPrebookings.
     */
    private val adapterPrebookings: ConfirmPrebookingsAdapter = ConfirmPrebookingsAdapter(this)

    /**
     * Obtained when the activity is constructed, but only usable after attachView in onCreate; it
     * is detached in onDestroy.
     */
    private val presenter: IConfirmPrebooking.Presenter = DependencyProvider.provideConfirmPrebookingPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaching comes first because every following setup step calls into the presenter.
        presenter.attachView(this, this)
        // Must run before setBox and checkPaymentsAndShowPricing, which read the service and cart
        // back from the presenter.
        getInfoIntent()
        setToolbar()
        setAdapter()
        setBox()
        checkPaymentsAndShowPricing()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate refreshes the list, availability banner and total
        // each time the screen comes back to the foreground.
        setPrebookings()
    }

    private fun getInfoIntent() {
        // Both extras must be present, because the non-null casts throw if getSerializableExtra
        // returns null or another type.
        val newService = intent.getSerializableExtra(NEW_SERVICE) as Service
        val shoppingCartPrebooking = intent.getSerializableExtra(SHOPPING_CART_PREBOOKINGS) as ShoppingCartPrebooking
        presenter.saveShoppingCartAndServiceFromIntent(shoppingCartPrebooking, newService)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // An empty title keeps the toolbar free of text while the up arrow is still shown.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    // --------------------------------------------------------------------------------------------
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_booked_ride, menu)
        // Keeps a reference to the inflated menu.
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the event, and unknown ids fall through to the
        // superclass.
        return when (item.itemId) {
            R.id.action_cancel -> {
                showCancelView()
                true
            }
            R.id.action_acknoledgments -> {
                goToAcknowledgments()
                true
            }
            R.id.action_terms -> {
                goToTermsAndConditions()
                true
            }
            R.id.action_policy -> {
                goToPrivacyPolicy()
                true
            }
            R.id.action_imprint -> {
                goToImprint()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showCancelView() {
        // Pressing Yes asks the presenter to finish without confirming and then dismisses the
        // dialog, while pressing No only dismisses it.
        val cancelDialog = Dialog(this)
        cancelDialog.setContentView(R.layout.popup_cancel_prebookings)
        val btnYes = cancelDialog.findViewById<TextView>(R.id.btnYes)!!
        val btnNo = cancelDialog.findViewById<TextView>(R.id.btnNo)!!
        btnYes.setOnClickListener {
            presenter.finishWithoutConfirm()
            cancelDialog.dismiss()
        }
        btnNo.setOnClickListener {
            cancelDialog.dismiss()
        }
        cancelDialog.show()
    }

    // Layout Box
    private fun setBox(){

        val service = presenter.getService()
        val pickup = presenter.getRouteStopAddressPickup()
        val dropOff = presenter.getRouteStopAddressDropoff()

        // A null address from the presenter is replaced by a fixed fallback text.
        txtPickup.text = pickup ?: "Address not found"
        txtDropoff.text = dropOff ?: "Address not found"

        // With 1 passenger the singular string is used, while 3 passengers gives "3 " followed by
        // the plural string.
        if (service.passengers == 1) {
            txtPassengers.text = getString(R.string.one_passenger)
        } else {
            txtPassengers.text = service.passengers.toString() + " " + this.getString(R.string.passengers)
        }

        if (service.wheelchair) {
            show(relativeWheelchair)
            // The "mybuxi" app configuration labels the extra as a stroller with its own icon, and
            // every other configuration uses the wheelchair text and icon.
            if (Config.APP == "mybuxi") {
                txtWheelchair.text = this.getString(R.string.one_stroller)
                imgWheelchair.setImageResource(R.drawable.stroller_blue_gray)
            } else {
                txtWheelchair.text = this.getString(R.string.one_wheelchair_stroller)
                imgWheelchair.setImageResource(R.drawable.wheelchair)
            }
        } else {
            hide(relativeWheelchair)
        }
    }

    private fun setAdapter() {
        val linearLayoutManager = LinearLayoutManager(this)
        rvPrebookings.layoutManager = linearLayoutManager
        rvPrebookings.adapter = adapterPrebookings
    }

    /**
     * Payments off hides pricing and labels the button "confirm". Payments on without pay later
     * hides the choice and labels it "go to payment". With both, the stored pay-later flag
     * preselects an option, which also writes that flag back to the presenter.
     */
    private fun checkPaymentsAndShowPricing() {
        if (presenter.isPaymentsEnabled()) {
            show(relativePrice)
            if (presenter.payLaterAllowed()) {
                show(relativeChooseHowToPay)
                if (presenter.isPayLaterActivated()) {
                    checkPayOnBoard()
                } else {
                    checkPayByCreditCard()
                }
            } else {
                hide(relativeChooseHowToPay)
                // Looks up the same btnFinish view that btnConfirm is bound to.
                findViewById<Button>(R.id.btnFinish)!!.text = getString(R.string.go_to_payment)
            }
        } else {
            hide(relativePrice)
            findViewById<Button>(R.id.btnFinish)!!.text = getString(R.string.confirm)
        }
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        relativePayByCreditCard.setOnClickListener {
            checkPayByCreditCard()
        }
        relativePayOnBoard.setOnClickListener {
            checkPayOnBoard()
        }
        btnConfirm.setOnClickListener {
            // The payment flow starts only when payments are on and pay later is off. For example,
            // with payments on and "pay on board" selected, the cart is confirmed directly.
            if (presenter.isPaymentsEnabled() && !(presenter.isPayLaterActivated())) {
                presenter.initPaymentFlow()
            } else {
                presenter.confirmPrebookings()
            }
        }
    }

    private fun setPrebookings() {
        val prebookings = presenter.getPrebookingsInShoppingCart()
        // The adapter's setter takes a MutableList, so the presenter's list is cast to that type.
        adapterPrebookings.setPrebookings(prebookings as MutableList<Prebooking>)
        // The banner is reset first and shown once the first unavailable prebooking is found, so
        // an all-available list leaves it hidden.
        hide(relativeBookingsNoAvailability)
        for (p in prebookings) {
            if (!p.isAvailable) {
                show(relativeBookingsNoAvailability)
                break
            }
        }
        // The total is only computed when the price block is visible.
        if (presenter.isPaymentsEnabled()) {
            setTotalPrice(prebookings)
        }
    }

    override fun setTotalPrice(prebookingsInShoppingCart: List<Prebooking>) {
        var total = 0f
        prebookingsInShoppingCart.forEach { p ->
            val fare = p.amount ?: return@forEach
            total += fare
        }
        // The currency is taken from the first prebooking. An empty cart leaves the previously
        // shown total untouched.
        if (prebookingsInShoppingCart.isNotEmpty()) {
            txtTotalPrice.text = PriceFormatter.getPriceByLocale(total, prebookingsInShoppingCart[0].currency)
        }
    }

    /**
     * This and checkPayOnBoard mirror each other, swapping backgrounds, checkbox icons, text
     * colours and button label before storing the choice in the presenter.
     */
    private fun checkPayByCreditCard() {
        relativePayByCreditCard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_on)
        relativePayOnBoard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_off)
        checkboxPayByCreditCard.setImageResource(R.drawable.round_checkbox_on)
        checkboxPayOnBoard.setImageResource(R.drawable.round_checkbox_off)
        txtPayByCreditCard.setTextColor(ContextCompat.getColor(this, R.color.sh_blue_gray))
        txtPayOnBoard.setTextColor(ContextCompat.getColor(this, R.color.sh_gray01))
        btnConfirm.text = getString(R.string.go_to_payment)
        presenter.updatePayLaterService(false)
    }

    private fun checkPayOnBoard() {
        relativePayByCreditCard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_off)
        relativePayOnBoard.setBackgroundResource(R.drawable.background_checkbox_how_to_pay_on)
        checkboxPayByCreditCard.setImageResource(R.drawable.round_checkbox_off)
        checkboxPayOnBoard.setImageResource(R.drawable.round_checkbox_on)
        txtPayByCreditCard.setTextColor(ContextCompat.getColor(this, R.color.sh_gray01))
        txtPayOnBoard.setTextColor(ContextCompat.getColor(this, R.color.sh_blue_gray))
        btnConfirm.text = getString(R.string.confirm)
        presenter.updatePayLaterService(true)
    }

    override fun getActivityView(): View = activityLayout
    override fun getLayoutID(): Int = R.layout.activity_confirm_prebooking

    /**
     * The button stays visible and only stops reacting to clicks until activateButtonConfirm is
     * called.
     */
    override fun deactivateButtonConfirm() {
        btnConfirm.isClickable = false
    }

    override fun activateButtonConfirm() {
        btnConfirm.isClickable = true
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun onDestroy() {
        // Detaching before super.onDestroy means the presenter no longer holds this view once
        // teardown proceeds.
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Public so that code holding this activity can forward a single cancel request to the
     * presenter.
     */
    fun cancelPrebooking(prebooking: Prebooking) {
        presenter.cancelPrebooking(prebooking)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(TAG, "requestCode: " + requestCode + " - resultCode: " + resultCode)
        // Only a result with MYCARDS_CODE, RESULT_OK and non-null data is handled here. A
        // returned card id confirms the cart with that card; without one, the progress bar is
        // hidden and the null toast is shown.
        if (requestCode == MyCardsActivity.MYCARDS_CODE && resultCode == RESULT_OK && data != null) {
            // The card id is read from the "CARD_ID" string extra of the returned intent.
            val cardId = data.getStringExtra("CARD_ID")
            if (cardId != null) {
                presenter.confirmPrebookings(cardId)
            } else {
                hideProgressBar()
                showToast(null)
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the activity is not finished here, and navigating back is left
        // to the presenter.
        presenter.goBackToRequestPrebookings()
    }

    companion object {
        /**
         * These keys are shared by getCallingIntent and getInfoIntent, so the writer and the
         * reader always agree.
         */
        private const val NEW_SERVICE = "NEW_SERVICE"
        private const val SHOPPING_CART_PREBOOKINGS = "SHOPPING_CART_PREBOOKINGS"

        /**
         * Builds the only intent that getInfoIntent can read, since both objects travel as
         * Serializable extras under the companion's keys.
         */
        fun getCallingIntent(context: Context, service: Service, shoppingCartPrebooking: ShoppingCartPrebooking): Intent {
            val intent = Intent(context, ConfirmPrebookingActivity::class.java)
            intent.putExtra(NEW_SERVICE, service)
            intent.putExtra(SHOPPING_CART_PREBOOKINGS, shoppingCartPrebooking)
            return intent
        }
    }

}
