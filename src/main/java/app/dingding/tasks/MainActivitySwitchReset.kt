/*
 * If the feature is on, turns it off in both the view model and the on-screen switch.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.first

suspend fun MainActivitySwitchReset(activity: MainActivity) {
        if (activity.viewModel.isEnabled.first()) {
            activity.viewModel.setEnabled(false)
            activity.binding.enableSwitch.isChecked = false
        }
}
