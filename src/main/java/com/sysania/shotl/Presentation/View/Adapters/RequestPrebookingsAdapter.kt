/*
 * Lists the user's prebookings, with each row drawn by RequestPrebookingHolder using the adapter's
 * context. Each row's delete button opens a confirmation dialog. Confirming removes the prebooking
 * from the adapter's list, refreshes the rows, asks RequestPrebookingsActivity to delete it and
 * closes the dialog. The context must be that activity, or the cast in the confirm handler throws
 * ClassCastException.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.Prebooking
import com.sysania.shotl.Presentation.View.Activities.RequestPrebookingsActivity
import com.sysania.shotl.Presentation.View.Holders.RequestPrebookingHolder
import com.sysania.shotl.R

class RequestPrebookingsAdapter(private val context: Context) : RecyclerView.Adapter<RequestPrebookingHolder>() {
    private val TAG = RequestPrebookingsAdapter::class.java.simpleName

    private var prebookings: List<Prebooking> = ArrayList()
    private val holders: MutableList<RequestPrebookingHolder> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestPrebookingHolder {
        val view = LayoutInflater.from(parent.context).inflate(RequestPrebookingHolder.getLayoutId(), parent, false)
        return RequestPrebookingHolder(view)
    }

    override fun onBindViewHolder(holder: RequestPrebookingHolder, position: Int) {
        val reservation = prebookings[position]
        holder.render(context, reservation)

        holders.add(holder)

        // The listener captures the prebooking bound at this moment; rebinding the row replaces it
        // with the new one.
        holder.delete?.setOnClickListener { showPopUpDelete(reservation) }
    }

    override fun getItemCount(): Int {
        return prebookings.size
    }

    /**
     * The list is stored by reference, so later removals change the caller's list as well.
     */
    fun setPrebookings(prebookingList: List<Prebooking>) {
        this.prebookings = prebookingList
        notifyDataSetChanged()
    }

    /**
     * Requires that the list given to setPrebookings is actually mutable, or remove throws
     * UnsupportedOperationException. Only the first equal element is removed.
     */
    private fun removePrebooking(prebooking: Prebooking) {
        (prebookings as MutableList<Prebooking>).remove(prebooking)
        notifyDataSetChanged()
    }

    private fun showPopUpDelete(prebooking: Prebooking): Unit {
        // A new dialog is built for each delete request, and its listeners close over this one
        // prebooking.
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.popup_delete_booking)

        val txtAreYouSure = dialog.findViewById<View>(R.id.txt_are_you_sure_cancel_prebooking) as TextView
        val btnYes = dialog.findViewById<View>(R.id.btnYes) as TextView
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as TextView

        txtAreYouSure.text = context.getString(R.string.are_you_sure_cancel_a_booking)
        btnYes.setOnClickListener {
            // The row disappears locally before the activity is told to delete it, so the list
            // updates whatever the activity does next.
            removePrebooking(prebooking)
            (context as RequestPrebookingsActivity).deletePrebooking(prebooking)
            dialog.dismiss()
        }
        // Declining only closes the dialog and leaves the list unchanged.
        btnNo.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }
}
