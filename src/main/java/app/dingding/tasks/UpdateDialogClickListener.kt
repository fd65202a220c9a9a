package app.dingding.tasks

import android.app.DownloadManager
import android.content.DialogInterface
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.clockin.helper.UpdateInfo
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.data.entity.TimeSlot
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.launch

class UpdateDialogClickListener(
    private val activity: MainActivity,
    private val data: Any,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            0 -> {
                val updateManager = activity.updateManager
                val context = updateManager.context
                // 清理之前下载的安装包
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.listFiles()?.forEach { file ->
                    if (file.name.startsWith("dingdinghelper-") && file.name.endsWith(".apk")) {
                        file.delete()
                    }
                }
                val updateInfo = data as UpdateInfo
                val version = updateInfo.versionName
                val fileName = "dingdinghelper-v$version.apk"
                val request = DownloadManager.Request(Uri.parse(updateInfo.downloadUrl))
                    .setTitle("\u9489\u9489\u52a9\u624b\u66f4\u65b0")
                    .setDescription("\u6b63\u5728\u4e0b\u8f7d v$version")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(false)
                val downloadId = updateManager.downloadManager.enqueue(request)
                Toast.makeText(activity, R.string.download_started, Toast.LENGTH_LONG).show()
                activity.registerDownloadCompleteReceiver(downloadId)
            }
            1 -> {
                val updateInfo = data as UpdateInfo
                activity.lifecycleScope.launch { activity.showUpdateInfo(updateInfo) }
            }
            else -> {
                val viewModel = activity.viewModel
                val slot = data as TimeSlot
                viewModel.viewModelScope.launch {
                    viewModel.repository.delete(slot)
                    activity.rescheduleAlarms()
                }
            }
        }
    }
}
