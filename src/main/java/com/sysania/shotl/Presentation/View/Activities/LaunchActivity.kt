package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import com.sysania.shotl.R
import kotterknife.bindView

/**
 * Pantalla inicial para un usuario sin sesión: ofrece iniciar sesión o registrarse. LoadingActivity
 * llega aquí cuando no hay sesión guardada, y Login y Register vuelven aquí con back.
 */
open class LaunchActivity : BaseActivity() {

    private val activityLayout: RelativeLayout by bindView(R.id.activity_launch)
    private val btnLogin: Button by bindView(R.id.btn_login)
    private val btnRegister: Button by bindView(R.id.btn_register)

    override fun getLayoutID(): Int = R.layout.activity_launch
    override fun getActivityView(): View = activityLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        btnLogin.setOnClickListener { goToLogin() }
        btnRegister.setOnClickListener { goToRegister() }
    }

    /**
     * Loading sits below this screen and would send the user straight back here, so back leaves
     * the app for the home screen instead, as the main screen does.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    companion object {
        fun getCallingIntent(context: Context): Intent = Intent(context, LaunchActivity::class.java)
    }
}
