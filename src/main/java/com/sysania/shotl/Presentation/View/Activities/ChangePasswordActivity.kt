/*
 * Lets the user change their password. The screen collects the current password and two entries of
 * the new one and hands all three to an IChangePassword presenter. The presenter then drives the
 * screen through the view methods: it shows and hides the progress bar and opens the success
 * dialog, which leads to the loading screen. The presenter is attached in onCreate and detached in
 * onDestroy. Its callbacks therefore only reach this activity while it is alive.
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
import androidx.core.content.ContextCompat
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IChangePassword
import com.sysania.shotl.R
import kotterknife.bindView

class ChangePasswordActivity : BaseActivity(), IChangePassword.View {

    private val TAG = ChangePasswordActivity::class.java.simpleName

    private val activityViewLayout by bindView<RelativeLayout>(R.id.activity_change_password)
    private val toolbar by bindView<Toolbar>(R.id.toolbar)
    /**
     * This binds the same layout id as activityViewLayout, typed as a plain View.
     */
    private val view by bindView<View>(R.id.activity_change_password)
    private val mPassword by bindView<EditText>(R.id.password)
    private val mNewPassword1 by bindView<EditText>(R.id.new_password1)
    private val mNewPassword2 by bindView<EditText>(R.id.new_password2)
    private val mUpdate by bindView<Button>(R.id.btnUpdate)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)

    /**
     * The presenter is obtained when the activity is constructed, but it has no view until
     * attachView runs in onCreate.
     */
    private val presenter: IChangePassword.Presenter = DependencyProvider.provideChangePasswordPresenter()

    override fun getActivityView(): View?
        = activityViewLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is attached before the click listeners are set, so a press of the update
        // button always finds an attached presenter.
        presenter.attachView(this, this)

        setToolbar()

        setListeners()
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        // The title is set after setSupportActionBar, so it lands on this toolbar.
        setTitle(R.string.password)
        toolbar.setTitleTextColor(
                ContextCompat.getColor(this@ChangePasswordActivity, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener { finish() }
        // The three fields are passed on exactly as typed, with no checks here. An empty field
        // reaches the presenter as an empty string.
        mUpdate.setOnClickListener {
            val password = mPassword.text.toString()
            val newPassword1 = mNewPassword1.text.toString()
            val newPassword2 = mNewPassword2.text.toString()
            presenter.changePassword(password, newPassword1, newPassword2)
        }
    }

    override fun openDialogSuccessfully() {
        AlertDialog.Builder(this@ChangePasswordActivity, R.style.myDialog)
            .setMessage(R.string.password_updated_successfully)
            .setNeutralButton(R.string.accept) { _, _ -> super.goToLoading() }
            .create().show()
    }

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy, so it stops calling back into an
        // activity that is being torn down.
        presenter.detachView()
        super.onDestroy()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_change_password
    }

    companion object {

        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ChangePasswordActivity::class.java)
        }
    }
}
