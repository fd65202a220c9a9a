/*
 * Gates startup on stored preferences: until the privacy policy is accepted only the privacy
 * dialog is shown; after that, the permission guide appears once and is then flagged as shown.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.flow.first

internal suspend fun StartupPrefsCoroutine(activity: MainActivity) {
	if (!activity.preferencesManager.privacyPolicyAccepted.first()) {
		activity.showPrivacyDialog()
		return
	}

	if (!activity.preferencesManager.hasShownPermissionGuide.first()) {
		activity.showPermissionGuideDialog()
		activity.preferencesManager.setShownPermissionGuide(true)
	}
}
