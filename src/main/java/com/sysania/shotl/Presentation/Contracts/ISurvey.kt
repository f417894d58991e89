package com.sysania.shotl.Presentation.Contracts

/**
 * Survey page shown after a ride; it has no presenter.
 */
interface ISurvey {

    interface View
}
