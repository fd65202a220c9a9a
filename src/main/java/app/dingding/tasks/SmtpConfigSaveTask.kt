package app.dingding.tasks

import app.dingding.util.MutableStringRef
import app.dingding.util.editStore
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.ui.PushSettingsActivity

/**
 * Writes the ServerChan key and the five email settings, the last one read from valueRef when
 * invoked rather than when constructed.
 */
class SmtpConfigSaveTask(
    private val activity: PushSettingsActivity,
    private val firstKey: String,
    private val secondKey: String,
    private val thirdKey: String,
    private val fourthKey: String,
    private val fifthKey: String,
    private val valueRef: MutableStringRef
) {
    /**
     * Each value is a separate editStore call, so if one throws, the ones after it are not
     * written.
     */
    suspend operator fun invoke() {
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.serverChanKeyPref, firstKey)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailHostKey, secondKey)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailPortKey, thirdKey)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailUsernameKey, fourthKey)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailPasswordKey, fifthKey)
        // Read at this point, so text set on valueRef after construction is what gets stored.
        val emailTo = valueRef.value
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailToKey, emailTo)
    }
}
