/*
 * A callable wrapper that removes old logs through the view model's deleteOldLogs each time it is
 * invoked.
 */
package app.trigger.viewmodel

/** Deletes the logs older than the retention days through the view model, which then refreshes its counts. */
class DeleteOldLogsCoroutine(private val viewModel: TriggerViewModel) {
    operator fun invoke() = viewModel.deleteOldLogs()
}
