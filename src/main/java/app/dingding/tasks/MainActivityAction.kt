/*
 * A no-argument callback that reopens the main screen's permission guide dialog whenever it is
 * invoked.
 */
package app.dingding.tasks

import com.zentalin.dingdinghelper.ui.MainActivity

/** Runs when the changelog closes (kind 0): back to the permission-guide dialog it was opened from. */
class MainActivityAction(
    private val activity: MainActivity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        activity.showPermissionGuideDialog()
    }
}
