package app.trigger.viewmodel

internal suspend fun SetPreferenceCoroutine(viewModel: TimeSlotViewModel, enabled: Boolean) {
	// Suspends, so callers must launch it in a coroutine scope.
	viewModel.settings.setEnabled(enabled)
}
