/*
 * Feeds an ExpandableListView used as a navigation menu: each header string becomes one group row,
 * and there are no child rows. getGroupView inflates or reuses a row, sets its label, and installs
 * one group click listener on the list. That listener closes the drawer and maps the clicked index
 * to a MapServiceActivity action. Two entries first check the shared Singleton's currentLocation.
 * The context must be a MapServiceActivity, and the header order must match the index mapping in
 * the listener.
 */
package com.sysania.shotl.Presentation.View.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView

import com.sysania.domain.entities.Singleton
import com.sysania.shotl.Presentation.View.Activities.MapServiceActivity
import com.sysania.shotl.R

class NavigatorViewAdapter(context: Context, listDataHeader: List<String>, mView: ExpandableListView): BaseExpandableListAdapter() {
    private val mContext:Context = context
    private val mListDataHeader:List<String> = listDataHeader
    private val expandList = mView
    /**
     * Shared instance fetched once in init; currentLocation is read when a row is clicked, not
     * when it is drawn.
     */
    private val singleton: Singleton

    /**
     * Every child is an empty string; because getChildrenCount returns 0, the list never has
     * children to request.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): String {
        return ""
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val strings = getChild(groupPosition, childPosition)
        var convertViewChild = convertView
        if (convertViewChild == null) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the root's XML layout params are not applied.
            convertViewChild = inflater.inflate(R.layout.item_submenu_navigator, null)
        }
        val lbChild = convertViewChild?.findViewById<View>(R.id.nav_submenu_item_text) as TextView
        lbChild.text = strings
        // Replaces the list's single child click listener on each call; returning false leaves the
        // click unconsumed.
        this.expandList.setOnChildClickListener { _, _, _, _, _ ->
            mContext as MapServiceActivity
            false
        }
        return convertViewChild
    }

    /**
     * Zero children per group, so a group never expands into submenu rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): String {
        return mListDataHeader[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mListDataHeader.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var convertViewGroup = convertView
        if (convertViewGroup == null){
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewGroup = inflater.inflate(R.layout.item_menu_navigator, null)
        }
        val lbGroup = getGroup(groupPosition)
        val lbHeader = convertViewGroup!!.findViewById<View>(R.id.nav_item_text) as TextView
        lbHeader.text = lbGroup

        // Installed on every group bind, each time replacing the one listener the list holds; the
        // clicked index, not this row's groupPosition, decides the action.
        this.expandList.setOnGroupClickListener { _, _, clickedGroupPosition, _ ->

            when (clickedGroupPosition) {

                // Indexes 0 through 6 map to actions in header order; an index above 6 matches no
                // branch and does nothing.
                0 -> { //Scheduled Rides
                    (mContext as MapServiceActivity).unSetDrawer()
                    (mContext as MapServiceActivity).goToScheduledV2()
                }
                1 -> { //Ride History
                    (mContext as MapServiceActivity).unSetDrawer()
                    (mContext as MapServiceActivity).goToHistory()
                }
                2 -> { //My Favorites
                    (mContext as MapServiceActivity).unSetDrawer()
                    (mContext as MapServiceActivity).goToMyFavorites()
                }
                3 -> {
                    (mContext as MapServiceActivity).unSetDrawer()
                    (mContext as MapServiceActivity).goToNotifications()
                }
                // currentLocation is passed as it stands, which may be null here.
                4->{
                    (mContext as MapServiceActivity).unSetDrawer()
                    (mContext as MapServiceActivity).goToContactUs(singleton.currentLocation)
                }
                5->{
                    (mContext as MapServiceActivity).unSetDrawer()
                    // Entries 5 and 6 open their screen only when currentLocation is set;
                    // otherwise they call isGPSEnabled instead.
                    if(singleton.currentLocation != null) {
                        (mContext as MapServiceActivity).goToImprint()
                    }
                    else{
                        (mContext as MapServiceActivity).isGPSEnabled()
                    }
                }
                6->{
                    (mContext as MapServiceActivity).unSetDrawer()
                    if(singleton.currentLocation != null) {
                        (mContext as MapServiceActivity).goToLegalDocuments()
                    }
                    else{
                        (mContext as MapServiceActivity).isGPSEnabled()
                    }
                }
            }
            // Returning false leaves the click unconsumed, so the ExpandableListView still runs
            // its default group handling.
            false
        }
        return convertViewGroup
    }

    /**
     * Ids are plain positions, so they do not follow items when the header list changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Assigns singleton during construction, before any row can be drawn or clicked.
     */
    init {
        singleton = Singleton.getInstance()
    }


}
