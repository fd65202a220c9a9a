package app.dingding.tasks

import androidx.datastore.preferences.core.edit
import com.zentalin.dingdinghelper.ui.MainActivity
import app.settings.dataStore
import app.settings.SettingsStore

suspend fun MainActivityPreferenceReset(activity: MainActivity) {
        // Policy acceptance is cleared before the dialog is shown. The guide flag is cleared only
        // after showConfirmDialog returns.
        activity.preferencesManager.context.dataStore.edit { it[SettingsStore.acceptedPrivacyPolicyKey] = false }
        MainActivity.showConfirmDialog(activity)
        activity.preferencesManager.context.dataStore.edit { it[SettingsStore.shownPermissionGuideKey] = false }
}
