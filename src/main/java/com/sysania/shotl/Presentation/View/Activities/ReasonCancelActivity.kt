/*
 * Lets the user pick why a service is being cancelled and passes that reason to the presenter,
 * using the service id read from the launch intent. The reasons list calls back into
 * buildReasonFromAdapter: most reasons are sent at once, but the "other" reason swaps the list for
 * a free-text layout whose button sends the typed text. Whether layoutReasonCancel is GONE is the
 * only record of which layout is showing, and both toolbar navigation and back read it. The
 * presenter is attached in onCreate before any sending can happen and detached in onDestroy.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Reason
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IReasonCancel
import com.sysania.shotl.Presentation.Presenter.ReasonCancelPresenter
import com.sysania.shotl.Presentation.View.Adapters.ReasonsCancelServiceAdapter
import com.sysania.shotl.R
import kotterknife.bindView

class ReasonCancelActivity : BaseActivity(), IReasonCancel.View {

    private val TAG = ReasonCancelActivity::class.java.simpleName
    companion object {

        /**
         * Intent extra key written by getCallingIntent and read by getInfoIntent, so both must use
         * this same constant.
         */
        private const val SERVICE_ID = "SERVICE_ID"

        fun getCallingIntent(context: Context, serviceId: String): Intent {
            val intent = Intent(context, ReasonCancelActivity::class.java)
            intent.putExtra(SERVICE_ID, serviceId)
            return intent
        }
    }

    private val activityView: RelativeLayout by bindView(R.id.activity_reason_cancel)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val rvReasons: RecyclerView by bindView(R.id.rv_reasons)
    private val btnSendResponse: Button by bindView(R.id.btnSendResponse)
    private val etOtherReason: EditText by bindView(R.id.et_other_reason)
    private val layoutReasonCancel: RelativeLayout by bindView(R.id.layout_reason_cancel_service)
    private val layoutOtherReasonCancel: RelativeLayout by bindView(R.id.layout_other_reason)

    /**
     * Assigned in the init block when the activity object is built, so it exists before onCreate
     * attaches the view.
     */
    private val presenter : ReasonCancelPresenter

    override fun getActivityView(): View {
        return activityView
    }

    /**
     * Stays null when the intent has no SERVICE_ID extra. Each send path checks it and calls
     * goToLoading instead when it is null.
     */
    private var serviceId: String? = null

    init {
        this.presenter = DependencyProvider.provideReasonCancelPresenter()
    }

    /**
     * Holds the last value received from the adapter, which is compared against the Reason.TYPE
     * values.
     */
    private var reasonToSend = ""

    override fun getLayoutID(): Int {
        return R.layout.activity_reason_cancel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached first so the presenter already has its view before the adapter or the listeners
        // can trigger a send.
        presenter.attachView(this, this)
        getInfoIntent()
        setToolbar()
        setAdapter()
        setListeners()
    }

    private fun getInfoIntent() {
        this.serviceId = intent.getStringExtra(SERVICE_ID)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""

        if (supportActionBar != null)
            this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (supportActionBar != null) {
            this.supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setAdapter() {
        // The screen always opens on the reasons list, with the free-text layout hidden.
        show(layoutReasonCancel)
        hide(layoutOtherReasonCancel)
        val layoutMgr = LinearLayoutManager(this)
        rvReasons.layoutManager = layoutMgr
        val adapter = ReasonsCancelServiceAdapter(this)
        adapter.setReasons()
        rvReasons.adapter = adapter
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            // GONE here means the free-text layout is showing, so navigation returns to the list
            // instead of leaving the screen.
            if (layoutReasonCancel.visibility == View.GONE) {
                show(layoutReasonCancel)
                hide(layoutOtherReasonCancel)
            } else {
                onBackPressed()
            }
        }

        btnSendResponse.setOnClickListener {
            val msg = etOtherReason.text.toString()
            // Text of 250 characters or more is rejected with a snackbar, while 249 is accepted.
            // Empty text is also accepted and sent.
            if (msg.length < 250) {
                if (serviceId != null) {
                    // The typed text is sent as the message, under the OTHER_REASON type value.
                    presenter.sendReason(
                            true,
                            Reason.TYPE.OTHER_REASON.value,
                            msg,
                            serviceId!!
                    )
                } else {
                    goToLoading()
                }
            } else {
                showSnackbar("INVALID_FIELD")
            }
        }
    }

    /**
     * The OTHER_REASON value only switches layouts and waits for the send button. The three other
     * listed values are sent at once with a null message. Any other value is stored in
     * reasonToSend, and nothing else happens.
     */
    override fun buildReasonFromAdapter(msg: String) {
        reasonToSend = msg
        if (msg == Reason.TYPE.OTHER_REASON.value) {
            hide(layoutReasonCancel)
            show(layoutOtherReasonCancel)
        } else if (msg == Reason.TYPE.REASON_WAITING_TIME_DELAY.value) {
            if (serviceId != null) {
                presenter.sendReason(true,
                        this.reasonToSend,
                        null,
                        serviceId!!)
            } else {
                goToLoading()
            }
        } else if (msg == Reason.TYPE.REASON_OTHER_ALTERNATIVE.value) {
            if (serviceId != null) {
                presenter.sendReason(true,
                        this.reasonToSend,
                        null,
                        serviceId!!)
            } else {
                goToLoading()
            }
        } else if (msg == Reason.TYPE.REASON_DONT_NEED_TO_TRAVEL.value) {
            if (serviceId != null) {
                presenter.sendReason(true,
                        this.reasonToSend,
                        null,
                        serviceId!!)
            } else {
                goToLoading()
            }
        }
    }

    /**
     * This mirrors the toolbar navigation. Leaving from the list sends NOT_NOW with false.
     * goToLoading runs even when serviceId is null, and super.onBackPressed is never called.
     */
    override fun onBackPressed() {
        if (layoutReasonCancel.visibility == View.GONE) {
            show(layoutReasonCancel)
            hide(layoutOtherReasonCancel)
        } else {
            if (serviceId != null) {
                presenter.sendReason(false,
                        Reason.TYPE.NOT_NOW.value,
                        null,
                        serviceId!!)
            }

            goToLoading()
        }
    }

    override fun onDestroy() {
        // The view is detached before super.onDestroy, so the presenter drops its reference while
        // the activity still exists.
        presenter.detachView()
        super.onDestroy()
    }
}
