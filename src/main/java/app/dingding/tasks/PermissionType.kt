/*
 * Declaration order is the wizard's step order, and COMPLETED follows the last permission step.
 */
package app.dingding.tasks

/** The wizard's steps in order, each with its branch in PermissionWizardActivity.updateState. */
enum class PermissionType {
    NOTIFICATION,
    NOTIFICATION_LISTENER,
    ACCESSIBILITY_SERVICE,
    BATTERY_OPTIMIZATION,
    EXACT_ALARM,
    OVERLAY,
    AUTO_START,
    COMPLETED
}
