/*
 * Login screen that reads a username and password and passes them to a login presenter. It shows
 * connectivity and GPS warnings as a banner that fades out, and in debug builds offers a dialog
 * for picking the API environment. The presenter is created with the activity, attached in
 * onCreate and detached in onDestroy. The location provider is connected in onStart and
 * disconnected in onStop. The environment dialog sets demoIpadChecked, and confirmLogin reads it
 * to decide whether Config.APP is overridden before the login call.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.sysania.domain.entities.SignalType
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.ILogin
import com.sysania.shotl.R
import com.sysania.usecases.device_app.ConnectivityChecker
import com.sysania.utils.Config
import com.sysania.utils.Log

import kotterknife.bindView

class LoginActivity : BaseActivity(), ILogin.View, ConnectivityChecker.Consumer {

    private val TAG: String = LoginActivity::class.java.simpleName
    companion object {

        /**
         * Explicit intent other screens use to open this activity.
         */
        fun getCallingIntent(context: Context): Intent =
                Intent(context, LoginActivity::class.java)

    }

    /**
     * bindView resolves each view lazily on first access, so none of these fields may be read
     * before the layout has been set.
     */
    override fun getActivityView(): View?  = activityViewLayout
    private val activityViewLayout: RelativeLayout by bindView(R.id.activity_login)
    private val toolbar: Toolbar by bindView(R.id.toolbar)

    private val layoutMsgNoConnectivity: RelativeLayout by bindView(R.id.layout_alert_no_connectivity)
    private val msgNoConnectivity: TextView by bindView(R.id.txt_no_signal)

    private val mUsername: EditText by bindView(R.id.username_edittext)
    private val mPassword: EditText by bindView(R.id.password_edittext)

    private val btnConfigurations: Button by bindView(R.id.btn_configurations)

    private val mForgotPassword: TextView by bindView(R.id.forgot_password)

    private val btnLogin: Button by bindView(R.id.btn_login)

    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    private val imprint: TextView  by bindView(R.id.imprint)
    private val legal: TextView  by bindView(R.id.legal)

    /**
     * Starts false and changes only when the environment dialog is confirmed. confirmLogin reads
     * it on each attempt.
     */
    private var demoIpadChecked = false

    /**
     * Built when the activity object is constructed. It is not attached to the view until
     * onCreate.
     */
    private val presenter: ILogin.Presenter = DependencyProvider.provideLoginPresenter(this, this)

    override fun getLayoutID() = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attach comes first because setInitEnvironment, called next, already queries the
        // presenter for the stored environment.
        presenter.attachView(this,this)

        setToolbar()
        setInitEnvironment()
        // Exact string match on Config.APP. A match hides the forgot-password link; otherwise its
        // text is set from the string resource.
        if(Config.APP == "Move Shuttle"){
            mForgotPassword.hide()
        }else{
            mForgotPassword.text = getString(R.string.forgot_password).toSpanned()
        }


         setListeners()
    }

    /**
     * Returns true without inflating anything, so no menu items are added here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    private fun setToolbar(){
        setSupportActionBar(toolbar)
        setTitle(R.string.login)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Debug builds keep a stored environment and fall back to the default only when none is
     * stored. Non-debug builds reset to the default on every creation, discarding any stored
     * choice.
     */
    private fun setInitEnvironment(){
        if(Config.isDebug()){
            btnConfigurations.show()
            val env: String? = presenter.getEnvironment()
            if(env == null){
                Log.d(TAG, "API Environment Init: " + Config.API_URL)
                presenter.setDefaultEnvironment()
            }else{
                Log.d(TAG, "API Environment Init: " + env)
            }
        }else{
            btnConfigurations.hide()
            Log.d(TAG, "API Environment Init: " + Config.API_URL)
            presenter.setDefaultEnvironment()
        }

    }

    private fun setListeners(){

        toolbar.setNavigationOnClickListener( { _ ->
            onBackPressed()
        })

        // Go
        btnLogin.setOnClickListener { _ ->
            confirmLogin()
        }

        // Enter
        mPassword.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                confirmLogin()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        mForgotPassword.setOnClickListener( { goToForgotPassword() })

        imprint.setOnClickListener( { presenter.goToImprint() })

        legal.setOnClickListener( { presenter.gotoLegal() } )

        btnConfigurations.setOnClickListener { _ ->
            val dialog: Dialog = Dialog(this)
            dialog.setContentView(R.layout.popup_config_environment)
            // Each !! throws if the dialog layout lacks that view id.
            val confirm: TextView = dialog.findViewById(R.id.btnConfirm)!!
            val cancel: TextView = dialog.findViewById(R.id.btnCancel)!!
            val rbBeta: RadioButton = dialog.findViewById(R.id.rb_beta)!!
            val rbPre: RadioButton = dialog.findViewById(R.id.rb_pre)!!
            val rbPro: RadioButton = dialog.findViewById(R.id.rb_pro)!!
            val rbSandbox: RadioButton = dialog.findViewById(R.id.rb_sandbox)!!
            val rbLocal: RadioButton = dialog.findViewById(R.id.rb_local)!!
            val url: EditText = dialog.findViewById(R.id.et_url_environment)!!
            val demoIpad: SwitchCompat = dialog.findViewById(R.id.sw_demoipad)!!
            demoIpad.isChecked = this.demoIpadChecked

            // Preselects the radio button matching the stored environment. An unknown or null
            // value leaves none checked. LOCAL also fills the URL field with the stored local URL.
            val env: String? = presenter.getEnvironment()
            if(env != null) {
                when(env){
                    "SANDBOX" -> rbSandbox.isChecked = true
                    "PRE" -> rbPre.isChecked = true
                    "PRO" -> rbPro.isChecked = true
                    "BETA" -> rbBeta.isChecked = true
                    "LOCAL" -> {
                        rbLocal.isChecked = true
                        url.setText(presenter.getUrlLocal())
                    }
                }
            }

            // The switch state is saved even if no radio button is checked. In that case no
            // environment setter runs and the current environment is kept. For LOCAL, the field
            // text is passed as typed, including empty.
            confirm.setOnClickListener { _ ->
                this.demoIpadChecked = demoIpad.isChecked
                if(rbBeta.isChecked){
                    presenter.setUrlEnvironmentBETA()
                }else if(rbPre.isChecked){
                    presenter.setUrlEnvironmentPRE()
                }else if(rbPro.isChecked){
                    presenter.setUrlEnvironmentPRO()
                }else if(rbSandbox.isChecked){
                    presenter.setUrlEnvironmentSANDBOX()
                }else if(rbLocal.isChecked){
                    presenter.setUrlEnvironmentLOCAL(url.text.toString())
                }
                dialog.dismiss()
            }

            cancel.setOnClickListener { _ ->
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    private fun confirmLogin(){
        // The flavor config is applied first and the DemoIpad override afterwards, so the override
        // is set on top of whatever setConfigByFlavor assigns.
        Config.setConfigByFlavor("prontobus")
        if(demoIpadChecked){
            Config.APP = "DemoIpad"
        }
        val username = mUsername.text.toString()
        val password = mPassword.text.toString()

        // Field text goes to the presenter untrimmed, with no emptiness check here.
        presenter.confirmLogin(username, password)
    }

    /**
     * Shows the shared banner with a message chosen by signal type; any value other than LOW gets
     * the no-network text. Alpha is reset to 1 because an earlier fade leaves it at 0. The banner
     * stays opaque for 2000 ms, then fades linearly over 1000 ms, so it is invisible about 3 s
     * after the call. The layout itself stays shown at alpha 0.
     */
    override fun showMsgNoConnectivity(signalType: SignalType.Connectivity) {
        layoutMsgNoConnectivity.show()

        when(signalType){
            SignalType.Connectivity.NO_SIGNAL ->
                msgNoConnectivity.text = getString(R.string.no_network_connection)
            SignalType.Connectivity.LOW ->
                msgNoConnectivity.text = getString(R.string.slow_network_connection)
            else ->
                msgNoConnectivity.text = getString(R.string.no_network_connection)
        }

        layoutMsgNoConnectivity.alpha = 1f
        layoutMsgNoConnectivity.animate().apply {
            setInterpolator(LinearInterpolator())
            setDuration(1000L)
            alpha(0f)
            setStartDelay(2000L)
        }.start()
    }

    /**
     * Same banner and fade timing as the connectivity message, so a later call replaces the
     * earlier text and restarts the fade. Any GPS value other than POOR gets the no-GPS text.
     */
    override fun showMsgNoSignalGPS(signalType: SignalType.GPS) {
        layoutMsgNoConnectivity.show()

        when(signalType){
            SignalType.GPS.NO_SIGNAL ->
                msgNoConnectivity.text = getString(R.string.no_gps)
            SignalType.GPS.POOR ->
                msgNoConnectivity.text = getString(R.string.weak_gps)
            else ->
                msgNoConnectivity.text = getString(R.string.no_gps)
        }

        layoutMsgNoConnectivity.alpha = 1f
        layoutMsgNoConnectivity.animate().apply {
            setInterpolator(LinearInterpolator())
            setDuration(1000L)
            alpha(0f)
            setStartDelay(2000L)
        }.start()
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Deliberately empty; the view does nothing with the username.
     */
    override fun setUserFirebaseAndMixPanel(username: String) {}

    override fun showProgressBar() {
        progressBar.show()
    }

    override fun hideProgressBar() {
        progressBar.hide()
    }

    /**
     * Both buttons leave this screen: accept goes to the main screen, and the negative button
     * opens Google Play.
     */
    override fun showNewVersionAvailable() {
        AlertDialog.Builder(this, R.style.myDialog)
                .setMessage(getString(R.string.new_version_available))
                .setPositiveButton(getString(R.string.accept), { di, i -> goToMain() })
                .setNegativeButton(getString(R.string.go_to_google_play), { di, i -> goToGooglePlay() })
                .create().show()
    }

    /**
     * Paired with onStop: the location provider is connected here and released there. A new
     * ConnectivityChecker reporting to this activity is run on every start.
     */
    override fun onStart() {
        super.onStart()
        presenter.connectLocationProvider()
        ConnectivityChecker(this).execute()
    }

    override fun onStop() {
        // The runnable is stopped before the location provider is disconnected.
        presenter.stopRunnable()
        presenter.disconnectLocationProvider()
        super.onStop()
    }


    /**
     * Both the back key and the toolbar navigation button, which calls this method, go to the
     * launch screen instead of the default finish.
     */
    override fun onBackPressed() {
        goToLaunch()
    }

    /**
     * Each handled id forwards to a presenter navigation call and returns true; other ids fall
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_acknoledgments -> { presenter.goToAcknowledgments(); return true }
            R.id.action_imprint -> { presenter.goToImprint(); return true }
            R.id.action_policy -> { presenter.goToPrivacyPolicy(); return true }
            R.id.action_terms -> { presenter.goToTermsAndConditions(); return true }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
