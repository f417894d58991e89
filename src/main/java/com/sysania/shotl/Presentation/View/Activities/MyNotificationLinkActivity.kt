/*
 * Opens a URL passed in the launch intent inside an embedded WebView, with a toolbar button to go
 * back. getCallingIntent stores the address under the URL extra key. In onCreate, getInfoIntent
 * reads it back before setWebView loads it. A progress bar shown at start is hidden from the
 * WebViewClient's onPageFinished callback, and load errors are only logged.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.R
import com.sysania.utils.Log
import kotterknife.bindView

class MyNotificationLinkActivity : BaseActivity() {

    companion object{
        /**
         * The extra key that getCallingIntent writes and getInfoIntent reads; both must use the
         * same key.
         */
        private const val URL = "URL"
        fun getCallingIntent(context: Context, url:String):Intent{
            val intent = Intent(context,MyNotificationLinkActivity::class.java)
            intent.putExtra(URL,url)
            return intent
        }
    }

    private val TAG = MyNotificationLinkActivity::class.java.simpleName
    /**
     * Set in getInfoIntent and read in setWebView, so onCreate must call them in that order or
     * access throws.
     */
    private lateinit var url:String

    private val activityLayout:RelativeLayout by bindView(R.id.activity_my_notification_link)
    private val toolbar:Toolbar by bindView(R.id.toolbar)
    private val webView:WebView by bindView(R.id.webViewMyNotificationLink)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    override fun getLayoutID(): Int {
        return R.layout.activity_my_notification_link
    }

    override fun getActivityView(): View {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        // Shown before loading starts and hidden only from onPageFinished.
        showProgressBar()
        getInfoIntent()
        setWebView()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        show(progressBar)
    }

    private fun getInfoIntent() {
        // The non-null cast throws if the extra is missing, so the activity must be started with
        // an intent from getCallingIntent.
        url = intent.getStringExtra(URL) as String
    }

    private fun setWebView() {
        val settings: WebSettings = webView.getSettings()
        settings.setJavaScriptEnabled(true)
        // Renders page text at 50 percent of the default size, where 100 is normal.
        settings.setTextZoom(50)
        settings.blockNetworkImage = false // by default false
        settings.loadsImagesAutomatically = true // by default true
        // Setting a client keeps link navigation inside this WebView and gives the page-finished
        // and error callbacks.
        webView.setWebViewClient(object: WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished")
                hideProgressBar()
                super.onPageFinished(view, url)
            }
            // Only logs; it neither hides the progress bar nor tells the user.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
            }
        })
        // Called after the client is installed, so callbacks for this load reach it.
        webView.loadUrl(url)
    }
    private fun hideProgressBar() {
        hide(progressBar)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

}
