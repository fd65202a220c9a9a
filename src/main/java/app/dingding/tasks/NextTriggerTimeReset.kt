/*
 * Clears the stored next trigger time through the main screen's preferences manager.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity

suspend fun NextTriggerTimeReset(activity: MainActivity) {
        // Zero overwrites any previously stored next trigger time.
        activity.preferencesManager.setNextTriggerTime(0L)
}
