package com.sysania.utils.injection

import android.os.Handler

class DependencyProviderUtils {
    companion object {

        private val TAG = DependencyProviderUtils::class.java.simpleName

        private var handler: Handler? = null


        // Lazily creates a single shared Handler and returns it on every call
        fun provideHandler(): Handler {
            if (handler == null) {
                // Binds to the Looper of the first caller's thread, which must have one or this
                // throws.
                handler = Handler()
            }
            return handler!!
        }

    }
}
