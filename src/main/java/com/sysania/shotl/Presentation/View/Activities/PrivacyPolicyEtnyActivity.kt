/*
 * Shows a privacy policy page bundled in the app's assets inside a WebView, choosing the file by
 * the device language. onCreate sets up the toolbar, loads the page through setWebView and makes
 * the toolbar's up arrow close the screen. setWebView uses exist to check the asset root and falls
 * back to the "_es" file when no localized copy is listed. Its WebViewClient reloads that same
 * fallback after a load error, and the retry flag makes this happen only once.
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
import com.sysania.utils.Config
import com.sysania.utils.Log
import java.io.IOException
import java.util.Locale
import kotterknife.bindView

class PrivacyPolicyEtnyActivity : BaseActivity() {

    private val TAG = PrivacyPolicyActivity::class.java.simpleName

    private val activityLayout: RelativeLayout by bindView(R.id.activity_privacy_policy_etny)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewPolicyEtny)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    /**
     * Set after the first fallback load so that a failing fallback page cannot start an endless
     * chain of reloads.
     */
    private var retry = false

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, PrivacyPolicyEtnyActivity::class.java)
        }
    }

    override fun getActivityView(): View = activityLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbar()
        showProgressBar()
        setWebView()
        hideProgressBar()
        setListeners()
    }

    override fun getLayoutID(): Int = R.layout.activity_privacy_policy_etny

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        progressBar.show()
    }

    private fun setWebView() {
        val filenamePredeterminate = "${Config.FILENAME_PRIVACY_POLICY_ETNY}_es.html"
        // Example: with default language "fr" the name is FILENAME_PRIVACY_POLICY_ETNY plus
        // "_fr.html"; if exist finds no such asset, the "_es" name is loaded instead.
        val filename = "${Config.FILENAME_PRIVACY_POLICY_ETNY}_${Locale.getDefault().language}.html"
        val url = "file:///android_asset/${if (exist(filename)) filename
        else filenamePredeterminate}"

        Log.d(TAG, "[URL][FILENAME] $url")

        webView.webViewClient = object : WebViewClient() {
            // Called for a failed request of any resource, not only the main page, so any such
            // error can use up the single fallback.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
                // Fall back to the default (Spanish) policy only once
                if (!retry) {
                    val predeterminateUrl = "file:///android_asset/$filenamePredeterminate"
                    webView.loadUrl(predeterminateUrl)
                    Log.d(TAG, "[URL][FILENAME][PREDETERMINATE] $predeterminateUrl")

                    retry = true
                }
            }
        }
        webView.loadUrl(url)
    }

    /**
     * Lists only the top-level asset folder, so a file in a subfolder is never found; an
     * IOException counts as the file being absent.
     */
    private fun exist(filename: String): Boolean {
        return try {
            val list = resources.assets.list("")

            // The match is exact and case-sensitive on the whole file name.
            listOf(*list!!).contains(filename)
        } catch (e: IOException) {
            Log.d(TAG, "[URL][FILENAME][EXIST][CATCH]")
            e.printStackTrace()
            false
        }
    }

    private fun hideProgressBar() {
        progressBar.hide()
    }

    private fun setListeners() {
        // Closes the activity when the up arrow enabled in setToolbar is tapped.
        toolbar.setNavigationOnClickListener { finish() }
    }
}
