package app.dingding.tasks

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.MainActivity
import com.zentalin.dingdinghelper.ui.PermissionWizardActivity
import kotlinx.coroutines.launch

class MainDialogClickListener(
    private val activity: MainActivity,
    private val type: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (type) {
            1 -> activity.startActivity(Intent(activity, PermissionWizardActivity::class.java))
            2 -> activity.startActivity(Intent(activity, PermissionWizardActivity::class.java))
            3 -> { dialog.dismiss(); Toast.makeText(activity, R.string.battery_opt_disabled, Toast.LENGTH_LONG).show() }
            4 -> activity.lifecycleScope.launch { activity.requestIgnoreBatteryOptimization() }
            0 -> activity.finish()
            else -> {
                val onClosed = MainActivityAction(activity, 0)
                try {
                    val text = activity.resources.openRawResource(R.raw.changelog)
                        .bufferedReader().use { it.readText() }
                    AlertDialog.Builder(activity).apply {
                        setTitle(activity.getString(R.string.changelog_title))
                        setMessage(text)
                        setPositiveButton(activity.getString(R.string.changelog_confirm)) { _, _ -> onClosed() }
                        setOnCancelListener { onClosed() }
                    }.show()
                } catch (e: Exception) {
                    Toast.makeText(activity, R.string.changelog_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
