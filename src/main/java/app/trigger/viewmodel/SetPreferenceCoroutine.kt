/*
 * Suspending helper that stores the enabled flag through the MainViewModel's settings.
 */
package app.trigger.viewmodel

import com.zentalin.dingdinghelper.ui.viewmodel.MainViewModel

internal suspend fun SetPreferenceCoroutine(viewModel: MainViewModel, enabled: Boolean) {
	viewModel.settings.setEnabled(enabled)
}
