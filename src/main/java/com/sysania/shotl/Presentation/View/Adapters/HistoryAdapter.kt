/*
 * Displays a list of History entries, rendering each through HistoryHolder, with no click
 * handling; the list can be replaced or extended.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.History
import com.sysania.shotl.Presentation.View.Holders.HistoryHolder

class HistoryAdapter : RecyclerView.Adapter<HistoryHolder>() {
    private val TAG:String = HistoryAdapter::class.java.simpleName
    private var histories: MutableList<History> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryHolder {
        val view:View = LayoutInflater.from(parent.context).inflate(HistoryHolder.layoutId, parent, false)
        return HistoryHolder(view)
    }

    override fun getItemCount(): Int {
        return histories.size
    }

    override fun onBindViewHolder(holder: HistoryHolder, position: Int) {
        holder.render(histories.get(position))
    }

    /**
     * Appends to the current list in place, keeping duplicates; after setHistories, this also
     * grows the caller's list.
     */
    fun addHistories(historyList:List<History>){
        this.histories.addAll(historyList)
        notifyDataSetChanged()
    }

    /**
     * Stores the given list by reference, so later addHistories calls write into this same object.
     */
    fun setHistories(historyList: MutableList<History>){
        this.histories = historyList
        notifyDataSetChanged()
    }
}
