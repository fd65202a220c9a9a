/*
 * A callable wrapper that clears all logs through the view model's clearAllLogs each time it is
 * invoked.
 */
package app.trigger.viewmodel

/** Empties the log through the view model, which then refreshes its counts. */
class ClearLogsCoroutine(private val viewModel: TriggerViewModel) {
    operator fun invoke() = viewModel.clearAllLogs()
}
