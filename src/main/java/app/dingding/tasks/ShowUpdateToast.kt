/*
 * Fetches the update for the given version, then shows a short toast naming that version. The
 * toast appears only after fetchUpdate returns.
 */
package app.dingding.tasks

import android.widget.Toast
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.MainActivity
import app.clockin.helper.UpdateInfo

suspend fun ShowUpdateToast(
        activity: MainActivity,
        info: UpdateInfo,
    ) {
        activity.updateManager.fetchUpdate(info.versionName)
        Toast.makeText(activity, activity.getString(R.string.update_new_version, info.versionName), Toast.LENGTH_SHORT).show()
}
