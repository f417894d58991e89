package com.sysania.shotl.Presentation.View.Components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sysania.domain.entities.SMSCode
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.greenrobot.eventbus.EventBus

/**
 * Receives the SMS that the SMS Retriever hands over after RegisterActivity or InsertCodeActivity
 * started it, and posts the 4-digit code it carries as an SMSCode on EventBus, where those screens
 * fill their four code boxes with it. Other messages and timeouts are ignored.
 */
class SMSBroadcastReceiver : BroadcastReceiver() {

    /**
     * The first group of exactly four digits in the message; the app hash at its end is a mix of
     * letters and digits, so it never matches on its own.
     */
    private val codePattern = Regex("\\b(\\d{4})\\b")

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return

        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        val code = codePattern.find(message)?.groupValues?.get(1) ?: return
        EventBus.getDefault().post(SMSCode(code[0].toString(), code[1].toString(), code[2].toString(), code[3].toString()))
    }
}
