/*
 * Asks the user about new terms and conditions, with a button to review them and a "not now"
 * button that the presenter may hide. The back button is ignored, so the screen cannot be
 * dismissed with back. onCreate attaches the view before asking the presenter about the later
 * button's visibility, since hideLaterButton is a callback of this view.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import com.sysania.shotl.Presentation.Contracts.INewTermsAndConditions
import com.sysania.shotl.Presentation.Presenter.NewTermsAndConditionsPresenter
import com.sysania.shotl.R
import kotterknife.bindView

class NewTermsAndConditionsActivity : BaseActivity(), INewTermsAndConditions.View {

    private val activityViewLayout: RelativeLayout by bindView(R.id.activity_new_terms_and_conditions)
    override fun getActivityView(): RelativeLayout = activityViewLayout
    private val reviewTerms : Button by bindView(R.id.btnReviewTerms)
    private val notNow : Button by bindView(R.id.btnNotNow)

    private val TAG = NewTermsAndConditionsActivity::class.java.simpleName
    private val presenter : INewTermsAndConditions.Presenter = NewTermsAndConditionsPresenter()

    /**
     * Empty on purpose: pressing back does nothing on this screen.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this, this)
        presenter.checkLaterButtonVisibility()
        setListeners()
    }

    private fun setListeners(){
        reviewTerms.setOnClickListener { goToAcceptTermsAndConditions() }
        // The click is recorded with the presenter before the screen closes.
        notNow.setOnClickListener { presenter.updateDayClickedinLaterButton() ;finish()}
    }

    override fun hideLaterButton() {
        // The cast assumes the button sits directly in a RelativeLayout. With notNow hidden, the
        // review button takes its bottom margin from shotl_button_margin_bottom; getDimension
        // returns pixels as a float, and toInt truncates them.
        val params = reviewTerms.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = resources.getDimension(R.dimen.shotl_button_margin_bottom).toInt()
        reviewTerms.layoutParams = params
        notNow.hide()
    }

    companion object {

        fun getCallingIntent(context: Context): Intent {
            return Intent(context, NewTermsAndConditionsActivity::class.java)
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_new_terms_and_conditions

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }
}
