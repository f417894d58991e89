package com.sysania.shotl.Presentation.View.Components

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration as RecyclerDivider

/**
 * The thin line drawn between the rows of the app's lists (history, notifications, favourites,
 * address search): the theme's `listDivider`, for a list laid out in the given orientation
 * (`RecyclerView.VERTICAL` = 1 or `RecyclerView.HORIZONTAL` = 0).
 */
class DividerItemDecoration(context: Context, orientation: Int) : RecyclerDivider(context, orientation)
