/*
 * Binds one Place to an address row and sends clicks to PlaceAdapter by adapter position. render
 * writes the name and address and picks the trailing icon from the adapter's tag. It then toggles
 * the separator line and chooses the leading icon, and whether favorite management shows, from the
 * place type. A row click calls goToPlace. A click on the management area calls manageFavorite
 * only when the adapter's tag matches AddressSearcherActivity.TAG. Config.context must be set
 * before searcher-type rows render.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sysania.domain.entities.Place
import com.sysania.shotl.Presentation.View.Activities.AddressSearcherActivity
import com.sysania.shotl.Presentation.View.Activities.MyFavoritesActivity
import com.sysania.shotl.Presentation.View.Adapters.PlaceAdapter
import com.sysania.shotl.R
import com.sysania.utils.Config
import com.sysania.utils.DrawableManagement

class PlaceHolder(itemView: View, private val adapter: PlaceAdapter) : BaseHolder(itemView), View.OnClickListener {
    private val TAG = PlaceHolder::class.java.simpleName


    private val title: TextView? = itemView.findViewById(R.id.addressTitle)
    private val body: TextView? = itemView.findViewById(R.id.addressBody)
    private val icon: ImageView? = itemView.findViewById(R.id.address_icon)
    private val line: View? = itemView.findViewById(R.id.line_start_search_response)

    private val layoutFavManagement: RelativeLayout? = itemView.findViewById(R.id.layout_fav_management)
    private val favManagementIcon: ImageView? = itemView.findViewById(R.id.fav_management)

    fun render(place: Place, printLine: Boolean) {
        this.title?.text = place.name
        // A null location or a null addr falls back to the fixed English text.
        this.body?.text = place.location?.addr ?: "Address not found"

        // Any other tag keeps whatever icon the layout or an earlier bind left.
        if (adapter.tag == MyFavoritesActivity.TAG) {
            favManagementIcon?.setImageResource(R.drawable.arrowright)
        } else if (adapter.tag == AddressSearcherActivity.TAG) {
            favManagementIcon?.setImageResource(R.drawable.three_points)
        }

        if (printLine) {
            this.line?.let { show(it) }
        } else {
            this.line?.let { hide(it) }
        }

        val type = place.type
        // The icon is made visible first, because the else branch hides it and the view may be
        // recycled.
        icon?.visibility = View.VISIBLE
        // Types are compared as enum name strings. Any string not listed falls to else, and only
        // FAVORITE shows the management area.
        when {
            type == Place.TYPE.SEARCHER.name -> {
                layoutFavManagement?.let { hide(it) }
                // Searcher types tint the room icon with colorPrimary through DrawableManagement;
                // the other types set plain resources.
                DrawableManagement.setImageDrawable(Config.context!!, icon!!, R.drawable.ic_room, R.color.colorPrimary)
            }
            type == Place.TYPE.FAVORITE.name -> {
                layoutFavManagement?.let { show(it) }
                icon?.setImageResource(R.drawable.ic_favorite)
            }
            type == Place.TYPE.NOT_SAVED.name -> {
                layoutFavManagement?.let { hide(it) }
                icon?.setImageResource(R.drawable.ic_favorite)
            }
            type == Place.TYPE.SEARCHER_FAVORITES.name -> {
                layoutFavManagement?.let { hide(it) }
                DrawableManagement.setImageDrawable(Config.context!!, icon!!, R.drawable.ic_room, R.color.colorPrimary)
            }
            type == Place.TYPE.STOP.name -> {
                layoutFavManagement?.let { hide(it) }
                icon?.setImageResource(R.drawable.ic_stop)
            }
            type == Place.TYPE.STOP_FAVORITES.name -> {
                layoutFavManagement?.let { hide(it) }
                icon?.setImageResource(R.drawable.ic_stop)
            }
            else -> {
                layoutFavManagement?.let { hide(it) }
                icon?.visibility = View.GONE
            }
        }
    }

    init {
        // The holder itself handles clicks on the whole row through onClick.
        itemView.setOnClickListener(this)

        // Favorite management is only available from the address searcher
        layoutFavManagement!!.setOnClickListener { v ->
            if (adapter.tag == AddressSearcherActivity.TAG) {
                // adapterPosition is read at click time, so it reflects where the row is now, not
                // where it was bound.
                adapter.manageFavorite(adapterPosition)
            }
        }
    }

    override fun onClick(v: View) {
        // Hands the position read at click time to the adapter's goToPlace.
        adapter.goToPlace(adapterPosition)
    }

    companion object {
        /**
         * Being in the companion object, this lets the adapter inflate the row layout without a
         * holder instance.
         */
        val layoutId: Int
            get() = R.layout.item_address
    }
}
