/*
 * Handles the clicks on the push settings screen, with kind choosing among opening an external web
 * page, a test send, filling preset SMTP values, an SSL tip dialog, toggling the advanced section,
 * and saving. Every branch reads or writes the activity's view binding directly. The test and save
 * branches first disable their button and relabel it as testing, then hand the work to coroutines
 * on the activity's lifecycleScope.
 */
package app.dingding.tasks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zentalin.dingdinghelper.R
import com.zentalin.dingdinghelper.ui.PushSettingsActivity
import kotlinx.coroutines.launch

class PushSettingsClickListener(
    private val activity: PushSettingsActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://sct.ftqq.com/")))
            1 -> {
                // The key is trimmed first, so input made only of spaces counts as blank and
                // produces the empty-key toast.
                val sendKey = activity.binding.sendKeyInput.text.toString().trim()
                if (sendKey.isBlank()) {
                    Toast.makeText(activity, R.string.toast_sendkey_empty, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    activity.lifecycleScope.launch { SmtpTestSend.test(activity, sendKey) }
                    // The button is disabled and relabelled here but never re-enabled in this
                    // class.
                    activity.binding.testButton.isEnabled = false
                    activity.binding.testButton.text =
                        activity.getString(R.string.btn_save_settings_testing)
                    activity.lifecycleScope.launch { PushTestSend.test(activity, sendKey) }
                }
            }
            2 -> {
                // This only overwrites the host and port fields. Nothing is saved until the save
                // button is used.
                activity.binding.smtpHostInput.setText("smtp.qq.com")
                activity.binding.smtpPortInput.setText("465")
                Toast.makeText(activity, R.string.toast_qq_smtp_filled, Toast.LENGTH_SHORT).show()
            }
            3 -> {
                AlertDialog.Builder(activity).apply {
                    setTitle(R.string.email_ssl_tip_title)
                    setMessage(R.string.email_ssl_tip)
                    // A null listener means the OK button just dismisses the dialog.
                    setPositiveButton(R.string.btn_ok, null)
                    show()
                }
            }
            4 -> {
                // The current visibility decides the toggle. VISIBLE becomes GONE with the icon at
                // 0°, and anything else, INVISIBLE included, becomes VISIBLE with the icon turned
                // 180°.
                val isExpanded = activity.binding.advancedSection.visibility == View.VISIBLE
                activity.binding.advancedSection.visibility = if (isExpanded) View.GONE else View.VISIBLE
                activity.binding.expandIcon.rotation = if (isExpanded) 0f else 180f
            }
            else -> {
                val sendKey = activity.binding.sendKeyInput.text.toString().trim()
                val smtpHost = activity.binding.smtpHostInput.text.toString().trim()
                val smtpPort = activity.binding.smtpPortInput.text.toString().trim()
                val smtpUser = activity.binding.usernameInput.text.toString().trim()
                val smtpPass = activity.binding.passwordInput.text.toString().trim()
                var smtpFrom = activity.binding.fromInput.text.toString().trim()

                // An empty sender address falls back to the username. For example, a username of
                // a@x with a blank sender field gives a@x as the sender.
                if (smtpFrom.isBlank()) smtpFrom = smtpUser

                // This save is launched before the completeness check below, so it runs even when
                // the incomplete toast is later shown.
                activity.lifecycleScope.launch { SmtpConfigSave.save(activity, sendKey, smtpHost, smtpPort, smtpUser, smtpPass, smtpFrom) }

                var smtpHost2 = activity.binding.smtpHostInput.text.toString().trim()
                var smtpPort2 = activity.binding.smtpPortInput.text.toString().trim()
                var smtpUser2 = activity.binding.usernameInput.text.toString().trim()
                var smtpPass2 = activity.binding.passwordInput.text.toString().trim()
                var smtpFrom2 = activity.binding.fromInput.text.toString().trim()

                if (smtpFrom2.isBlank()) smtpFrom2 = smtpUser2

                // The sender field is not part of this check, because it was already given the
                // username's value when blank. A port containing only spaces counts as blank after
                // the trim.
                val smtpEnabled = smtpHost2.isNotBlank() && smtpPort2.isNotBlank() &&
                         smtpUser2.isNotBlank() && smtpPass2.isNotBlank()

                if (smtpEnabled) {
                    activity.binding.saveButton.isEnabled = false
                    activity.binding.saveButton.text = activity.getString(R.string.btn_save_settings_testing)
                    activity.lifecycleScope.launch {
                        SmtpSettingsSave.save(smtpHost2, smtpPort2, smtpUser2, smtpPass2, smtpFrom2, activity)
                    }
                } else {
                    Toast.makeText(activity, R.string.toast_smtp_incomplete, Toast.LENGTH_SHORT).show()
                }
                return
            }
        }
    }
}
