package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.ILoading
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.google.android.material.snackbar.Snackbar
import kotterknife.bindView

/**
 * Activity principal que muestra una pantalla de loading, además de que verifica que la versión de
 * la aplicación esté actualizada.
 */
class LoadingActivity : BaseActivity(), ILoading.View, Animation.AnimationListener {

    /* - - - - - - - - - - - - - - CLASS - - - - - - - - - - - - - - -*/

    private val activityView: FrameLayout by bindView(R.id.activity_loading)
    private val icon: ImageView by bindView(R.id.icon)

    /**
     * The presenter is created with the activity instance, before onCreate, so it already exists
     * when attachView runs.
     */
    private var presenter: ILoading.Presenter =
        DependencyProvider.provideLoadingPresenter()
    private val TAG =
        LoadingActivity::class.java.simpleName

    /**
     * Permite obtener las intenciones necesarias para llamar a esta clase.
     *
     * @return Intent
     */
    fun getCallingIntent(context: Context): Intent {
        return Intent(context, LoadingActivity::class.java)
    }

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
        return R.layout.activity_loading
    }

    /**
     * Implementación vacía; en esta pantalla no se actualiza la información de usuario.
     * @param username [String].
     */
    override fun setUserFirebaseAndMixPanel(username: String) {}

    /**
     * Implementación de [AppCompatActivity.onCreate].
     * @param savedInstanceState [Bundle].
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached in onCreate so the view is in place before onStart triggers loginAndDispatch.
        presenter.attachView(this, this)
    }

    /**
     * Implementación de [AppCompatActivity.onStart].
     */
    override fun onStart() {
        super.onStart()
        // The logo animation is skipped when Config.APP is "Miobus", but the status bar colour and
        // login still run.
        if (Config.APP != "Miobus") startAnimation()
        updateStatusBarColor()
        // This runs on every onStart, so coming back to this screen from the background starts
        // login and dispatch again.
        presenter.loginAndDispatch()
    }

    /**
     * No realiza ninguna acción al terminar la animación.
     * @param animation [Animation]
     */
    override fun onAnimationEnd(animation: Animation) {}

    /**
     * No realiza ninguna acción al repetirse la animación.
     * @param animation [Animation]
     */
    override fun onAnimationRepeat(animation: Animation) {}

    /**
     * No realiza ninguna acción al iniciar la animación.
     * @param animation [Animation]
     */
    override fun onAnimationStart(animation: Animation) {}

    /**
     * Implementación de [AppCompatActivity.onBackPressed], cuando el usuario presiona el botón
     * hacia de regresar no se realiza ninguna acción.
     */
    override fun onBackPressed() {}

    /**
     * Implementación de [AppCompatActivity.onDestroy], destruye la vista desvinculándola del presentador.
     */
    override fun onDestroy() {
        // Detach before super.onDestroy so the presenter stops pointing at this view before it is
        // torn down.
        presenter.detachView()
        super.onDestroy()
    }

    /* - - - - - - - - - - - - - - FUNCTIONS - - - - - - - - - - - - - - -*/

    /**
     * Inicia la animación del logo de la aplicación.
     */
    private fun startAnimation() {
        val animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation)
        icon.startAnimation(animation)
    }

    /**
     * Actualiza el color de la barra de estado.
     */
    private fun updateStatusBarColor() {
        window.apply {
            // statusBarColor only takes effect while the window draws system bar backgrounds, so
            // the flag is added first.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(this@LoadingActivity, R.color.loading_background_color)
        }
    }

    override fun animateActivity() {
        // This fades the transition that was just started, so it must be called right after the
        // navigation it should animate, as the accept button does.
        this.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out)
    }

    /**
     * Muestra un mensaje alertando al usuario que hay una nueva versión disponible para actualizar.
     */
    override fun showNewVersionAvailable() {
        val builder =
            AlertDialog.Builder(
                this,
                R.style.myDialog
            )
        builder
            .setMessage(getString(R.string.new_version_available))
            .setPositiveButton(getString(R.string.accept)) { dialogInterface, i ->
                goToMain()
                // Called after goToMain so the fade applies to that navigation.
                animateActivity()
            }
            .setNegativeButton(getString(R.string.go_to_google_play)) { dialogInterface, i ->
                goToGooglePlay()
            }
        val dialog = builder.create()
        // Both buttons act: accept continues to the main screen, and the other opens Google Play.
        dialog.show()
    }

    /**
     * Muestra un mensaje alertando al usuario de que no ha sido posible conectarse a la red.
     * Solo habilita una acción de reintentar la acción anteriormente realizada.
     */
    override fun showSnackbarReLogin() {
        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or the retry action
        // is tapped.
        Snackbar.make(
            activityView,
            getString(R.string.error_network),
            Snackbar.LENGTH_INDEFINITE)
            .setAction(getString(R.string.retry)) {
                // Unlike onStart, the retry restarts the logo animation without checking
                // Config.APP.
                startAnimation()
                presenter.loginAndDispatch()
            }
            .show()
    }

    companion object {

        /**
         * Permite obtener las intenciones necesarias para llamar a esta clase.
         *
         * @return Intent
         */
        fun getCallingIntent(context: Context): Intent {
            return Intent(context,
                LoadingActivity::class.java)
        }
    }
}
