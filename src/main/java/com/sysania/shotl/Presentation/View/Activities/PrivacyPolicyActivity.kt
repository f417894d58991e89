/*
 * Shows the privacy policy page in a WebView under a toolbar whose up arrow closes the screen.
 * onCreate sets up the toolbar, shows the progress bar, then configures the WebView and starts
 * loading. When the page finishes, the WebView client hides the progress bar. The URL is built
 * from the presenter's environment base, the app id, the current location from Singleton and the
 * device language.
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

class PrivacyPolicyActivity : BaseActivity() {

    private val TAG = PrivacyPolicyActivity::class.java.simpleName

    private val activityLayout by bindView<RelativeLayout>(R.id.activity_privacy_policy)

    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    private val webView by bindView<WebView>(R.id.webViewPolicy)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)

    private val presenter = DependencyProvider.providePrivacyPolicyPresenter()

    override fun getActivityView(): View? {
        return activityLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar()
        // Shown before the load starts; only onPageFinished hides it again.
        showProgressBar()
        setWebView()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // Leaves the toolbar without a title text.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        show(progressBar)
    }

    private fun setWebView() {
        with(webView) {
            settings.javaScriptEnabled = true
            // Text is drawn at 80 percent of its default size.
            settings.textZoom = 80
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = true
            settings.blockNetworkImage = false
            settings.loadsImagesAutomatically = true
            webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished")
                    hideProgressBar()
                    super.onPageFinished(view, url)
                }

                // Errors are only logged. The progress bar is left for onPageFinished to hide.
                override fun onReceivedError(view: WebView, request: WebResourceRequest,
                                             error: WebResourceError) {
                    Log.d(TAG, "[URL][ERROR]")
                }
            }

            val singleton = Singleton.instance
            // An empty urlEnvironment falls back to Config.API_URL. If currentLocation is null,
            // the string templates insert the literal "null" for latitude and longitude.
            val url = presenter.urlEnvironment.run { ifEmpty { Config.API_URL } } +
                    "shotl/client/docs/privacy?passenger_app=${Config.APP}&os=android" +
                    "&latitude=${singleton.currentLocation?.latitude}" +
                    "&longitude=${singleton.currentLocation?.longitude}&lang=${Info.Internationalization().language}"

            Log.d(TAG, "okhttp: $url")

            webView.loadUrl(url)
        }
    }

    private fun hideProgressBar() {
        hide(progressBar)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_privacy_policy
    }

    private fun setListeners() {
        // The up arrow enabled in setToolbar closes this screen.
        toolbar.setNavigationOnClickListener { finish() }
    }

    companion object {

        fun getCallingIntent(context: Context): Intent {
            return Intent(context, PrivacyPolicyActivity::class.java)
        }
    }
}
