package app.dingding.tasks

import android.widget.CompoundButton
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.launch

/**
 * kind 0 routes the change to PushEnableTask and any other value to EmailEnableTask. Both receive
 * the new checked state.
 */
class PushSettingsCheckedListener(
    private val activity: PushSettingsActivity,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> activity.lifecycleScope.launch { PushEnableTask(activity, isChecked)() }
            else -> activity.lifecycleScope.launch { EmailEnableTask(activity, isChecked)() }
        }
    }
}
