package com.sysania.utils

/**
 * The app's log: forwards to [android.util.Log] only while [Config.isDebug] is on, so a release
 * build writes nothing.
 */
object Log {

    fun d(tag: String?, msg: String) {
        if (Config.isDebug) android.util.Log.d(tag, msg)
    }

    fun i(tag: String?, msg: String) {
        if (Config.isDebug) android.util.Log.i(tag, msg)
    }

    fun e(tag: String?, msg: String) {
        if (Config.isDebug) android.util.Log.e(tag, msg)
    }

    /**
     * Returns the stack trace of [t] as text; while debugging it is also written to the log.
     */
    fun getStackTraceString(t: Throwable): String {
        val trace = android.util.Log.getStackTraceString(t)
        if (Config.isDebug) android.util.Log.e("Log", trace)
        return trace
    }
}
