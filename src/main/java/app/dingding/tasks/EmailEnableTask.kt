/*
 * Saves the push screen's email switch as a single edit to the settings data store, reached
 * through the preferences manager's context.
 */
package app.dingding.tasks

import app.dingding.util.editStore
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.ui.PushSettingsActivity

/**
 * Stores the email enabled flag exactly as passed; false switches it off.
 */
class EmailEnableTask(private val activity: PushSettingsActivity, private val enabled: Boolean) {
    suspend operator fun invoke() {
        val helper = activity.preferencesManager
        editStore(DataStores.getSettingsDataStore(helper.context), SettingsStore.emailEnabledKey, enabled)
    }
}
