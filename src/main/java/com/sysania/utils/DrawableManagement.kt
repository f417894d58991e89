package com.sysania.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Helpers for showing the app's drawables.
 */
object DrawableManagement {

    /**
     * Shows drawable [drawableRes] in [imageView], tinted with colour [colorRes]. The drawable is
     * mutated first, so other users of the same resource keep their colour.
     */
    fun setImageDrawable(context: Context, imageView: ImageView, @DrawableRes drawableRes: Int, @ColorRes colorRes: Int) {
        val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return
        val tinted = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(tinted, ContextCompat.getColor(context, colorRes))
        imageView.setImageDrawable(tinted)
    }
}
