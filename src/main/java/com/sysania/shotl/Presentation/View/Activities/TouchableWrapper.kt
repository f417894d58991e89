/*
 * Wraps map content in a FrameLayout that notifies its hosting ConfirmedRideActivity through
 * OnTouchMap each time a touch gesture begins. Every event is still passed on to the child views
 * unchanged.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import com.sysania.utils.Log

class TouchableWrapper(context: Context): FrameLayout(context) {
    private var onTouchMap: OnTouchMap? = null

    init {
        try {
            // The cast succeeds only when the wrapper is built with a ConfirmedRideActivity
            // context; otherwise the exception is caught and onTouchMap stays null.
            onTouchMap = context as ConfirmedRideActivity
        } catch (e: ClassCastException) {
            Log.getStackTraceString(e)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Only ACTION_DOWN, the start of a gesture, notifies the listener; moves and lifts do
            // not.
            MotionEvent.ACTION_DOWN -> onTouchMap!!.onMapTouched()
        }
        return super.dispatchTouchEvent(event)
    }

    interface OnTouchMap {
        fun onMapTouched()
    }

}
