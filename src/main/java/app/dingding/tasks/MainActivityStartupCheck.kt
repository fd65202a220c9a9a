/*
 * Runs when the main screen starts. If the privacy policy is not accepted, it returns at once.
 * Otherwise it clears the permission-guide flag in DataStore, then opens the permission wizard.
 */
package app.dingding.tasks

import android.content.Intent
import androidx.datastore.preferences.core.edit
import com.zentalin.dingdinghelper.ui.MainActivity
import com.zentalin.dingdinghelper.ui.PermissionWizardActivity
import app.settings.dataStore
import app.settings.SettingsStore
import kotlinx.coroutines.flow.first

suspend fun MainActivityStartupCheck(activity: MainActivity) {
        if (!activity.preferencesManager.privacyPolicyAccepted.first()) {
            return
        }
        activity.preferencesManager.context.dataStore
            .edit { it[SettingsStore.shownPermissionGuideKey] = false }

        activity.startActivity(Intent(activity, PermissionWizardActivity::class.java))
}
