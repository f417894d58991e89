/*
 * Shows notifications and sends marking requests and link taps back to the hosting screen through
 * IMyNotifications.View, which the context must implement. A tap on an unread notification that
 * has an id asks the view to mark it. removeTagNewById sets read on the matching entries and
 * redraws, so those rows render as read.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sysania.domain.entities.MyNotification
import com.sysania.shotl.Presentation.Contracts.IMyNotifications
import com.sysania.shotl.Presentation.View.Holders.MyNotificationHolder

class MyNotificationsAdapter(val context: Context) : RecyclerView.Adapter<MyNotificationHolder>() {
    private val TAG:String = MyNotificationsAdapter::class.java.simpleName
    private var myNotifications: List<MyNotification> = ArrayList<MyNotification>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyNotificationHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(MyNotificationHolder.layoutId, parent, false)
        return MyNotificationHolder(view)
    }

    override fun getItemCount(): Int {
        return myNotifications.size
    }

    override fun onBindViewHolder(holder: MyNotificationHolder, position: Int) {
        holder.render(myNotifications.get(position))

        holder.holder!!.setOnClickListener {
            // Only unread notifications that have an id are sent for marking; other taps do
            // nothing.
            if (myNotifications.get(position).id != null && myNotifications.get(position).read == false){
                (context as IMyNotifications.View).markNotification(myNotifications.get(position).id!!)
            }


        }

        // Passes whatever text the link view currently shows as the link.
        holder.txtLink!!.setOnClickListener {
            (context as IMyNotifications.View).goToLink(holder.txtLink!!.text.toString())
        }



    }

    fun setMyNotifications(myNotificationList:List<MyNotification>){
        this.myNotifications = myNotificationList
        notifyDataSetChanged()
    }

    fun removeTagNewById(notificationIdMarked: String){
        // Marks every entry with that id, not just the first; when nothing matches, the list is
        // unchanged but still redrawn.
        for (notification in myNotifications){
           if (notification.id == notificationIdMarked){
               notification.read = true
           }
        }
        this.notifyDataSetChanged()
    }

}
