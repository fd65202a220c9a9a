/*
 * Test push flow: builds a ServerChanSendTask from two app strings and the given key, runs it, and
 * reports through DispatchRunnable kind 1. That kind's SendOutcome constructor turns the result
 * into a SendResult.
 */
package app.dingding.tasks

import app.clockin.helper.ServerChanSendTask
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the app's test text and title through ServerChan to sendKey (the key entered on the
 * screen), then shows the result.
 */
class TestPushSender(private val activity: PushSettingsActivity, private val sendKey: String) {
    suspend operator fun invoke() {
        // The test text becomes the message, and the default template becomes the title.
        val text = activity.getString(R.string.serverchan_test_text)
        val template = activity.getString(R.string.serverchan_default_template)
        // The network send runs on the IO dispatcher, away from the caller's thread.
        val result = withContext(Dispatchers.IO) { ServerChanSendTask(text, sendKey, template)() }
        // runOnUiThread runs at once if already on the main thread, otherwise it posts.
        activity.runOnUiThread(DispatchRunnable(1, activity, result))
    }
}
