package app.dingding.tasks

import android.widget.Toast
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.MainActivity
import app.clockin.helper.UpdateInfo

suspend fun ShowUpdateToast(
        activity: MainActivity,
        versionName: UpdateInfo,
    ) {
        // The toast appears only after fetchUpdate returns. An exception from it skips the toast.
        activity.updateManager.fetchUpdate(versionName.versionName.toString())
        Toast.makeText(activity, activity.getString(R.string.update_new_version, versionName.versionName.toString()), Toast.LENGTH_SHORT).show()
}
