/*
 * Shows and edits the user's profile: name, email, read-only phone and, unless the app config is
 * mybuxi, a wheelchair flag. Each onStart, printProfile loads the profile from the presenter and
 * records the stored name and email as a baseline. The text watchers and the wheelchair toggle
 * call canUpdate, which enables the update button only when a field differs from that baseline. On
 * update, validateForm checks the fields and moves the baseline, and then the presenter gets the
 * wheelchair flag followed by the profile. The presenter is attached in onCreate, detached in
 * onDestroy, and calls back through the IProfile.View overrides.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IProfile
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.DrawableManagement
import com.sysania.utils.StringManagement

import kotterknife.bindView

class ProfileActivity : BaseActivity() , IProfile.View {

    override fun getActivityView(): View {
        return activityView
    }

    companion object {
        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ProfileActivity::class.java)
        }
    }

    private val TAG: String = ProfileActivity::class.java.simpleName

    private val activityView: RelativeLayout by bindView(R.id.activity_profile)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val mTextPhone: TextView by bindView(R.id.txt_phone_number)
    private val logout: Button by bindView(R.id.btn_logout)


    private val mFullName: EditText by bindView(R.id.profileFullName)
    private val mEmail: EditText by bindView(R.id.profileEmail)
    private val mChangePassword: TextView by bindView(R.id.profileChangePassword)
    private val mBtnUpdate: Button by bindView(R.id.btnUpdate)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val relativeWheelchair: RelativeLayout by bindView(R.id.relative_wheelchair)
    private val imgWheelchair: ImageView by bindView(R.id.img_wheelchair)
    private val btnWheelchair: ImageView by bindView(R.id.btn_wheelchair)

    /**
     * Created along with the activity, before onCreate attaches this view to it.
     */
    private var presenter: IProfile.Presenter = DependencyProvider.provideProfilePresenter()

    /**
     * Baseline for canUpdate; oldName keeps the full stored name even when the field shows a
     * shortened copy.
     */
    private var oldName: String = ""
    private var oldEmail: String = ""

    /**
     * initWheelchair is the value the presenter reported and wheelchairActivated is the current
     * toggle; canUpdate treats any mismatch between them as a change.
     */
    private var initWheelchair = false
    private var wheelchairActivated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaching here comes before onStart, whose printProfile already calls the presenter.
        presenter.attachView(this, this)
        setToolbar()
        setListeners()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, so unsaved edits are replaced by the presenter's
        // profile.
        printProfile()
    }

    override fun getLayoutID() = R.layout.activity_profile

    private fun setToolbar(){
        setSupportActionBar(toolbar)
        setTitle(R.string.profile)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun printProfile(){
        val profile = presenter.getProfile()
        oldName = profile?.fullname?: ""
        oldEmail = profile?.email?: ""
        // A name of 60 characters is shown cut to 45, so the field text differs from oldName.
        mFullName.setText(StringManagement.cutTextIfItPassOfXCharacters(oldName,45))
        mEmail.setText(oldEmail)
        mTextPhone.text = profile?.phone ?: ""

        // Under mybuxi the flag is forced off and its row hidden; otherwise the presenter is asked
        // for the profile's wheelchair state.
        if(Config.APP == "mybuxi") {
            deactivateWheelchair()
            hideWheelchair()
        } else {
            presenter.checkActivationWheelchairByProfile()
        }

        mChangePassword.text = toSpanned(getString(R.string.change_password))
        // Runs last because the setText calls above fire the text watchers; with a cut name,
        // canUpdate would otherwise have enabled the button.
        deactivateBtnUpdate()
    }

    private fun setListeners(){

        toolbar.setNavigationOnClickListener { finish() }

        logout.setOnClickListener { openDialogCloseSession() }

        mChangePassword.setOnClickListener{ goToChangePassword() }

        mBtnUpdate.setOnClickListener {
            if(validateForm()) {
                // A name left as shown, cut to 45 characters, keeps the full stored name.
                val fullname = mFullName.text.toString().takeIf { it != StringManagement.cutTextIfItPassOfXCharacters(oldName, 45) } ?: oldName
                val email = mEmail.text.toString()
                // The wheelchair flag goes to the presenter before updateProfile is called.
                presenter.setWheelchair(wheelchairActivated)
                presenter.updateProfile(fullname,email)
            }
        }

        mFullName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                canUpdate()
            }
        })

        mEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                canUpdate()
            }
        })

        // Flipping the toggle twice returns it to initWheelchair, and canUpdate then disables the
        // button again.
        btnWheelchair.setOnClickListener {
            wheelchairActivated = !wheelchairActivated
            if(wheelchairActivated) {
                activateWheelchair()
            } else {
                deactivateWheelchair()
            }
            canUpdate()
        }

    }

    /**
     * The !! casts throw if popup_close_session lacks any of the three ids; Yes logs out through
     * the presenter, No only closes.
     */
    private fun openDialogCloseSession(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.popup_close_session)
        val nameText:TextView = dialog.findViewById(R.id.nameUser)!!
        val yesButton:TextView = dialog.findViewById(R.id.btnYes)!!
        val noButton:TextView = dialog.findViewById(R.id.btnNo)!!

        val profile = presenter.getProfile()
        nameText.text = profile?.fullname?: ""

        yesButton.setOnClickListener {
            presenter.logout()
            dialog.dismiss()
        }

        noButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * When both fields are empty, fieldName ends as the email label because that check runs
     * second. On success the submitted values become the new baseline, so the button goes back to
     * disabled after the next edit check.
     */
    private fun validateForm() : Boolean{
        var fieldName = ""
        var valid = true
        if (mFullName.text.isEmpty()) {
            fieldName = getString(R.string.full_name)
            valid = false
        }
        if (mEmail.text.isEmpty()){
            fieldName = getString(R.string.email)
            valid = false
        }

        if (!valid) {
            showSnackbar(getString(R.string.invalid_input,fieldName))
            return false
        }

        oldName = mFullName.text.toString()
        oldEmail = mEmail.text.toString()

        return true
    }

    /**
     * Example: name unchanged, email edited, wheelchair untouched makes the second test fail and
     * enables the button; typing the old email back disables it.
     */
    private fun canUpdate() {
        if ((mFullName.text.toString() == oldName) &&
            (mEmail.text.toString() == oldEmail) &&
            (initWheelchair == wheelchairActivated)) {
            deactivateBtnUpdate()
        } else {
            activateBtnUpdate()
        }
    }

    private fun hideWheelchair() {
        hide(relativeWheelchair)
    }

    /**
     * Sets the baseline and the toggle together, so right after this call the wheelchair adds no
     * pending change.
     */
    override fun setInitWheelchair(wheelchairActivated:Boolean) {
        this.initWheelchair = wheelchairActivated
        if (wheelchairActivated) {
            activateWheelchair()
        } else {
            deactivateWheelchair()
        }
    }

    /**
     * Both helpers set wheelchairActivated as well as the icons, keeping state and display in step
     * for every caller.
     */
    private fun activateWheelchair() {
        wheelchairActivated = true
        btnWheelchair.setImageResource(R.drawable.round_checkbox_on)
        DrawableManagement.setImageDrawable(this, imgWheelchair, R.drawable.mini_wheelchair_on, R.color.colorPrimary)
    }

    private fun deactivateWheelchair() {
        wheelchairActivated = false
        btnWheelchair.setImageResource(R.drawable.round_checkbox_off)
        imgWheelchair.setImageResource(R.drawable.mini_wheelchair_off)
    }

    private fun activateBtnUpdate(){
        mBtnUpdate.alpha = 1.0F
        mBtnUpdate.isEnabled = true
    }

    private fun deactivateBtnUpdate(){
        mBtnUpdate.alpha = 0.5F
        mBtnUpdate.isEnabled = false
    }


    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    /**
     * Accept reruns printProfile, reloading the fields from the presenter and disabling the
     * button.
     */
    override fun showPopupSuccessfully(){
        AlertDialog.Builder(this,R.style.myDialog)
                .setTitle(R.string.profile_updated_successfully)
                .setNeutralButton(R.string.accept) { _, _ -> printProfile() }
                .create()
                .show()
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy so it stops holding this view.
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Ends the screen just as the toolbar's up arrow does.
     */
    override fun onBackPressed() {
        finish()
    }

}
