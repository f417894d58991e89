/*
 * Displays a web page whose address arrives as an intent extra, in a WebView under a toolbar whose
 * up arrow closes the screen. Callers build the intent with getCallingIntent, which stores the URL
 * under CONTACT_INFO_URL. onCreate then sets up the toolbar, shows the progress bar, configures
 * and loads the WebView, and wires the listeners, in that order. The WebViewClient hides the
 * progress bar once a page finishes loading. Addresses ending in "pdf" are loaded through a
 * document viewer URL instead of directly.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.sysania.shotl.R
import com.sysania.utils.Log

import kotterknife.bindView

class ContactInfoUrlActivity : BaseActivity() {
    private val TAG = ContactInfoUrlActivity::class.java.simpleName

    //region Bind Views
    private val activityView: RelativeLayout by bindView(R.id.activity_contact_info_url)
    /**
     * kotterknife bindView looks each view up lazily on first access, and these properties are
     * only read from onCreate onward.
     */
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewContactInfoUrl)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    //endregion

    //region Override Methods

    override fun getActivityView(): View {
        return activityView
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar()
        showProgressBar()
        setWebView()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // An empty title leaves the toolbar with just the up arrow, whose click is handled in
        // setListeners.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        show(progressBar)
    }

    private fun setWebView() {
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        // textZoom is a percentage, so 80 renders page text at four fifths of its default size.
        webSettings.textZoom = 80
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true
        webSettings.blockNetworkImage = false
        webSettings.loadsImagesAutomatically = true

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished")
                // This hides the progress bar shown in onCreate each time a page load completes.
                hideProgressBar()
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
            }
        }

        val webUrl: String? = intent.getStringExtra(CONTACT_INFO_URL)
        Log.d(TAG, "okhttp: $webUrl")
        if (webUrl != null) {
            // PDF files are shown through the Google Docs viewer
            if (webUrl.takeLast(3) == "pdf") {
                webView.loadUrl("https://docs.google.com/viewer?url=$webUrl")
            } else {
                webView.loadUrl(webUrl)
            }
        } else {
            // Without the extra, no page is loaded and the WebView stays empty.
            showToast(null)
        }
    }

    private fun hideProgressBar() {
        hide(progressBar)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_contact_info_url
    }

    companion object {
        const val CONTACT_INFO_URL = "CONTACT_INFO_URL"

        fun getCallingIntent(context: Context, url: String): Intent {
            val intent = Intent(context, ContactInfoUrlActivity::class.java)
            intent.putExtra(CONTACT_INFO_URL, url)
            return intent
        }
    }
}
