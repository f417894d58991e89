/*
 * Shows one MyNotification in a list row: date, title, description, link text and an unread
 * marker. render first makes the four text views visible and then hides each one whose value is
 * null or empty. This way a row reused from another notification shows only what this notification
 * has. The unread marker is set in both of its branches instead.
 */
package com.sysania.shotl.Presentation.View.Holders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.MyNotification
import com.sysania.shotl.R
import com.sysania.utils.DateConverter

class MyNotificationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val TAG = MyNotificationHolder::class.java.simpleName

    /**
     * holder and txtLink are public so code outside the holder can reach them.
     */
    var holder: LinearLayout? = null
    private var txtDay: TextView? = null
    private var txtTitle: TextView? = null
    private var txtDescription: TextView? = null
    var txtLink: TextView? = null
    private var imgNew: ImageView? = null

    init {
        holder = itemView.findViewById(R.id.holder)
        txtDay = itemView.findViewById(R.id.holder_day)
        txtTitle = itemView.findViewById(R.id.holder_title)
        txtDescription = itemView.findViewById(R.id.holder_description)
        txtLink = itemView.findViewById(R.id.holder_link)
        imgNew = itemView.findViewById(R.id.holder_new)
    }

    fun render(myNotification: MyNotification) {
        // A recycled row comes with the views hidden for the notification it showed before.
        for (view in listOf(txtDay, txtTitle, txtDescription, txtLink)) view!!.visibility = View.VISIBLE

        // day is a timestamp shown as dd/MM/yyyy, e.g. "07/03/2024", in the app-wide timezone
        // rather than one stored on the notification.
        if(myNotification.day!=null){
            txtDay!!.setText(DateConverter.getDateByTimestampAndFormatAndTimezone(myNotification.day!!,"dd/MM/yyyy",Info.Internationalization().getTimezone()))
        } else {
            txtDay!!.visibility = View.GONE
        }

        // A null title and an empty title are treated alike: both hide the view.
        if(myNotification.title!= null) {
            if (myNotification.title!!.isNotEmpty()) {
                txtTitle!!.setText(myNotification.title)
            } else {
                txtTitle!!.visibility = View.GONE
            }
        } else {
            txtTitle!!.visibility = View.GONE

        }

        if(myNotification.description!= null) {
            if (myNotification.description!!.isNotEmpty()) {
                txtDescription!!.setText(myNotification.description)
            } else {
                txtDescription!!.visibility = View.GONE
            }
        } else {
            txtDescription!!.visibility = View.GONE

        }

        // The link is shown as plain text; nothing here makes it clickable.
        if(myNotification.link!= null) {
            if (myNotification.link!!.isNotEmpty()) {
                txtLink!!.setText(myNotification.link)
            } else {
                txtLink!!.visibility = View.GONE
            }
        } else {
            txtLink!!.visibility = View.GONE

        }

        // Comparing with false means a null read value hides the marker, just as true does.
        if (myNotification.read == false){
            imgNew!!.visibility = View.VISIBLE
        } else {
            imgNew!!.visibility = View.GONE
        }

    }

    companion object {
        /**
         * The layout an adapter inflates for this holder.
         */
        val layoutId: Int
            get() = R.layout.item_my_notification
    }

}
