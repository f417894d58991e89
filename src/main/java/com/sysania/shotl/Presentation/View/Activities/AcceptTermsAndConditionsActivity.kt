/*
 * Shows the terms and conditions page in a WebView and lets the user accept them only after
 * ticking a checkbox. onCreate attaches the presenter, then configures the toolbar, the web page
 * and the accept button. The page URL is built from the presenter's environment URL, the
 * singleton's current location and the device language. The page loader hides the progress bar
 * when loading ends, and onDestroy detaches the presenter.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sysania.domain.entities.Info
import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IAcceptTermsAndConditions
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.Log

import kotterknife.bindView

class AcceptTermsAndConditionsActivity : BaseActivity(), IAcceptTermsAndConditions.View {

    private val TAG = AcceptTermsAndConditionsActivity::class.java.simpleName

    private val activityViewLayout by bindView<RelativeLayout>(R.id.activity_accept_terms_conditions)

    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    private val btnAccept by bindView<Button>(R.id.btnAccept)
    private val checkbox by bindView<CheckBox>(R.id.checkbox_terms)
    private val webView by bindView<WebView>(R.id.webViewTerms)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)

    /**
     * The presenter is created with the activity instance, so each new activity instance gets its
     * own presenter.
     */
    private var presenter: IAcceptTermsAndConditions.Presenter = DependencyProvider.provideAcceptTermsAndConditionsPresenter()

    override fun getActivityView(): View = activityViewLayout

    companion object {
        fun getCallingIntent(context: Context) : Intent {
            return Intent(context, AcceptTermsAndConditionsActivity::class.java)
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_accept_terms_and_conditions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is passed as both the base and the view, and this must happen before any
        // presenter call below.
        presenter.attachView(this, this)
        setToolbar()
        setWebView()
        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = getString(R.string.review_and_accept)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setWebView() {
        with(webView){
            with(settings){
                javaScriptEnabled = true
                // Renders page text at 50 percent of the default size.
                textZoom = 50
                blockNetworkImage = false
                loadsImagesAutomatically = true
            }
            // Only onPageFinished hides the progress bar. A load error is just logged.
            webViewClient = object: WebViewClient(){
                override fun onPageFinished(view: WebView?, url: String?) {
                    Log.d(TAG, "onPageFinished")
                    hideProgressBar()
                    super.onPageFinished(view, url)
                }
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    Log.d(TAG, "[URL][ERROR]")
                }
            }
            val singleton = Singleton.getInstance()
            var urlEnvironment = presenter.getUrlEnvironment()
            // An empty environment falls back to the configured API URL. The path is appended with
            // no separator, so either base must end with a slash.
            if(urlEnvironment.isEmpty()) urlEnvironment = Config.API_URL
            // When the current location is null, the string template writes the literal text null,
            // giving for example latitude=null&longitude=null.
            val url = "${urlEnvironment}shotl/client/docs/terms?os=android" +
                    "&latitude=${singleton.currentLocation?.latitude}" +
                    "&longitude=${singleton.currentLocation?.longitude}" +
                    "&lang=${Info.Internationalization().language}"
            loadUrl(url)
        }
    }

    private fun setListeners() {
        // Acceptance goes to the presenter only when the box is ticked. Otherwise the checkbox
        // label turns red, and nothing shown here restores its colour.
        btnAccept.setOnClickListener {
            when {
                checkbox.isChecked -> {
                    presenter.acceptTerms()
                }
                else -> {
                    checkbox.setTextColor(Color.RED)
                }
            }
        }
    }

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun hideProgressBar() {
        progressBar.hide()
    }

    /**
     * The presenter is detached before the activity is torn down, so later callbacks do not reach
     * a destroyed view.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Back, and the toolbar's up arrow through onSupportNavigateUp, both close the activity
     * directly.
     */
    override fun onBackPressed() {
        finish()
    }
}
