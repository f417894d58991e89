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
import kotterknife.bindView
import java.io.IOException
import java.util.Locale

/**
 * Activity para mostrar la pantalla de un documento legal de acuerdo al tipo mandado a través del
 * intent. El documento se muestra en un WebView, el que muestra un html procedente del
 * directorio assets. Los documentos son:
 * - Aviso legal
 * - Términos y condiciones
 * - Aviso de privacidad
 * - Agradecimientos
 */
class LocalDocumentsActivity : BaseActivity() {

    /* - - - - - - - - - - - - - - CLASS - - - - - - - - - - - - - - -*/

    private val activityView: RelativeLayout by bindView(R.id.activity_local_documents)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val webView: WebView by bindView(R.id.webViewDocument)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    private var retry = false

    private val TAG =
        LocalDocumentsActivity::class.java.simpleName

    private var document = ""

    /* - - - - - - - - - - - - - - OVERRIDE FUNCTIONS - - - - - - - - - - - - - -*/

    override fun getActivityView(): View? {
        return activityView
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_local_documents
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getInfoIntent()
        setToolbar()
        showProgressBar()
        setWebView()
        hideProgressBar()
        setListeners()
    }

    /* - - - - - - - - - - - - - - FUNCTIONS - - - - - - - - - - - - - - -*/

    /**
     * Permite obtener la información mandada a través del intent.
     */
    private fun getInfoIntent() {
        // The FILENAME extra is required, because a missing extra makes this cast throw.
        // getCallingIntent always sets it.
        document = intent.getStringExtra(FILENAME) as String
    }

    /**
     * Permite configurar la toolbar de la actividad.
     */
    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun showProgressBar() {
        show(progressBar)
    }

    /**
     * Permite configurar el webview con la página html con el contenido que será
     * mostrado. Si no existe la versión en el idioma del dispositivo se usa la
     * versión en español.
     */
    private fun setWebView() {
        // The Spanish copy is the fallback for each document type. An unrecognised type leaves
        // both names empty.
        val predetermined = when (document) {
            "IMPRINT" -> "${Config.FILENAME_IMPRINT}_es.html"
            "ACKNOWLEDGMENTS" -> "${Config.FILENAME_ACKNOWLEDGMENTS}_es.html"
            "TERMS_CONDITIONS" -> "${Config.FILENAME_TERMS_CONDITIONS}_es.html"
            "PRIVACY_POLICY" -> "${Config.FILENAME_PRIVACY_POLICY}_es.html"
            else -> ""
        }
        var filename = ""
        // Example: "PRIVACY_POLICY" on a device whose language is "en" looks for
        // FILENAME_PRIVACY_POLICY + "_en.html", and loads the "_es.html" file if that asset is not
        // found.
        when (document) {
            "IMPRINT" -> filename = "${Config.FILENAME_IMPRINT}_${Locale.getDefault().language}.html"
            "ACKNOWLEDGMENTS" -> filename = "${Config.FILENAME_ACKNOWLEDGMENTS}_${Locale.getDefault().language}.html"
            "TERMS_CONDITIONS" -> filename = "${Config.FILENAME_TERMS_CONDITIONS}_${Locale.getDefault().language}.html"
            "PRIVACY_POLICY" -> filename = "${Config.FILENAME_PRIVACY_POLICY}_${Locale.getDefault().language}.html"
        }
        val url = "file:///android_asset/${if (exist(filename)) filename else predetermined}"
        Log.d(TAG, "[URL][FILENAME] $url")
        // On a load error the Spanish copy is loaded once. The retry flag stops a loop if that
        // page also fails, and it is never reset while this activity lives.
        webView.webViewClient = object :WebViewClient(){
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Log.d(TAG, "[URL][ERROR]")
                if (!retry){
                    val predeterminateUrl = "file:///android_asset/${predetermined}"
                    webView.loadUrl(predeterminateUrl)
                    Log.d(TAG, "[URL][FILENAME][PREDETERMINATE] " + predeterminateUrl)
                    retry = true
                }
            }
        }
        webView.loadUrl(url)
    }

    /**
     * Only the root of assets is listed, so documents must sit there and match by exact name. A
     * listing failure counts as the file being missing.
     */
    private fun exist(filename: String): Boolean {
        try {
            val files = resources.assets.list("")
            return files!!.toList().contains(filename)
        } catch (exception: IOException) {
            Log.d(TAG, "[URL][FILENAME][EXIST][CATCH]")
            exception.printStackTrace()
        }
        return false
    }

    private fun hideProgressBar() {
        hide(progressBar)
    }

    /**
     * Agrega los listeners a las vistas para la actividad.
     */
    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    companion object {

        /**
         * This key is shared by getCallingIntent and getInfoIntent. Its value must be one of the
         * document types handled in setWebView.
         */
        private const val FILENAME = "FILENAME"

        /**
         * Permite devolver el intent necesario para ir a esta actividad.
         * @param context [Context], contexto de la actividad donde se va a implementar la misma.
         *
         * @return Intent
         */
        fun getCallingIntent(context: Context, filename: String): Intent {
            val intent = Intent(context, LocalDocumentsActivity::class.java)
            intent.putExtra(FILENAME, filename)
            return intent
        }

    }
}
