package app.dingding.tasks

import android.app.PendingIntent
import android.content.Intent
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.work.WorkManager
import app.core.KeepAliveUtils
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.receiver.AlarmReceiver
import com.zentalin.dingdinghelper.service.KeepAliveService
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.launch

class MainCheckedChangeListener(
    private val activity: MainActivity,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                if (isChecked) {
                    if (!activity.hasAllPermissions()) {
                        activity.binding.enableSwitch.isChecked = false
                        val msg = buildString {
                            append(activity.getString(R.string.permissions_required_dialog_msg))
                            activity.missingItems.forEachIndexed { i, item -> appendLine("${i + 1}. $item") }
                            append(activity.getString(R.string.permissions_go_setup))
                        }
                        AlertDialog.Builder(activity).apply {
                            setTitle(R.string.permissions_required_dialog_title)
                            setMessage(msg)
                            setPositiveButton(R.string.permissions_go_to_setup, MainDialogClickListener(activity, 1))
                            setNegativeButton(R.string.cancel, null)
                            setCancelable(false)
                            show()
                        }
                        return
                    }
                    activity.viewModel.setEnabled(true)
                    try {
                        activity.startForegroundService(Intent(activity, KeepAliveService::class.java))
                        KeepAliveUtils.scheduleKeepAlive(activity)
                        activity.binding.root.postDelayed(MainActivityRunnable(activity, 0), 500)
                    } catch (e: Exception) {
                        Toast.makeText(activity, activity.getString(R.string.toast_start_failed, e.message), Toast.LENGTH_SHORT).show()
                    }
                    activity.rescheduleAlarms()
                } else {
                    activity.viewModel.setEnabled(false)
                    // 取消已安排的闹钟
                    val scheduler = activity.alarmScheduler
                    val context = scheduler.context
                    val intent = Intent(context, AlarmReceiver::class.java)
                    intent.action = "com.zentalin.dingdinghelper.ACTION_TRIGGER_ALARM"
                    val pendingIntent = PendingIntent.getBroadcast(
                        context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    scheduler.alarmManager.cancel(pendingIntent)
                    activity.stopService(Intent(activity, KeepAliveService::class.java))
                    WorkManager.getInstance(activity).cancelUniqueWork("keep_alive_check")
                    activity.lifecycleScope.launch { activity.clearNextTriggerTime() }
                    activity.binding.root.postDelayed(MainActivityRunnable(activity, 1), 500)
                }
            }
        }
    }
}
