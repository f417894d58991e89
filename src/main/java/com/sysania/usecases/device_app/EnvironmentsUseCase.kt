package com.sysania.usecases.device_app

import com.sysania.data.injection.DependencyProviderData
import com.sysania.usecases.user_profile.UCLogin
import com.sysania.utils.Config

/**
 * Switches the backend base URLs that [UCLogin] stores (v1 and v2). No address is written here:
 * each named environment's URLs are settings, the system properties
 * `<Config.PROPERTY_API_URL>.<name>` and `<Config.PROPERTY_API_URL_V2>.<name>` (for example
 * `shotl.api.url.beta`), read like Config.API_URL and falling back to the build's default URLs.
 * A switch drops the backend client, so the next call is made with the new URLs.
 */
class EnvironmentsUseCase : IUCEnvironments {

    private val TAG = EnvironmentsUseCase::class.java.simpleName

    /** The named environments, in the order their URLs are matched by [nameEnvironment]. */
    private enum class Environment {
        PRO, PRE, BETA, SANDBOX;

        private val key: String get() = name.lowercase()

        fun url(): String = System.getProperty("${Config.PROPERTY_API_URL}.$key", Config.API_URL)

        fun urlV2(): String = System.getProperty("${Config.PROPERTY_API_URL_V2}.$key", Config.API_URL_V2)
    }

    /**
     * Matched from the stored v1 URL, null while none is stored. When several environments share
     * a URL, the first in [Environment] order wins.
     */
    override val nameEnvironment: String?
        get() {
            val url = UCLogin.getEnvironment().ifEmpty { return null }
            Environment.values().firstOrNull { it.url() == url }?.let { return it.name }
            return if (url.startsWith(LOCAL_PREFIX)) LOCAL else ""
        }

    override val urlLocal: String
        get() = if (nameEnvironment == LOCAL)
            UCLogin.getEnvironment().removePrefix(LOCAL_PREFIX).removeSuffix("/")
        else ""

    override fun setEnvironmentDefault() {
        setUrls(Config.API_URL, Config.API_URL_V2)
    }

    override fun setEnvironmentBETA() = setEnvironment(Environment.BETA)

    override fun setEnvironmentPRE() = setEnvironment(Environment.PRE)

    override fun setEnvironmentPRO() = setEnvironment(Environment.PRO)

    override fun setEnvironmentSANDBOX() = setEnvironment(Environment.SANDBOX)

    /**
     * The v2 URL follows the build's rule for its default: the v1 URL followed by "v2/". The
     * address is taken as typed (surrounding blanks and slashes removed).
     */
    override fun setEnvironmentLOCAL(ip: String) {
        val url = "$LOCAL_PREFIX${ip.trim().trim('/')}/"
        setUrls(url, url + "v2/")
    }

    private fun setEnvironment(environment: Environment) {
        setUrls(environment.url(), environment.urlV2())
    }

    private fun setUrls(url: String, urlV2: String) {
        UCLogin.setEnvironment(url)
        UCLogin.setEnvironmentV2(urlV2)
        DependencyProviderData.removeDependencyShotlCalls()
    }

    companion object {
        private const val LOCAL = "LOCAL"
        private const val LOCAL_PREFIX = "http://"
    }
}
