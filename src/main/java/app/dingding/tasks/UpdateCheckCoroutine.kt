package app.dingding.tasks

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class UpdateCheckCoroutine(
    private val activity: MainActivity
) {
    suspend fun run() {
        Toast.makeText(activity, R.string.checking_update, Toast.LENGTH_SHORT).show()
        val updateManager = activity.updateManager
        val info = withContext(Dispatchers.IO) {
            updateManager.checkForUpdate()
        }
        if (info != null) {
            val size = info.fileSize
            val readable = when {
                size >= 1048576 -> "%.1f MB".format(Locale.US, size / 1048576.0)
                size >= 1024 -> "%.1f KB".format(Locale.US, size / 1024.0)
                else -> "$size B"
            }
            val notes = info.releaseNotes
            val previewEnd = minOf(500, notes.length)
            val preview = notes.substring(0, previewEnd) + if (notes.length > 500) "..." else ""
            val message = buildString {
                append(activity.getString(R.string.update_found_message, info.versionName))
                if (size > 0) append(activity.getString(R.string.update_file_size, readable))
                append(activity.getString(R.string.update_release_notes))
                append(preview)
            }
            AlertDialog.Builder(activity).apply {
                setTitle(R.string.update_found)
                setMessage(message)
                setPositiveButton(R.string.update_button, UpdateDialogClickListener(activity, info, 0))
                setNegativeButton(R.string.update_later, null)
                setNeutralButton(R.string.view_full_notes, UpdateDialogClickListener(activity, info, 1))
                show()
            }
        } else {
            Toast.makeText(activity, R.string.no_update, Toast.LENGTH_SHORT).show()
        }
    }
}
