/*
 * Shows contact details for an area, driven by the IContactUs presenter, which is attached in
 * onCreate and detached in onDestroy. An optional location from the launch intent is passed to the
 * presenter when it asks for the areas. The presenter then calls back into the View methods here
 * to toggle the progress bar, the area spinner and the info block. The phoneArea and urlArea
 * fields carry values from those callbacks to the click listeners that open the dialer or the
 * link.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.sysania.domain.entities.ContactInfoArea
import com.sysania.domain.entities.Info
import com.sysania.domain.entities.ShotlLocation
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IContactUs
import com.sysania.shotl.R
import com.sysania.utils.Log
import kotterknife.bindView

class ContactUsActivity : BaseActivity(), IContactUs.View {

    companion object {
        private const val CURRENT_LOCATION = "CURRENT_LOCATION"
        /**
         * The location extra is added only when non-null, so a caller passing null leaves
         * getInfoIntent reading null. It goes in through putExtra and comes back through
         * getSerializableExtra, so ShotlLocation travels as a Serializable.
         */
        fun getCallingIntent(context: Context, currentLocation: ShotlLocation?): Intent {
            val intent = Intent(context, ContactUsActivity::class.java)
            currentLocation?.run { intent.putExtra(CURRENT_LOCATION, currentLocation) }
            return intent
        }
    }

    private val TAG: String = ContactUsActivity::class.java.simpleName

    private val presenter: IContactUs.Presenter = DependencyProvider.provideContactUsPresenter()
    private var currentLocation: ShotlLocation? = null

    private val activityLayout: RelativeLayout by bindView(R.id.activity_contact_us)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)
    private val layoutSpinnerAreas: RelativeLayout by bindView(R.id.relative_select_area)
    private val spinnerAreas: Spinner by bindView(R.id.sp_areas)
    private val layoutContactInfoArea: LinearLayout by bindView(R.id.linear_contact_info)
    private val phoneNumber: TextView by bindView(R.id.phone_numer)
    private val email: TextView by bindView(R.id.email)
    private val contactTimes: TextView by bindView(R.id.contact_times)
    private val mVersion: TextView by bindView(R.id.version_name)
    private val layoutPhoneTime: RelativeLayout by bindView(R.id.layout_phone_time)
    private val layoutEmail: RelativeLayout by bindView(R.id.layout_contact_email)
    private val externalInfoUrl: TextView by bindView(R.id.txt_external_info_url)

    /**
     * Phone used by the dial action; showInfoArea and spinner selection both overwrite it, and the
     * latest write wins.
     */
    private var phoneArea: String? = null

    /**
     * Link opened by the link row; only showInfoArea sets it, and only when the area has a
     * non-empty URL.
     */
    private var urlArea: String? = null

    override fun getLayoutID(): Int = R.layout.activity_contact_us
    override fun getActivityView(): View = activityLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.attachView(this, this)
        // Must run before getContactInfoSortedByArea, which passes the currentLocation this call
        // fills.
        getInfoIntent()
        setToolbar()
        getContactInfoSortedByArea()
        setVersionName()
        setListeners()
    }


    private fun getInfoIntent() {
        // The cast is to a nullable type, so a missing extra yields null instead of throwing.
        currentLocation = intent.getSerializableExtra(CURRENT_LOCATION) as ShotlLocation?
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        setTitle(R.string.help_contact)
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_text_color))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun getContactInfoSortedByArea() {
        presenter.getContactInfoAreas(currentLocation)
    }

    /*Implementation IContactUs.View*/

    override fun showProgressBar() {
        show(progressBar)
    }

    override fun hideProgressBar() {
        hide(progressBar)
    }

    override fun showSpinnerAreas(areaNames: List<String>) {
        show(layoutSpinnerAreas)

        // The adapter shows areaNames in list order, so a spinner position maps straight to an
        // index in that list.
        val adapter: ArrayAdapter<String> = ArrayAdapter(this@ContactUsActivity, R.layout.support_simple_spinner_dropdown_item, areaNames)
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        spinnerAreas.adapter = adapter


        spinnerAreas.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d(TAG, "SELECTED1: ${adapterView.selectedItem}")
                Log.d(TAG, "SELECTED2: $position")

                // position is the index in areaNames. The selection is updated first, so the phone
                // read next belongs to this area.
                presenter.selectArea(position)

                phoneArea = presenter.getPhoneSelectedArea()
                Log.d(TAG, "phone area selected: $phoneArea")

            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Log.d(TAG, "NOTHING SELECTED: ${adapterView.selectedItem}")
            }
        }


    }

    override fun hideSpinnerAreas() {
        hide(layoutSpinnerAreas)
    }


    /**
     * The area may be null. Every check then sees null, so the email, link and contact-time rows
     * are hidden. Its phone is kept for the dial action, also when no spinner is shown.
     */
    override fun showInfoArea(contactInfoSelectedArea: ContactInfoArea?) {
        show(layoutContactInfoArea)
        phoneArea = contactInfoSelectedArea?.phone

        // A null or empty phone clears the text, so a previous area's number is not left on
        // screen.
        if (!contactInfoSelectedArea?.phone.isNullOrEmpty())
            phoneNumber.text = contactInfoSelectedArea?.phone
        else phoneNumber.text = ""
        if (!contactInfoSelectedArea?.email.isNullOrEmpty()) {
            show(layoutEmail)
            email.text = contactInfoSelectedArea?.email
        } else hide(layoutEmail)

        if (!contactInfoSelectedArea?.externalInfoUrl.isNullOrEmpty()) {
            show(externalInfoUrl)
            // The row always shows the same string resource; the actual URL is only kept in
            // urlArea for the click listener.
            externalInfoUrl.text = getString(R.string.contact_extra_information).toSpanned()
            urlArea = contactInfoSelectedArea?.externalInfoUrl
        } else
            hide(externalInfoUrl)

        if (!contactInfoSelectedArea?.contactTimes.isNullOrEmpty()) {
            show(layoutPhoneTime)
            this.contactTimes.text = contactInfoSelectedArea?.contactTimes
        } else hide(layoutPhoneTime)
    }

    override fun hideInfoArea() {
        hide(layoutContactInfoArea)
    }


    private fun setVersionName() {
        // Formats the app's version name into the R.string.version template.
        mVersion.text = getString(R.string.version, Info.App().versionName())
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        phoneNumber.setOnClickListener {
            // Dials only when phoneArea is non-empty and the presenter's checkHasNumbers accepts
            // it. ACTION_DIAL opens the dialer prefilled rather than placing the call; for
            // example, "900 100" becomes the URI "tel:900 100".
            if (!phoneArea.isNullOrEmpty() && presenter.checkHasNumbers(phoneArea!!)) {
                val phoneUri = "tel:" + phoneArea!!
                val goToCall = Intent(Intent.ACTION_DIAL)
                goToCall.data = Uri.parse(phoneUri)
                startActivity(goToCall)
            }
        }

        externalInfoUrl.setOnClickListener {
            // Does nothing until showInfoArea has stored a URL.
            urlArea?.run { goToContactInfoUrl(this) }
        }
    }

    override fun onDestroy() {
        // Detaches before the base teardown so the presenter stops calling back into this view.
        presenter.detachView()
        super.onDestroy()
    }
}
