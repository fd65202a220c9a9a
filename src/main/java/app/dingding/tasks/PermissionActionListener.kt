/*
 * Maps a permission row's index to the action that opens the matching system setting or request.
 * PermissionRowsRenderer builds one listener per row, using indices 0 to 6, and passes it as the
 * row's destination. Invoking the listener dispatches on that index.
 */
package app.dingding.tasks

import android.content.Intent
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.ui.PermissionStatusActivity
import kotlinx.coroutines.launch
import app.settings.dataStore
import app.settings.SettingsStore

class PermissionActionListener(
    private val activity: PermissionStatusActivity,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                activity.permissionHelper.requestNotificationPermission()
            }
            1 -> {
                // The settings screen is opened through the helper's target with NEW_TASK set.
                // Android requires that flag when an activity is started from a non-activity
                // context.
                activity.permissionHelper.target.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            2 -> activity.permissionHelper.openAccessibilitySettings()
            3 -> {
                activity.permissionHelper.requestIgnoreBatteryOptimizations()
            }
            4 -> {
                activity.permissionHelper.openExactAlarmSettings()
            }
            5 -> {
                activity.permissionHelper.openOverlaySettings()
            }
            else -> {
                // Any index outside 0 to 5 lands here, including the 6 used for the auto-start
                // row. The flag is written to DataStore before the auto-start settings open,
                // inside the same coroutine, so the write finishes first.
                activity.lifecycleScope.launch {
                    activity.preferencesManager.context.dataStore.edit { it[SettingsStore.guideAutoStartShownKey] = true }
                    activity.permissionHelper.openAutoStartSettings()
                }
            }
        }
    }
}
