/*
 * Shows a paged list of histories. onStart asks the presenter for the first page, which arrives
 * through setHistories, and setHistories replaces the adapter contents and zeroes the page
 * counter. An endless-scroll listener bumps that counter and requests the next page, which
 * addHistories appends. Pull-to-refresh resets the scroll listener and reloads the first page. A
 * ConnectivityChecker runs with the activity as its consumer, and showMsgNoConnectivity briefly
 * shows a banner that fades out.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sysania.domain.entities.History
import com.sysania.domain.entities.SignalType
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IHistory
import com.sysania.shotl.Presentation.View.Adapters.HistoryAdapter
import com.sysania.shotl.Presentation.View.Components.DividerItemDecoration
import com.sysania.shotl.Presentation.View.Components.EndLessRecyclerOnScrollListener
import com.sysania.shotl.R
import com.sysania.usecases.device_app.Connectivity
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Log

import kotterknife.bindView

class HistoryActivity : BaseActivity(), IHistory.View, ConnectivityChecker.Consumer {

    /**
     * Bumped before each load-more request, so the first request after the initial load asks for
     * page 1. It goes back to 0 whenever a first page arrives (start, refresh, re-login).
     */
    private var page: Int = 0
    /**
     * This is kept as a field so the refresh handler can reset it. It is null until setAdapter
     * runs.
     */
    private var endless: EndLessRecyclerOnScrollListener? = null

    private val TAG = HistoryActivity::class.java.simpleName

    /*Views Binding*/
    private val activityView: RelativeLayout by bindView(R.id.activity_history)
    override fun getActivityView(): View = activityView
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val layoutMsgNoConnectivity: RelativeLayout by bindView(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity: TextView by bindView(R.id.txt_no_signal)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val empty: TextView by bindView(R.id.empty)
    private val recyclerView: RecyclerView by bindView(R.id.rv_histories)
    private val swipeRefresh: SwipeRefreshLayout by bindView(R.id.swiperefresh)

    /**Presenter Implementation*/
    private var presenter = DependencyProvider.provideHistoryPresenter()

    /*Adapter*/
    private var adapter: HistoryAdapter = HistoryAdapter()

    override fun getLayoutID(): Int {
        return R.layout.activity_history
    }

    /**
     * The presenter is attached before setAdapter, so a scroll callback can already call
     * presenter.getHistory.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this, this)
        setToolbar()
        setAdapter()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        setTitle(R.string.history)

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setAdapter() {
        val llm = LinearLayoutManager(this)
        recyclerView.layoutManager = llm
        recyclerView.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // Only the "MORE_DATA" message is acted on, and any other message is ignored.
        endless = object : EndLessRecyclerOnScrollListener(llm) {
            override fun onLoadMore(message: String) {
                when (message) {
                    "MORE_DATA" -> {
                        // The progress bar is shown before the connectivity test, so the offline
                        // branch has to hide it again.
                        showProgressBar()
                        if (Connectivity.isConnected(this@HistoryActivity)) {
                            // The counter only moves when a request is actually sent, so an
                            // offline attempt does not skip a page. After a first page it is 0, so
                            // successive scrolls ask for pages 1, 2 and 3.
                            page++
                            presenter.getHistory(page)
                        } else {
                            Toast.makeText(this@HistoryActivity, "No internet", Toast.LENGTH_LONG).show()
                            hideProgressBar()
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(endless!!)
    }


    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
    }


    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun showDoAService() {
        show(empty)
    }

    override fun showMsgNoConnectivity(signalType: SignalType.Connectivity) {
        show(layoutMsgNoConnectivity)


        // LOW picks the slow-network text, while NO_SIGNAL and every other value pick the
        // no-connection text.
        when (signalType) {
            SignalType.Connectivity.NO_SIGNAL -> msgNoConnectivity.text = getString(R.string.no_network_connection)
            SignalType.Connectivity.LOW -> msgNoConnectivity.text = getString(R.string.slow_network_connection)
            else -> {
                msgNoConnectivity.text = getString(R.string.no_network_connection)
            }
        }

        // Alpha is reset to 1 first, so a repeat call re-shows a banner that an earlier fade left
        // transparent. The banner stays opaque for 2000 ms and then fades linearly to 0 over 1000
        // ms. Only alpha changes, so the layout stays shown but invisible.
        layoutMsgNoConnectivity.alpha = 1f
        val animation = layoutMsgNoConnectivity.animate()
        animation.interpolator = LinearInterpolator()
        animation.duration = 1000
        animation.alpha(0f)
        animation.startDelay = 2000
        animation.start()
    }


    override fun setHistories(histories: List<History>) {
        // Any first page restarts load-more numbering, whatever path requested it.
        page = 0
        if (histories.isEmpty()) {
            showDoAService()
        } else {
            // The adapter gets a mutable copy of the list, so the caller's list is not handed over
            // as adapter storage.
            hide(empty)
            adapter.setHistories(histories.toMutableList())
        }
    }

    override fun addHistories(histories: List<History>) {
        // Appended pages leave the page counter alone, since it was already bumped when the
        // request was sent.
        adapter.addHistories(histories)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so returning to the activity reloads the first page and
        // repeats the connectivity check.
        presenter.getInitialHistory()

        // The refresh listener is set again on each start, and each call replaces the previous
        // one.
        swipe()
        ConnectivityChecker(this).execute()
    }


    private fun swipe() {
        swipeRefresh.setOnRefreshListener {
            Log.i(TAG, "onRefresh called from SwipeRefreshLayout")
            if (endless != null) {
                // The scroll listener is reset before reloading, so it can trigger load-more again
                // once the new first page is shown.
                endless!!.resetEndLess()
            }
            presenter.getInitialHistory()
            // The spinner is cleared right after the request is issued, not when results arrive.
            // Progress is then shown only through the progress bar.
            swipeRefresh.isRefreshing = false
        }
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, HistoryActivity::class.java)
        }
    }
}
