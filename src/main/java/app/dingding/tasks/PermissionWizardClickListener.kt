/*
 * Runs the permission wizard's two button actions against the PermissionWizardActivity it wraps,
 * chosen by kind. One action reads the activity's current state and sends the user to the matching
 * system screen, or closes the wizard once the state is COMPLETED. The other checks each
 * permission again in a fixed order and passes the first one still missing back through
 * PermissionWizardActivity.updateState. The state that the first action reads is therefore the one
 * the second action last set. Both actions run inside with(activity), so state, permissionHelper,
 * preferencesManager, lifecycleScope and finish all belong to that activity.
 */
package app.dingding.tasks

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import app.clockin.helper.RomType
import app.clockin.helper.SystemPropertyUtil
import app.settings.SettingsStore
import app.settings.dataStore
import com.zentalin.dingdinghelper.ui.PermissionWizardActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The same class serves two buttons. kind selects the behaviour once, at construction, and does
 * not change afterwards.
 */
class PermissionWizardClickListener(
    private val activity: PermissionWizardActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only 0 opens a settings screen. Every other kind value, negative ones included, does the
        // re-check.
        when (kind) {
            0 -> showCurrentPermissionScreen()
            else -> refreshPermissionState()
        }
    }

    /**
     * 显示当前权限配置界面
     */
    private fun showCurrentPermissionScreen() = with(activity) {
        // States with no branch here fall through to the empty else, so the click does nothing.
        when (state) {
            PermissionType.NOTIFICATION -> {
                // 请求通知权限
                permissionHelper.requestNotificationPermission()
            }

            PermissionType.NOTIFICATION_LISTENER -> {
                val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                // The flag lets the settings screen start from target whatever kind of Context it
                // is.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                permissionHelper.target.startActivity(intent)
            }

            PermissionType.ACCESSIBILITY_SERVICE -> {
                // 打开系统无障碍设置页面
                permissionHelper.openAccessibilitySettings()
            }

            PermissionType.BATTERY_OPTIMIZATION -> {
                // 打开电池优化白名单设置
                permissionHelper.requestIgnoreBatteryOptimizations()
            }

            PermissionType.EXACT_ALARM -> {
                // 打开精确闹钟权限设置
                permissionHelper.openExactAlarmSettings()
            }

            PermissionType.OVERLAY -> {
                // 打开悬浮窗权限设置
                permissionHelper.openOverlaySettings()
            }

            PermissionType.AUTO_START -> {
                // DataStore edit is a suspend call. Because it runs first, the auto-start settings
                // screen opens only after the flag has been written.
                lifecycleScope.launch {
                    // 记录已显示自启动权限引导
                    preferencesManager.context.dataStore.edit { it[SettingsStore.guideAutoStartShownKey] = true }
                    // 打开自启动权限设置
                    permissionHelper.openAutoStartSettings()
                }
            }

            PermissionType.COMPLETED -> {
                // 权限配置完成，关闭向导
                finish()
            }

            else -> {
            }
        }
    }

    /**
     * 刷新权限状态
     */
    private fun refreshPermissionState() = with(activity) {
        // The permission checks and the flow read below run inside a coroutine tied to the
        // activity's lifecycle, so the whole re-check is dropped if the activity is destroyed.
        lifecycleScope.launch {
            // 重新检测所有权限状态
            val permissionsToCheck = mutableListOf<PermissionType>()

            if (!permissionHelper.hasNotificationPermission()) {
                permissionsToCheck.add(PermissionType.NOTIFICATION)
            }
            if (!permissionHelper.isNotificationListenerEnabled()) {
                permissionsToCheck.add(PermissionType.NOTIFICATION_LISTENER)
            }
            if (!permissionHelper.isAccessibilityServiceEnabled()) {
                permissionsToCheck.add(PermissionType.ACCESSIBILITY_SERVICE)
            }
            if (!permissionHelper.isIgnoringBatteryOptimizations()) {
                permissionsToCheck.add(PermissionType.BATTERY_OPTIMIZATION)
            }
            if (!permissionHelper.canScheduleExactAlarms()) {
                permissionsToCheck.add(PermissionType.EXACT_ALARM)
            }
            if (!Settings.canDrawOverlays(permissionHelper.target)) {
                permissionsToCheck.add(PermissionType.OVERLAY)
            }
            // Any ROM type other than ORIGIN counts as custom. Only custom ROMs are ever offered
            // the AUTO_START step.
            val isCustomRom = SystemPropertyUtil.ROM_TYPE.value != RomType.ORIGIN
            // first() suspends until the flow produces its current value and then stops
            // collecting.
            val autoStartGuideShown = preferencesManager.getAutoStartGuideShown().first()
            // 非原生系统且尚未显示过自启动权限引导时，才需要配置自启动权限
            if (isCustomRom && !autoStartGuideShown) {
                permissionsToCheck.add(PermissionType.AUTO_START)
            }

            // The order of the checks above sets the priority. For example, if only the listener
            // and battery checks fail, the list is [NOTIFICATION_LISTENER, BATTERY_OPTIMIZATION]
            // and the new state is NOTIFICATION_LISTENER. An empty list gives COMPLETED.
            val newState = permissionsToCheck.firstOrNull() ?: PermissionType.COMPLETED
            PermissionWizardActivity.updateState(activity, newState)
        }
    }
}
