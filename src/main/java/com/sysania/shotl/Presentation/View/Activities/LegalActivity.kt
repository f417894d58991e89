/*
 * Shows three fixed rows and has no presenter. Each row's listener only calls a navigation method
 * inherited from BaseActivity. Adding a document therefore takes a layout row, a bindView field
 * and a listener here.
 */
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
 * Sección Legal: the terms and conditions, the privacy policy and the acknowledgments, each row
 * opening its page; the up arrow closes it.
 */
class LegalActivity : BaseActivity() {

    private val activityLayout: RelativeLayout by bindView(R.id.activity_legal_documents)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val layoutTermsAndConditions: RelativeLayout by bindView(R.id.layout_terms_conditions)
    private val layoutPrivacyPolicy: RelativeLayout by bindView(R.id.layout_privacy_policy)
    private val layoutAcknowledgments: RelativeLayout by bindView(R.id.layout_acknowledgments)

    override fun getLayoutID(): Int = R.layout.activity_legal_documents
    override fun getActivityView(): View = activityLayout

    /**
     * super.onCreate must run first. The bindView fields look up their views lazily on first
     * access, so they can be used only once the layout is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        // A blank title keeps the activity label off the toolbar.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // The up arrow only finishes this screen, which returns to whichever screen opened it.
        toolbar.setNavigationOnClickListener { finish() }
        layoutTermsAndConditions.setOnClickListener { goToTermsAndConditions() }
        layoutPrivacyPolicy.setOnClickListener { goToPrivacyPolicy() }
        layoutAcknowledgments.setOnClickListener { goToAcknowledgments() }
    }

    companion object {
        fun getCallingIntent(context: Context): Intent = Intent(context, LegalActivity::class.java)
    }
}
