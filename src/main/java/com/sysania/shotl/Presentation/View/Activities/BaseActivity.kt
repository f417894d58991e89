/*
 * Base screen that other activities extend: it fixes orientation, inflates the subclass layout,
 * binds views and cancels this screen's pending handler work on destroy. Nearly every IBase
 * navigation method starts one target screen from that screen's getCallingIntent, so routing stays
 * in one place. The toolbar menu and the drawer list are also built here; initMenu must run before
 * either setupNavigationView variant, since both pass lv with a non-null assertion. Error codes
 * from lower layers are turned into localized Toast or Snackbar text, and two update dialogs lead
 * to the Play Store.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import butterknife.ButterKnife
import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Place
import com.sysania.domain.entities.Service
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IBase
import com.sysania.shotl.Presentation.View.Adapters.NavigatorViewAdapter
import com.sysania.shotl.Presentation.View.Adapters.NavigatorViewAdapterWithPayments
import com.sysania.shotl.R
import com.sysania.usecases.rides.scheduleride.ShoppingCartPrebooking
import com.sysania.utils.Config
import com.sysania.utils.injection.DependencyProviderUtils
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar

/**
 * Subclasses supply the layout and the root view for snackbars; this class supplies lifecycle
 * setup, navigation, messages and view helpers through IBase and the drawer listener.
 */
abstract class BaseActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, IBase {

    private val TAG = BaseActivity::class.java.simpleName
    /**
     * Expandable list inside the navigation drawer; it stays null until initMenu runs, and the
     * setup methods below throw on it if that call was skipped.
     */
    var lv: ExpandableListView? = null

    /**
     * Layout resource that onCreate passes to setContentView.
     */
    abstract fun getLayoutID(): Int
    /**
     * Anchor view for every Snackbar below; because callers use !!, returning null makes any
     * snackbar branch throw NullPointerException.
     */
    abstract fun getActivityView(): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // NOSENSOR ignores the rotation sensor, so rotating the device does not recreate the
            // screen.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            setContentView(getLayoutID())
            // Binding must come after setContentView, because ButterKnife looks up the annotated
            // views in the layout that has just been inflated.
            ButterKnife.bind(this)
    }

    /**
     * What a screen posted on the shared handler with itself as token ends with it, so a screen
     * left before its delay ends does not move on.
     */
    override fun onDestroy() {
        DependencyProviderUtils.provideHandler().removeCallbacksAndMessages(this)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true from onCreateOptionsMenu is what makes the inflated toolbar menu visible.
        menuInflater.inflate(R.menu.menu_toolbar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The four legal and info items open their screens and return true to mark the click
        // consumed; any other id, such as the home button, goes to the default handling.
        when (id) {
            R.id.action_terms -> {
                goToTermsAndConditions()
                return true
            }
            R.id.action_policy -> {
                goToPrivacyPolicy()
                return true
            }
            R.id.action_imprint -> {
                goToImprint()
                return true
            }
            R.id.action_acknoledgments -> {
                goToAcknowledgments()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    protected fun initMenu() {
        // The cast throws if the current layout has no view with this id, so only layouts that
        // contain the drawer list should call this.
        lv = findViewById<View>(R.id.list_view_inside_nav) as ExpandableListView
    }


    /**
     * Inicia LoadingActivity. Loading Screen
     */
    override fun goToLoading() {
        startActivity(LoadingActivity.getCallingIntent(this))
    }

    /**
     * Inicia LaunchActivity. Pantalla inicial.
     */
    override fun goToLaunch() {
        // The fixed app name held in Config.APP decides which launch screen variant opens; every
        // other value gets the standard LaunchActivity.
        if (Config.APP == "Move Shuttle")
            startActivity(LaunchXShuttleActivity.getCallingIntent(this))
        else
            startActivity(LaunchActivity.getCallingIntent(this))
    }

    /**
     * Inicia LoginActivity. inicio de sesión
     */
    override fun goToLogin() {

        // The dependencies held by DependencyProvider are dropped before the login screen opens,
        // so the next session starts without the previous one's instances.
        DependencyProvider.removeDependencies()
        startActivity(LoginActivity.getCallingIntent(this))
    }

    /**
     * Inicia ForgotPasswordActivity. Recuperación de Password
     */
    override fun goToForgotPassword() {
        startActivity(ForgotPasswordActivity.getCallingIntent(this))
    }

    /**
     * Inicia InsertCodeActivity. Inserta confirmation code para la recuperación
     */
    override fun goToInsertCode(validationToken: String, username: String) {
        startActivity(InsertCodeActivity.getCallingIntent(this, validationToken, username))
    }

    /**
     * Inicia ResetPasswordActivity. Reseteo de Password
     */
    override fun goToResetPassword(validationToken: String) {
        startActivity(ResetPasswordActivity.getCallingIntent(this, validationToken))

    }

    override fun goToNewTermsAndConditions() {
        startActivity(NewTermsAndConditionsActivity.getCallingIntent(this))
    }

    /**
     * Inicia RegisterActivity. Registro
     */
    override fun goToRegister() {
        startActivity(RegisterActivity.getCallingIntent(this))
    }


    /**
     * Inicia AcceptTermsAndCondtionsActivity. Aceptar Términos y Condiciones cuando el usuario se registra
     */
    override fun goToAcceptTermsAndConditions() {
        startActivity(AcceptTermsAndConditionsActivity.getCallingIntent(this))
    }


    /**
     * Inicia MapServiceActivity. Main Screen
     */
    override fun goToMain() {
        startActivity(MapServiceActivity.getCallingIntent(this))
    }

    /**
     * Inicia AddressSearcherActivity. Buscador de Direcciones.
     */
    override fun goToAddressSearcher(currentLocation: ShotlLocation) {
        startActivity(AddressSearcherActivity.getCallingIntent(this, currentLocation))
    }

    /**
     * Inicia AddFavoriteActivity. Agrega un Lugar Favorito. Form
     */
    override fun goToAddFavorite(currentLocation: ShotlLocation?, initFlow: String) {
        startActivity(AddFavoriteActivity.getCallingIntent(this, currentLocation, initFlow))
    }

    /**
     * Inicia MapFavoriteActivity. Agrega un Lugar Favorito. Mapa
     */
    override fun goToMapFavorite(currentLocation: ShotlLocation?, initFlow: String) {
        startActivity(MapFavoriteActivity.getCallingIntent(this, currentLocation, initFlow))
    }

    /**
     * Inicia SummaryFavoriteActivity. Agrega un Lugar Favorito. Vista de Lugar seleccionado
     */
    override fun goToSummaryFavorite(favoritePlace: Place?, currentLocation: ShotlLocation?
                                     , from: String, initFlow: String) {
        startActivity(SummaryFavoriteActivity.getCallingIntent(this, favoritePlace
                , currentLocation, from, initFlow))
    }

    /**
     * Inicia ProfileActivity. Perfil.
     */
    override fun goToProfile() {
        startActivity(ProfileActivity.getCallingIntent(this))
    }

    /**
     * Inicia ChangePasswordActivity. Intercambio de Contraseña.
     */
    override fun goToChangePassword() {
        startActivity(ChangePasswordActivity.getCallingIntent(this))
    }

    /**
     * Inicia HistoryActivity. Historial de Viajes.
     */
    override fun goToHistory() {
        startActivity(HistoryActivity.getCallingIntent(this))
    }

    /**
     * Inicia ScheduledActivityV2. Scheduled Rides.
     */
    override fun goToScheduledV2() {
        startActivity(ScheduledActivityV2.getCallingIntent(this))
    }

    /**
     * Inicia ContactUsActivity. Contacto.
     */
    override fun goToContactUs(currentLocation: ShotlLocation?) {
        startActivity(ContactUsActivity.getCallingIntent(this, currentLocation))
    }

    override fun goToContactInfoUrl(url : String) {
        startActivity(ContactInfoUrlActivity.getCallingIntent(this, url))
    }

    /**
     * Inicia ImprintActivity. Imprint.
     */
    override fun goToImprint() {
        startActivity(ImprintActivity.getCallingIntent(this))
    }

    /**
     * Inicia LegalActivity. Sección Legal.
     */
    override fun goToLegal() {
        startActivity(LegalActivity.getCallingIntent(this))
    }

    /**
     * Inicia LegalDocumentsActivity. Sección de documentos Legales.
     */
    override fun goToLegalDocuments() {
        startActivity(LegalDocumentsActivity.getCallingIntent(this))
    }

    /**
     * Inicia TermsAndConditionsActivity. Sección de Términos y Condiciones.
     */
    override fun goToTermsAndConditions() {
        startActivity(TermsAndConditionsActivity.getCallingIntent(this))
    }

    /**
     * Inicia PrivacyPolicyActivity. Sección de Política de Privacidad.
     */
    override fun goToPrivacyPolicy() {
        startActivity(PrivacyPolicyActivity.getCallingIntent(this))
    }

    /**
     * Inicia AcknowledgmentsActivity. Sección de Agradecimientos.
     */
    override fun goToAcknowledgments() {
        startActivity(AcknowledgmentsActivity.getCallingIntent(this))
    }

    /**
     * Inicia LocalDocumentsActivity. Sección de Documentos.
     */
    override fun goToLocalDocuments(document: String) {
        startActivity(LocalDocumentsActivity.getCallingIntent(this, document))
    }

    override fun goToChooseRide(newService: Service) {
        startActivity(ChooseRideActivity.getCallingIntent(this, newService))
    }

    override fun goToChooseRideClearStack(newService: Service) {
        val intent = ChooseRideActivity.getCallingIntent(this, newService)
        // With CLEAR_TOP, if a ChooseRideActivity is already in the back stack, every activity
        // above it is finished and that instance comes to the front instead of a second copy
        // stacking on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * The cart is nullable when adding or requesting prebookings but must be present when
     * confirming, so only the confirm step requires an existing cart.
     */
    override fun goToAddPrebooking(prebookingN : Int, service: Service, shoppingCartPrebooking: ShoppingCartPrebooking?) {
        startActivity(AddPrebookingActivity.getCallingIntent(this, prebookingN, service, shoppingCartPrebooking))
    }

    override fun goToRequestPrebookings(service: Service, shoppingCartPrebooking: ShoppingCartPrebooking?) {
        startActivity(RequestPrebookingsActivity.getCallingIntent(this, service, shoppingCartPrebooking))
    }

    override fun goToConfirmPrebooking(service: Service, shoppingCartPrebooking: ShoppingCartPrebooking) {
        startActivity(ConfirmPrebookingActivity.getCallingIntent(this, service, shoppingCartPrebooking))
    }

    /**
     * Inicia RequestedRideActivity. Viaje Actual.
     */
    override fun goToRequestedRide(paymentMethodId: String?) {
        startActivity(RequestedRideActivity.getCallingIntent(this, paymentMethodId))
    }

    override fun goToRequestedRide(requestedService: Service, paymentMethodId: String?) {
        startActivity(RequestedRideActivity.getCallingIntent(this, requestedService, paymentMethodId))
    }

    /**
     * Inicia BookedRideActivity. Viaje Asignado.
     */
    override fun goToBookedRide(currentService: Service) {
        startActivity(BookedRideActivity.getCallingIntent(this, currentService))
    }

    /**
     * Inicia ConfirmedRideActivity. Viaje Confirmado.
     */
    override fun goToConfirmedRide(currentService: Service) {
        startActivity(ConfirmedRideActivity.getCallingIntent(this, currentService))
    }

    /**
     * Inicia SurveyActivity. Encuesta.
     */
    override fun goToSurvey(typeform : String, serviceId: String) {
        startActivity(SurveyActivity.getCallingIntent(this, typeform, serviceId))
    }

    /**
     * Inicia ReasonCancelActivity. Razon de Cancelación.
     */
    override fun goToReasonCancel(serviceId: String) {
        startActivity(ReasonCancelActivity.getCallingIntent(this, serviceId))
    }

    override fun goToConfirmedCanceledReason() {
        startActivity(ConfirmedCanceledReasonActivity.getCallingIntent(this))
    }

    /**
     * Inicia MyCardsActivity para elegir tarjeta; la elegida vuelve como resultado "CARD_ID".
     */
    override fun goToMyCards(from: String) {
        // The chosen card arrives in the calling subclass's onActivityResult with request code
        // MYCARDS_CODE, so that subclass must check for it there.
        startActivityForResult(MyCardsActivity.getCallingIntent(this, from), MyCardsActivity.MYCARDS_CODE)
    }


    override fun goToNotifications() {
        startActivity(NotificationsActivity.getCallingIntent(this))
    }


    override fun goToManageNotifications() {
        startActivity(ManageNotificationsActivity.getCallingIntent(this))
    }


    override fun goToMyNotifications() {
        startActivity(MyNotificationsActivity.getCallingIntent(this))
    }

    override fun goToMyNotificationLink(url : String) {
        startActivity(MyNotificationLinkActivity.getCallingIntent(this, url))
    }

    override fun goToMyFavorites() {
        startActivity(MyFavoritesActivity.getCallingIntent(this))
    }

    override fun goToOverlappingAreas(newService: Service, overlappingAreas : List<Area>){
        // The list and its size are passed separately; the count is always the list's own size at
        // call time.
        startActivity(OverlappingAreasActivity.getCallingIntent(this, newService, overlappingAreas, overlappingAreas.size))
    }

    override fun goToError() {
        startActivity(ErrorActivity.getCallingIntent(this))
    }

    override fun goToTranslucent(action: Int, subtitle: String?, serviceId: String?) {
        startActivity(TranslucentActivity.getCallingIntent(this, action, subtitle, serviceId))
    }

    /**
     * There is no per-item routing here: any selected item only closes the drawer from the start
     * edge, and returning true shows the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val drawer = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        drawer.closeDrawer(Gravity.START)

        return true
    }

    protected fun setupNavigationView() {
        // Labels are handed to the adapter in this order, which is the order the drawer shows
        // them: scheduled, history, favorites, notifications, contact us, imprint, legal.
        val listDataHeader = ArrayList<String>()
        listDataHeader.add(getString(R.string.scheduled))
        listDataHeader.add(getString(R.string.history))
        listDataHeader.add(getString(R.string.favorites))
        listDataHeader.add(getString(R.string.notifications))
        listDataHeader.add(getString(R.string.contact_us))
        listDataHeader.add(getString(R.string.imprint))
        listDataHeader.add(getString(R.string.legal))

        // A null group indicator removes the default expand arrow from every header.
        lv?.setGroupIndicator(null)
        // lv!! throws NullPointerException if initMenu has not run first.
        val listAdapter = NavigatorViewAdapter(this, listDataHeader, lv!!)

        lv?.setAdapter(listAdapter)
    }

    protected fun setupNavigationViewWithPayments() {
        // Same as setupNavigationView with payments inserted fifth, so eight headers instead of
        // seven; contact us, imprint and legal move from zero-based positions 4–6 to 5–7 for the
        // payments adapter.
        val listDataHeader = ArrayList<String>()
        listDataHeader.add(getString(R.string.scheduled))
        listDataHeader.add(getString(R.string.history))
        listDataHeader.add(getString(R.string.favorites))
        listDataHeader.add(getString(R.string.notifications))
        listDataHeader.add(getString(R.string.payments))
        listDataHeader.add(getString(R.string.contact_us))
        listDataHeader.add(getString(R.string.imprint))
        listDataHeader.add(getString(R.string.legal))

        lv?.setGroupIndicator(null)
        val listAdapter = NavigatorViewAdapterWithPayments(this, listDataHeader, lv!!)

        lv?.setAdapter(listAdapter)
    }

    /**
     * Muestra un dialog para iniciar GPS
     */
    override fun showDialogGPS() {
        // The dialog cannot be cancelled with back or an outside touch, so the user must answer;
        // yes opens the system location settings and no only closes the dialog.
        val builder = AlertDialog.Builder(this, R.style.myDialog)
        builder.setTitle(R.string.location_services_disabled)

        builder.setMessage(R.string.enable_location_services)
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { dialogInterface, i -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton(R.string.no) { dialogInterface, i -> dialogInterface.cancel() }

        val alertDialog = builder.create()

        alertDialog.show()
        // getButton returns null until the dialog is shown, so the negative button can only be
        // recoloured after show().
        val textViewNegativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        textViewNegativeButton.setTextColor(ContextCompat.getColor(this, R.color.alert_color_negative))
    }

    /**
     * Muestra toast con el error en formato nativo presente en IBase
     */
    override fun showToast(msg: String?) {
        // Null gets a generic message. Three codes show a Snackbar even here, so they need
        // getActivityView; known codes map to localized text, and an unknown string is shown as
        // is. USERNAME_INVALID and PASSWORD_INVALID give the same combined text, so the user is
        // not told which field failed.
        if (msg != null)
            when (msg) {
                "AUTHENTICATION_ERROR" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.authentication_error), Snackbar.LENGTH_LONG).show()
                }
                "INVALID_FIELD" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.error_api_103), Snackbar.LENGTH_LONG).show()
                }
                "PAYMENT_UNSUCCESSFUL" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.payment_unsuccessful_try_again), Snackbar.LENGTH_LONG).show()
                }

                "USERNAME_INVALID" ->
                    Toast.makeText(this, getString(R.string.invalid_username_password), Toast.LENGTH_LONG).show()
                "PASSWORD_INVALID" ->
                    Toast.makeText(this, getString(R.string.invalid_username_password), Toast.LENGTH_LONG).show()
                "AGE_NOT_ENOUGHT" ->
                    Toast.makeText(this, getString(R.string.error_api_117), Toast.LENGTH_LONG).show()
                "ERROR_NETWORK" -> {
                    Toast.makeText(this, getString(R.string.error_network), Toast.LENGTH_LONG).show()
                }
                else -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
            } else
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
    }

    /**
     * Muestra snackbar con el error en formato nativo presente en IBase
     */
    override fun showSnackbar(msg: String?) {
        // Same mapping as showToast, but always as a Snackbar and with more codes, such as
        // EMAIL_NOT_VALID, PASSWORDS_NOT_MATCH and the notification settings confirmation. An
        // unknown code is shown as is, and null gets the generic text.
        if (msg != null)
            when (msg) {
                "AUTHENTICATION_ERROR" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.authentication_error), Snackbar.LENGTH_LONG).show()
                }
                "INVALID_FIELD" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.error_api_103), Snackbar.LENGTH_LONG).show()
                }
                "PAYMENT_UNSUCCESSFUL" -> {
                    Snackbar.make(getActivityView()!!, getString(R.string.payment_unsuccessful_try_again), Snackbar.LENGTH_LONG).show()
                }

                "EMAIL_NOT_VALID" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.email_not_valid), Snackbar.LENGTH_LONG).show()
                "USERNAME_INVALID" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.invalid_username_password), Snackbar.LENGTH_LONG).show()
                "PASSWORD_INVALID" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.invalid_username_password), Snackbar.LENGTH_LONG).show()
                "UPDATE_NOTIFICATIONS_SETTINGS_SUCCESSFULLY" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.notification_management_confirm), Snackbar.LENGTH_LONG).show()
                "PASSWORDS_NOT_MATCH" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.passwords_do_not_match), Snackbar.LENGTH_LONG).show()
                "AGE_NOT_ENOUGHT" ->
                    Snackbar.make(getActivityView()!!, getString(R.string.error_api_117), Snackbar.LENGTH_LONG).show()
                "ERROR_NETWORK" -> {
                    // An indefinite snackbar stays until it is dismissed or its action is tapped;
                    // retry opens the loading screen rather than repeating the failed request.
                    Snackbar.make(getActivityView()!!, getString(R.string.error_network), Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.retry)) { goToLoading() }.show()
                }
                else -> Snackbar.make(getActivityView()!!, msg, Snackbar.LENGTH_LONG).show()
            } else
            Snackbar.make(getActivityView()!!, getString(R.string.something_went_wrong), Snackbar.LENGTH_LONG).show()
    }


    /**
     * Muestra una vista.
     */
    override fun View.show(): View {
        // Visibility is only written when it changes, and the view itself is returned so calls can
        // be chained, e.g. progressBar.show().
        if (visibility != View.VISIBLE) visibility = View.VISIBLE
        return this
    }

    /**
     * Oculta una vista.
     */
    override fun View.hide(): View {
        // GONE also removes the view from layout, so the views around it can move into its space.
        if (visibility != View.GONE) visibility = View.GONE
        return this
    }

    /**
     * Invisible una vista.
     */
    override fun View.invisible(): View {
        // INVISIBLE hides the view but keeps its space in the layout, unlike hide().
        if (visibility != View.INVISIBLE) visibility = View.INVISIBLE
        return this
    }

    /** Plain-call forms of the view helpers above, e.g. show(progressBar). */
    @JvmName("showPlain")
    fun show(view: View): View = view.show()

    /**
     * Each plain form needs its own JVM name, because a member extension such as View.hide()
     * compiles to a method hide(View) with the same signature as this function, and the two would
     * clash.
     */
    @JvmName("hidePlain")
    fun hide(view: View): View = view.hide()

    @JvmName("invisiblePlain")
    fun invisible(view: View): View = view.invisible()

    @JvmName("toSpannedPlain")
    fun toSpanned(text: String): Spanned = text.toSpanned()

    /**
     * The lint warning can be suppressed because the API 24 call runs only behind the SDK check
     * below.
     */
    @SuppressLint("NewApi")
    override fun String.toSpanned(): Spanned {
        // From Android N onward the two-argument fromHtml with legacy mode is used, and older
        // versions fall back to the deprecated one-argument form; in both cases "<b>Hi</b>"
        // becomes "Hi" with a bold span.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        }
    }

    override fun showNewVersionMandatory() {
         // Play Store button opens the store listing; accept has no listener, so it only closes
         // the dialog and the screen carries on.
         AlertDialog.Builder(this, R.style.myDialog)
                 .setMessage(getString(R.string.error_api_144))
                 .setPositiveButton(getString(R.string.go_to_google_play), { _, _ -> goToGooglePlay() })
                .setNegativeButton(getString(R.string.accept),null)
                 .create().show()

    }


    override fun showNewVersionAvailable() {
        // This dialog uses the framework AlertDialog rather than the AppCompat one above, and it
        // puts the store link on the negative button and accept on the positive one, the reverse
        // of the mandatory dialog.
        android.app.AlertDialog.Builder(this, R.style.myDialog)
                .setMessage(getString(R.string.new_version_available))
                .setNegativeButton(getString(R.string.go_to_google_play), { _, _ -> goToGooglePlay() })
                .setPositiveButton(getString(R.string.accept),null)
                .create().show()
    }

    /**
     * Lleva a google play.
     */
    override fun goToGooglePlay(){
        val appPackageName = packageName // getPackageName() from Context or Activity object
        try {
            // The market scheme is handled by the Play Store app; on a device with no app for it,
            // ActivityNotFoundException is caught and the same listing opens as a web page
            // instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: android.content.ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }



}
