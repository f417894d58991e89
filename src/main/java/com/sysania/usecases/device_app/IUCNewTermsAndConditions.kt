package com.sysania.usecases.device_app

import com.sysania.data.datamanager.api.shotl.ShotlCallbacks

/**
 * Whether the screen asking to accept new terms must show, and the acceptance itself.
 */
interface IUCNewTermsAndConditions {

    /** True when the stored profile has not accepted the terms and "later" was not pressed today. */
    fun haveToShowNewTermsScreen(): Boolean

    /** True when the user may put the acceptance off ("later"). */
    fun haveToShowLaterButtonInNewTermsScreen(): Boolean

    /** Tells the server that the current terms are accepted. */
    fun saveTerms(callback: ShotlCallbacks.SaveTerms)
}
