/*
 * Creates each screen's presenter on first request, keeps it in a static field of the companion
 * object and returns that same object on later requests, so a screen that is opened again gets
 * back the presenter it had before. Nearly every provide function checks its field for null,
 * builds the presenter only then and returns the stored value; provideConfirmedRidePresenter
 * instead replaces its field on every call. Activity or Context arguments reach a constructor only
 * when that presenter is first built. removeDependencies empties all presenter fields so the next
 * provide calls build new ones, while the cached map cap from provideRoundCap survives it.
 */
package com.sysania.shotl.Injection

import android.app.Activity
import android.content.Context
import com.sysania.shotl.Presentation.Contracts.IAddPrebooking
import com.sysania.shotl.Presentation.Contracts.IChooseRide
import com.sysania.shotl.Presentation.Contracts.IConfirmPrebooking
import com.sysania.shotl.Presentation.Contracts.IContactUs
import com.sysania.shotl.Presentation.Contracts.ILoading
import com.sysania.shotl.Presentation.Contracts.ILogin
import com.sysania.shotl.Presentation.Contracts.IManageNotifications
import com.sysania.shotl.Presentation.Contracts.IMapService
import com.sysania.shotl.Presentation.Contracts.IMyFavorites
import com.sysania.shotl.Presentation.Contracts.IOverlappingAreas
import com.sysania.shotl.Presentation.Contracts.IProfile
import com.sysania.shotl.Presentation.Contracts.IRequestPrebookings
import com.sysania.shotl.Presentation.Contracts.IRequestedRide
import com.sysania.shotl.Presentation.Presenter.AcceptTermsAndConditionsPresenter
import com.sysania.shotl.Presentation.Presenter.AcknowledgmentsPresenter
import com.sysania.shotl.Presentation.Presenter.AddFavoritePresenter
import com.sysania.shotl.Presentation.Presenter.AddPrebookingPresenter
import com.sysania.shotl.Presentation.Presenter.AddressSearcherPresenter
import com.sysania.shotl.Presentation.Presenter.ChangePasswordPresenter
import com.sysania.shotl.Presentation.Presenter.ChooseRidePresenter
import com.sysania.shotl.Presentation.Presenter.ConfirmPrebookingPresenter
import com.sysania.shotl.Presentation.Presenter.ConfirmedRidePresenter
import com.sysania.shotl.Presentation.Presenter.ContactUsPresenter
import com.sysania.shotl.Presentation.Presenter.ForgotPasswordPresenter
import com.sysania.shotl.Presentation.Presenter.HistoryPresenter
import com.sysania.shotl.Presentation.Presenter.ImprintPresenter
import com.sysania.shotl.Presentation.Presenter.InsertCodePresenter
import com.sysania.shotl.Presentation.Presenter.LegalDocumentsPresenter
import com.sysania.shotl.Presentation.Presenter.LoadingPresenter
import com.sysania.shotl.Presentation.Presenter.LoginPresenter
import com.sysania.shotl.Presentation.Presenter.ManageNotificationsPresenter
import com.sysania.shotl.Presentation.Presenter.MapFavoritePresenter
import com.sysania.shotl.Presentation.Presenter.MapServicePresenter
import com.sysania.shotl.Presentation.Presenter.MyCardsPresenter
import com.sysania.shotl.Presentation.Presenter.MyFavoritesPresenter
import com.sysania.shotl.Presentation.Presenter.MyNotificationsPresenter
import com.sysania.shotl.Presentation.Presenter.OverlappingAreasPresenter
import com.sysania.shotl.Presentation.Presenter.PrivacyPolicyPresenter
import com.sysania.shotl.Presentation.Presenter.ProfilePresenter
import com.sysania.shotl.Presentation.Presenter.ReasonCancelPresenter
import com.sysania.shotl.Presentation.Presenter.RegisterPresenter
import com.sysania.shotl.Presentation.Presenter.RequestPrebookingsPresenter
import com.sysania.shotl.Presentation.Presenter.RequestedRidePresenter
import com.sysania.shotl.Presentation.Presenter.ResetPasswordPresenter
import com.sysania.shotl.Presentation.Presenter.ScheduledPresenterV2
import com.sysania.shotl.Presentation.Presenter.TermsAndConditionsPresenter
import com.sysania.utils.Log
import com.google.android.gms.maps.model.Cap
import com.google.android.gms.maps.model.RoundCap

/**
 * Has no instance state: all fields and functions sit in the companion object, so callers reach
 * them as DependencyProvider.provideX() without creating a DependencyProvider.
 */
class DependencyProvider {

    companion object {

        /**
         * Evaluates to "DependencyProvider" and is used only as the log tag in removeDependencies.
         */
        private val TAG: String = DependencyProvider::class.java.simpleName

        /**
         * Each presenter field stays null until its provide function first runs and goes back to
         * null after removeDependencies; in between it holds the one instance every caller shares.
         */
        private var addressSearcherPresenter: AddressSearcherPresenter? = null
        private var changePasswordPresenter: ChangePasswordPresenter? = null
        private var chooseRidePresenter: ChooseRidePresenter? = null
        private var confirmedRidePresenter: ConfirmedRidePresenter? = null
        private var forgotPasswordPresenter: ForgotPasswordPresenter? = null
        private var historyPresenter: HistoryPresenter? = null
        private var insertCodePresenter: InsertCodePresenter? = null
        /**
         * Declared as the ILoading contract type rather than LoadingPresenter, so the provide
         * function can hand it out without any cast.
         */
        private var loadingPresenter: ILoading.Presenter? = null
        private var loginPresenter: ILogin.Presenter? = null
        private var mapServicePresenter: MapServicePresenter? = null
        private var profilePresenter: ProfilePresenter? = null
        private var requestedRidePresenter: IRequestedRide.Presenter? = null
        private var resetPasswordPresenter: ResetPasswordPresenter? = null
        private var scheduledPresenterV2: ScheduledPresenterV2? = null
        private var manageNotificationsPresenter: ManageNotificationsPresenter? = null
        private var myNotificationsPresenter: MyNotificationsPresenter? = null
        /**
         * The space before the question mark does not change the type; it is still a nullable
         * AcceptTermsAndConditionsPresenter field like the others.
         */
        private var acceptTermsAndConditionsPresenter: AcceptTermsAndConditionsPresenter ? = null
        private var registerPresenter: RegisterPresenter ? = null
        private var addPrebookingPresenter: AddPrebookingPresenter? = null
        private var requestPrebookingsPresenter: RequestPrebookingsPresenter? = null
        /**
         * Typed by the IConfirmPrebooking contract, matching the return type of
         * provideConfirmPrebookingPresenter.
         */
        private var confirmPrebookingPresenter: IConfirmPrebooking.Presenter? = null
        private var addFavoritePresenter: AddFavoritePresenter ? = null
        private var mapFavoritePresenter: MapFavoritePresenter ? = null
        private var reasonCancelPresenter: ReasonCancelPresenter? = null
        private var myCardsPresenter: MyCardsPresenter? = null
        private var acknowledgmentsPresenter: AcknowledgmentsPresenter ? = null
        private var privacyPolicyPresenter: PrivacyPolicyPresenter ? = null
        private var legalDocumentsPresenter: LegalDocumentsPresenter ? = null
        private var termsAndConditionsPresenter: TermsAndConditionsPresenter ? = null
        private var imprintPresenter: ImprintPresenter ? = null
        private var myFavoritesPresenter: MyFavoritesPresenter ? = null
        /**
         * Stored as the IOverlappingAreas contract type; the concrete OverlappingAreasPresenter is
         * only named where it is constructed.
         */
        private var overlappingAreasPresenter: IOverlappingAreas.Presenter ? = null
        private var contactUsPresenter: IContactUs.Presenter ? = null

        /**
         * Holds a map line cap rather than a presenter and is cleared nowhere in this class, so
         * removeDependencies leaves it in place.
         */
        private var roundCap: Cap? = null


        /**
         * The context is passed to the constructor only when the field is null; later calls get
         * the instance built with the earlier context, whatever context they pass. The !! relies
         * on the field having been set just above or already being non-null.
         */
        fun provideAddressSearcherPresenter(context: Context): AddressSearcherPresenter {
            if (addressSearcherPresenter == null) {
                addressSearcherPresenter = AddressSearcherPresenter(context)
            }
            return addressSearcherPresenter!!
        }

        /**
         * Builds a ChangePasswordPresenter with no arguments the first time and returns the stored
         * one after that.
         */
        fun provideChangePasswordPresenter(): ChangePasswordPresenter {
            if (changePasswordPresenter == null) {
                changePasswordPresenter = ChangePasswordPresenter()
            }
            return changePasswordPresenter!!
        }

        /**
         * The field holds the concrete ChooseRidePresenter, but callers receive it only as the
         * IChooseRide contract.
         */
        fun provideChooseRidePresenter(): IChooseRide.Presenter {
            if (chooseRidePresenter == null) {
                chooseRidePresenter = ChooseRidePresenter()
            }
            return chooseRidePresenter!!
        }

        // Always builds a fresh instance for the given activity
        fun provideConfirmedRidePresenter(activity: Activity): ConfirmedRidePresenter {
            // The field is overwritten on each call, so it keeps only the most recent instance
            // until removeDependencies clears it; instances returned by earlier calls are no
            // longer referenced here.
            confirmedRidePresenter = ConfirmedRidePresenter(activity)
            return confirmedRidePresenter!!
        }

        /**
         * Same null-check-then-build pattern; the same object comes back until removeDependencies
         * runs.
         */
        fun provideForgotPasswordPresenter(): ForgotPasswordPresenter {
            if (forgotPasswordPresenter == null) {
                forgotPasswordPresenter = ForgotPasswordPresenter()
            }
            return forgotPasswordPresenter!!
        }

        /**
         * The history presenter is created lazily on first call and shared by every later caller.
         */
        fun provideHistoryPresenter(): HistoryPresenter {
            if (historyPresenter == null) {
                historyPresenter = HistoryPresenter()
            }
            return historyPresenter!!
        }

        /**
         * Created without arguments on first use and then reused.
         */
        fun provideInsertCodePresenter(): InsertCodePresenter {
            if (insertCodePresenter == null) {
                insertCodePresenter = InsertCodePresenter()
            }
            return insertCodePresenter!!
        }

        /**
         * Builds a LoadingPresenter but stores and returns it as the ILoading contract.
         */
        fun provideLoadingPresenter(): ILoading.Presenter {
            if (loadingPresenter == null) {
                loadingPresenter = LoadingPresenter()
            }
            return loadingPresenter!!
        }

        /**
         * Both activity and context are used only on first creation: if the login screen is shown
         * twice, the second call's Activity is ignored and the presenter built with the first one
         * is returned, unless removeDependencies ran in between.
         */
        fun provideLoginPresenter(activity: Activity ,context: Context): ILogin.Presenter {
            if (loginPresenter == null) {
                loginPresenter = LoginPresenter(activity ,context)
            }
            return loginPresenter!!
        }

        /**
         * The activity is passed only to the first MapServicePresenter built; the result is
         * exposed as the IMapService contract.
         */
        fun provideMapServicePresenter(activity: Activity): IMapService.Presenter {
            if (mapServicePresenter == null) {
                mapServicePresenter = MapServicePresenter(activity)
            }
            return mapServicePresenter!!
        }

        /**
         * Callers get the shared ProfilePresenter through the IProfile contract.
         */
        fun provideProfilePresenter(): IProfile.Presenter {
            if (profilePresenter == null) {
                profilePresenter = ProfilePresenter()
            }
            return profilePresenter!!
        }

        /**
         * The field is already typed as IRequestedRide.Presenter, so the instance is returned as
         * stored.
         */
        fun provideRequestedRidePresenter(): IRequestedRide.Presenter {
            if (requestedRidePresenter == null) {
                requestedRidePresenter = RequestedRidePresenter()
            }
            return requestedRidePresenter!!
        }

        /**
         * Built once with no arguments and kept until removeDependencies.
         */
        fun provideResetPasswordPresenter(): ResetPasswordPresenter {
            if (resetPasswordPresenter == null) {
                resetPasswordPresenter = ResetPasswordPresenter()
            }
            return resetPasswordPresenter!!
        }

        /**
         * As with the other Activity-taking functions, the activity given on a later call is not
         * used while a cached instance exists.
         */
        fun provideScheduledPresenterV2(activity: Activity): ScheduledPresenterV2 {
            if (scheduledPresenterV2 == null) {
                scheduledPresenterV2 = ScheduledPresenterV2(activity)
            }
            return scheduledPresenterV2!!
        }

        /**
         * Stored as the concrete class, returned as the IManageNotifications contract.
         */
        fun provideManageNotificationsPresenter(): IManageNotifications.Presenter {
            if (manageNotificationsPresenter == null) {
                manageNotificationsPresenter = ManageNotificationsPresenter()
            }
            return manageNotificationsPresenter!!
        }


        /**
         * Returns the concrete MyNotificationsPresenter type rather than a contract interface.
         */
        fun provideMyNotificationsPresenter(): MyNotificationsPresenter {
            if (myNotificationsPresenter == null) {
                myNotificationsPresenter = MyNotificationsPresenter()
            }
            return myNotificationsPresenter!!
        }

        /**
         * Built on first call and shared afterwards.
         */
        fun provideAcceptTermsAndConditionsPresenter(): AcceptTermsAndConditionsPresenter {
            if (acceptTermsAndConditionsPresenter == null) {
                acceptTermsAndConditionsPresenter = AcceptTermsAndConditionsPresenter()
            }
            return acceptTermsAndConditionsPresenter!!
        }

        /**
         * The activity reaches RegisterPresenter only on first creation; later callers share that
         * instance.
         */
        fun provideRegisterPresenter(activity: Activity): RegisterPresenter {
            if (registerPresenter == null) {
                registerPresenter = RegisterPresenter(activity)
            }
            return registerPresenter!!
        }

        /**
         * Callers see the shared AddPrebookingPresenter only through IAddPrebooking.
         */
        fun provideAddPrebookingPresenter(): IAddPrebooking.Presenter {
            if (addPrebookingPresenter == null) {
                addPrebookingPresenter = AddPrebookingPresenter()
            }
            return addPrebookingPresenter!!
        }

        /**
         * Same lazy build; the result is exposed as IRequestPrebookings.
         */
        fun provideRequestPrebookingsPresenter(): IRequestPrebookings.Presenter {
            if (requestPrebookingsPresenter == null) {
                requestPrebookingsPresenter = RequestPrebookingsPresenter()
            }
            return requestPrebookingsPresenter!!
        }

        /**
         * Builds a ConfirmPrebookingPresenter into a field typed by the IConfirmPrebooking
         * contract.
         */
        fun provideConfirmPrebookingPresenter():  IConfirmPrebooking.Presenter {
            if (confirmPrebookingPresenter == null) {
                confirmPrebookingPresenter = ConfirmPrebookingPresenter()
            }
            return confirmPrebookingPresenter!!
        }


        /**
         * Returns the concrete AddFavoritePresenter and reuses it on later calls.
         */
        fun provideAddFavoritePresenter(): AddFavoritePresenter {
            if (addFavoritePresenter == null) {
                addFavoritePresenter = AddFavoritePresenter()
            }
            return addFavoritePresenter!!
        }

        /**
         * The activity is captured by the first MapFavoritePresenter only; later calls return that
         * same instance.
         */
        fun provideMapFavoritePresenter(activity: Activity): MapFavoritePresenter {
            if (mapFavoritePresenter == null) {
                mapFavoritePresenter = MapFavoritePresenter(activity)
            }
            return mapFavoritePresenter!!
        }

        /**
         * Created on first request and kept until removeDependencies.
         */
        fun provideReasonCancelPresenter(): ReasonCancelPresenter {
            if (reasonCancelPresenter == null) {
                reasonCancelPresenter = ReasonCancelPresenter()
            }
            return reasonCancelPresenter!!
        }

        /**
         * Shared MyCardsPresenter, built with no arguments.
         */
        fun provideMyCardsPresenter(): MyCardsPresenter {
            if (myCardsPresenter == null) {
                myCardsPresenter = MyCardsPresenter()
            }
            return myCardsPresenter!!
        }

        /**
         * Same lazy pattern for the acknowledgments screen.
         */
        fun provideAcknowledgmentsPresenter(): AcknowledgmentsPresenter {
            if (acknowledgmentsPresenter == null) {
                acknowledgmentsPresenter = AcknowledgmentsPresenter()
            }
            return acknowledgmentsPresenter!!
        }

        /**
         * Builds the privacy policy presenter once and reuses it.
         */
        fun providePrivacyPolicyPresenter(): PrivacyPolicyPresenter {
            if (privacyPolicyPresenter == null) {
                privacyPolicyPresenter = PrivacyPolicyPresenter()
            }
            return privacyPolicyPresenter!!
        }

        /**
         * Created on first call and returned unchanged after that.
         */
        fun provideLegalDocumentsPresenter(): LegalDocumentsPresenter {
            if (legalDocumentsPresenter == null) {
                legalDocumentsPresenter = LegalDocumentsPresenter()
            }
            return legalDocumentsPresenter!!
        }

        /**
         * Built lazily and cleared only by removeDependencies.
         */
        fun provideTermsAndConditionsPresenter(): TermsAndConditionsPresenter {
            if (termsAndConditionsPresenter == null) {
                termsAndConditionsPresenter = TermsAndConditionsPresenter()
            }
            return termsAndConditionsPresenter!!
        }

        /**
         * Shared ImprintPresenter, built once.
         */
        fun provideImprintPresenter(): ImprintPresenter {
            if (imprintPresenter == null) {
                imprintPresenter = ImprintPresenter()
            }
            return imprintPresenter!!
        }

        /**
         * The context is used only for the first MyFavoritesPresenter; the instance is returned as
         * the IMyFavorites contract.
         */
        fun provideMyFavoritesPresenter(context: Context): IMyFavorites.Presenter {
            if (myFavoritesPresenter == null) {
                myFavoritesPresenter = MyFavoritesPresenter(context)
            }
            return myFavoritesPresenter!!
        }

        /**
         * Builds OverlappingAreasPresenter once and hands it out as the IOverlappingAreas
         * contract.
         */
        fun provideOverlappingAreasPresenter(): IOverlappingAreas.Presenter {
            if (overlappingAreasPresenter == null) {
                overlappingAreasPresenter = OverlappingAreasPresenter()
            }
            return overlappingAreasPresenter!!
        }

        /**
         * Callers get the shared ContactUsPresenter through IContactUs.
         */
        fun provideContactUsPresenter(): IContactUs.Presenter {
            if (contactUsPresenter == null) {
                contactUsPresenter = ContactUsPresenter()
            }
            return contactUsPresenter!!
        }

        /**
         * Logs once and then sets all 33 presenter fields to null, so the next call to any provide
         * function builds a new presenter. Nothing is called on the presenters being dropped, and
         * callers that already hold a reference keep using their old instance. roundCap is not
         * touched.
         */
        fun removeDependencies() {

            Log.d(TAG, "[REMOVE DEPENDENCIES]")

            // Each let block assigns null only when the field is non-null; the end state is the
            // same as assigning null unconditionally, since a null field stays null.
            addressSearcherPresenter?.let {
                addressSearcherPresenter = null
            }
            changePasswordPresenter?.let {
                changePasswordPresenter = null
            }
            chooseRidePresenter?.let {
                chooseRidePresenter = null
            }
            confirmedRidePresenter?.let {
                confirmedRidePresenter = null
            }
            forgotPasswordPresenter?.let {
                forgotPasswordPresenter = null
            }
            historyPresenter?.let {
                historyPresenter = null
            }
            insertCodePresenter?.let {
                insertCodePresenter = null
            }
            loadingPresenter?.let {
                loadingPresenter = null
            }
            loginPresenter?.let {
                loginPresenter = null
            }
            mapServicePresenter?.let {
                mapServicePresenter = null
            }
            profilePresenter?.let {
                profilePresenter = null
            }
            requestedRidePresenter?.let {
                requestedRidePresenter = null
            }
            resetPasswordPresenter?.let {
                resetPasswordPresenter = null
            }
            scheduledPresenterV2?.let {
                scheduledPresenterV2 = null
            }
            manageNotificationsPresenter?.let {
                manageNotificationsPresenter = null
            }
            myNotificationsPresenter?.let {
                myNotificationsPresenter = null
            }

            acceptTermsAndConditionsPresenter?.let {
                acceptTermsAndConditionsPresenter = null
            }

            registerPresenter?.let {
                registerPresenter = null
            }

            addPrebookingPresenter?.let {
                addPrebookingPresenter = null
            }

            requestPrebookingsPresenter?.let {
                requestPrebookingsPresenter = null
            }

            confirmPrebookingPresenter?.let {
                confirmPrebookingPresenter = null
            }

            addFavoritePresenter?.let {
                addFavoritePresenter = null
            }

            mapFavoritePresenter?.let {
                mapFavoritePresenter = null
            }

            reasonCancelPresenter?.let {
                reasonCancelPresenter = null
            }

            myCardsPresenter?.let {
                myCardsPresenter = null
            }

            acknowledgmentsPresenter?.let {
                acknowledgmentsPresenter = null
            }

            privacyPolicyPresenter?.let {
                privacyPolicyPresenter = null
            }

            legalDocumentsPresenter?.let {
                legalDocumentsPresenter = null
            }

            termsAndConditionsPresenter?.let {
                termsAndConditionsPresenter = null
            }

            imprintPresenter?.let {
                imprintPresenter = null
            }

            myFavoritesPresenter?.let {
                myFavoritesPresenter = null
            }

            overlappingAreasPresenter?.let {
                overlappingAreasPresenter = null
            }

            contactUsPresenter?.let {
                contactUsPresenter = null
            }

        }

        /**
         * Creates one RoundCap from the Google Maps Android SDK on first call and returns that
         * same Cap object afterwards. Because removeDependencies does not reset roundCap, it lives
         * as long as the class is loaded.
         */
        fun provideRoundCap(): Cap {
            if (roundCap == null) {
                roundCap = RoundCap()
            }
            return roundCap!!
        }
    }
}
