/*
 * Handles acceptance of the terms. It stores the acceptance flag, then continues start-up, all in
 * one coroutine tied to the activity's lifecycle.
 */
package app.dingding.tasks

import androidx.lifecycle.lifecycleScope
import app.dingding.util.editStore
import app.settings.SettingsStore
import app.settings.dataStore
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.launch

/** The terms dialog's accept button: stores the acceptance and goes on with the start-up. */
class AppSetupFunction(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            // Written before start-up continues, so a later launch already finds the terms
            // accepted.
            editStore(activity.dataStore, SettingsStore.acceptedPrivacyPolicyKey, true)
            StartupPrefsCoroutine(activity)
        }
    }
}
