package com.sysania.shotl.Presentation.Contracts

/**
 * What every screen presenter offers besides its own contract: dropping the references to its
 * screen. attachView is not here because its arguments differ per contract (most take an IBase and
 * their View, the legal-page presenters only their View).
 */
interface BasePresenter {

    /**
     * Forgets the attached screen, so that results arriving later are dropped.
     */
    fun detachView()
}
