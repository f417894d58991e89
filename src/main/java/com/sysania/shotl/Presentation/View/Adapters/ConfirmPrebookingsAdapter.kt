/*
 * Shows a list of prebookings in a RecyclerView and lets the user cancel one through a
 * confirmation dialog. setPrebookings replaces the backing list and redraws. Each bound row wires
 * its delete control to showPopUpDelete. Confirming removes the item locally and then asks the
 * hosting ConfirmPrebookingActivity to cancel it, so the context passed in must be that activity.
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
import com.sysania.shotl.Presentation.View.Activities.ConfirmPrebookingActivity
import com.sysania.shotl.Presentation.View.Holders.ConfirmPrebookingHolder
import com.sysania.shotl.R

class ConfirmPrebookingsAdapter(private val context:Context) : RecyclerView.Adapter<ConfirmPrebookingHolder>() {
    /**
     * Backing list; setPrebookings stores the caller's list object itself, so removals made here
     * change that same list.
     */
    private var prebookings: MutableList<Prebooking> = ArrayList<Prebooking>()
    private val holders = mutableListOf<ConfirmPrebookingHolder>()
    private val TAG:String = ConfirmPrebookingsAdapter::class.java.simpleName


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfirmPrebookingHolder {

        val view = LayoutInflater.from(parent.context).inflate(ConfirmPrebookingHolder.getLayoutId(), parent, false)
        return ConfirmPrebookingHolder(view)
    }

    override fun onBindViewHolder(holder: ConfirmPrebookingHolder, position: Int) {
        val prebooking:Prebooking = prebookings.get(position)
        holder.render(context, prebooking)
        // Each bind appends the holder, so a holder that is recycled and bound again appears in
        // this list once per bind.
        holders.add(holder)

        // The listener captures this row's prebooking at bind time; delete is nullable, so a row
        // without that view gets no listener.
        holder.delete?.setOnClickListener {
            showPopUpDelete(prebooking)
        }

    }
    override fun getItemCount(): Int {
        return prebookings.size
    }


    fun setPrebookings(prebookingList:MutableList<Prebooking>){
        this.prebookings = prebookingList
        notifyDataSetChanged()
    }
    private fun removePrebooking(prebooking:Prebooking){
        // Removes the first element equal to prebooking, then redraws every row rather than
        // animating a single removal.
        this.prebookings.remove(prebooking)
        this.notifyDataSetChanged()
    }

    private fun showPopUpDelete(prebooking: Prebooking){

        val dialog = Dialog(context)
        dialog.setContentView(R.layout.popup_delete_booking)

        val txtAreYouSure = dialog.findViewById<View>(R.id.txt_are_you_sure_cancel_prebooking) as TextView
        val btnYes = dialog.findViewById<View>(R.id.btnYes) as TextView
        val btnNo = dialog.findViewById<View>(R.id.btnNo) as TextView

        txtAreYouSure.text = context.getString(R.string.are_you_sure_cancel_a_booking)

        btnYes.setOnClickListener {
            // The row is removed before the activity is told to cancel, so it disappears before
            // that call runs.
            removePrebooking(prebooking)
            (context as ConfirmPrebookingActivity).cancelPrebooking(prebooking)
            dialog.dismiss()
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }



}
