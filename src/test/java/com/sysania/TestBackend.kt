package com.sysania

import android.os.Looper
import backend.BackendServer
import com.sysania.utils.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The backend stand-in shared by the tests, and a way to wait for the answers it sends.
 */
object TestBackend {

    /**
     * The stand-in, started on first use on a free loopback port (vehicles drive 20 times faster
     * than real time). Starting it points the app's base URLs (`shotl.api.url`, `shotl.api.url.v2`,
     * `gmaps.url`) at it and rereads them into [Config]; touch it before the first call object is
     * built.
     */
    val server: BackendServer by lazy {
        BackendServer(speed = 20.0).start().also {
            System.setProperty(Config.PROPERTY_API_URL, it.url)
            System.setProperty(Config.PROPERTY_API_URL_V2, it.url + "v2/")
            System.setProperty("gmaps.url", it.url)
            Config.setConfigByFlavor(com.sysania.shotl.BuildConfig.FLAVOR)
        }
    }

    /**
     * Runs Robolectric's main looper until [done] holds or [timeoutMs] passes; true when [done]
     * held. Answers arrive on OkHttp threads and are posted to the main looper, so a test waits
     * here rather than on the looper alone.
     */
    fun awaitMain(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }
}
