package com.sysania.utils

import android.view.View

/**
 * Whether a view is shown or taken out of the layout, for [setVisibility].
 */
enum class UIVisibility {
    Show, Hide
}

/**
 * Shows [view] ([UIVisibility.Show]) or removes it from the layout ([UIVisibility.Hide], gone).
 */
fun setVisibility(view: View, visibility: UIVisibility) {
    view.visibility = when (visibility) {
        UIVisibility.Show -> View.VISIBLE
        UIVisibility.Hide -> View.GONE
    }
}
