/*
 * Shows a list of Stop rows through StopHolder, giving each row its position and the last valid
 * index. setStops swaps in the caller's list reference without copying it and redraws all rows.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Stop
import com.sysania.shotl.Presentation.View.Holders.StopHolder

class StopAdapter : RecyclerView.Adapter<StopHolder>() {
    private val TAG = StopAdapter::class.java.simpleName

    private var stops: MutableList<Stop> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopHolder {
        val view = LayoutInflater.from(parent.context).inflate(StopHolder.layoutId, parent, false)
        return StopHolder(view)
    }

    override fun onBindViewHolder(holder: StopHolder, position: Int) {
        val stop = stops[position]
        // With 3 stops, positions run 0..2 and the passed last index is 2; an empty list yields -1
        // but binds nothing.
        holder.render(stop, position, stops.size - 1)
    }

    override fun getItemCount(): Int = stops.size

    fun setStops(stopList: MutableList<Stop>) {
        stops = stopList
        notifyDataSetChanged()
    }
}
