/*
 * Builds a navigation drawer menu for an ExpandableListView in which each header string is a group
 * with no children. Each group row is inflated from the menu item layout, and its title is set
 * from the header list by position. Every time a group view is bound, a group click listener is
 * installed on the whole list. That listener casts the context to MapServiceActivity, closes the
 * drawer and navigates according to the clicked position from 0 to 7. The header list must
 * therefore be ordered to match those positions.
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

/**
 * The context must be a MapServiceActivity by the time a group is clicked, or the cast in the
 * click listener throws ClassCastException.
 */
class NavigatorViewAdapterWithPayments(private val mContext: Context, private val mListDataHeader: List<String>, private val expandList: ExpandableListView):BaseExpandableListAdapter() {


    private val singleton = Singleton.getInstance()

    override fun getGroupCount(): Int {
        return mListDataHeader.size
    }

    /**
     * Every group reports zero children, so groups have nothing to expand into and getChildView
     * has no rows to build.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return 0
    }

    override fun getGroup(groupPosition: Int): String {
        return mListDataHeader[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosititon: Int): String {
        return ""
    }

    /**
     * Ids are plain positions, and hasStableIds returns false, so the list does not rely on them
     * across data changes.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val headerTitle = getGroup(groupPosition)
        // A recycled row is reused as is; the layout is inflated only when the list passes no
        // view.
        if (convertView == null) {
            val infalInflater = this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.item_menu_navigator, null)
        }

        val lblListHeader = convertView!!.findViewById<View>(R.id.nav_item_text) as TextView
        lblListHeader.text = headerTitle

        // Each bind replaces the list's previous group click listener, so only the last one is
        // active, and every one behaves the same. The lambda's groupPosition shadows the method
        // parameter, so the clicked position is used, not the bound one.
        expandList.setOnGroupClickListener { parent, v, groupPosition, id ->
            val activity = mContext as MapServiceActivity
            // Positions outside 0 to 7 match no branch and only fall through to returning false.
            when (groupPosition) {
                0 -> {
                    activity.unSetDrawer()
                    activity.goToScheduledV2()
                }
                1 -> {
                    activity.unSetDrawer()
                    activity.goToHistory()
                }
                2 -> {
                    activity.unSetDrawer()
                    activity.goToMyFavorites()
                }
                3 -> {
                    activity.unSetDrawer()
                    activity.goToNotifications()
                }
                4 -> {
                    activity.unSetDrawer()
                    activity.goToMyCards("MAIN_ACTIVITY")
                }
                5 -> {
                    activity.unSetDrawer()
                    // The current location is passed as it is, even when it is null.
                    activity.goToContactUs(singleton.currentLocation)
                }
                6 -> {
                    activity.unSetDrawer()
                    // Imprint opens only when the singleton has a current location; otherwise the
                    // activity's GPS check runs instead.
                    if (singleton.currentLocation != null)
                        activity.goToImprint()
                    else
                        activity.isGPSEnabled()
                }
                7 -> {
                    activity.unSetDrawer()
                    // Legal documents follow the same rule as imprint: with no current location,
                    // the GPS check runs instead.
                    if (singleton.currentLocation != null)
                        activity.goToLegalDocuments()
                    else
                        activity.isGPSEnabled()
                }
            }

            // Returning false lets the ExpandableListView apply its default expand or collapse
            // handling, which has no children to show here.
            false
        }

        return convertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        // getChild always returns an empty string, so any child row built here shows no text.
        val ChildTitle = getChild(groupPosition, childPosition)
        if (convertView == null) {

            val infalInflater = this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = infalInflater.inflate(R.layout.item_submenu_navigator, null)
        }
        val ChildList = convertView!!.findViewById<View>(R.id.nav_submenu_item_text) as TextView
        ChildList.text = ChildTitle
        expandList.setOnChildClickListener { expandableListView, view, groupPosition, childPosition, id ->
            val activity = mContext as MapServiceActivity

            false
        }


        return convertView
    }


    /**
     * Children are reported as selectable.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
