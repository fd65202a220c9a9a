package app.dingding.tasks

import app.clockin.helper.ServerChanSendTask
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends message through ServerChan with the app's default key and template, then shows the result.
 */
class ShowResultTask(private val activity: PushSettingsActivity, private val message: String) {
    suspend operator fun invoke() {
        val sendKey = activity.getString(R.string.serverchan_default_sendkey)
        val template = activity.getString(R.string.serverchan_default_template)
        // The network send runs on the IO dispatcher, away from the caller's thread.
        val result = withContext(Dispatchers.IO) { ServerChanSendTask(message, sendKey, template)() }
        // runOnUiThread runs at once if already on the main thread, otherwise it posts.
        activity.runOnUiThread(DispatchRunnable(1, activity, result))
    }
}
