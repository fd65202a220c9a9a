/*
 * Tests the update check that MainActivity runs at start-up. A newer release is shown in a dialog,
 * downloaded through DownloadManager and handed to the package installer. A release that is not
 * newer, or no answering server, gives the no-update toast. Each test starts from freshApp, and
 * each UpdateStandIn is opened in a use block and closed when the block ends.
 */
package com.zentalin.dingdinghelper.ui

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.dingding.tasks.UpdateCheckCoroutine
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.resetAppSingletons
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.UpdateStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    @After
    fun forget() = resetAppSingletons()

    @Test
    fun newerReleaseShowsTheDialogDownloadsAndOpensTheInstaller() {
        val app = freshApp()
        // 2 × 1024 × 1024 bytes must show as 2.0 MB, and the 600 characters of notes must be cut
        // to 500 in the first dialog.
        UpdateStandIn("2.8.0", 2 * 1024 * 1024, "a".repeat(600)).use { server ->
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            awaitMain { ShadowDialog.getLatestDialog()?.message()?.contains("2.8.0") == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.message().contains("2.0 MB"))
            // The dialog keeps the first 500 of the 600 characters and appends three dots.
            assertTrue(dialog.message().endsWith("a".repeat(500) + "..."))

            // The neutral button opens a second dialog with the complete notes.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            awaitMain { ShadowDialog.getLatestDialog() !== dialog }
            val full = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("a".repeat(600), full.message())

            full.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
            awaitMain { downloads.requestCount == 1 }
            val request = shadowOf(downloads.getRequest(0))
            assertEquals(server.downloadUrl, request.uri.toString())
            assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dingdinghelper-v2.8.0.apk").path, request.destination.path)

            request.status = DownloadManager.STATUS_SUCCESSFUL
            // Id 0 is the one getRequest(0) read, so this broadcast reports that download as
            // complete.
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
            awaitMain { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
            // Finished inside the block, while the server is still open.
            activity.finish()
        }
    }

    @Test
    fun sameOrOlderReleaseOrNoServerShowsNoUpdate() {
        freshApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With freshApp's address and nothing answering there, the start-up check ends with no
        // update.
        awaitMain { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_update) }
        for (version in listOf("2.7.1", "2.6.9")) UpdateStandIn(version).use {
            // Clears the earlier toast, so the wait below passes only on a toast from this check.
            ShadowToast.reset()
            // Runs the check again directly in the activity's scope instead of rebuilding the
            // activity.
            activity.lifecycleScope.launch { UpdateCheckCoroutine(activity).run() }
            awaitMain { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_update) }
        }
    }
}
