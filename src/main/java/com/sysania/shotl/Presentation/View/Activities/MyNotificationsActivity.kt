/*
 * Shows the user's notifications as a paged list, asking the presenter for `limit` rows starting
 * at `offset`. onCreate attaches this view to the presenter first, then sets up the toolbar, then
 * the list with its scroll listener and first request, then the click and refresh listeners. The
 * presenter answers through the IMyNotifications.View methods. showNotifications and
 * showMsgNoNotifications read offset to tell the first page from later ones, so offset must be set
 * before each request is sent. Scrolling to the end moves offset forward by limit, and a pull to
 * refresh sets it back to zero and resets the endless listener.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sysania.domain.entities.MyNotification
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IMyNotifications
import com.sysania.shotl.Presentation.Presenter.MyNotificationsPresenter
import com.sysania.shotl.Presentation.View.Adapters.MyNotificationsAdapter
import com.sysania.shotl.Presentation.View.Components.DividerItemDecoration
import com.sysania.shotl.Presentation.View.Components.EndLessRecyclerOnScrollListener
import com.sysania.shotl.R
import com.sysania.utils.Log
import kotterknife.bindView

class MyNotificationsActivity : BaseActivity(), IMyNotifications.View {

    private val activityLayout: RelativeLayout by bindView(R.id.activity_my_notifications)
    override fun getActivityView(): RelativeLayout = activityLayout
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val layoutMsgNoConnectivity: RelativeLayout by bindView(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity: TextView by bindView(R.id.txt_no_signal)
    private val rvMyNotifications: RecyclerView by bindView(R.id.rv_my_notifications)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val emptyMsg: TextView by bindView(R.id.empty)
    private val swipeRefresh: SwipeRefreshLayout by bindView(R.id.swiperefresh)
    /**
     * Kept as a field so the refresh listener can reset it; it is null until setAdapter runs.
     */
    private var endless: EndLessRecyclerOnScrollListener? = null
    /**
     * Start index of the last page asked for, where 0 means the first page; after two scrolls to
     * the end with limit 20 it is 40.
     */
    private var offset: Int = 0
    private val TAG = MyNotificationsActivity::class.java.simpleName
    /**
     * Created when the activity is constructed, but it has no view until onCreate calls
     * attachView.
     */
    private var presenter: MyNotificationsPresenter = DependencyProvider.provideMyNotificationsPresenter()
    private var adapter = MyNotificationsAdapter(this)
    private var limit = 20
    /** The notifications shown so far: the first page, then each further page added after it. */
    private val notifications = ArrayList<MyNotification>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setAdapter, which sends the first request whose results come back
        // through this view.
        presenter.attachView(this, this)
        setToolbar()
        setAdapter()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.my_notifications)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setAdapter() {
        val manager = LinearLayoutManager(this)
        with(rvMyNotifications) {
            layoutManager = manager
            addItemDecoration(DividerItemDecoration(this@MyNotificationsActivity, RecyclerView.VERTICAL))
            itemAnimator = DefaultItemAnimator()
        }
        rvMyNotifications.adapter = adapter

        // Reaching the last row asks for the next page of 20.
        endless = object : EndLessRecyclerOnScrollListener(manager) {
            override fun onLoadMore(tag: String) {
                // The offset moves before the request, so the incoming page is appended rather
                // than replacing the list: 0, then 20, then 40.
                offset += limit
                presenter.getNotifications(offset, limit)
            }
        }
        // The !! cannot fail because endless was assigned on the line above.
        rvMyNotifications.addOnScrollListener(endless!!)

        // First request: offset 0, limit 20.
        presenter.getNotifications(offset, limit)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }

        swipeRefresh.setOnRefreshListener {
            Log.i(TAG, "onRefresh called from SwipeRefreshLayout")
                // A pull to refresh loads the first page again.
                offset = 0
                endless?.resetEndLess()
                presenter.getNotifications(offset, limit)
            // The refresh spinner is cleared as soon as the request is sent, not when the page
            // arrives.
            swipeRefresh.isRefreshing = false
        }
    }

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun hideProgressBar() {
        progressBar.hide()
    }

    override fun showMsgNoNotifications() {
        // An empty further page only means the end of the list.
        if (offset == 0) emptyMsg.show()
    }

    override fun hideMsgNoNotifications() {
        emptyMsg.hide()
    }

    companion object {

        fun getCallingIntent(context: Context): Intent {
            // The intent carries no extras, because the screen needs nothing from its caller.
            return Intent(context, MyNotificationsActivity::class.java)
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_my_notifications

    override fun markNotification(id: String) {
        presenter.markNotificationRead(id)
    }

    /**
     * The first page replaces what is shown; a further page is added after it.
     */
    override fun showNotifications(myNotifications: List<MyNotification>) {
        // At offset 0 the old rows are dropped so a refresh does not show them twice; at offset 20
        // a page of up to 20 is appended, giving up to 40 rows.
        if (offset == 0) notifications.clear()
        notifications.addAll(myNotifications)
        // The adapter always gets the whole accumulated list, not only the new page.
        adapter.setMyNotifications(notifications)
    }

    override fun removeTagNew(notificationIdMarked: String) {
        adapter.removeTagNewById(notificationIdMarked)
    }

    override fun goToLink(url: String) {
        goToMyNotificationLink(url)
    }

    override fun onDestroy() {
        // The view is detached from the presenter before the activity is torn down.
        presenter.detachView()
        super.onDestroy()
    }
}
