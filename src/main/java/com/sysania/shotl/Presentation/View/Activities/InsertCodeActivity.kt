/*
 * Shows a screen where the user enters a four-digit code split across four single-digit boxes, and
 * passes that code to an injected presenter. Callers launch it through getCallingIntent, which
 * puts the validation token and username into the intent; onCreate hands both to the presenter
 * before it wires up the boxes and buttons. The boxes fill either from typing, with focus moving
 * forward box by box, or from an SMSCode posted on EventBus, which reaches this activity only
 * between onStart and onStop. Once READ_PHONE_STATE is checked or requested, the activity reads
 * the SIM line number and starts the SMS Retriever.
 */
package com.sysania.shotl.Presentation.View.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.sysania.domain.entities.SMSCode
import com.sysania.shotl.Injection.DependencyProvider
import com.sysania.shotl.Presentation.Contracts.IInsertCode
import com.sysania.shotl.R
import com.sysania.utils.Log
import com.google.android.gms.auth.api.phone.SmsRetriever
import kotterknife.bindView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class InsertCodeActivity :
  BaseActivity(),
  IInsertCode.View {
  // region members

  private val TAG = InsertCodeActivity::class.java.simpleName
  override fun getLayoutID(): Int = R.layout.activity_insert_code

  private val activityRoot: RelativeLayout by bindView(R.id.activity_insert_code)
  private val toolbar: Toolbar by bindView(R.id.toolbar)
  private val progressBar: ProgressBar by bindView(R.id.progress_bar)
  private val code1: EditText by bindView(R.id.et_input_code_1)
  private val code2: EditText by bindView(R.id.et_input_code_2)
  private val code3: EditText by bindView(R.id.et_input_code_3)
  private val code4: EditText by bindView(R.id.et_input_code_4)
  private val requestNewCode: TextView by bindView(R.id.txt_request_new_code)
  private val accept: Button by bindView(R.id.btnAccept)
  private var phoneFromSIMToSave: String? = null
  /**
   * The presenter is created along with the activity, attached in onCreate and detached in
   * onDestroy, so the listeners only call it while it holds this view.
   */
  private var presenter: IInsertCode.Presenter = DependencyProvider.provideInsertCodePresenter()

  // endregion

  // region interface

  override fun getActivityView(): View = activityRoot

  // endregion

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Attaching comes first, so the presenter already has its view before the following steps give
    // it data or the click listeners can reach it.
    presenter.attachView(this, this)
    setToolbar()
    getDataFromIntent()
    requestNewCode.text = getString(R.string.send_new_code).toSpanned()
    setBoxes()
    setListeners()
    // This runs last; when the permission is already granted it calls getPhone at once, which also
    // starts the SMS Retriever.
    requestPermissions()
  }

  override fun onStart() {
    super.onStart()
    try {
      // EventBus throws when a subscriber is registered twice, so the catch logs the repeat
      // instead of crashing the activity.
      EventBus.getDefault().register(this)
    } catch (e: Exception) {
      Log.d(TAG, "Event Bus has already registered.")
    }
  }

  override fun onStop() {
    try {
      // Pairing this with the register call in onStart limits onEvent delivery to the time the
      // activity is started.
      EventBus.getDefault().unregister(this)
    } catch (e: Exception) {
      Log.d(TAG, "Event Bus has already registered.")
    }

    super.onStop()
  }

  private fun setToolbar() {
    setSupportActionBar(toolbar)
    title = ""
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
  }

  private fun getDataFromIntent() {
    val validationToken = intent.getStringExtra(INTENT_VALIDATION_TOKEN)
    val username = intent.getStringExtra(USERNAME)
    // The !! make both extras mandatory: an intent built without getCallingIntent that lacks
    // either one throws NullPointerException here, during onCreate.
    presenter.setValidationToken(validationToken!!)
    presenter.setUsernameToRequestNewCode(username!!)
  }

  private fun setListeners() {
    toolbar.setNavigationOnClickListener { finish() }
    accept.setOnClickListener {
      // The box texts are joined in order, and an empty box adds nothing, so "1", "2", "", "4" is
      // sent as the three-character "124".
      val code = "${code1.text}${code2.text}${code3.text}${code4.text}"
      presenter.sendCode(code)
    }

    requestNewCode.setOnClickListener {
      presenter.requestNewCode()
    }


  }

  private fun setBoxes() {
    code1.inputType = InputType.TYPE_CLASS_NUMBER
    code2.inputType = InputType.TYPE_CLASS_NUMBER
    code3.inputType = InputType.TYPE_CLASS_NUMBER
    code4.inputType = InputType.TYPE_CLASS_NUMBER

    code1.requestFocus()  //  force the first one to have the blinking cursor

    // Each of the first three boxes moves focus to the next box once it holds text; code4 has no
    // watcher, so focus stays on it, and clearing a box does not move focus back.
    code1.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                     after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                 count: Int) {
        // if you enter something, move to the next
        if (code1.text.toString().isNotEmpty()) {
          code2.requestFocus()
        }
      }
    })

    code2.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                     after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                 count: Int) {
        // if you enter something, move to the next
        if (code2.text.toString().isNotEmpty()) {
          code3.requestFocus()
        }
      }
    })

    code3.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                     after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                 count: Int) {
        // if you enter something, move to the next
        if (code3.text.toString().isNotEmpty()) {
          code4.requestFocus()
        }
      }
    })
  }

  private fun requestPermissions() {
    // check permission
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
      != PackageManager.PERMISSION_GRANTED) {  //  means we donot have permission
      // Request code 1 is the value onRequestPermissionsResult matches on.
      ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)//parameters -> activity, arrayof(permission), request code
    } else {  //  means we have permission
      phoneFromSIMToSave = getPhone()
    }
  }

  /**
   * Returns the line number, or an empty string when the telephony service gives null or throws.
   * As a side effect it starts the SMS Retriever, so every granted path starts it exactly once.
   */
  fun getPhone(): String {
    var phone: String = ""
    val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    try {
      phone = telephonyManager.line1Number ?: ""
    }catch (e: Exception){ // no permission or no line number: keep the empty phone
    }

    Log.d(TAG, "\uD83D\uDCDE phoneWithCountryCode: $phone")

    // The SMS retriever is started from here once READ_PHONE_STATE is granted, and on a denial
    // from onRequestPermissionsResult: it needs no such permission.
    configureSMSAPIRetriever()

    return phone
  }

  private fun configureSMSAPIRetriever() {
    val client = SmsRetriever.getClient(this)

    // The Task<Void> will be successful if SmsRetriever was able to start,
    // and will fail if there was an error starting.
    val task = client.startSmsRetriever()
    task.addOnSuccessListener {
      Log.d(TAG, "\u2709\uFE0F SMS Retriever started! :)")
    }
    task.addOnFailureListener {
      Log.d(TAG, "\u2709\uFE0F SMS Retriever failed! :(")
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                          grantResults: IntArray) {
    // Results for any other request code are ignored.
    if (requestCode == 1) {
      // An empty grantResults counts as a denial, and the retriever is still started, because it
      // needs no permission.
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Log.d(TAG, "\uD83D\uDCDE Permission Granted")
        phoneFromSIMToSave = getPhone()
      } else {
        Log.d(TAG, "\uD83D\uDCDE Permission Denied")
        configureSMSAPIRetriever()
      }
    }
  }

  @Suppress("UNUSED")
  @Subscribe
  fun onEvent(smsCode: SMSCode) {
    // Filling the boxes in order fires the watchers above, so focus moves along and ends on code4.
    code1.setText(smsCode.n1)
    code2.setText(smsCode.n2)
    code3.setText(smsCode.n3)
    code4.setText(smsCode.n4)
  }

  override fun showProgressBar() {
    progressBar.show()
  }

  override fun hideProgressBar() {
    progressBar.hide()
  }

  override fun onDestroy() {
    presenter.detachView()
    super.onDestroy()
  }

  companion object {
    private const val INTENT_VALIDATION_TOKEN = "INTENT_VALIDATION-TOKEN"
    private const val USERNAME = "USERNAME"
    /**
     * This builds the only intent shape getDataFromIntent accepts; the extra keys are private, so
     * other code has to go through this method.
     */
    fun getCallingIntent(context: Context, validationToken: String, username: String): Intent {
      return Intent(context, InsertCodeActivity::class.java).apply {
        putExtra(INTENT_VALIDATION_TOKEN, validationToken)
        putExtra(USERNAME, username)
      }
    }
  }
}
