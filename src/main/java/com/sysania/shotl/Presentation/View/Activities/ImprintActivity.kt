/*
 * Shows an imprint page in a WebView under a toolbar whose up arrow closes the screen. onCreate
 * sets up the toolbar, shows the progress bar, configures and loads the WebView, then wires the
 * navigation listener. The progress bar is hidden only from the WebView client's onPageFinished
 * callback. The page URL joins the presenter's environment URL, or a config fallback, with app,
 * location and language query parameters.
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
import com.sysania.shotl.Presentation.Presenter.ImprintPresenter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.Log

import kotterknife.bindView

class ImprintActivity : BaseActivity() {

    private val TAG = ImprintActivity::class.java.simpleName
    // Bind Views
    private val activityView: RelativeLayout by bindView(R.id.activity_imprint)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewImprint)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    /**
     * Created with the activity; only its urlEnvironment is read here, when building the page URL.
     */
    private val presenter: ImprintPresenter = DependencyProvider.provideImprintPresenter()

    override fun getLayoutID(): Int = R.layout.activity_imprint

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        // Shown before setWebView starts the load, so the onPageFinished callback that hides it
        // comes after it is visible.
        showProgressBar()
        setWebView()
        setListeners()
    }

    override fun getActivityView(): View = activityView

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // Blank title so the toolbar shows only the up arrow and no text.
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
        // Text is drawn at 80 percent of its normal size.
        webSettings.textZoom = 80
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true
        webSettings.blockNetworkImage = false
        webSettings.loadsImagesAutomatically = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d(TAG, "onPageFinished")
                hideProgressBar()
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
            }
        }
        // currentLocation may be null; the safe calls then put the literal text null into the
        // latitude and longitude parameters.
        val instance = Singleton.getInstance()
        // Falls back to the default API URL when no environment URL is set
        val url = ("${presenter.urlEnvironment.takeIf { it.isNotEmpty() } ?: Config.API_URL}shotl/client/docs/imprint?passenger_app=${Config.APP}&os=android" +
                "&latitude=${instance.currentLocation?.latitude}&longitude=${instance.currentLocation?.longitude}&lang=${Info.Internationalization().language}")
        Log.d(TAG, "okhttp: $url")
        webView.loadUrl(url)
    }

    private fun hideProgressBar() {
        hide(progressBar)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
    }

    companion object {
        /**
         * Builds the explicit intent callers use to open this screen; it carries no extras.
         */
        fun getCallingIntent(context: Context) = Intent(context, ImprintActivity::class.java)
    }
}
