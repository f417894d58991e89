/*
 * Binds one MyCard to the item_card row. init looks up the views once, and render writes the
 * capitalized brand, the last four digits and the month/year expiry into them. Any card field that
 * is null is skipped, so its view keeps whatever text it already had.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.MyCard
import com.sysania.shotl.R
import com.sysania.utils.DateManagement

class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val TAG = CardHolder::class.java.simpleName
    var holder: RelativeLayout? = null

    private var brand: TextView? = null
    private var last4: TextView? = null
    private var exp: TextView? = null

    fun render(myCard: MyCard) {
        if (myCard.brand != null) brand!!.text = myCard.brand!!.capitalize()
        if (myCard.last4 != null) last4!!.text = myCard.last4.toString()

        if (myCard.expMonth != null && myCard.expYear != null) {
            // Month and year each pass through DateManagement.addZeroIfItIsLessThanTen and are
            // joined with "/". The !! is safe only because of the null check on the line above.
            exp!!.text = DateManagement.addZeroIfItIsLessThanTen(myCard.expMonth!!) + "/" + DateManagement.addZeroIfItIsLessThanTen(myCard.expYear!!)
            // exp is made visible only here and is never hidden by render.
            exp!!.visibility = View.VISIBLE
        }
    }

    companion object {

        fun getLayoutId() : Int{
            return R.layout.item_card
        }
    }

    /**
     * Runs after the property initializers above, since Kotlin runs them in declaration order. If
     * this block were placed above the fields, their "= null" initializers would overwrite the
     * lookups.
     */
    init {

        holder = itemView.findViewById(R.id.holder_card)

        brand = itemView.findViewById(R.id.holder_card_brand_txt)
        last4 = itemView.findViewById(R.id.holder_card_last4)
        exp = itemView.findViewById(R.id.holder_card_exp)
    }
}
