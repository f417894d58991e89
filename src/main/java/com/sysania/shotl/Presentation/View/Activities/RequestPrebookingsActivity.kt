/*
 * Shows the cart of prebookings for a new service and lets the user add, delete or request them,
 * with the decisions made by the presenter. The launch intent carries a Service and an optional
 * ShoppingCartPrebooking. getInfoIntent hands both to the presenter, and only after that does
 * setAdapter read the cart back from it, so the order of steps in onCreate matters. The presenter
 * then drives the screen through the button, progress bar and empty-message callbacks. Back and
 * toolbar navigation both end in presenter.finishWithoutRequest.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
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
import com.sysania.shotl.Presentation.Contracts.IRequestPrebookings
import com.sysania.shotl.Presentation.View.Adapters.RequestPrebookingsAdapter
import com.sysania.shotl.R
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import kotterknife.bindView

class RequestPrebookingsActivity : BaseActivity(), IRequestPrebookings.View {

    private val TAG = RequestPrebookingsActivity::class.java.simpleName
    companion object {

        private const val NEW_SERVICE = "NEW_SERVICE"
        private const val SHOPPING_CART_PREBOOKINGS = "SHOPPING_CART_PREBOOKINGS"

        /**
         * The service extra is always written. The cart extra is only added when it is non-null,
         * so a launch without a cart reads the cart back as null.
         */
        fun getCallingIntent(context: Context, service: Service,
                             shoppingCartPrebooking: ShoppingCartPrebooking?): Intent {
            val intent = Intent(context, RequestPrebookingsActivity::class.java)
            intent.putExtra(NEW_SERVICE, service)

            if (shoppingCartPrebooking != null) {
                intent.putExtra(SHOPPING_CART_PREBOOKINGS, shoppingCartPrebooking)
            }
            return intent
        }
    }

    private val activityView: RelativeLayout by bindView(R.id.activity_request_prebookings)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val rvPrebookings: RecyclerView by bindView(R.id.rv_prebookings)
    private val btnRequest: Button by bindView(R.id.btn_request)
    private val btnAddPrebooking: Button by bindView(R.id.btn_add_prebooking)
    private val emptyMsg: TextView by bindView(R.id.empty)

    private val presenter: IRequestPrebookings.Presenter

    override fun getActivityView(): View {
        return activityView
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_request_prebookings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must be attached, and getInfoIntent must run, before setAdapter, because
        // the adapter is filled from the cart saved in getInfoIntent.
        presenter.attachView(this, this)
        getInfoIntent()
        setToolbar()
        setAdapter()
        setListeners()
    }

    init {
        // The presenter is declared without an initializer, and this init block assigns it during
        // construction.
        this.presenter = DependencyProvider.provideRequestPrebookingsPresenter()
    }

    private fun getInfoIntent() {
        // This is a non-null cast, so it throws when the NEW_SERVICE extra is missing. The intent
        // must therefore come from getCallingIntent.
        val service = this.intent.getSerializableExtra(NEW_SERVICE) as Service
        // This is a nullable cast, because the cart extra is optional.
        val shoppingCart = this.intent.getSerializableExtra(SHOPPING_CART_PREBOOKINGS) as ShoppingCartPrebooking?
        presenter.saveShoppingCartAndServiceFromIntent(shoppingCart, service)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.schedule_ride)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        if (supportActionBar != null)
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setAdapter() {
        val layoutManager = LinearLayoutManager(this)
        rvPrebookings.layoutManager = layoutManager
        val adapter = RequestPrebookingsAdapter(this)
        rvPrebookings.adapter = adapter
        // The adapter is filled once from the cart. The emptiness check runs after that, and again
        // after each deletion.
        adapter.setPrebookings(presenter.getPrebookingsFromCart())
        presenter.checkIfCartIsEmpty()
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        btnAddPrebooking.setOnClickListener {
            presenter.getPrebookingsCountAndGoToAddPrebooking()
        }
        btnRequest.setOnClickListener {
            presenter.requestPrebookings()
        }
    }

    override fun activateButtonRequest() {
        // Only clickability changes here. The button's enabled state and look are left untouched.
        btnRequest.isClickable = true
    }

    override fun deactivateButtonRequest() {
        btnRequest.isClickable = false
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun showMsgNoPrebookings() {
        show(emptyMsg)
    }

    override fun hideMsgNoPrebookings() {
        hide(emptyMsg)
    }

    /**
     * The deletion goes through the presenter, and the cart is then checked again, so removing the
     * last prebooking triggers the empty check.
     */
    override fun deletePrebooking(prebooking: Prebooking) {
        presenter.deletePrebooking(prebooking)
        presenter.checkIfCartIsEmpty()
    }

    override fun onBackPressed() {
        // This does not call super.onBackPressed, so leaving the screen depends on the presenter.
        presenter.finishWithoutRequest()
    }

    override fun onDestroy() {
        // The view is detached before super.onDestroy, matching the attach done in onCreate.
        presenter.detachView()
        super.onDestroy()
    }
}
