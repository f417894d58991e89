/*
 * Lists the user's cards and forwards card selection and delete requests to the hosting
 * MyCardsActivity, which the context must be. setCards swaps in a new list and redraws every row.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.MyCard
import com.sysania.shotl.Presentation.View.Activities.MyCardsActivity
import com.sysania.shotl.Presentation.View.Holders.CardHolder

class MyCardsAdapter(private val context: Context) : RecyclerView.Adapter<CardHolder>() {

    private val TAG:String = MyCardsAdapter::class.java.simpleName
    private var myCards: List<MyCard> = ArrayList<MyCard>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(CardHolder.getLayoutId(), parent, false)
        return CardHolder(view)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        holder.render(myCards.get(position))

        // holder is asserted non-null; the click looks up the card by the position captured at
        // bind time.
        holder.holder!!.setOnClickListener {

            (context as MyCardsActivity).selectCard(myCards[position])

        }

    }

    override fun getItemCount(): Int {
        return myCards.size
    }


    fun setCards(cardsList: List<MyCard>) {
        this.myCards = cardsList
        notifyDataSetChanged()
    }

    /**
     * position must be a valid index into myCards; otherwise the lookup throws before the activity
     * is reached.
     */
    fun areYouSureYouWantToDelete(position: Int){
(context as MyCardsActivity).showPopupDeleteCard(myCards[position])
    }
}
