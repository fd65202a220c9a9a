package app.dingding.tasks

import app.dingding.util.MutableStringRef
import app.dingding.util.editStore
import app.settings.DataStores
import app.settings.SetEmailHost
import app.settings.SetEmailPassword
import app.settings.SetEmailPort
import app.settings.SetEmailTo
import app.settings.SetEmailUsername
import app.settings.SetServerChanKey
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
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetServerChanKey(firstKey))
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetEmailHost(secondKey))
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetEmailPort(thirdKey))
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetEmailUsername(fourthKey))
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetEmailPassword(fifthKey))
        // Read at this point, so text set on valueRef after construction is what gets stored.
        val emailTo = valueRef.value
        editStore(DataStores.getSettingsDataStore(activity.preferencesManager.context), SetEmailTo(emailTo))
    }
}
