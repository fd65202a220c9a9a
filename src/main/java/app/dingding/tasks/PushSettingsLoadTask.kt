/*
 * Fills the push settings screen's switches and text fields from stored preferences, reading the
 * current value of each preference flow in turn.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.flow.first

internal suspend fun loadPushSettings(activity: PushSettingsActivity) {
    // The eight fields are filled one after another, and each first() suspends until that stored
    // value is read.
    activity.binding.pushSwitch.isChecked = activity.preferencesManager.getPushEnabled().first()
    activity.binding.sendKeyInput.setText(activity.preferencesManager.getSendKey().first())
    activity.binding.emailSwitch.isChecked = activity.preferencesManager.getEmailEnabled().first()
    activity.binding.smtpHostInput.setText(activity.preferencesManager.getSmtpHost().first())
    activity.binding.smtpPortInput.setText(activity.preferencesManager.getSmtpPort().first())
    activity.binding.usernameInput.setText(activity.preferencesManager.getSmtpUsername().first())
    activity.binding.passwordInput.setText(activity.preferencesManager.getSmtpPassword().first())
    activity.binding.fromInput.setText(activity.preferencesManager.getSmtpFrom().first())
}
