/*
 * Lists the areas available for a service in a RecyclerView, with each row drawn by
 * OverlappingAreaHolder. A row gets a click listener only when the area's config allows at least
 * the service's passenger count. Clicking such a row marks its holder as selected and hands the
 * area to the activity through IOverlappingAreas.View. Every bound holder is remembered so that
 * clearPossiblesSelections can unmark all of them. setAreas replaces the list and rebinds every
 * row.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Area
import com.sysania.domain.entities.Service
import com.sysania.shotl.Presentation.Contracts.IOverlappingAreas
import com.sysania.shotl.Presentation.View.Holders.OverlappingAreaHolder

/**
 * The activity must implement IOverlappingAreas.View, or a row click throws ClassCastException.
 */
class OverlappingAreasAdapter(
        private val activity: Activity,
        private val service: Service
) : RecyclerView.Adapter<OverlappingAreaHolder>() {
    private val TAG = OverlappingAreasAdapter::class.java.simpleName

    private var areas: List<Area> = ArrayList()
    /**
     * Each bind appends a holder, so a recycled holder can be listed several times.
     */
    private val holders: MutableList<OverlappingAreaHolder> = mutableListOf()

    private val selectedOrNotAreas = HashMap<Area, Boolean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OverlappingAreaHolder {
        val view = LayoutInflater.from(parent.context).inflate(OverlappingAreaHolder.layoutId, parent, false)
        return OverlappingAreaHolder(view, this)
    }

    override fun onBindViewHolder(holder: OverlappingAreaHolder, position: Int) {
        val area = areas[position]

        selectedOrNotAreas[area] = false

        holders.add(holder)

        holder.render(area, service)
        // A recycled row drops the listener of the area it showed before.
        holder.holder?.setOnClickListener(null)
        val config = area.config
        if (config != null) {
            // For example, with maxPassengers 4, a service with 3 passengers gets a clickable row,
            // while one with 5 does not; an area with a null config is never clickable.
            if (config.maxPassengers >= service.passengers) {
                holder.holder?.setOnClickListener {
                    holder.select()
                    (activity as IOverlappingAreas.View).selectArea(area)
                }
            }
        }
    }

    /**
     * Calls noSelect on every holder recorded so far, duplicates included.
     */
    fun clearPossiblesSelections() {
        for (holder in holders) {
            holder.noSelect()
        }
    }


    override fun getItemCount(): Int {
        return areas.size
    }

    fun setAreas(areas: List<Area>) {
        this.areas = areas
        this.notifyDataSetChanged()
    }

}
