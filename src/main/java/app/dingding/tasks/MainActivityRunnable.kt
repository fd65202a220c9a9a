/*
 * Follow-up work after the master switch flips, posted as a Runnable. Kind 0 builds the battery
 * optimisation dialog, whose buttons are MainDialogClickListener kinds 4 and 3. Any other kind
 * launches MainActivitySwitchReset in the activity's lifecycle scope.
 */
package app.dingding.tasks

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.MainActivity
import com.zentalin.dingdinghelper.util.PermissionHelper
import kotlinx.coroutines.launch

/**
 * Runs shortly after the master switch changes. kind 0 (switched on): offers to lift the battery
 * optimisation while it still applies; kind 1 (switched off): brings the stored state and the
 * switch back in line.
 */
class MainActivityRunnable(
    private val activity: MainActivity,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            // The check runs when the runnable fires, so an exemption granted in the meantime
            // means no dialog appears.
            0 -> if (!PermissionHelper(activity).isIgnoringBatteryOptimizations()) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.battery_dialog_title)
                    .setMessage(R.string.battery_dialog_msg)
                    .setPositiveButton(R.string.battery_dialog_go, MainDialogClickListener(activity, 4))
                    .setNegativeButton(R.string.battery_dialog_done, MainDialogClickListener(activity, 3))
                    .show()
            }
            else -> activity.lifecycleScope.launch { MainActivitySwitchReset(activity) }
        }
    }
}
