/*
 * Shows an error screen with only a toolbar, whose up arrow closes it. It is launched through
 * getCallingIntent, which adds no extras.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.sysania.shotl.R
import kotterknife.bindView

class ErrorActivity : BaseActivity(){
    companion object {
        fun getCallingIntent(context: Context): Intent = Intent(context, ErrorActivity::class.java)
    }

    private val TAG: String = ErrorActivity::class.java.simpleName

    private val activityLayout: RelativeLayout by bindView(R.id.activity_error)
    private val toolbar: Toolbar by bindView(R.id.toolbar)

    override fun getLayoutID(): Int = R.layout.activity_error
    override fun getActivityView(): View = activityLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbar()
        setListeners()
    }

    private fun setToolbar () {
        setSupportActionBar(toolbar)
        // An empty title leaves only the navigation arrow on the toolbar.
        title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }


    private fun setListeners () {
        // Closing the screen returns to whatever activity is beneath it in the back stack.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

}
