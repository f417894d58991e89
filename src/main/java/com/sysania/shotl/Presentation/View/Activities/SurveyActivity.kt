/*
 * Shows a web survey for one service inside a WebView, under a toolbar whose up arrow, like the
 * device back button, leads to the loading screen rather than simply closing. Callers build the
 * launching Intent with getCallingIntent, which stores the survey code and service id as extras.
 * onCreate reads these first because setWebView builds the URL from them. The progress bar appears
 * before the page starts loading and is hidden once loading finishes.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.Presentation.Contracts.ISurvey
import com.sysania.shotl.R
import com.sysania.utils.Log
import kotterknife.bindView
import java.util.Locale

class SurveyActivity : BaseActivity(), ISurvey.View {

    private val activityView: RelativeLayout by bindView(R.id.activity_type_form)
    override fun getActivityView(): View = activityView

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewTypeForm)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    private val TAG = SurveyActivity::class.java.simpleName

    /**
     * Filled from the launching Intent in getInfoIntent; a string template renders a missing value
     * as the text "null" inside the survey URL.
     */
    private var typeformCode: String? = null
    private var serviceId: String? = null

    companion object {
        private const val TYPEFORM = "TYPEFORM"
        private const val SERVICE_ID = "SERVICE_ID"

        /**
         * Uses the same keys that getInfoIntent reads back, so starting the survey through this
         * method guarantees both values arrive.
         */
        fun getCallingIntent(context: Context, typeform: String, serviceId: String): Intent = Intent(context, SurveyActivity::class.java).apply {
            putExtra(TYPEFORM, typeform)
            putExtra(SERVICE_ID, serviceId)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Has to run before setWebView, which interpolates typeformCode and serviceId into the URL
        // it loads.
        getInfoIntent()
        setToolbar()
        showProgressBar()
        setWebView()
        setListeners()
    }

    private fun getInfoIntent() {
        typeformCode = intent.getStringExtra(TYPEFORM)
        serviceId = intent.getStringExtra(SERVICE_ID)
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // A blank title leaves only the up arrow visible on the toolbar.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        progressBar.show()
    }

    private fun hideProgressBar() {
        progressBar.hide()
    }

    private fun setWebView() {
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        settings.loadsImagesAutomatically = true
        // Uses the device's language code. For example, code "abc", service "42" and a Spanish
        // locale give ".../to/abc?service=42&language=es". The base is the system property
        // "survey.url".
        val url: String  = System.getProperty("survey.url", "https://forms.example/to/") + "${typeformCode}?service=${serviceId}&language=${Locale.getDefault().language}"
        Log.d(TAG, "okhttp URL TYPEFORM $url")
        // Only onPageFinished adds behaviour, hiding the progress bar shown in onCreate;
        // onPageStarted just defers to the default.
        webView.webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                hideProgressBar()
            }


        }
        webView.loadUrl(url)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Replaces the default finish, so both the device back button and the toolbar arrow (through
     * setListeners) go to goToLoading instead of returning to the previous screen.
     */
    override fun onBackPressed() {
        goToLoading()
    }

    override fun getLayoutID(): Int = R.layout.activity_type_form
}
