/*
 * Screen where the user types a new password twice to reset it. onCreate attaches the presenter,
 * hands it the validation token read from the launch intent, and wires the accept button to send
 * both entries to it. The presenter calls back through showProgressBar, hideProgressBar and
 * openDialogSuccessfully, whose dialog button leads to login. The presenter is detached in
 * onDestroy.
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IResetPassword
import com.sysania.shotl.R
import kotterknife.bindView

class ResetPasswordActivity : BaseActivity(), IResetPassword.View{
	private val TAG : String = ResetPasswordActivity::class.java.simpleName
	private val activityLayout : RelativeLayout by bindView(R.id.activity_reset_password)
	private val toolbar : Toolbar by bindView(R.id.toolbar)
	private val progressBar : ProgressBar by bindView(R.id.progress_bar)

	private val newPassword1 : EditText by bindView(R.id.new_password1)
	private val newPassword2 : EditText by bindView(R.id.new_password2)
	private val accept : Button by bindView(R.id.btnAccept)

	private val presenter : IResetPassword.Presenter = DependencyProvider.provideResetPasswordPresenter()

	private val view : RelativeLayout by bindView(R.id.activity_reset_password)

	companion object {
		// Builds the launch intent; the extra key must match the one getDataFromIntent reads.
		fun getCallingIntent(context: Context, validationToken: String): Intent {
			val calling = Intent(context, ResetPasswordActivity::class.java)
			calling.putExtra("INTENT_VALIDATION-TOKEN", validationToken)
			return calling
		}
	}

	override fun getActivityView(): View? {
		return (activityLayout)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Attached first, because getDataFromIntent and the accept listener call the presenter
		// right after.
		presenter.attachView(this, this)

		setToolbar()
		getDataFromIntent()
		setListeners()
	}

	private fun setToolbar() {
		setSupportActionBar(toolbar)
		// Blank title so the toolbar shows only its up arrow.
		title = ""
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
	}

	private fun getDataFromIntent() {
		val validationToken : String? = intent.getStringExtra("INTENT_VALIDATION-TOKEN")
		// An intent without this extra, such as one not built by getCallingIntent, makes this line
		// throw a NullPointerException.
		presenter.setValidationToken(validationToken!!)
	}

	private fun setListeners() {
		toolbar.setNavigationOnClickListener { finish() }

		// Passes both fields as raw strings, in order, on each tap.
		accept.setOnClickListener { presenter.sendNewPassword(newPassword1.text.toString(), newPassword2.text.toString()) }
	}

	override fun showProgressBar() {
		show(progressBar)
	}

	override fun hideProgressBar() {
		hide(progressBar)
	}

	override fun openDialogSuccessfully() {
		AlertDialog.Builder(this, R.style.myDialog)
				.setMessage(R.string.password_updated_successfully)
				.setNeutralButton(R.string.accept) { _, _ -> super.goToLogin()  }
				.create().show()
	}

	override fun onDestroy() {
		// Pairs with attachView in onCreate and runs before the base class teardown.
		presenter.detachView()
		super.onDestroy()
	}

	override fun getLayoutID(): Int {
		return (R.layout.activity_reset_password)
	}
}
