package com.sysania.shotl

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start (README): the backend stand-in and the manifest's launcher activity under
 * Robolectric, as a phone would run them. It lets the app run, then writes the activity reached,
 * its visible texts and a screenshot to target/start/. Not part of the test suite; run it with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val driver = AppDriver()
        driver.launch()
        val seconds = System.getProperty("start.seconds", "8").toLong()
        driver.runUntil(seconds * 1000) { false }
        val out = File("target/start")
        driver.screenshot(File(out, "screen.png"))
        val report = "activity: ${driver.current.javaClass.name}\n" + driver.texts().joinToString("\n")
        File(out, "screen.txt").writeText(report + "\n")
        println(report)
    }
}
