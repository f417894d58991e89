/*
 * Displays the acknowledgments page in a zoomable WebView. onCreate sets up the toolbar, shows the
 * progress bar, loads the page and wires the toolbar navigation to close the screen. The page URL
 * joins the presenter's environment URL, falling back to the configured API URL when it is empty,
 * with the app identifier, the platform, the singleton's current location and the device language.
 * The WebView client hides the progress bar once a page finishes loading. The presenter is used
 * only to read the environment URL and is never attached or detached here.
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
import com.sysania.shotl.Presentation.Presenter.AcknowledgmentsPresenter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.Log

import kotterknife.bindView

class AcknowledgmentsActivity : BaseActivity() {

    private val TAG = AcknowledgmentsActivity::class.java.simpleName

    private val activityViewLayout by bindView<RelativeLayout>(R.id.activity_acknowledgments)

    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val webView by bindView<WebView>(R.id.webViewAcknowledgments)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)

    private val presenter: AcknowledgmentsPresenter = DependencyProvider.provideAcknowledgmentsPresenter()

    override fun getActivityView(): View = activityViewLayout

    override fun getLayoutID(): Int = R.layout.activity_acknowledgments

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        // The bar is shown before loadUrl so that it is visible throughout the first load, and
        // onPageFinished hides it.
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

    private fun showProgressBar(){
        progressBar.show()
    }

    private fun setWebView() {
        with(webView){
            settings.apply {
                javaScriptEnabled = true
                // Text starts at 80 percent, and the user can zoom through pinch gestures and the
                // on-screen controls.
                textZoom = 80
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = true
                blockNetworkImage = false
                loadsImagesAutomatically = true
            }
            webViewClient = object: WebViewClient(){
                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished")
                    hideProgressBar()
                    super.onPageFinished(view, url)
                }
                // A load error is only logged and does not hide the progress bar. onPageFinished
                // is the only place that does.
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    Log.d(TAG, "[URL][ERROR]")
                }
            }
            val singleton = Singleton.getInstance()
            var urlEnvironment = presenter.getUrlEnvironment()
            // The path is concatenated directly to the base, so the base must end with a slash.
            if(urlEnvironment.isEmpty()) urlEnvironment = Config.API_URL
            // A null current location produces the text null in the latitude and longitude
            // parameters.
            val url ="${urlEnvironment}shotl/client/docs/acknowledgments" +
                    "?passenger_app=${Config.APP}" +
                    "&os=android" +
                    "&latitude=${singleton.currentLocation?.latitude}" +
                    "&longitude=${singleton.currentLocation?.longitude}" +
                    "&lang=${Info.Internationalization().language}"
            // Logs the complete request URL, including the coordinates.
            Log.d(TAG, "okhttp: $url")
            loadUrl(url)
        }
    }

    private fun hideProgressBar() {
        progressBar.hide()
    }

    private fun setListeners() {
        // The toolbar's navigation icon closes the activity directly, without going through the
        // back handling.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    companion object {
        fun getCallingIntent(context : Context) : Intent {
            return Intent(context, AcknowledgmentsActivity::class.java)
        }
    }
}
