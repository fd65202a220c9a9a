/*
 * Entry points behind the push settings screen's test and save buttons. They run the SMTP or
 * ServerChan send on the IO dispatcher, through TestMailSender, TestPushSender or SmtpClient. The
 * result goes to DispatchRunnable on the UI thread, which shows a toast and re-enables the button
 * by kind: 0 is the test mail, 1 the test push, and any other kind the save check.
 */
package app.dingding.tasks

import android.widget.Toast
import app.clockin.helper.SendOutcome
import app.clockin.helper.SendResult
import app.clockin.helper.SmtpClient
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The mail fields as entered, trimmed; the sender falls back to the username. */
private fun mailFields(activity: PushSettingsActivity): List<String> {
    val b = activity.binding
    // The order is host, port, username, password, from, and the destructuring in SmtpTestSend
    // relies on it.
    val fields = listOf(b.smtpHostInput, b.smtpPortInput, b.usernameInput, b.passwordInput, b.fromInput)
        .map { it.text.toString().trim() }
    return if (fields[4].isBlank()) fields.take(4) + fields[2] else fields
}

/** Test tap: stores the entered key, then sends a test mail when host, port, username and password are filled. */
object SmtpTestSend {
    suspend fun test(activity: PushSettingsActivity, sendKey: String) {
        // Runs before the field check, so the key is written even when no mail is sent.
        PushKeyWriter(activity, sendKey)()
        // Destructures by position: the fifth entry, from, is passed to TestMailSender as the
        // recipient.
        val (host, port, user, pass, from) = mailFields(activity)
        // If any of these four is blank, no mail is sent and no result toast is shown.
        if (host.isNotBlank() && port.isNotBlank() && user.isNotBlank() && pass.isNotBlank()) {
            TestMailSender(host, port, user, pass, from, activity)()
        }
    }
}

/** Test tap: a test push with the entered key. */
object PushTestSend {
    suspend fun test(activity: PushSettingsActivity, sendKey: String) {
        TestPushSender(activity, sendKey)()
    }
}

/** Save tap: stores the key and the mail settings. */
object SmtpConfigSave {
    suspend fun save(activity: PushSettingsActivity, sendKey: String, smtpHost: String, smtpPort: String, smtpUser: String, smtpPass: String, smtpFrom: String) {
        SmtpConfigSaveTask(activity, sendKey, smtpHost, smtpPort, smtpUser, smtpPass, smtpFrom)()
    }
}

/** Save tap with complete mail settings: checks them by sending a mail, then gives the save button back. */
object SmtpSettingsSave {
    suspend fun save(smtpHost: String, smtpPort: String, smtpUser: String, smtpPass: String, smtpFrom: String, activity: PushSettingsActivity) {
        val message = activity.getString(R.string.email_test_text)
        // The send time uses the same zero-padded 24-hour pattern as the test mail.
        val timeStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        val result = withContext(Dispatchers.IO) {
            SmtpClient.sendClockInEmail(smtpHost, smtpPort, smtpUser, smtpPass, smtpFrom, true, message, timeStr)
        }
        // Kind 2 falls into DispatchRunnable's save branch, with the save toasts and the save
        // button.
        activity.runOnUiThread(DispatchRunnable(2, activity, result))
    }
}

/**
 * Shows a send result and gives back the button that started it: kind 0 the test mail and kind 1
 * the test push (test button), any other kind the mail check of a save (save button).
 */
class DispatchRunnable(private val kind: Int, private val activity: PushSettingsActivity, private val result: SendResult) : Runnable {
    /**
     * Lets a ServerChan SendOutcome use the same display by copying its error and success into a
     * SendResult.
     */
    constructor(kind: Int, activity: PushSettingsActivity, result: SendOutcome) : this(kind, activity, SendResult(result.error, result.success))

    override fun run() {
        // Picks the success and failure strings by kind, so kind 1 uses the push test pair and
        // kind 2 the save pair.
        val (ok, failed) = when (kind) {
            0 -> R.string.toast_email_test_ok to R.string.toast_email_test_failed
            1 -> R.string.toast_push_test_ok to R.string.toast_push_test_failed
            else -> R.string.toast_smtp_saved to R.string.toast_smtp_check_failed
        }
        // The failure string takes the error as its format argument, while the success string
        // takes none.
        val text = if (result.success) activity.getString(ok) else activity.getString(failed, result.error)
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
        // Kinds 0 and 1 started from the test button, and every other kind from the save button.
        val button = if (kind == 0 || kind == 1) activity.binding.testButton else activity.binding.saveButton
        button.isEnabled = true
        // Restores the button's label along with enabling it.
        button.text = activity.getString(if (kind == 0 || kind == 1) R.string.push_test else R.string.push_save)
    }
}
