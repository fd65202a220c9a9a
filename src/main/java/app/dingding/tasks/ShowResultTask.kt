package app.dingding.tasks

import app.clockin.helper.ServerChanSendTask
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the app's test text and title through ServerChan to the key in message (the key entered on
 * the screen), then shows the result.
 */
class ShowResultTask(private val activity: PushSettingsActivity, private val message: String) {
    suspend operator fun invoke() {
        val text = activity.getString(R.string.serverchan_default_sendkey)
        val template = activity.getString(R.string.serverchan_default_template)
        // The network send runs on the IO dispatcher, away from the caller's thread.
        val result = withContext(Dispatchers.IO) { ServerChanSendTask(text, message, template)() }
        // runOnUiThread runs at once if already on the main thread, otherwise it posts.
        activity.runOnUiThread(DispatchRunnable(1, activity, result))
    }
}
