/*
 * Wraps the map view created by SupportMapFragment in a TouchableWrapper and returns the wrapper
 * as the fragment's layout, while getView still returns the unwrapped map view.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.SupportMapFragment

class MySupportMapFragment : SupportMapFragment() {
    private var mOriginalContentView: View? = null

    private var mTouchView: TouchableWrapper? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState)

        // activity!! throws if the fragment is not attached when its view is created.
        mTouchView = TouchableWrapper(activity!!)
        mTouchView!!.addView(mOriginalContentView)

        return mTouchView

    }

    override fun getView(): View? {
        return mOriginalContentView
    }
}
