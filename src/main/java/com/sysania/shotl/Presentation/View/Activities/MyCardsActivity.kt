/*
 * Shows the user's saved payment cards, lets them add one through a Stripe card widget or delete
 * one by swiping, and can return a chosen card's id to the screen that opened it. The activity is
 * the IMyCards.View for a presenter: it attaches in onCreate, forwards add, delete and reload
 * requests, and its View overrides switch layouts, the progress bar and the list. Two layouts
 * share one screen, and layoutAddCardIsVisible records which one is showing so the toolbar arrow
 * either goes back to the list or finishes. A submitted card is held in savedCard until the
 * setup-intent result comes back in onActivityResult.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.MyCard
import com.sysania.domain.entities.Service
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IMyCards
import com.sysania.shotl.Presentation.View.Adapters.MyCardsAdapter
import com.sysania.shotl.Presentation.View.Components.SwipeToDeleteCallback
import com.sysania.shotl.R
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.utils.Log
import com.stripe.android.model.Card
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.view.CardMultilineWidget
import kotterknife.bindView

class MyCardsActivity : BaseActivity(), IMyCards.View {


    /** START Constants */

    companion object {

        const val MYCARDS_CODE = 1234
        /**
         * Extra key under which selectCard puts the chosen card's id in the result intent.
         */
        const val CARD_ID = "CARD_ID"
        /**
         * Extra key for the caller's tag, read back in selectCard to decide what result, if any,
         * to return.
         */
        const val FROM = "FROM"

        /**
         * These tags are matched in selectCard; a missing extra or any other value makes selecting
         * a card do nothing.
         */
        const val FROM_CHOOSE = "CHOOSE_RIDE_ACTIVITY"
        const val FROM_CONFIRMED_RIDE = "CONFIRMED_RIDE_ACTIVITY"
        const val FROM_CONFIRM_PREBOOKING = "CONFIRM_PREBOOKING_ACTIVITY"
        const val FROM_MY_BOOKINGS = "SCHEDULED_ACTIVITY"
        const val FROM_MENU = "MAIN_ACTIVITY"



        /**
         * The from argument should be one of the FROM_ tags, otherwise choosing a card never sets
         * a result or closes this screen.
         */
        fun getCallingIntent(activity: Activity, from: String): Intent {
            val intent = Intent(activity, MyCardsActivity::class.java)
            intent.putExtra(FROM, from)
            return intent
        }
    }

    /** END Constants */


    /** START Attributes */

    private val TAG = MyCardsActivity::class.java.simpleName

    /**
     * Obtained when the activity is constructed, but it only has a view between attachView in
     * onCreate and detachView in onDestroy.
     */
    private val presenter: IMyCards.Presenter = DependencyProvider.provideMyCardsPresenter()

    /**
     * True only while the add-card form is shown; set by the add-card text click and cleared in
     * hideLayoutAddCard.
     */
    private var layoutAddCardIsVisible: Boolean = false

    /**
     * bindView looks views up lazily on first access, so these must not be read before the layout
     * is set.
     */
    private val activityLayout: RelativeLayout by bindView(R.id.activity_my_cards)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val layoutMyCards: RelativeLayout by bindView(R.id.layout_my_cards)
    private val layoutAddCard: RelativeLayout by bindView(R.id.layout_add_card)

    internal val recyclerView: RecyclerView by bindView(R.id.rv_cards)
    private val txtAddCard: TextView by bindView(R.id.txt_add_card)
    private val cardFilled: CardMultilineWidget by bindView(R.id.stripe_card_added)
    private val btnAddCard: Button by bindView(R.id.btn_add_card_stripe)

    //Adapter
    private val adapter = MyCardsAdapter(this)

    /**
     * Card captured when the user submits the form, kept until the setup-intent result arrives;
     * while null, that result is treated as a failure.
     */
    private var savedCard: Card? = null


    /** END Attributes */

    override fun getLayoutID(): Int {
        return R.layout.activity_my_cards
    }

    override fun getActivityView(): View {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Attached before listeners are set and Stripe is initialised, so any early presenter
        // callback already has a view.
        presenter.attachView(this, this)

        setToolbar()
        setAdapter()
        setListeners()

        presenter.initStripe(this)
    }

    /** START Private Methods */

    private fun setToolbar() {
        setSupportActionBar(toolbar)

        setTitlePaymentMethods()

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setTitlePaymentMethods() {
        title = getString(R.string.payment_methods)
    }

    private fun setTitleAddPaymentMethod() {
        title = getString(R.string.add_payment_method)
    }

    private fun setAdapter() {

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // A swipe does not remove the row itself; it asks the adapter at that position to confirm,
        // and declining in the popup reloads the cards through the presenter.
        val swipeHandler = object : SwipeToDeleteCallback(this@MyCardsActivity) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val adapter = recyclerView.adapter as MyCardsAdapter
                adapter.areYouSureYouWantToDelete(viewHolder.adapterPosition)
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)

    }

    private fun setListeners() {

        // Back arrow: from the add-card form it returns to the list, from the list it closes the
        // activity.
        toolbar.setNavigationOnClickListener {
            if (layoutAddCardIsVisible) {
                hideLayoutAddCard()
                showLayoutMyCards()
            } else {
                finish()
            }
        }

        txtAddCard.setOnClickListener {
            layoutAddCardIsVisible = true
            showLayoutAddCard()
            hideLayoutMyCards()
        }

        btnAddCard.setOnClickListener {
            Log.d(TAG, "(CARD) ${cardFilled.card?.brand}")
            Log.d(TAG, "(CARD) ${cardFilled.card?.last4}")
            Log.d(TAG, "(CARD) ${cardFilled.card?.expMonth}")
            Log.d(TAG, "(CARD) ${cardFilled.card?.expYear}")


            // Stays null while the widget's input is incomplete or invalid, in which case the
            // click does nothing.
            val cardParams = cardFilled.paymentMethodCard

            if (cardParams != null) {
                val params = PaymentMethodCreateParams.create(cardParams)
                // Stored before addCard so it is available when the confirmation result reaches
                // onActivityResult.
                savedCard = cardFilled.card
                presenter.addCard(params)
            }
        }

    }

    /** END Private Methods */


    /** START View Override */

    override fun showLayoutMyCards() {
        setTitlePaymentMethods()
        show(layoutMyCards)
    }

    override fun hideLayoutMyCards() {
        hide(layoutMyCards)
    }

    override fun showLayoutAddCard() {
        setTitleAddPaymentMethod()
        show(layoutAddCard)
    }

    /**
     * Resetting the flag here keeps it in step with the layout whichever code path hides the form.
     */
    override fun hideLayoutAddCard() {
        layoutAddCardIsVisible = false
        hide(layoutAddCard)
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun showCards(myCards: List<MyCard>) {
        adapter.setCards(myCards)
    }

    override fun selectCard(myCard: MyCard) {

        // Decides from the caller's tag whether a card choice ends this screen with a result.
        val from = intent.getStringExtra(FROM)

        if (from != null) {

            when (from) {
                FROM_CHOOSE -> {
                    val resIntent = ChooseRideActivity.getCallingIntent(this)
                    resIntent.putExtra(CARD_ID, myCard.id)
                    setResult(Activity.RESULT_OK, resIntent)
                    finish()
                }

                FROM_CONFIRMED_RIDE -> {
                    // The result intent is built with the target's own factory, and only the
                    // CARD_ID extra is added here.
                    val resIntent = ConfirmedRideActivity.getCallingIntent(this, Service())
                    resIntent.putExtra(CARD_ID, myCard.id)
                    setResult(Activity.RESULT_OK, resIntent)
                    finish()
                }

                FROM_CONFIRM_PREBOOKING -> {
                    val resIntent = ConfirmPrebookingActivity.getCallingIntent(this, Service(), ShoppingCartPrebooking())
                    resIntent.putExtra(CARD_ID, myCard.id)
                    setResult(Activity.RESULT_OK, resIntent)
                    finish()
                }

                // Opened from the menu, selecting a card sets no result and the screen stays open.
                FROM_MENU -> {

                }

                FROM_MY_BOOKINGS -> {
                    val resIntent = ScheduledActivityV2.getCallingIntent(this )
                    resIntent.putExtra(CARD_ID, myCard.id)
                    setResult(Activity.RESULT_OK, resIntent)
                    finish()
                }

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result lands here, including ones for request codes other than the setup-intent
        // one.
        Log.d(TAG, "requestCode: $requestCode - resultCode: $resultCode")

        // Result of confirming the card's setup intent
        if (requestCode == 50001 && resultCode == Activity.RESULT_OK && data != null) {
            // The return skips the failure handling below; without a saved card, even an OK result
            // falls through to it.
            savedCard?.let {
                presenter.responseConfirmSetupIntent(requestCode, data, it)
                return
            }
        }
        // Any other outcome (other request code, cancelled, no data, no saved card) clears the
        // progress bar and shows the default toast.
        hideProgressBar()
        showToast(null)

    }

    /**
     * Yes deletes the card through the presenter; No reloads the card list. Both then dismiss the
     * dialog.
     */
    override fun showPopupDeleteCard(myCard: MyCard) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_delete_card)
        val btnYes = dialog.findViewById<View>(R.id.btnYes) as TextView
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as TextView
        btnYes.setOnClickListener(View.OnClickListener { presenter.deleteCard(myCard); dialog.dismiss() })
        btnNo.setOnClickListener(View.OnClickListener { presenter.getCards(); dialog.dismiss() })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached after super so the presenter stops calling back into a destroyed view.
        presenter.detachView()
    }

    /** END View Override */

}
