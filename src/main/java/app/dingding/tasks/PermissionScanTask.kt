/*
 * Reuses the wizard's secondary button click handler, kind 1, so the same scan can start without a
 * tap.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.PermissionWizardActivity

/** Runs the secondary button's scan, so the wizard shows the first missing step. */
class PermissionScanTask(private val activity: PermissionWizardActivity) {
    fun run() = PermissionWizardClickListener(activity, 1).onClick(activity.binding.secondaryButton)
}
