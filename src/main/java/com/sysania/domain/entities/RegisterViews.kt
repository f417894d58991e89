package com.sysania.domain.entities

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.hbb20.CountryCodePicker

/**
 * The views of the sign-up screen, handed as one holder to the code that fills each form screen
 * and reads the answers back. Null until the screen sets them.
 */
class RegisterViews {
    var title: TextView? = null
    var subtitle: TextView? = null
    var layoutInput1: LinearLayout? = null
    var layoutInput2a: LinearLayout? = null
    var layoutInput2b: LinearLayout? = null
    var input1: EditText? = null
    var input2a: EditText? = null
    var input2b: EditText? = null
    var imgInput1: ImageView? = null
    var imgInput2a: ImageView? = null
    var imgInput2b: ImageView? = null
    var layoutCentralImg: RelativeLayout? = null
    var centralImg: ImageView? = null
    var layoutDoubleButtons: LinearLayout? = null
    var btnFirstChoice: Button? = null
    var btnSecondChoice: Button? = null
    var layoutLocation: RelativeLayout? = null
    /**
     * The four one-digit boxes of the SMS code, and the text below them.
     */
    var layoutInput3: LinearLayout? = null
    var input3_1: EditText? = null
    var input3_2: EditText? = null
    var input3_3: EditText? = null
    var input3_4: EditText? = null
    var txtSeparateInputs: TextView? = null
    var layoutCheckBox: LinearLayout? = null
    var checkBox1: CheckBox? = null
    var txtCheckBox1: TextView? = null
    var checkBox2: CheckBox? = null
    var txtCheckBox2: TextView? = null
    var checkBox3: CheckBox? = null
    var txtCheckbox3: TextView? = null
    var layoutCheckBoxRight: RelativeLayout? = null
    var layoutOtherData: RelativeLayout? = null
    var birthdate: EditText? = null
    var dateBirth: TextView? = null
    var spinner1: Spinner? = null
    var spinner2: Spinner? = null
    var switch1: Switch? = null
    var layoutPhone: RelativeLayout? = null
    var phone: EditText? = null
    var ccp: CountryCodePicker? = null
}
