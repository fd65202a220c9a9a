package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity

suspend fun PreferenceDelayUpdate(activity: MainActivity) {
        // Zero overwrites any previously stored next trigger time.
        activity.preferencesManager.setNextTriggerTime(0L)
}
