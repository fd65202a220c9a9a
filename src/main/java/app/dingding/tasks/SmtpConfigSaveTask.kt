/*
 * Persists the push configuration from the push settings screen as six separate settings writes.
 * Each write fetches the settings data store again from the activity's preferences manager
 * context, and no write checks or converts its value.
 */
package app.dingding.tasks

import app.dingding.util.editStore
import app.settings.DataStores
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.ui.PushSettingsActivity

/**
 * Writes the ServerChan key and the five email settings.
 */
class SmtpConfigSaveTask(
    private val activity: PushSettingsActivity,
    private val sendKey: String,
    private val smtpHost: String,
    private val smtpPort: String,
    private val smtpUser: String,
    private val smtpPass: String,
    private val emailTo: String
) {
    /**
     * The writes run one after another in this order, and each is its own edit, so if one throws,
     * the earlier keys keep their new values and the later ones are not written. The port is
     * stored as the given text, with no check that it is a number.
     */
    suspend operator fun invoke() {
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.serverChanKeyPref, sendKey)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailHostKey, smtpHost)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailPortKey, smtpPort)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailUsernameKey, smtpUser)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailPasswordKey, smtpPass)
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SettingsStore.emailToKey, emailTo)
    }
}
