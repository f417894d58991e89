package com.sysania.usecases.device_app

/**
 * Choice of the backend the app talks to (offered in debug builds): one of the named environments,
 * a server on the local network given by its address, or the build's default.
 */
interface IUCEnvironments {

    /**
     * Name of the environment in use: "PRO", "PRE", "BETA", "SANDBOX" or "LOCAL"; "" when the
     * stored base URL is none of them, null while none is stored.
     */
    val nameEnvironment: String?

    /** The address typed for the "LOCAL" environment, "" when another one is in use. */
    val urlLocal: String

    /** The build's own backend (Config.API_URL and Config.API_URL_V2). */
    fun setEnvironmentDefault()

    fun setEnvironmentBETA()

    fun setEnvironmentPRE()

    fun setEnvironmentPRO()

    fun setEnvironmentSANDBOX()

    /** A backend at http://[ip]/, where [ip] may carry a port (e.g. "localhost:8080"). */
    fun setEnvironmentLOCAL(ip: String)
}
