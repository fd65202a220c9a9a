/*
 * Saves the given string under the ServerChan key preference of the settings data store, using the
 * context of the activity's preferences manager, and invoke suspends.
 */
package app.dingding.tasks

import app.dingding.util.editStore
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.ui.PushSettingsActivity

class PushKeyWriter(private val activity: PushSettingsActivity, private val value: String) {
    suspend operator fun invoke() {
        val helper = activity.preferencesManager
        editStore(DataStores.getSettingsDataStore(helper.context), SettingsStore.serverChanKeyPref, value)
    }
}
