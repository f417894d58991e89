package com.sysania.shotl.Presentation.Presenter

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks
import com.sysania.data.injection.DependencyProviderData
import com.sysania.domain.api.shotl.responses.Login.ResponseLogin
import com.sysania.domain.entities.Info
import com.sysania.domain.mappers.UserMapper
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.Contracts.ILoading
import com.sysania.usecases.device_app.Connectivity
import com.sysania.usecases.device_app.UCVersionControl
import com.sysania.usecases.device_app.VersionControlCallback
import com.sysania.usecases.injection.DependencyProviderUseCases
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.usecases.user_profile.UCPlaces
import com.sysania.utils.Config
import com.sysania.utils.Log
import com.sysania.utils.injection.DependencyProviderUtils

class LoadingPresenter : ILoading.Presenter, VersionControlCallback, ShotlCallbacks.Login{

    private val TAG = LoadingPresenter::class.java.simpleName

    /**
     * Vars Dependecys
     */
    private var base : IBase? = null
    private var view : ILoading.View? = null
    private val ucVersionControl = UCVersionControl(this)
    private val ucPlaces : UCPlaces = DependencyProviderUseCases.provideUCPlaces()

    /**
     * Attach Detach Methods
     */
    override fun attachView(base: IBase, view: ILoading.View) {
        this.base = base
        this.view = view
    }
    override fun detachView() {
        this.base = null
        this.view = null
    }

    /**
     * Main Methods
     */
    //flujo principal:
    // * 1. comprobamos que exista un ENV y un ENV V2, de lo contrario vamos al launch.
    // * 2. comprobamos la conexión y hacemos login en background con el UCLogin.
    // * 3. comprobamos versiones con la version del server y la local.
    override fun loginAndDispatch() {

        Log.d(TAG, "[DISPATCH]")

        // The whole dispatch runs 1500 ms later. The view may have detached by then, so base and
        // view calls may do nothing.
        DependencyProviderUtils.provideHandler().postDelayed({
            //antes de empezar hacemos el checeo del ENV, en caso no exista mandamos al launch, si existe entonces comienzamos con el login
            if(UCLogin.getEnvironment().isEmpty() || UCLogin.getEnvironmentV2().isEmpty()){


                base?.goToLaunch()
                view?.animateActivity()

            }else{
                // Throws if Config.context was never set.
                if(Connectivity.isConnected(Config.context!!)){
                    //Segundo removemos las dependencias de las soclient shotl antes de hace login NUEVAMENTE en background
                    DependencyProviderData.removeDependencyShotlCalls()

                    //fuera de debug tomamos los ENV de la config
                    if(!Config.isDebug){
                        // Outside debug the stored environments are always overwritten with the
                        // Config URLs. In debug the stored values are kept.
                        UCLogin.setEnvironment(Config.API_URL)
                        UCLogin.setEnvironmentV2(Config.API_URL_V2)
                    }

                    //Tercero hacemos login en background con el UCLogin
                    UCLogin.login(this)
                }else{
                    //Tercer punto, mostrar el snackbar de retry login
                    view?.showSnackbarReLogin()
                }
            }
        }, 1500)

    }
    /**
     * Callback Methods
     */
    override fun onLoginSuccess(responseLogin: ResponseLogin) {
        //get responsLogin
        if (responseLogin.isSuccess) {
            val user = UserMapper.transform(responseLogin)
            UCLogin.storeUser(user)

            //get last version Android
            val versionCode: Int = if (responseLogin.data?.new_version_available!!) {
                responseLogin.data?.version_available!!
            } else {
                Info.App().versionCode()
            }

            //cuarto hacemos el versionControl con esta dependencia que es diferente a la de userAccounts
            ucVersionControl.check(responseLogin.data?.new_version_available!!, versionCode)

        } else {

            val code : String? = responseLogin.error?.code
            val msg : String? = responseLogin.error?.message

            // Every code except NG0033 shows a toast and then opens launch. NG0033 shows the
            // mandatory update dialog and stays on this screen.
            when (code) {
                "NG0001" ->  base?.showToast(msg)

                "NG0003" -> base?.showToast(msg)

                "NG0004" -> base?.showToast(msg)

                "NG0005" -> base?.showToast(msg)

                "NG0019" -> base?.showToast(msg)

                "NG0033" -> { base?.showNewVersionMandatory(); return }

                "GE0000" -> base?.showToast(msg)

                else -> base?.showToast(msg)
            }

            //mandamos al launch para hacer login
            base?.goToLaunch()
            view?.animateActivity()

        }//erro responseLogin
    }
    /**
     * A network failure offers a retry instead of going to launch, unlike an empty user.
     */
    override fun onLoginError() {
        view?.showSnackbarReLogin()
    }
    override fun onLoginUserEmpty() {
        //si user empty mejor mandamos al luanch para que se loguee
        base?.goToLaunch()
        view?.animateActivity()
    }
    /**
     * Version Control Listeners
     */
    override fun versionControlOK() {
        //version ok, debe mandar a main activity
        base?.goToMain()
        view?.animateActivity()

    }
    /**
     * Does not navigate, so the app stays on the loading screen.
     */
    override fun newVersionAvailable() {
        view?.showNewVersionAvailable()
    }

}
