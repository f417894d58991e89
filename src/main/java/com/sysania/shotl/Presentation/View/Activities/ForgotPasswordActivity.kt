/*
 * Lets a user submit an email address for a username request. onCreate attaches the activity to
 * its presenter and then wires the toolbar and send button. The button trims the typed text and
 * checks it against EMAIL_REGEX, then either passes it to the presenter or shows a snackbar. The
 * presenter is detached in onDestroy before the superclass teardown.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar

import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IForgotPassword
import com.sysania.shotl.R

import java.util.regex.Pattern

import kotterknife.bindView

class ForgotPasswordActivity : BaseActivity(), IForgotPassword.View {

    private val TAG = ForgotPasswordActivity::class.java.simpleName
    private val activityView: RelativeLayout by bindView(R.id.activity_forgot_password)

    override fun getActivityView(): View = activityView

    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val sendUsername: Button by bindView(R.id.btnSendUsername)
    private val username: EditText by bindView(R.id.username)

    private val presenter = DependencyProvider.provideForgotPasswordPresenter()

    private val EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    override fun getLayoutID(): Int {
        return R.layout.activity_forgot_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is attached before the listeners are set, so a send click always finds a
        // view attached.
        presenter.attachView(this, this)
        setToolbar()
        setListeners()
    }


    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // An empty title keeps the action bar from showing a default title over the toolbar.
        title = ""

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
    }


    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }


        /**
         * Send username
         */

        sendUsername.setOnClickListener {
            // The predicate trims every leading and trailing character with code up to the space,
            // so control characters go too, not only blanks.
            val email = username.text.toString().trim { it <= ' ' }

            if (isValid(email)) {
                presenter.sendUsername(email)
            } else {
                // Only the literal key string is passed on, not a resource lookup.
                showSnackbar("EMAIL_NOT_VALID")
            }
        }

    }

    private fun isValid(email: String): Boolean {
        return Pattern.matches(EMAIL_REGEX, email)
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun onDestroy() {
        // Detaching first means the presenter holds no view once superclass teardown begins.
        presenter.detachView()
        super.onDestroy()
    }

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ForgotPasswordActivity::class.java)
        }
    }
}
