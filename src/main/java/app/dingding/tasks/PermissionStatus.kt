package app.dingding.tasks

import app.clockin.helper.RomType

/** One snapshot of every permission the status screen shows, read together. */
data class PermissionStatus(
    val hasNotification: Boolean,
    val hasListener: Boolean,
    val hasAccessibility: Boolean,
    val isIgnoringBatteryOptimizations: Boolean,
    val canScheduleExactAlarms: Boolean,
    val canDrawOverlays: Boolean,
    val romType: RomType,
    val guideAutoStartShown: Boolean
)
