/*
 * Sends a test mail with the app's test text and the current time. It calls
 * SmtpClient.sendClockInEmail off the main thread with the given host, port, login and recipient.
 * The result is posted to the push screen as DispatchRunnable kind 0, which shows the test mail
 * toast and re-enables the test button.
 */
package app.dingding.tasks

import app.clockin.helper.SmtpClient
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a test email to recipient and posts the result back to the activity.
 */
class TestMailSender(
    private val smtpHost: String,
    private val smtpPort: String,
    private val smtpUser: String,
    private val smtpPass: String,
    private val recipient: String,
    private val activity: PushSettingsActivity
) {
    suspend operator fun invoke() {
        val testText = activity.getString(R.string.email_test_text)
        // Timestamp pattern is "yyyy-MM-dd HH:mm:ss", zero-padded 24-hour time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val timeStr = sdf.format(Date())
        // withContext suspends the caller until the send finishes, so the result exists before it
        // is posted.
        val result = withContext(Dispatchers.IO) { SmtpClient.sendClockInEmail(smtpHost, smtpPort, smtpUser, smtpPass, recipient, true, testText, timeStr) }
        // DispatchRunnable kind 0 carries the email result; kind 1 is the ServerChan path.
        activity.runOnUiThread(DispatchRunnable(0, activity, result))
    }
}
