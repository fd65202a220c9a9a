package app.dingding.tasks

import app.clockin.helper.SmtpClient
import app.dingding.util.MutableStringRef
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends a test email to the address currently in valueRef and posts the result back to the
 * activity.
 */
class LogEntryWriter(
    private val titleText: String,
    private val bodyText: String,
    private val tag: String,
    private val detail: String,
    private val valueRef: MutableStringRef,
    private val activity: PushSettingsActivity
) {
    suspend operator fun invoke() {
        val recipient = valueRef.value
        val defaultHost = activity.getString(R.string.email_default_host)
        // Timestamp pattern is "yyyy-MM-dd HH:mm:ss", zero-padded 24-hour time.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val timeStr = sdf.format(Date())
        val result = withContext(Dispatchers.IO) { SmtpClient.sendClockInEmail(titleText, bodyText, tag, detail, recipient, true, defaultHost, timeStr) }
        // DispatchRunnable kind 0 carries the email result; kind 1 is the ServerChan path.
        activity.runOnUiThread(DispatchRunnable(0, activity, result))
    }
}
