/*
 * Rebuilds the permission status screen. It first reads every permission state on a background
 * dispatcher into one PermissionStatus snapshot. Then, back on the caller's dispatcher, it clears
 * the old rows and appends seven new rows in a fixed order. The views are changed after
 * withContext returns, so this must be called from the main thread. Each row's
 * PermissionActionListener index matches the row's position. The row order here and the index
 * switch in PermissionActionListener must therefore stay in step.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PermissionStatusActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import android.provider.Settings
import app.clockin.helper.RomType
import app.clockin.helper.SystemPropertyUtil

suspend fun PermissionRowsRenderer(activity: PermissionStatusActivity) {
        // All checks, including the DataStore read, run off the main thread. They are read once,
        // so every row reflects the same moment.
        val status = withContext(Dispatchers.Default) {
            val hasNotification = activity.permissionHelper.hasNotificationPermission()
            val hasListener = activity.permissionHelper.isNotificationListenerEnabled()
            val hasAccessibility = activity.permissionHelper.isAccessibilityServiceEnabled()
            val isIgnoringBatteryOptimizations = activity.permissionHelper.isIgnoringBatteryOptimizations()
            val canScheduleExactAlarms = activity.permissionHelper.canScheduleExactAlarms()
            // Overlay permission is asked of the platform directly, with the helper's target as
            // context, rather than through a helper method.
            val canDrawOverlays = Settings.canDrawOverlays(activity.permissionHelper.target)
            val romType = SystemPropertyUtil.ROM_TYPE.value
            val guideAutoStartShown = activity.preferencesManager.guideAutoStartShown.first()
            PermissionStatus(
                hasNotification = hasNotification,
                hasListener = hasListener,
                hasAccessibility = hasAccessibility,
                isIgnoringBatteryOptimizations = isIgnoringBatteryOptimizations,
                canScheduleExactAlarms = canScheduleExactAlarms,
                canDrawOverlays = canDrawOverlays,
                romType = romType,
                guideAutoStartShown = guideAutoStartShown
            )
        }
        // Child 0 is kept and every later child is removed, so a repeat call does not duplicate
        // rows. For example, 8 children gives removeViews(1, 7). With one child or none, nothing
        // is removed.
        if (activity.binding.container.childCount > 1) {
            activity.binding.container.removeViews(1, activity.binding.container.childCount - 1)
        }
        // For these first six rows the state flag follows the permission check directly, and
        // isWarning is always false. Only the auto-start row below can set it.
        activity.addStatusRow(
            activity.getString(R.string.perm_notification),
            activity.getString(if (status.hasNotification) R.string.perm_granted else R.string.perm_not_granted),
            status.hasNotification, isWarning = false, iconRes = R.drawable.ic_check_circle, destination = PermissionActionListener(activity, 0))
        activity.addStatusRow(
            activity.getString(R.string.perm_notification_listener),
            activity.getString(if (status.hasListener) R.string.perm_listener_connected else R.string.perm_listener_not_connected),
            status.hasListener, isWarning = false, iconRes = R.drawable.ic_check_circle, destination = PermissionActionListener(activity, 1))
        activity.addStatusRow(
            activity.getString(R.string.perm_accessibility),
            activity.getString(if (status.hasAccessibility) R.string.perm_acc_enabled else R.string.perm_acc_not_enabled),
            status.hasAccessibility, isWarning = false, iconRes = R.drawable.ic_accessibility, destination = PermissionActionListener(activity, 2))
        activity.addStatusRow(
            activity.getString(R.string.perm_battery_optimization),
            activity.getString(if (status.isIgnoringBatteryOptimizations) R.string.perm_battery_ignored else R.string.perm_battery_restricted),
            status.isIgnoringBatteryOptimizations, isWarning = false, iconRes = R.drawable.ic_battery, destination = PermissionActionListener(activity, 3))
        activity.addStatusRow(
            activity.getString(R.string.perm_exact_alarm),
            activity.getString(if (status.canScheduleExactAlarms) R.string.perm_alarm_allowed else R.string.perm_alarm_not_allowed),
            status.canScheduleExactAlarms, isWarning = false, iconRes = R.drawable.ic_alarm, destination = PermissionActionListener(activity, 4))
        activity.addStatusRow(
            activity.getString(R.string.perm_overlay),
            activity.getString(if (status.canDrawOverlays) R.string.perm_overlay_allowed else R.string.perm_overlay_not_allowed),
            status.canDrawOverlays, isWarning = false, iconRes = R.drawable.ic_overlay, destination = PermissionActionListener(activity, 5))
        // 自启动项始终显示；非 ORIGIN ROM 上以禁用状态显示，点击仍会打开设置。
        val isOriginRom = status.romType == RomType.ORIGIN
        // Index 6 has no case of its own in PermissionActionListener. It falls through to the else
        // branch, which records the auto-start flag and then opens the settings.
        activity.addStatusRow(
            activity.getString(R.string.perm_auto_start),
            activity.getString(if (isOriginRom) R.string.perm_auto_start_desc else R.string.perm_auto_start_not_supported),
            isOriginRom,
            isWarning = !isOriginRom,
            iconRes = R.drawable.ic_launch,
            destination = PermissionActionListener(activity, 6)
        )
}
