/*
 * Displays the terms and conditions page in a zoomable WebView with its text scaled down. The URL
 * is the presenter's environment base, or Config.API_URL when that base is empty, followed by a
 * terms path that carries the app id, the current location from the shared Singleton and the
 * language. onCreate sets up the toolbar, shows the progress bar, then configures and loads the
 * page, and the WebViewClient hides the bar once loading finishes. The up arrow only finishes the
 * activity.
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
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.Log
import kotterknife.bindView

class TermsAndConditionsActivity : BaseActivity() {

    private val TAG = TermsAndConditionsActivity::class.java.simpleName
    private val activityView: RelativeLayout by bindView(R.id.activity_terms_and_conditions)
    override fun getActivityView(): View = activityView

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewTerms)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    /**
     * Obtained when the activity object is constructed, before onCreate; only its urlEnvironment
     * is read here.
     */
    private val presenter = DependencyProvider.provideTermsAndConditionsPresenter()

    companion object {
        fun getCallingIntent(context: Context): Intent = Intent(context, TermsAndConditionsActivity::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        showProgressBar()
        setWebView()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        // Renders text at 80 percent of normal size; pinch zoom and the on-screen controls let the
        // reader enlarge it again.
        settings.textZoom = 80
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = true
        settings.blockNetworkImage = false
        settings.loadsImagesAutomatically = true
        webView.webViewClient = object : WebViewClient(){

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished")
                hideProgressBar()
                super.onPageFinished(view, url)
            }

            // Load errors are only logged; this handler neither hides the progress bar nor changes
            // the page.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
            }


        }
        val singleton = Singleton.getInstance()
        // An empty base from the presenter falls back to the configured API URL. Because
        // complementUrl is appended directly, the base has to end with a slash.
        var urlBase = presenter.urlEnvironment
        if(urlBase.isEmpty()) {
            urlBase = Config.API_URL
        }
        // The ?. on currentLocation turns latitude and longitude into the text "null" when no
        // location is known yet.
        val complementUrl = "shotl/client/docs/terms?passenger_app=${Config.APP}&os=android&latitude=${singleton.currentLocation?.latitude}&longitude=${singleton.currentLocation?.longitude}&lang=${Info.Internationalization().language}"
        val urlWebview = urlBase + complementUrl
        Log.d(TAG, "okhttp: $urlWebview")
            webView.loadUrl(urlWebview)
    }

    private fun showProgressBar() {
        progressBar.show()
    }

    private fun hideProgressBar() {
        progressBar.hide()
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            // Unlike the survey screen, up here just closes this activity and returns to whatever
            // launched it.
            finish()
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_terms_and_conditions


}
