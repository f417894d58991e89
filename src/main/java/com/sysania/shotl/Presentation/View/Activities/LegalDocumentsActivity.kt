package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.R
import kotterknife.bindView

/**
 * Activity para mostrar el listado de documentos legales de la aplicación.
 */
class LegalDocumentsActivity : BaseActivity() {

    /* - - - - - - - - - - - - - - CLASS - - - - - - - - - - - - - - -*/

    private val activityView: RelativeLayout by bindView(R.id.activity_legal_documents)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val layoutTermsAndConditions: RelativeLayout by bindView(R.id.layout_terms_conditions)
    private val layoutPrivacyPolicy: RelativeLayout by bindView(R.id.layout_privacy_policy)
    private val layoutAcknowledgments: RelativeLayout by bindView(R.id.layout_acknowledgments)

    private val TAG =
        LegalDocumentsActivity::class.java.simpleName

    /* - - - - - - - - - - - - - - OVERRIDE FUNCTIONS - - - - - - - - - - - - - -*/

    /**
     * Implementación abstracta que permite devolver una vista sobre la cuál se pueden
     * realizar animaciones.
     * @return [View]
     */
    override fun getActivityView(): View? {
        return activityView
    }

    /**
     * Implementación abstracta que permite devolver el ID del layout que se debe de inflar.
     * @return [Int]
     */
    override fun getLayoutID(): Int {
        return R.layout.activity_legal_documents
    }

    /**
     * Implementación de [AppCompatActivity.onCreate].
     * @param savedInstanceState [savedInstanceState].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // bindView looks views up lazily on first access, so the toolbar and listeners are set up
        // only after super.onCreate has run.
        super.onCreate(savedInstanceState)
        setToolbar()
        setListeners()
    }

    /* - - - - - - - - - - - - - - FUNCTIONS - - - - - - - - - - - - - - -*/

    /**
     * Configura la toolbar de la actividad.
     */
    private fun setToolbar() {
        setSupportActionBar(toolbar)
        title = ""
        // With the toolbar as the action bar, the up arrow's taps reach the navigation listener
        // set in setListeners.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Coloca los listeners de todas las vistas que pusieron interacción con el usuario.
     */
    private fun setListeners() {
        // The up arrow just finishes this screen, returning to whichever screen started it.
        toolbar.setNavigationOnClickListener {
            finish()
        }
        layoutTermsAndConditions.setOnClickListener {
            goToTermsAndConditions()
        }
        layoutPrivacyPolicy.setOnClickListener {
            goToPrivacyPolicy()
        }
        layoutAcknowledgments.setOnClickListener {
            goToAcknowledgments()
        }
    }

    companion object {

        /**
         * Permite obtener las intenciones necesarias para llamar a esta clase.
         *
         * @return [Intent]
         */
        fun getCallingIntent(context: Context): Intent {
            // No extras are passed, because this screen shows a fixed list of documents from its
            // layout.
            return Intent(context, LegalDocumentsActivity::class.java)
        }

    }
}
