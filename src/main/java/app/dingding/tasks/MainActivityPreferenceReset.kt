package app.dingding.tasks

import androidx.datastore.preferences.core.edit
import com.zentalin.dingdinghelper.ui.MainActivity
import app.settings.dataStore
import app.settings.SettingsStore

suspend fun MainActivityPreferenceReset(activity: MainActivity) {
        // Policy acceptance is cleared before the dialog is shown. The guide flag is cleared only
        // after showPermissionGuideDialog returns.
        activity.preferencesManager.context.dataStore.edit { it[SettingsStore.acceptedPrivacyPolicyKey] = false }
        activity.showPermissionGuideDialog()
        activity.preferencesManager.context.dataStore.edit { it[SettingsStore.shownPermissionGuideKey] = false }
}
